/*
 * Holds one answer code of the store. Only RESULT_OK counts as success, and toString gives the
 * code's enum name.
 */
package de.nornenex.libproject.inapp.google.utils;

import de.nornenex.companion.commons.purchase.PurchaseConstants;

/**
 * The store's answer code of one request.
 */
public class BillingResult {

    private final PurchaseConstants.ResponseCode response;

    public BillingResult(PurchaseConstants.ResponseCode response) {
        this.response = response;
    }

    public boolean isSuccess() {
        return response == PurchaseConstants.ResponseCode.RESULT_OK;
    }

    @Override
    public String toString() {
        return response.toString();
    }
}
