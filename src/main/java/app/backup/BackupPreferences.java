/*
 * Static helpers that read and write app settings in SharedPreferences, looking up every key from
 * string resources through the Context. Some methods take the preferences object as a parameter,
 * while others fetch the default shared preferences themselves, so the caller must pass that same
 * default instance for the two kinds to agree. All writes use commit(), which blocks until the
 * value is stored. The backup directory getter can rewrite its own stored value before returning.
 * The device list is stored as one JSON array string through Gson.
 */
package app.backup;

import com.google.gson.Gson;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import java.util.Arrays;
import java.util.Calendar;

import res.AppStrings;

public final class BackupPreferences {
    public static boolean disableAutoBackup(Context context, SharedPreferences sharedPreferences) {
        // commit() writes synchronously and reports whether the write succeeded; that flag is
        // passed straight back to the caller.
        boolean success = sharedPreferences.edit()
                .putBoolean(context.getString(AppStrings.prefKeyAutoBackup),
                        false)
                .commit();
        return success;
    }

    public static String getBackupDirectory(Context context, SharedPreferences sharedPreferences) {
        // The default is the app-specific external documents directory with "/Backup" appended.
        String defaultDir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/Backup";
        String backupDir = sharedPreferences.getString(context.getString(AppStrings.prefKeyBackupDirectory), defaultDir);

        // From Android 10 on, only the app-specific documents directory can be used
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                !backupDir.startsWith(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath())) {
            // Overwrites an out-of-range stored directory with the default so that later reads
            // also get the allowed path.
            sharedPreferences.edit()
                    .putString(context.getString(AppStrings.prefKeyBackupDirectory),
                            defaultDir)
                    .commit();
            // The second call reads the default just stored, which starts with the documents path,
            // so the check passes and the recursion returns on that pass.
            return getBackupDirectory(context, sharedPreferences);
        }
        return backupDir;
    }

    public static String[] loadSortedDevices(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The "[]" default makes a device list that was never saved come back as an empty array
        // rather than a missing value.
        String json = preferences.getString(context.getString(AppStrings.DEVICES_KEY), "[]");
        Gson jsonMapper = new Gson();
        String[] stringArray = jsonMapper.fromJson(json, String[].class);

        // Natural String order is case-sensitive, so ["b", "A", "a"] is returned as ["A", "a",
        // "b"]; the order in which the list was saved is not kept.
        Arrays.sort(stringArray);
        return stringArray;
    }

    public static int getFirstDayOfWeekPref(Context context) {
        try {
            // The setting is stored as a string. When the key is absent, the locale's first day,
            // converted to a string, is parsed back.
            return Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(AppStrings.prefKeyFirstDayOfWeek),
                    String.valueOf(Calendar.getInstance().getFirstDayOfWeek())));
        } catch (NumberFormatException e) {
            // A stored "default" (the first list entry) is not numeric, so it lands here and the
            // locale's first day of the week is used.
            return Calendar.getInstance().getFirstDayOfWeek();
        }
    }

    public static boolean isDropboxAuthorized(Context context, SharedPreferences sharedPreferences) {
        // True only when the key exists and holds true.
        return sharedPreferences.contains(context.getString(AppStrings.pref_key_dropbox_authorized)) &&
                sharedPreferences.getBoolean(context.getString(AppStrings.pref_key_dropbox_authorized),
                        false);
    }

    public static boolean isAutoBackupEnabled(Context context, SharedPreferences sharedPreferences) {
        // Missing key counts as enabled, so automatic backup is on until it is explicitly turned
        // off.
        return sharedPreferences.getBoolean(context.getString(AppStrings.prefKeyAutoBackup), true);
    }

    public static boolean hasStoredValue(Context context, SharedPreferences sharedPreferences) {
        return sharedPreferences.contains(context.getString(AppStrings.prefKeyStoredValue));
    }

    /**
     * Uses "default" as the fallback so that an unset key counts as non-numeric; true only when a
     * parseable number is stored.
     */
    private static boolean isFirstDayOfWeekNumeric(Context context) {
        try {
            Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(AppStrings.prefKeyFirstDayOfWeek),
                    "default"));
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static String getMqttPassword(Context context, SharedPreferences sharedPreferences) {
        // null when no password has been saved.
        return sharedPreferences.getString(context.getString(AppStrings.PASSWORD_KEY), null);
    }

    public static String getMqttServer(Context context, SharedPreferences sharedPreferences) {
        // An empty string when unset; surrounding whitespace typed by the user is trimmed away.
        return sharedPreferences.getString(context.getString(AppStrings.SERVER_KEY), "").trim();
    }

    public static String getMqttPort(Context context, SharedPreferences sharedPreferences) {
        // The port is kept as a trimmed string, falling back to the resource default.
        return sharedPreferences.getString(context.getString(AppStrings.PORT_KEY), context.getString(AppStrings.PORT_DEFAULT)).trim();
    }

    public static String getMqttTopic(Context context, SharedPreferences sharedPreferences) {
        return sharedPreferences.getString(context.getString(AppStrings.TOPIC_KEY), context.getString(AppStrings.TOPIC_DEFAULT));
    }

    public static String getMqttUser(Context context, SharedPreferences sharedPreferences) {
        // null when no user has been saved.
        return sharedPreferences.getString(context.getString(AppStrings.USER_KEY), null);
    }

    public static boolean isMqttEnabled(Context context, SharedPreferences sharedPreferences) {
        return sharedPreferences.getBoolean(context.getString(AppStrings.MQTT_ENABLED_KEY), false);
    }

    public static ListPreference setupFirstDayOfWeekPreference(Context context, ListPreference lp) {
        // The first entry shows the locale's own first day of the week by name, for example
        // "Default (Monday)" if the format resource reads that way.
        lp.setEntries(new CharSequence[]{
                String.format(context.getString(AppStrings.firstDayOfWeekDefaultFormat),
                        DateUtils.getDayOfWeekString(Calendar.getInstance().getFirstDayOfWeek(),
                                DateUtils.LENGTH_LONG)),
                context.getString(AppStrings.firstDayOfWeekMonday),
                context.getString(AppStrings.firstDayOfWeekSunday)});
        // Values line up with the entries by index: "2" and "1" are Calendar.MONDAY and
        // Calendar.SUNDAY, which getFirstDayOfWeekPref later parses.
        CharSequence[] entryValues = new CharSequence[]{"default", String.valueOf(2), String.valueOf(1)};
        lp.setEntryValues(entryValues);
        // A numeric stored value selects the Monday or Sunday entry, and anything else selects
        // "default". In both branches the summary shows the resolved day number, for example "1"
        // for Sunday.
        if (isFirstDayOfWeekNumeric(context)) {
            lp.setValue(String.valueOf(getFirstDayOfWeekPref(context)));
            lp.setSummary(String.valueOf(getFirstDayOfWeekPref(context)));
        } else {
            lp.setValue(String.valueOf(entryValues[0]));
            lp.setSummary(String.valueOf(getFirstDayOfWeekPref(context)));
        }
        return lp;
    }

    public static void saveDevices(Context context, String[] stringArray) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        Gson jsonMapper = new Gson();
        String json = jsonMapper.toJson(stringArray);

        // Writes synchronously; the commit result is not checked.
        preferences.edit().putString(context.getString(AppStrings.DEVICES_KEY), json).commit();
    }
}
