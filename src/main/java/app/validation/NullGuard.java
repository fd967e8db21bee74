package app.validation;

import app.errors.NullArgumentException;

public final class NullGuard {
    /**
     * Throws NullArgumentException for null. Any non-null value passes.
     */
    public static void requireNonNull(final Object o) {
        if (o == null) {
            throw new NullArgumentException();
        }
    }
}
