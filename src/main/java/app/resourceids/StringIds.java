package app.resourceids;

/**
 * Constant string identifier compared by value; changing it selects another string.
 */
public final class StringIds {
    public static final int defaultStringId = 2131623936;
}
