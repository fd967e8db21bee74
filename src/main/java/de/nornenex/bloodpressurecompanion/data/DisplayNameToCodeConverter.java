/*
 * Translates in both directions between the localized names shown to the user and the two-letter
 * codes stored for measurement location and body position. Each of the two maps holds one pair per
 * choice, and "--" stands for no comment in both.
 */
package de.nornenex.bloodpressurecompanion.data;

import android.content.Context;

import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.data.model.BloodPressure;

import org.apache.commons.collections.BidiMap;
import org.apache.commons.collections.bidimap.DualHashBidiMap;

public class DisplayNameToCodeConverter {

	/**
	 * A BidiMap keeps keys and values each unique. If two localized names were equal, the later
	 * put would replace the earlier pair, so display strings must differ within a map.
	 */
	private final BidiMap locationMap = new DualHashBidiMap();
	private final BidiMap positionMap = new DualHashBidiMap();

	private Context context;

	/**
	 * Display names are read from the context's resources once, when the object is built. A later
	 * change of language has no effect until a new converter is made.
	 */
	public DisplayNameToCodeConverter(Context ctx) {
		context = ctx;
		// "--" matches the default stored in the table's location and position columns.
		locationMap.put(context.getString(R.string.nocomment), "--");
		locationMap.put(context.getString(R.string.right_arm), "RA");
		locationMap.put(context.getString(R.string.left_arm), "LA");
		locationMap.put(context.getString(R.string.right_thigh), "RT");
		locationMap.put(context.getString(R.string.left_thigh), "LT");
		locationMap.put(context.getString(R.string.right_wrist), "RW");
		locationMap.put(context.getString(R.string.left_wrist), "LW");
		locationMap.put(context.getString(R.string.right_ankle), "RN");
		locationMap.put(context.getString(R.string.left_ankle), "LN");
		locationMap.put(context.getString(R.string.finger), "FI");
		locationMap.put(context.getString(R.string.toe), "TO");
		locationMap.put(context.getString(R.string.intra_arterial), "IA");

		positionMap.put(context.getString(R.string.nocomment), "--");
		positionMap.put(context.getString(R.string.standing), "ST");
		positionMap.put(context.getString(R.string.sitting), "SI");
		positionMap.put(context.getString(R.string.reclining), "RE");
		positionMap.put(context.getString(R.string.lying), "LY");
		// "LT" also appears in the location map for the left thigh; the maps are separate, so the
		// two codes do not clash.
		positionMap.put(context.getString(R.string.lying_with_tilt_to_left),
				"LT");

	}

	/**
	 * Any name not in the map throws a RuntimeException and leaves the reading unchanged; the
	 * standing name, for example, sets the position to "ST".
	 */
	public void updatePosition(BloodPressure bp, String positionDisplayName) {
		if (!positionMap.containsKey(positionDisplayName)) {
			throw new RuntimeException("Invalid display name!");
		}
		bp.setPosition((String) positionMap.get(positionDisplayName));
	}

	public void updateLocationOfMeasurement(BloodPressure bp,
			String locationDisplayName) {
		if (!locationMap.containsKey(locationDisplayName)) {
			throw new RuntimeException("Invalid display name: "
					+ locationDisplayName);
		}
		bp.setLocationOfMeasurement((String) locationMap
				.get(locationDisplayName));
	}

	public String getPositionDisplayName(String position) {
		// inverseBidiMap gives the code-to-name view, so a stored "SI" yields the sitting name. An
		// unknown code throws IllegalArgumentException.
		BidiMap displayPositionMap = positionMap.inverseBidiMap();
		if (!displayPositionMap.containsKey(position)) {
			throw new IllegalArgumentException("Invalid position key!: "
					+ position);
		}
		return (String) displayPositionMap.get(position);
	}

	public String getLocationDisplayName(String locationOfMeasurement) {
		// Same reverse lookup for locations: "LA" returns the left arm name.
		BidiMap displayLocationMap = locationMap.inverseBidiMap();
		if (!displayLocationMap.containsKey(locationOfMeasurement)) {
			throw new IllegalArgumentException("Invalid location key!: "
					+ locationOfMeasurement);
		}
		return (String) displayLocationMap.get(locationOfMeasurement);
	}

}
