/*
 * Represents a polynomial by its coefficient array, lowest power first, and evaluates and prints
 * it. The constructor copies the input after trimming trailing zero coefficients. Because equals
 * and hashCode compare these arrays, {1, 2, 0} and {1, 2} are the same polynomial. value delegates
 * to the static Horner evaluation, and toString builds a readable form from the stored
 * coefficients.
 */
package math.polynomial;

import java.io.Serializable;
import java.util.Arrays;

import org.apache.commons.math3.exception.NoDataException;
import org.apache.commons.math3.exception.util.LocalizedFormats;
import org.apache.commons.math3.util.FastMath;

import app.validation.NullGuard;

public class Polynomial implements Serializable {

    private final double[] coefficients;

    public Polynomial(double[] c) {
        NullGuard.requireNonNull(c);
        int n = c.length;
        if (n == 0) {
            throw new NoDataException(LocalizedFormats.EMPTY_POLYNOMIALS_COEFFICIENTS_ARRAY);
        }
        // Trailing zeros are dropped, but at least one coefficient stays, so {0, 0} is stored as
        // {0}.
        while ((n > 1) && (c[n - 1] == 0)) {
            --n;
        }
        this.coefficients = new double[n];
        System.arraycopy(c, 0, this.coefficients, 0, n);
    }

    protected static double evaluate(double coefficients[], double argument) {
        NullGuard.requireNonNull(coefficients);
        int n = coefficients.length;
        if (n == 0) {
            throw new NoDataException(LocalizedFormats.EMPTY_POLYNOMIALS_COEFFICIENTS_ARRAY);
        }
        // Horner's scheme: for {1, 2, 3} at 2, result goes 3, then 2*3+2=8, then 2*8+1=17.
        double result = coefficients[n - 1];
        for (int j = n - 2; j >= 0; --j) {
            result = argument * result + coefficients[j];
        }
        return result;
    }

    private static String formatCoefficient(final double coeff) {
        String strCoeff = Double.toString(coeff);
        // Whole values lose their ".0", so 2.0 prints as "2". Other values keep the form
        // Double.toString gives.
        if (strCoeff.endsWith(".0")) {
            strCoeff = strCoeff.substring(0, strCoeff.length() - 2);
        }
        return strCoeff;
    }

    public double value(double x) {
        return evaluate(coefficients, x);
    }

    @Override
    public boolean equals(final Object obj) {

        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Polynomial)) {
            return false;
        }
        final Polynomial rhs = (Polynomial)obj;
        return  Arrays.equals(coefficients, rhs.coefficients);

    }

    @Override
    public int hashCode() {
        return 31 + Arrays.hashCode(coefficients);
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        double coeff = coefficients[0];
        // A zero constant term is left out unless it is the only coefficient.
        if (coeff == 0) {
            if (coefficients.length == 1) {
                return "0";
            }
        } else {
            s.append(formatCoefficient(coeff));
        }

        for (int i = 1; i < coefficients.length; i++) {
            if (coefficients[i] != 0) {
                if (s.length() > 0) {
                    if (coefficients[i] < 0) {
                        s.append(" - ");
                    } else {
                        s.append(" + ");
                    }
                } else {
                    if (coefficients[i] < 0) {
                        s.append("-");
                    }
                }

                // The sign is already written as a separator, and a magnitude of exactly 1 is left
                // out. So {1, -2, 0, 3} prints as "1 - 2 x + 3 x^3" and {0, -1} as "-x".
                double absCoeff = FastMath.abs(coefficients[i]);
                if (absCoeff - 1 != 0) {
                    s.append(formatCoefficient(absCoeff));
                    s.append(' ');
                }

                s.append("x");
                if (i > 1) {
                    s.append('^');
                    s.append(Integer.toString(i));
                }
            }
        }

        return s.toString();
    }
}
