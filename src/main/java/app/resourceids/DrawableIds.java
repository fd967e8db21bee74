/*
 * Fixed integer ids for four drawable icons, written as numeric literals.
 */
package app.resourceids;

public final class DrawableIds {
    public static final int iconPrimary = 2130837505;

    public static final int iconSecondary = 2130837506;

    public static final int iconTertiary = 2130837530;

    public static final int iconQuaternary = 2130837531;
}
