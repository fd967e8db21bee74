/*
 * Throws Commons Math's NullArgumentException when given null and otherwise does nothing.
 */
package app.validation;

import org.apache.commons.math3.exception.NullArgumentException;

public final class NullGuard {
    public static void requireNonNull(final Object o) {
        if (o == null) {
            throw new NullArgumentException();
        }
    }
}
