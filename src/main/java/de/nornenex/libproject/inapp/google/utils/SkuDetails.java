package de.nornenex.libproject.inapp.google.utils;

/**
 * The store's description of a product. The store's billing service that this helper speaks to
 * sends none, so an inventory holds none.
 */
public class SkuDetails {
}
