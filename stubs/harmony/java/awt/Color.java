/*
 * Stand-in for droidText's harmony.java.awt.Color, which no registry serves. It is a
 * java.awt.Color, so that iText 2 takes it for its colours.
 */
package harmony.java.awt;

public class Color extends java.awt.Color {

    private static final long serialVersionUID = 1L;

    /** An Android colour int; the alpha byte is ignored. */
    public Color(int rgb) {
        super(rgb);
    }

    public Color(int r, int g, int b) {
        super(r, g, b);
    }
}
