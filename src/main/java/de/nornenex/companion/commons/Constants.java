package de.nornenex.companion.commons;

/**
 * Implements application relevant constants to be used by
 * different application components, which should not be changed usually.
 * 
 */
public final class Constants {

    /**
     * Private so the class holds only constants and is never instantiated.
     */
    private Constants() {
        // Utility class not for instantiation
    }

    /**
     * Key in preferences to store the accepted disclaimer status.
     */
    public static final String PREFS_KEY_DISCLAIMER_ACCEPTED =
            "de.nornenex.prefs.disclaimeraccepted";

    /**
     * Key in preferences to store the purchase restored status.
     */
    public static final String PREFS_KEY_PURCHASE_RESTORED =
            "de.nornenex.prefs.pruchaserestored";
    
    /**
     * Key in preferences to store the licensing check status.
     */
    public static final String PREFS_KEY_LICENSINGCHECK_SUCCESSFUL =
        "de.nornenex.prefs.licensingchecksuccessful";
    /**
     * Salt for the obfuscator.
     */
    public static final byte[] SALT = new byte[] {
            (byte) 0, (byte) 0, (byte) 0, (byte) 0,
            (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
            (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
            (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
            (byte) 0 };

    /**
     * The first part of the public key.
     * The key is hard coded here.
     */
    public static final String PUBLIC_KEY_1 =
            "PUBLIC_KEY_PART_1_PLACEHOLDER";

    /**
     * The second part of the public key.
     * The key is hard coded here.
     */
    public static final String PUBLIC_KEY_2 =
            "PUBLIC_KEY_PART_2_PLACEHOLDER";

    /**
     * The third part of the public key.
     * The key is hard coded here.
     */
    public static final String PUBLIC_KEY_3 =
            "PUBLIC_KEY_PART_3_PLACEHOLDER";

    /**
     * The fourth part of the public key.
     * The key is hard coded here.
     */
    public static final String PUBLIC_KEY_4 =
            "PUBLIC_KEY_PART_4_PLACEHOLDER";

    /**
     * The fifth part of the public key.
     * The key is hard coded here.
     */
    public static final String PUBLIC_KEY_5 =
            "PUBLIC_KEY_PART_5_PLACEHOLDER";
    
    /**
     * Suffix for minimum alarm value preferences.
     */
    public static final String PREFS_KEY_SUFFIX_MIN = ".min";
    /**
     * Suffix for maximum alarm value preferences.
     */
    public static final String PREFS_KEY_SUFFIX_MAX = ".max";

}
