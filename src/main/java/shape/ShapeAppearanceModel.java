/*
 * Holds the corner treatments, corner sizes and edge treatments of a rectangle-like shape, and
 * creates them through a Builder. The style-based factories turn a base style plus an optional
 * overlay into a TypedArray. They read a general corner family and size, let each corner override
 * them, and pass the results to the Builder's corner setters. A model is changed by copying it
 * into a Builder with toBuilder, changing fields and calling build, so withCornerSize and
 * transformCornerSizes return new models and leave the receiver's fields as they were. isRoundRect
 * tells whether the result can be treated as a plain rounded rectangle.
 */
package shape;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import app.resourceids.ShapeAttributes;

public class ShapeAppearanceModel {
    /**
     * One shared public instance; the factories in this class take their fallback size from their
     * arguments, not from this field.
     */
    public static final CornerSize defaultCornerSize = new RelativeCornerSize(0.5f);

    /**
     * Corner treatments, each paired with the CornerSize field of the same corner; isRoundRect
     * requires all four to be RoundedCornerTreatment instances.
     */
    CornerTreatment topLeftCorner;
    CornerTreatment topRightCorner;
    CornerTreatment bottomRightCorner;
    CornerTreatment bottomLeftCorner;
    /**
     * Sizes are kept as CornerSize objects rather than floats so they can be resolved against
     * given bounds; isRoundRect calls getCornerSize(bounds) on each of them.
     */
    CornerSize topLeftCornerSize;
    CornerSize topRightCornerSize;
    CornerSize bottomRightCornerSize;
    CornerSize bottomLeftCornerSize;
    /**
     * Edge treatments; isRoundRect accepts only objects whose class is exactly EdgeTreatment, so
     * any subclass counts as a custom edge.
     */
    EdgeTreatment topEdge;
    EdgeTreatment rightEdge;
    EdgeTreatment bottomEdge;
    EdgeTreatment leftEdge;

    /**
     * A fresh Builder starts from the same values as the no-argument constructor: the default
     * treatment on every corner and edge, and an absolute size of 0 on every corner.
     */
    public static ShapeAppearanceModel.Builder builder() {
        return new ShapeAppearanceModel.Builder();
    }

    /**
     * Reads corner families and sizes from styleResId, optionally overlaid by overlayResId; any
     * size the styles leave unset becomes an absolute size of 0.
     */
    public static ShapeAppearanceModel.Builder builderFromStyle(Context context, int styleResId, int overlayResId) {
        return builderFromStyleWithDefault(context, styleResId, overlayResId, 0);
    }

    /**
     * Wraps the integer default in an AbsoluteCornerSize so the style reader only deals with
     * CornerSize fallbacks.
     */
    private static ShapeAppearanceModel.Builder builderFromStyleWithDefault(Context context, int styleResId,
                                                                            int overlayResId,
                                                                            int defaultSize) {
        return builderFromStyleWithCorner(context, styleResId, overlayResId, new AbsoluteCornerSize(defaultSize));
    }

