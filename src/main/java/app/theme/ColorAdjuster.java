/*
 * Tints colors toward a theme overlay color when an overlay preference is on, and only for colors
 * whose opaque form equals the theme's target color. The blend amount grows logarithmically with a
 * value scaled by screen density, and the input's alpha is kept.
 */
package app.theme;

import android.content.Context;
import android.graphics.Color;

import app.color.ColorUtils;
import app.graphics.ColorAlphaUtils;
import app.prefs.PreferenceUtils;
import app.resourceids.ThemeAttrs;

public class ColorAdjuster {
    private final boolean enabled;
    private final int color;
    private final int targetColor;
    private final float density;

    public ColorAdjuster(final Context context) {
        enabled = PreferenceUtils.isDarkTheme(context, ThemeAttrs.overlayEnabled, false);
        color = ColorUtils.getThemeInt(context, ThemeAttrs.overlayColor, 0);
        targetColor = ColorUtils.getThemeInt(context, ThemeAttrs.targetColor, 0);
        density = context.getResources().getDisplayMetrics().density;
    }

    // compares the opaque form of the color with the target color
    private boolean isTargetColor(final int argb) {
        return ColorAlphaUtils.withAlpha(argb, 255) == targetColor;
    }

    public float computeFactor(final float value) {
        float factor;

        // With value equal to density, log1p(1) ≈ 0.693 gives (2 + 3.12) / 100 ≈ 0.051. A small
        // positive value stays just above 0.02, and the result is capped at 1.
        if (density <= 0.0F) factor = 0.0F;
        else if (value <= 0.0F) factor = 0.0F;
        else factor = Math.min((float) (2.0F + 4.5F * (float) Math.log1p(value / density)) / 100.0F, 1.0F);

        return factor;
    }

    public int applyAlpha(final int argb, final float value) {
        final float computeFactor = computeFactor(value);
        final int alpha = Color.alpha(argb);

        // The blend is done on the opaque color and the original alpha is put back afterwards, so
        // a half-transparent input stays half-transparent.
        return ColorAlphaUtils.withAlpha(ColorUtils.blend(ColorAlphaUtils.withAlpha(argb, 255), color, computeFactor), alpha);
    }

    public int adjustColor(final int argb, final float value) {
        int adjusted;

        if (!enabled) adjusted = argb;
        else if (!isTargetColor(argb)) adjusted = argb;
        else adjusted = applyAlpha(argb, value);

        return adjusted;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
