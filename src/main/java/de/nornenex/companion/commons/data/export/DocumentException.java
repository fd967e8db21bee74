package de.nornenex.companion.commons.data.export;

/**
 * Wraps whatever made the creation of an export document fail.
 */
public class DocumentException extends Exception {

    private static final long serialVersionUID = 1L;

    public DocumentException(final Throwable cause) {
        super(cause);
    }
}
