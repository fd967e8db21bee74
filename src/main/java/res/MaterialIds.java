package res;

/**
 * View ids of the Material library.
 */
public final class MaterialIds {
    public static final int SNACKBAR_TEXT = com.google.android.material.R.id.snackbar_text;
}
