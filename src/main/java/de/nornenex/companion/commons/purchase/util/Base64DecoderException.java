package de.nornenex.companion.commons.purchase.util;

/**
 * Thrown for text that is no valid Base64.
 */
public class Base64DecoderException extends Exception {

    private static final long serialVersionUID = 1L;

    public Base64DecoderException(final Throwable cause) {
        super(cause);
    }
}
