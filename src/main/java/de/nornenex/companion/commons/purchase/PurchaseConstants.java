package de.nornenex.companion.commons.purchase;

/**
 * The store's codes for purchase states and responses, in the order of their numbers.
 */
public final class PurchaseConstants {

    private PurchaseConstants() {
    }

    public enum PurchaseState {
        PURCHASED, CANCELED, REFUNDED;

        /**
         * @throws IllegalArgumentException for a number the store does not use
         */
        public static PurchaseState valueOf(final int index) {
            if (index < 0 || index >= values().length) {
                throw new IllegalArgumentException("unknown purchase state " + index);
            }
            return values()[index];
        }
    }

    public enum ResponseCode {
        RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR;

        /**
         * An unknown number counts as {@link #RESULT_ERROR}.
         */
        public static ResponseCode valueOf(final int index) {
            return index < 0 || index >= values().length ? RESULT_ERROR : values()[index];
        }
    }
}
