/*
 * Holds one fixed int style identifier as a public constant.
 */
package res.style;

public final class StyleIds {

    public static final int styleRes = 2131755235;

}
