/*
 * Translates between localized labels for measuring sites and body positions and the two-character
 * codes stored on BloodPressureReading. The constructor fills two maps from the string resources
 * of the given Context, so the keys are whatever text the resources resolve to on the device.
 * applyLocation and applyPosition look up a label and write its code into a reading through its
 * setters. findLocationByCode and findPositionByCode go the other way by scanning the values.
 * Unknown input throws in all four methods.
 */
package app.measurement;

import android.content.Context;

import de.nornenex.bloodpressurecompanion.R;

import java.util.HashMap;
import java.util.Map;

public class MeasurementCodes {

    /**
     * The keys are localized labels and the values are codes; every code put here is two
     * characters long, so setLocation and setPosition accept them.
     */
    private final Map<String, String> locationCodes = new HashMap<String, String>();
    private final Map<String, String> positionCodes = new HashMap<String, String>();
    private Context context;

    public MeasurementCodes(Context context) {
        this.context = context;
        // If two resources resolved to the same text, the later put would replace the earlier
        // mapping. The "nocomment" label maps to "--" in both maps.
        locationCodes.put(context.getString(R.string.nocomment), "--");
        locationCodes.put(this.context.getString(R.string.right_arm), "RA");
        locationCodes.put(this.context.getString(R.string.left_arm), "LA");
        locationCodes.put(this.context.getString(R.string.right_thigh), "RT");
        locationCodes.put(this.context.getString(R.string.left_thigh), "LT");
        locationCodes.put(this.context.getString(R.string.right_wrist), "RW");
        locationCodes.put(this.context.getString(R.string.left_wrist), "LW");
        locationCodes.put(this.context.getString(R.string.right_ankle), "RN");
        locationCodes.put(this.context.getString(R.string.left_ankle), "LN");
        locationCodes.put(this.context.getString(R.string.finger), "FI");
        locationCodes.put(this.context.getString(R.string.toe), "TO");
        locationCodes.put(this.context.getString(R.string.intra_arterial), "IA");

        positionCodes.put(this.context.getString(R.string.nocomment), "--");
        positionCodes.put(this.context.getString(R.string.standing), "ST");
        positionCodes.put(this.context.getString(R.string.sitting), "SI");
        positionCodes.put(this.context.getString(R.string.reclining), "RE");
        positionCodes.put(this.context.getString(R.string.lying), "LY");
        positionCodes.put(this.context.getString(R.string.lying_with_tilt_to_left), "LT");
    }

    public String findLocationByCode(String code) {
        // A linear scan over the values. Within each map the codes are distinct, so at most one
        // label matches, but "LT" means left thigh here and lying tilted left in the position map,
        // so the two lookups must not be mixed up. A null code matches nothing and ends in the
        // exception.
        for (String key : locationCodes.keySet()) {
            if (locationCodes.get(key).equals(code)) {
                return key;
            }
        }
        throw new IllegalArgumentException("Invalid location key!: " + code);
    }

    /**
     * Works the same way as findLocationByCode, but over the position map.
     */
    public String findPositionByCode(String code) {
        for (String key : positionCodes.keySet()) {
            if (positionCodes.get(key).equals(code)) {
                return key;
            }
        }
        throw new IllegalArgumentException("Invalid location key!: " + code);
    }

    public void applyLocation(BloodPressureReading reading, String displayName) {
        // The display name must equal the localized label exactly. Otherwise the reading is left
        // unchanged and a RuntimeException is thrown.
        if (locationCodes.containsKey(displayName)) {
            reading.setLocation(locationCodes.get(displayName));
        } else {
            throw new RuntimeException("Invalid display name: " + displayName);
        }
    }

    public void applyPosition(BloodPressureReading reading, String displayName) {
        if (positionCodes.containsKey(displayName)) {
            reading.setPosition(positionCodes.get(displayName));
        } else {
            throw new RuntimeException("Invalid display name!");
        }
    }
}
