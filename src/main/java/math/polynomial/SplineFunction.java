/*
 * Evaluates a piecewise polynomial: each polynomial covers the interval starting at its knot and
 * is evaluated at the offset from that knot. The constructor validates and copies both arrays, and
 * value finds the interval by binary search.
 */
package math.polynomial;

import java.util.Arrays;

import org.apache.commons.math3.exception.DimensionMismatchException;
import org.apache.commons.math3.exception.NullArgumentException;
import org.apache.commons.math3.exception.NumberIsTooSmallException;
import org.apache.commons.math3.exception.OutOfRangeException;
import org.apache.commons.math3.exception.util.LocalizedFormats;

import app.validation.MonotonicityChecker;

public class SplineFunction {

    private final double knots[];

    private final Polynomial polynomials[];

    private final int n;

    public SplineFunction(double knots[], Polynomial polynomials[]) {
        if ((knots == null) || (polynomials == null)) {
            throw new NullArgumentException();
        }

        if (knots.length < 2) {
            throw new NumberIsTooSmallException(LocalizedFormats.NOT_ENOUGH_POINTS_IN_SPLINE_PARTITION, 2, knots.length, false);
        }

        if (knots.length - 1 != polynomials.length) {
            throw new DimensionMismatchException(polynomials.length, knots.length);
        }

        // Knot order is checked before copying, because the binary search in value relies on
        // ascending knots.
        MonotonicityChecker.assertIncreasing(knots);
        this.n = knots.length - 1;

        this.knots = new double[n + 1];
        System.arraycopy(knots, 0, this.knots, 0, n + 1);
        this.polynomials = new Polynomial[n];
        System.arraycopy(polynomials, 0, this.polynomials, 0, n);
    }

    public double value(double x) {
        // 1. find index
        if (x < knots[0] || x > knots[n]) {
            throw new OutOfRangeException(x, knots[0], knots[n]);
        }

        int i = Arrays.binarySearch(knots, x);
        if (i < 0) {
            // A miss returns -(insertion point) - 1, so this gives the left knot's index. For
            // knots {0, 1, 3} and x = 2, binarySearch returns -3 and i becomes 1.
            i = -i - 2;
        }
        // An x equal to the last knot lands on index n, which has no polynomial, so the last
        // interval is used instead.
        if (i >= polynomials.length) {
            --i;
        }

        // 2. calculate value of polynomial's function
        return polynomials[i].value(x - knots[i]);
    }
}
