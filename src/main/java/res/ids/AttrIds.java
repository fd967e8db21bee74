/*
 * Holds fixed int constants: state codes for off, on and auto, alignment codes for start and end,
 * and public int arrays of identifiers that are used as given.
 */
package res.ids;

public final class AttrIds {
    public static final int STATE_OFF = 0;

    public static final int STATE_ON = 1;

    public static final int STATE_AUTO = 2;

    /**
     * The alignment codes reuse the values 0 and 1 of the state codes, so a bare value only has
     * meaning together with its group.
     */
    public static final int ALIGN_START = 0;

    public static final int ALIGN_END = 1;

    public static final int[] attrsThree = { 16843173, 16843551, 2130968618 };

    public static final int[] attrsSeven = { 2130968936, 2130968937, 2130968938, 2130968939,
            2130968940, 2130968941, 2130968942 };

    public static final int[] attrsTen = { 16844082, 16844083,
            16844095, 16844143, 16844144,
            2130968934, 2130968943, 2130968944, 2130968945,
            2130969433 };

    public static final int[] attrsPlain = { 16842755, 16842960,
            16842961 };

    public static final int[] attrsTwo = { 16842755, 16842961 };

    public static final int[] attrsTwelve = { 16843165, 16843166, 16843169,
            16843170, 16843171, 16843172, 16843265,
            16843275, 16844048, 16844049,
            16844050, 16844051 };

    public static final int[] attrsPair = { 16843173, 16844052 };
}
