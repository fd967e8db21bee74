package model;

/**
 * Converts weights from kilograms to pounds.
 */
public final class UnitConverter {

    private static final double POUNDS_PER_KILOGRAM = 2.2046226218;

    private UnitConverter() {
    }

    public static double convert(float kilograms) {
        return kilograms * POUNDS_PER_KILOGRAM;
    }
}
