/*
 * Builds a check box whose button tint comes either from a styled attribute or from a four-state
 * color list computed from theme colors. The constructor wraps the context with the default style,
 * reads the styled attributes, passes any explicit tint to c_2.c, and records the theme-colors
 * flag. On attach, if that flag is set and c_2.b returns null, the computed list is applied.
 * setUseMaterialThemeColors can apply it or pass null later. The list is built once and cached in
 * a field.
 */
package app.ui.material;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.g_2;
import androidx.core.widget.c_2;

import com.google.android.material.internal.p_2;

import app.resourceids.ShapeAttributes;
import app.resourceids.StyleRes;
import app.resourceids.ThemeAttrs;
import color.ColorUtils;
import resources.ColorStateUtils;
import theme.StyleUtils;

/**
 * Check box which can tint itself with colors taken from the current theme.
 */
public class ThemedCheckBox extends g_2 {

    private static final int defStyleRes = StyleRes.checkBoxDefaultStyle;

    /**
     * Order matters: a ColorStateList uses the first entry whose states match, and rows 0 to 3
     * line up with colors[0] to colors[3] in getMaterialThemeColorsTintList.
     */
    private static final int[][] enabledCheckedStates =
            new int[][] {
                    new int[] {android.R.attr.state_enabled, android.R.attr.state_checked},
                    new int[] {android.R.attr.state_enabled, -android.R.attr.state_checked},
                    new int[] {-android.R.attr.state_enabled, android.R.attr.state_checked},
                    new int[] {-android.R.attr.state_enabled, -android.R.attr.state_checked},
            };

    private boolean useMaterialThemeColors;

    /**
     * Null until the first call to getMaterialThemeColorsTintList, which then reuses it.
     */
    private ColorStateList materialTintList;

    public ThemedCheckBox(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, ThemeAttrs.checkBoxStyle);
    }

    public ThemedCheckBox(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(
                StyleUtils.wrapContext(context, attrs, defStyleAttr, defStyleRes),
                attrs,
                defStyleAttr);

        // Reassigned so the attribute lookup below uses the wrapped context returned by getContext
        // rather than the caller's context.
        context = getContext();


        TypedArray a =
                p_2.h(
                        context,
                        attrs,
                        ShapeAttributes.checkBox,
                        defStyleAttr,
                        defStyleRes);

        // Only a present attribute triggers c_2.c here; without it, nothing is passed at
        // construction.
        if (a.hasValue(ShapeAttributes.checkBoxButtonTint)) {
            c_2.c(
                    this,
                    ColorStateUtils.getColorStateList(
                            context,
                            a,
                            ShapeAttributes.checkBoxButtonTint));
        }

        useMaterialThemeColors = a.getBoolean(ShapeAttributes.checkBoxUseMaterialThemeColors, false);
        // Recycled after the last read, so a must not be used past this point.
        a.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        if (materialTintList == null) {
            int[][] states = enabledCheckedStates;
            int[] colors = new int[states.length];
            int buttonTintList = ColorUtils.getColor(this, ThemeAttrs.buttonTintColor);
            int colorControlActivated =
                    ColorUtils.getColor(this, ThemeAttrs.colorControlActivated);
            int colorOnSurface = ColorUtils.getColor(this, ThemeAttrs.colorOnSurface);

            // Only the last argument changes per state: 1f for enabled checked, 0.54f for enabled
            // unchecked, and 0.38f for both disabled states, which therefore share one color.
            colors[0] = ColorUtils.layerColors(colorControlActivated, buttonTintList, 1f);
            colors[1] =
                    ColorUtils.layerColors(
                            colorControlActivated, colorOnSurface, 0.54f);
            colors[2] =
                    ColorUtils.layerColors(
                            colorControlActivated, colorOnSurface, 0.38f);
            colors[3] =
                    ColorUtils.layerColors(
                            colorControlActivated, colorOnSurface, 0.38f);
            materialTintList = new ColorStateList(states, colors);
        }
        return materialTintList;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Runs only when c_2.b(this) gives null, so the flag read in the constructor takes effect
        // at attach time.
        if (useMaterialThemeColors && c_2.b(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    /**
     * Applies the tint list built from the theme colors, or removes the tint when disabled.
     */
    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        if (useMaterialThemeColors) {
            c_2.c(
                    this,
                    getMaterialThemeColorsTintList());
        } else {
            c_2.c(this, null);
        }
    }
}
