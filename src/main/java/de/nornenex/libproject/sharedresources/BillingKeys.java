package de.nornenex.libproject.sharedresources;

/**
 * The public keys that store answers are verified with, by package. This project holds none, so
 * no purchase answer verifies.
 */
public final class BillingKeys {

    private BillingKeys() {
    }

    public static String getKey(String packageName) {
        return null;
    }
}