    /**
     * Resolves each corner in two levels: a corner-specific attribute wins, otherwise the general
     * cornerFamily or cornerSize attribute, otherwise family 0 or fallbackCornerSize. For example,
     * a style giving only a general size of 8dp and a top-left size of 50% yields that 8dp pixel
     * size on three corners and RelativeCornerSize(0.5) on the top left.
     */
    private static ShapeAppearanceModel.Builder builderFromStyleWithCorner(Context context, int styleResId,
                                                                           int overlayResId,
                                                                           CornerSize fallbackCornerSize) {
        // An overlay style is applied on top of the base style through a themed context
        if (overlayResId != 0) {
            // With the base style as the wrapper's theme, obtainStyledAttributes on the overlay
            // falls back to the base style for attributes the overlay leaves out, so the overlay
            // only has to list what it changes.
            ContextThemeWrapper themedContext = new ContextThemeWrapper(context, styleResId);
            context = themedContext;
            styleResId = overlayResId;
        }

        TypedArray attributes = context.obtainStyledAttributes(styleResId, ShapeAttributes.SHAPE_APPEARANCE);

        try {
            // Family 0 applies when neither the general attribute nor a corner-specific one is
            // set; Treatments.createCornerTreatment turns these integers into treatments inside
            // the Builder setters.
            int cornerFamily = attributes.getInt(ShapeAttributes.CORNER_FAMILY, 0);
            int topLeftFamily = attributes.getInt(ShapeAttributes.CORNER_FAMILY_TOP_LEFT, cornerFamily);
            int topRightFamily = attributes.getInt(ShapeAttributes.CORNER_FAMILY_TOP_RIGHT, cornerFamily);
            int bottomRightFamily = attributes.getInt(ShapeAttributes.CORNER_FAMILY_BOTTOM_RIGHT, cornerFamily);
            int bottomLeftFamily = attributes.getInt(ShapeAttributes.CORNER_FAMILY_BOTTOM_LEFT, cornerFamily);
            // The general size is resolved first because it becomes the fallback for each of the
            // four corner-specific sizes below.
            CornerSize cornerSize = cornerSizeFromValue(attributes, ShapeAttributes.CORNER_SIZE, fallbackCornerSize);
            CornerSize topLeftSize = cornerSizeFromValue(attributes, ShapeAttributes.CORNER_SIZE_TOP_LEFT, cornerSize);
            CornerSize topRightSize = cornerSizeFromValue(attributes, ShapeAttributes.CORNER_SIZE_TOP_RIGHT, cornerSize);
            CornerSize bottomRightSize = cornerSizeFromValue(attributes, ShapeAttributes.CORNER_SIZE_BOTTOM_RIGHT,
                    cornerSize);
            CornerSize bottomLeftSize = cornerSizeFromValue(attributes, ShapeAttributes.CORNER_SIZE_BOTTOM_LEFT,
                    cornerSize);
            // The int-family setters install the treatment first and the explicit size second, so
            // the size read from the style replaces any size the new treatment carries itself.
            ShapeAppearanceModel.Builder topBuilder =
                    (new ShapeAppearanceModel.Builder()).setTopLeftCorner(topLeftFamily, topLeftSize).setTopRightCorner(topRightFamily,
                            topRightSize);
            ShapeAppearanceModel.Builder bottomRightBuilder = topBuilder.setBottomRightCorner(bottomRightFamily, bottomRightSize);
            return bottomRightBuilder.setBottomLeftCorner(bottomLeftFamily, bottomLeftSize);
        } finally {
            // Recycling in finally hands the TypedArray back even if reading an attribute throws;
            // the returned Builder holds only the values read, not the array.
            attributes.recycle();
        }
    }

    /**
     * Entry point for views: the shape appearance style and overlay ids come from XML attributes
     * or the given default style, and unset sizes fall back to an absolute 0.
     */
    public static ShapeAppearanceModel.Builder builderFromAttributes(Context context, AttributeSet attrs,
                                                                     int defStyleAttr,
                                                                     int defStyleRes) {
        return builderFromAttributesWithDefault(context, attrs, defStyleAttr, defStyleRes, 0);
    }

    public static ShapeAppearanceModel.Builder builderFromAttributesWithDefault(Context context,
                                                                                AttributeSet attrs,
                                                                                int defStyleAttr,
                                                                                int defStyleRes,
                                                                                int defaultSize) {
        return builderFromAttributesWithCorner(context, attrs, defStyleAttr, defStyleRes,
                new AbsoluteCornerSize(defaultSize));
    }

