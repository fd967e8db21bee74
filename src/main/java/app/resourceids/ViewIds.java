package app.resourceids;

/**
 * Constant view identifiers compared by value; changing one targets another view.
 */
public final class ViewIds {
    public static final int timeframeSpinnerId = 2131361794;

    public static final int pagerId = 2131361806;
}
