/*
 * Holds three fixed int identifiers as public constants.
 */
package res.ids;

public final class IdHolder {
    public static final int firstId = 2131296475;

    public static final int secondId = 2131296704;

    public static final int thirdId = 2131296866;
}
