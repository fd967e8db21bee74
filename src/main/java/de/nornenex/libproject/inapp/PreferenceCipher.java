package de.nornenex.libproject.inapp;

import android.content.Context;

import de.nornenex.companion.commons.purchase.PurchaseHelper;

/**
 * Transforms purchase data for the preferences with the cipher of the main version's purchase
 * helper, so both versions read the same stored form.
 */
public final class PreferenceCipher {

    private final PurchaseHelper helper;

    private PreferenceCipher(PurchaseHelper helper) {
        this.helper = helper;
    }

    public static PreferenceCipher getInstance(Context context) {
        return new PreferenceCipher(PurchaseHelper.getInstance(context));
    }

    public String encrypt(String plainText) {
        return helper.encrypt(plainText);
    }
}
