package de.nornenex.companion.commons.purchase.util;

/**
 * Base64 with the standard alphabet, as the store signs and as stored purchases are kept.
 */
public final class Base64 {

    private Base64() {
    }

    public static String encode(final byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(final byte[] data) throws Base64DecoderException {
        try {
            return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e);
        }
    }

    public static byte[] decode(final String data) throws Base64DecoderException {
        return decode(data.getBytes());
    }
}
