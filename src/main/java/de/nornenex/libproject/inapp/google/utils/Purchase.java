/*
 * Immutable record of one purchased order: its order id, its product id and the purchase time from
 * the store's answer. Inventories key purchases by the product id.
 */
package de.nornenex.libproject.inapp.google.utils;

/**
 * A verified purchase of a product.
 */
public class Purchase {

    private final String orderId;
    private final String productId;
    private final long purchaseTime;

    public Purchase(String orderId, String productId, long purchaseTime) {
        this.orderId = orderId;
        this.productId = productId;
        this.purchaseTime = purchaseTime;
    }

    public String getProductId() {
        return productId;
    }
}