    /**
     * Only the two style resource ids are read from the view's attributes, so that TypedArray is
     * recycled before the style itself is parsed. An overlay id of 0 skips the overlay branch in
     * builderFromStyleWithCorner.
     */
    public static ShapeAppearanceModel.Builder builderFromAttributesWithCorner(Context context, AttributeSet attrs,
                                                                               int defStyleAttr, int defStyleRes,
                                                                               CornerSize fallbackCornerSize) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, ShapeAttributes.SHAPE_ATTRS, defStyleAttr,
                defStyleRes);
        int shapeAppearanceResId = attributes.getResourceId(ShapeAttributes.SHAPE_APPEARANCE_STYLE, 0);
        int overlayResId = attributes.getResourceId(ShapeAttributes.SHAPE_APPEARANCE_OVERLAY, 0);
        attributes.recycle();
        return builderFromStyleWithCorner(context, shapeAppearanceResId, overlayResId, fallbackCornerSize);
    }

    /**
     * peekValue gives null for an absent attribute, which yields the fallback. A dimension becomes
     * an absolute size in whole pixels for the current display metrics, e.g. 8dp at density 2
     * gives 16. A fraction becomes a relative size: 50% and 50%p both read as 0.5, because
     * getFraction gets 1 for both base and parent base. Any other type, such as a plain integer,
     * also yields the fallback.
     */
    private static CornerSize cornerSizeFromValue(TypedArray attributes, int index, CornerSize fallback) {
        TypedValue value = attributes.peekValue(index);
        if (value == null) {
            return fallback;
        } else if (value.type == 5) {
            // TypedValue.TYPE_DIMENSION
            return new AbsoluteCornerSize(TypedValue.complexToDimensionPixelSize(value.data,
                    attributes.getResources().getDisplayMetrics()));
        } else {
            // TypedValue.TYPE_FRACTION
            return value.type == 6 ? new RelativeCornerSize(value.getFraction(1.0F, 1.0F)) : fallback;
        }
    }

    /**
     * The getters return the stored objects themselves, so callers share them with this model and
     * with any Builder copied from it.
     */
    public EdgeTreatment getTopEdge() {
        return this.topEdge;
    }

    public EdgeTreatment getBottomEdge() {
        return this.bottomEdge;
    }

    public CornerTreatment getBottomLeftCorner() {
        return this.bottomLeftCorner;
    }

    public CornerSize getBottomLeftCornerSize() {
        return this.bottomLeftCornerSize;
    }

    public CornerTreatment getBottomRightCorner() {
        return this.bottomRightCorner;
    }

    public CornerSize getBottomRightCornerSize() {
        return this.bottomRightCornerSize;
    }

    public EdgeTreatment getLeftEdge() {
        return this.leftEdge;
    }

    public EdgeTreatment getRightEdge() {
        return this.rightEdge;
    }

    public CornerTreatment getTopLeftCorner() {
        return this.topLeftCorner;
    }

    public CornerSize getTopLeftCornerSize() {
        return this.topLeftCornerSize;
    }

    public CornerTreatment getTopRightCorner() {
        return this.topRightCorner;
    }

    public CornerSize getTopRightCornerSize() {
        return this.topRightCornerSize;
    }

    /**
     * True only when three checks all pass: each edge is exactly an EdgeTreatment, all four sizes
     * resolve to the same float for these bounds, and each corner is a RoundedCornerTreatment or a
     * subclass of it. Because sizes are compared after resolving, an absolute 10 and a relative
     * size that resolves to 10 count as equal for these bounds but may differ for others.
     */
    public boolean isRoundRect(RectF bounds) {
        boolean edgesDefault;
        // getClass().equals is used here rather than instanceof, so a subclass of EdgeTreatment
        // fails this check.
        if (!this.leftEdge.getClass().equals(EdgeTreatment.class) || !this.rightEdge.getClass().equals(EdgeTreatment.class) || !this.topEdge.getClass().equals(EdgeTreatment.class) || !this.bottomEdge.getClass().equals(EdgeTreatment.class)) {
            edgesDefault = false;
        } else {
            edgesDefault = true;
        }

        float cornerSize = this.topLeftCornerSize.getCornerSize(bounds);
        boolean sizesEqual;
        // Exact float equality: sizes that differ only by rounding error count as different.
        if (this.topRightCornerSize.getCornerSize(bounds) == cornerSize && this.bottomLeftCornerSize.getCornerSize(bounds) == cornerSize && this.bottomRightCornerSize.getCornerSize(bounds) == cornerSize) {
            sizesEqual = true;
        } else {
            sizesEqual = false;
        }

        boolean cornersRounded;
        // instanceof here, unlike the edge check, so subclasses of RoundedCornerTreatment pass.
        if (this.topRightCorner instanceof RoundedCornerTreatment
            && this.topLeftCorner instanceof RoundedCornerTreatment
            && this.bottomRightCorner instanceof RoundedCornerTreatment
            && this.bottomLeftCorner instanceof RoundedCornerTreatment) {
            cornersRounded = true;
        } else {
            cornersRounded = false;
        }

        return edgesDefault && sizesEqual && cornersRounded;
    }

    /**
     * Copies references into a new Builder; the Builder's setters replace fields in the Builder
     * only, so this model keeps its values.
     */
    public ShapeAppearanceModel.Builder toBuilder() {
        return new ShapeAppearanceModel.Builder(this);
    }

    /**
     * Replaces all four sizes with one absolute value; treatments and edges are carried over
     * unchanged.
     */
    public ShapeAppearanceModel withCornerSize(float cornerSize) {
        return this.toBuilder().setAllCornerSizes(cornerSize).build();
    }

    public ShapeAppearanceModel withCornerSize(CornerSize cornerSize) {
        return this.toBuilder().setAllCornerSizes(cornerSize).build();
    }

    /**
     * Calls sizeTransform once per corner, in the order top left, top right, bottom left, bottom
     * right. Each result goes through the CornerSize setters, which leave treatments untouched.
     */
    public ShapeAppearanceModel transformCornerSizes(ShapeAppearanceModel.SizeTransform sizeTransform) {
        return this.toBuilder().setTopLeftCornerSize(sizeTransform.transform(this.getTopLeftCornerSize())).setTopRightCornerSize(sizeTransform.transform(this.getTopRightCornerSize())).setBottomLeftCornerSize(sizeTransform.transform(this.getBottomLeftCornerSize())).setBottomRightCornerSize(sizeTransform.transform(this.getBottomRightCornerSize())).build();
    }

    /**
     * Reached only through build(); it copies the Builder's references, so setting fields on the
     * Builder afterwards does not change a model already built.
     */
    private ShapeAppearanceModel(ShapeAppearanceModel.Builder builder) {
        this.topLeftCorner = builder.topLeftCorner;
        this.topRightCorner = builder.topRightCorner;
        this.bottomRightCorner = builder.bottomRightCorner;
        this.bottomLeftCorner = builder.bottomLeftCorner;
        this.topLeftCornerSize = builder.topLeftCornerSize;
        this.topRightCornerSize = builder.topRightCornerSize;
        this.bottomRightCornerSize = builder.bottomRightCornerSize;
        this.bottomLeftCornerSize = builder.bottomLeftCornerSize;
        this.topEdge = builder.topEdge;
        this.rightEdge = builder.rightEdge;
        this.bottomEdge = builder.bottomEdge;
        this.leftEdge = builder.leftEdge;
    }

    /**
     * Same defaults as a fresh Builder, with the Treatments factories called once per corner and
     * edge field.
     */
    public ShapeAppearanceModel() {
        this.topLeftCorner = Treatments.createDefaultCornerTreatment();
        this.topRightCorner = Treatments.createDefaultCornerTreatment();
        this.bottomRightCorner = Treatments.createDefaultCornerTreatment();
        this.bottomLeftCorner = Treatments.createDefaultCornerTreatment();
        this.topLeftCornerSize = new AbsoluteCornerSize(0.0F);
        this.topRightCornerSize = new AbsoluteCornerSize(0.0F);
        this.bottomRightCornerSize = new AbsoluteCornerSize(0.0F);
        this.bottomLeftCornerSize = new AbsoluteCornerSize(0.0F);
        this.topEdge = Treatments.createDefaultEdgeTreatment();
        this.rightEdge = Treatments.createDefaultEdgeTreatment();
        this.bottomEdge = Treatments.createDefaultEdgeTreatment();
        this.leftEdge = Treatments.createDefaultEdgeTreatment();
    }

    /**
     * Maps one corner size to another; transformCornerSizes applies it to each corner separately.
     */
    public interface SizeTransform {
        CornerSize transform(CornerSize cornerSize);
    }

    /**
     * Mutable counterpart of the model. Setters return this for chaining, and build() may be
     * called repeatedly, each call giving a model with the values current at that moment.
     */
    public static final class Builder {
        private CornerTreatment topLeftCorner = Treatments.createDefaultCornerTreatment();
        private CornerTreatment topRightCorner = Treatments.createDefaultCornerTreatment();
        private CornerTreatment bottomRightCorner = Treatments.createDefaultCornerTreatment();
        private CornerTreatment bottomLeftCorner = Treatments.createDefaultCornerTreatment();
        private CornerSize topLeftCornerSize = new AbsoluteCornerSize(0.0F);
        private CornerSize topRightCornerSize = new AbsoluteCornerSize(0.0F);
        private CornerSize bottomRightCornerSize = new AbsoluteCornerSize(0.0F);
        private CornerSize bottomLeftCornerSize = new AbsoluteCornerSize(0.0F);
        private EdgeTreatment topEdge = Treatments.createDefaultEdgeTreatment();
        private EdgeTreatment rightEdge = Treatments.createDefaultEdgeTreatment();
        private EdgeTreatment bottomEdge = Treatments.createDefaultEdgeTreatment();
        private EdgeTreatment leftEdge = Treatments.createDefaultEdgeTreatment();

        public Builder() {
        }

        // Returns the size carried by a known corner treatment, or -1 if it has none
        private static float cornerSizeValueOf(CornerTreatment treatment) {
            // Only RoundedCornerTreatment and CutCornerTreatment are recognised. The -1 result is
            // the value each setXCorner(CornerTreatment) compares against, so a treatment whose
            // own size is exactly -1 is also treated as carrying none.
            if (treatment instanceof RoundedCornerTreatment) {
                return ((RoundedCornerTreatment) treatment).size;
            } else {
                return treatment instanceof CutCornerTreatment ? ((CutCornerTreatment) treatment).size : -1.0F;
            }
        }

        /**
         * Float overloads wrap the value in a new AbsoluteCornerSize; CornerSize overloads store
         * the given object as it is.
         */
        public ShapeAppearanceModel.Builder setTopLeftCornerSize(float cornerSize) {
            this.topLeftCornerSize = new AbsoluteCornerSize(cornerSize);
            return this;
        }

        public ShapeAppearanceModel.Builder setTopLeftCornerSize(CornerSize cornerSize) {
            this.topLeftCornerSize = cornerSize;
            return this;
        }

        /**
         * Order matters: setTopRightCorner(treatment) may overwrite the size from the treatment,
         * so the explicit cornerSize is applied afterwards and wins.
         */
        public ShapeAppearanceModel.Builder setTopRightCorner(int cornerFamily, CornerSize cornerSize) {
            return this.setTopRightCorner(Treatments.createCornerTreatment(cornerFamily)).setTopRightCornerSize(cornerSize);
        }

        /**
         * A treatment that carries a size also replaces this corner's size with an absolute one: a
         * treatment holding 12 sets topRightCornerSize to AbsoluteCornerSize(12), discarding any
         * relative size set earlier.
         */
        public ShapeAppearanceModel.Builder setTopRightCorner(CornerTreatment treatment) {
            this.topRightCorner = treatment;
            float size = cornerSizeValueOf(treatment);
            if (size != -1.0F) {
                this.setTopRightCornerSize(size);
            }

            return this;
        }

        public ShapeAppearanceModel.Builder setTopRightCornerSize(float cornerSize) {
            this.topRightCornerSize = new AbsoluteCornerSize(cornerSize);
            return this;
        }

        public ShapeAppearanceModel.Builder setTopRightCornerSize(CornerSize cornerSize) {
            this.topRightCornerSize = cornerSize;
            return this;
        }

        public ShapeAppearanceModel build() {
            return new ShapeAppearanceModel(this);
        }

        /**
         * Sets sizes only; each corner keeps its treatment.
         */
        public ShapeAppearanceModel.Builder setAllCornerSizes(float cornerSize) {
            return this.setTopLeftCornerSize(cornerSize).setTopRightCornerSize(cornerSize).setBottomRightCornerSize(cornerSize).setBottomLeftCornerSize(cornerSize);
        }

        public ShapeAppearanceModel.Builder setAllCornerSizes(CornerSize cornerSize) {
            return this.setTopLeftCornerSize(cornerSize).setTopRightCornerSize(cornerSize).setBottomRightCornerSize(cornerSize).setBottomLeftCornerSize(cornerSize);
        }

        public ShapeAppearanceModel.Builder setBottomLeftCorner(int cornerFamily, CornerSize cornerSize) {
            return this.setBottomLeftCorner(Treatments.createCornerTreatment(cornerFamily)).setBottomLeftCornerSize(cornerSize);
        }

        public ShapeAppearanceModel.Builder setBottomLeftCorner(CornerTreatment treatment) {
            this.bottomLeftCorner = treatment;
            float size = cornerSizeValueOf(treatment);
            if (size != -1.0F) {
                this.setBottomLeftCornerSize(size);
            }

            return this;
        }

        public ShapeAppearanceModel.Builder setBottomLeftCornerSize(float cornerSize) {
            this.bottomLeftCornerSize = new AbsoluteCornerSize(cornerSize);
            return this;
        }

        public ShapeAppearanceModel.Builder setBottomLeftCornerSize(CornerSize cornerSize) {
            this.bottomLeftCornerSize = cornerSize;
            return this;
        }

        public ShapeAppearanceModel.Builder setBottomRightCorner(int cornerFamily, CornerSize cornerSize) {
            return this.setBottomRightCorner(Treatments.createCornerTreatment(cornerFamily)).setBottomRightCornerSize(cornerSize);
        }

        public ShapeAppearanceModel.Builder setBottomRightCorner(CornerTreatment treatment) {
            this.bottomRightCorner = treatment;
            float size = cornerSizeValueOf(treatment);
            if (size != -1.0F) {
                this.setBottomRightCornerSize(size);
            }

            return this;
        }

        public ShapeAppearanceModel.Builder setBottomRightCornerSize(float cornerSize) {
            this.bottomRightCornerSize = new AbsoluteCornerSize(cornerSize);
            return this;
        }

        public ShapeAppearanceModel.Builder setBottomRightCornerSize(CornerSize cornerSize) {
            this.bottomRightCornerSize = cornerSize;
            return this;
        }

        public ShapeAppearanceModel.Builder setTopLeftCorner(int cornerFamily, CornerSize cornerSize) {
            return this.setTopLeftCorner(Treatments.createCornerTreatment(cornerFamily)).setTopLeftCornerSize(cornerSize);
        }

        public ShapeAppearanceModel.Builder setTopLeftCorner(CornerTreatment treatment) {
            this.topLeftCorner = treatment;
            float size = cornerSizeValueOf(treatment);
            if (size != -1.0F) {
                this.setTopLeftCornerSize(size);
            }

            return this;
        }

        /**
         * Copies all twelve fields by reference, so the Builder starts as an exact copy of model.
         */
        public Builder(ShapeAppearanceModel model) {
            this.topLeftCorner = model.topLeftCorner;
            this.topRightCorner = model.topRightCorner;
            this.bottomRightCorner = model.bottomRightCorner;
            this.bottomLeftCorner = model.bottomLeftCorner;
            this.topLeftCornerSize = model.topLeftCornerSize;
            this.topRightCornerSize = model.topRightCornerSize;
            this.bottomRightCornerSize = model.bottomRightCornerSize;
            this.bottomLeftCornerSize = model.bottomLeftCornerSize;
            this.topEdge = model.topEdge;
            this.rightEdge = model.rightEdge;
            this.bottomEdge = model.bottomEdge;
            this.leftEdge = model.leftEdge;
        }
    }
}
