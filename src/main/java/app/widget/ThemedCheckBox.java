/*
 * A checkbox that can tint its button with a state color list built from four states, enabled or
 * disabled crossed with checked or unchecked. The constructor reads styled attributes for an
 * explicit tint and for a flag; when the flag is set and no tint list exists at attach time, the
 * generated list is applied. The generated list is built once per instance and cached.
 */
package app.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.internal.ThemeEnforcement;

import app.resourceids.b_2;
import app.resourceids.k_2;
import app.resourceids.l_2;
import t2.c_2;

public class ThemedCheckBox extends AppCompatCheckBox {
    private static final int defStyleRes = k_2.t;

    /**
     * Row order matters: getMaterialThemeColorsTintList fills colors by index as enabled checked,
     * enabled unchecked, disabled checked, disabled unchecked.
     */
    private static final int[][] enabledStates = new int[][]{new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}, new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked}, new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked}, new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked}};

    private ColorStateList materialThemeColors;
    private boolean useMaterialThemeColors;

    public ThemedCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, b_2.y);
    }

    public ThemedCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(y2.a_2.c(context, attrs, defStyleAttr, defStyleRes), attrs, defStyleAttr);

        Context themeContext = getContext();

        TypedArray arr = ThemeEnforcement.obtainStyledAttributes(themeContext, attrs, l_2.e3, defStyleAttr, defStyleRes);
        if (arr.hasValue(l_2.f3)) {
            CompoundButtonCompat.setButtonTintList(this, c_2.a(themeContext, arr, l_2.f3));
        }

        useMaterialThemeColors = arr.getBoolean(l_2.g3, false);

        // The TypedArray must be recycled after reading, so the flag is read before this call.
        arr.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        if (materialThemeColors == null) {
            int[][] states = enabledStates;
            int[] colors = new int[states.length];
            int defaultColor = m2.a_2.c(this, b_2.g);
            int controlActivatedColor = m2.a_2.c(this, b_2.l);
            int disabledColor = m2.a_2.c(this, b_2.i);
            colors[0] = m2.a_2.f(controlActivatedColor, defaultColor, 1f);
            colors[1] = m2.a_2.f(controlActivatedColor, disabledColor, 0.54f);
            // Both disabled rows are computed with identical arguments, so a disabled box gets the
            // same color whether checked or not.
            colors[2] = m2.a_2.f(controlActivatedColor, disabledColor, 0.38f);
            colors[3] = m2.a_2.f(controlActivatedColor, disabledColor, 0.38f);
            this.materialThemeColors = new ColorStateList(states, colors);
        }

        return this.materialThemeColors;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A tint list already present, from the styled attribute or set elsewhere, takes
        // precedence over the generated one.
        if (this.useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            this.setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        if (useMaterialThemeColors) {
            CompoundButtonCompat.setButtonTintList(this, this.getMaterialThemeColorsTintList());
        } else {
            // Turning the flag off clears the tint list entirely, including one that came from the
            // styled attribute.
            CompoundButtonCompat.setButtonTintList(this, null);
        }
    }
}
