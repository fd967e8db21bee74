/*
 * Checks that a double array is sorted in increasing or decreasing order, strictly or not. It
 * either returns the result or throws a Commons Math NonMonotonicSequenceException that names the
 * first element out of order. The assert methods always throw on failure.
 */
package app.validation;

import org.apache.commons.math3.util.MathArrays;
import org.apache.commons.math3.exception.MathInternalError;
import org.apache.commons.math3.exception.NonMonotonicSequenceException;

public class MonotonicityChecker {
    public static void assertIncreasing(final double[] array) {
        assertMonotonic(array, SortOrder.INCREASING, true);
    }

    public static void assertMonotonic(final double[] array, final SortOrder sortOrder, final boolean strict) {
        checkMonotonic(array, sortOrder, strict, true);
    }

    public static boolean checkMonotonic(final double[] array, final SortOrder sortOrder, final boolean strict, final boolean abort) {
        // An empty array throws ArrayIndexOutOfBoundsException here, and a single element always
        // passes.
        double previous = array[0];
        final int length = array.length;
        int i;
        check:
        for (i = 1; i < length; i++) {
            switch (sortOrder) {
                case INCREASING:
                    if (strict ? array[i] <= previous : array[i] < previous) {
                        // The labelled break leaves the loop with i at the first element out of
                        // order; for {1, 3, 3} checked as strictly increasing it stops at i = 2
                        // with previous 3.
                        break check;
                    }
                    break;
                case DECREASING:
                    if (strict ? array[i] >= previous : array[i] > previous) {
                        break check;
                    }
                    break;
                default:
                    throw new MathInternalError();
            }
            previous = array[i];
        }

        // i equals length only after a full pass with no break.
        if (i == length) {
            return true;
        }
        if (!abort) {
            return false;
        }
        throw new NonMonotonicSequenceException(array[i], previous, i, sortOrder == SortOrder.INCREASING ? MathArrays.OrderDirection.INCREASING : MathArrays.OrderDirection.DECREASING, strict);
    }

    public enum SortOrder {
        INCREASING,
        DECREASING
    }
}
