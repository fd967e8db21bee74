/*
 * Persists blood pressure readings in one SQLite table and converts rows to and from
 * BloodPressureReading objects. Thin wrappers pass the table name to helpers inherited from
 * BackupStore for counting, timestamp lookups, range queries, deletion and insert-or-update.
 * readMeasurement maps one cursor row by column name and is shared by every finder. The schema
 * version given to the superclass decides whether onUpgrade keeps the rows or rebuilds the table
 * through onCreate.
 */
package storage;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import de.nornenex.bloodpressurecompanion.forward.mqtt.NewValuesToMqttForwarder;
import de.nornenex.bloodpressurecompanion.gui.widgets.app.AppWidgetUpdater;

import app.measurement.BloodPressureReading;

import model.Measurement;

import storage.BackupStore;
import storage.QueryOptions;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stores readings in the blood_pressure table of bpc.db. Saving and delete(Measurement) notify
 * AppWidgetUpdater through broadcasts; a new reading also goes to NewValuesToMqttForwarder.
 */
public class MeasurementDatabase extends BackupStore {

    /**
     * onUpgrade compares against version 3; the default shared preferences go into a field
     * inherited from the superclass.
     */
    public MeasurementDatabase(Context context) {
        super(context, "bpc.db", null, 3);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Reads the row the cursor currently points at, looking columns up by name. pulse_pressure and
     * the client, conflict and modified columns are not read. timestamp holds epoch milliseconds,
     * the value saveMeasurement writes with Date.getTime.
     */
    private BloodPressureReading readMeasurement(Cursor cursor) {
        BloodPressureReading reading = new BloodPressureReading();
        reading.setSystolic(cursor.getInt(cursor.getColumnIndex("systolic")));
        reading.setDiastolic(cursor.getInt(cursor.getColumnIndex("diastolic")));
        reading.setPulse(cursor.getDouble(cursor.getColumnIndex("pulse_rate")));
        reading.setLocation(cursor.getString(cursor.getColumnIndex("location_measurement")));
        reading.setPosition(cursor.getString(cursor.getColumnIndex("position")));
        reading.setDevice(cursor.getString(cursor.getColumnIndex("device")));
        reading.setDuration(cursor.getDouble(cursor.getColumnIndex("durationSleep")));
        reading.setComment(cursor.getString(cursor.getColumnIndex("comment")));
        reading.setTimestamp(new Date(cursor.getLong(cursor.getColumnIndex("timestamp"))));
        reading.setId(cursor.getInt(cursor.getColumnIndex("id")));

        return reading;
    }

    /**
     * Walks from the first row; on an empty cursor moveToFirst leaves it after the last row, so
     * the loop body never runs and the list stays empty.
     */
    private List<BloodPressureReading> readMeasurements(Cursor cursor) {
        List<BloodPressureReading> result = new ArrayList<>();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            result.add(this.readMeasurement(cursor));
        }

        return result;
    }

    @Override
    public void delete(Measurement m) {
        super.deleteFrom("blood_pressure", m);

        Intent intent = new Intent(this.context, AppWidgetUpdater.class);
        intent.setAction("de.nornenex.bloodpressurecompanion.MEASUREMENT_DELETED");
        this.context.sendBroadcast(intent);
    }

    @Override
    public long count() {
        // count and both timestamp getters delegate to BackupStore helpers with this table's name.
        return this.countRows("blood_pressure");
    }

    @Override
    public long getLatestTimestamp() {
        return this.queryLatestTimestamp("blood_pressure");
    }

    @Override
    public long getFirstTimestamp() {
        return this.queryFirstTimestamp("blood_pressure");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the primary key and every column is NOT NULL. Columns without a default must
        // therefore appear in each insert; saveMeasurement always supplies timestamp, systolic,
        // diastolic and pulse_rate.
        db.execSQL(new StringBuffer("CREATE TABLE ")
                .append("blood_pressure").append(" (")
                .append("id INTEGER NOT NULL,")
                .append("timestamp INTEGER NOT NULL,")
                .append("systolic INTEGER NOT NULL,")
                .append("diastolic INTEGER NOT NULL,")
                .append("pulse_rate FLOAT NOT NULL,")
                .append("pulse_pressure FLOAT NOT NULL default 0,")
                .append("location_measurement varchar(2) NOT NULL default '--',")
                .append("position varchar(2) NOT NULL default '--',")
                .append("device varchar(255) NOT NULL default '-',")
                .append("durationSleep FLOAT NOT NULL default 0,")
                .append("comment TEXT NOT NULL default '-',")
                .append("PRIMARY KEY (id)")
                .append(");").toString());

        // The timestamp index serves lookups by time, such as the equality query in findLatest.
        db.execSQL(String.format("CREATE INDEX bp_timestamp on %s(%s);",
                "blood_pressure",
                "timestamp"));

        // The main version's data.Database reads and writes the same table of bpc.db, with these
        // three columns and their defaults, whichever version creates it.
        db.execSQL("ALTER TABLE blood_pressure ADD COLUMN client varchar(255) NOT NULL default 'ickes client';");
        db.execSQL("ALTER TABLE blood_pressure ADD COLUMN conflict INTEGER NOT NULL default 0;");
        db.execSQL("ALTER TABLE blood_pressure ADD COLUMN modified INTEGER NOT NULL default 0;");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Going from version 2 to 3 only adds the timestamp index and keeps the rows. Every other
        // version pair, for example 1 to 3, drops the table with its rows and rebuilds it through
        // onCreate.
        if (oldVersion == 2 && newVersion == 3) {
            sqLiteDatabase.execSQL(String.format("CREATE INDEX bp_timestamp on %s(%s);",
                    "blood_pressure",
                    "timestamp"));
            return;
        }

        // Drop the table
        sqLiteDatabase.execSQL("DROP TABLE blood_pressure;");

        // Create a new one
        this.onCreate(sqLiteDatabase);
    }

    /**
     * No selection, so every row is returned, in the order buildOrderBy derives from options. The
     * list is filled before try-with-resources closes the cursor and the database.
     */
    public List<BloodPressureReading> findAll(QueryOptions options) {
        try (
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.query("blood_pressure", null, null, null, null, null, buildOrderBy(options))
        ) {
            return this.readMeasurements(c);
        }
    }

    /**
     * The cursor from queryBetween is closed only after all its rows are copied into the list.
     */
    public List<BloodPressureReading> findBetween(Date from, Date to, QueryOptions options) {
        List<BloodPressureReading> readings = new ArrayList<>();
        try (Cursor c = this.queryBetween("blood_pressure", from, to, options)) {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                readings.add(this.readMeasurement(c));
            }

            return readings;
        }
    }

    /**
     * A latest timestamp of 0 is taken as an empty table and yields null. Otherwise the rows with
     * exactly that timestamp are queried without an order, so when several readings share it,
     * SQLite decides which one comes first.
     */
    public BloodPressureReading findLatest() {
        long timestamp = this.queryLatestTimestamp("blood_pressure");
        if (timestamp != 0L) {
            try (
                SQLiteDatabase db = this.getReadableDatabase();
                Cursor c = db.query("blood_pressure", null, this.whereEquals("timestamp", timestamp), null, null,
                    null, null)
            ) {
                c.moveToFirst();

                return this.readMeasurement(c);
            }
        }

        return null;
    }

    /**
     * Matches by timestamp rather than id, so every row with the same millisecond is removed.
     * Unlike delete(Measurement), this sends no broadcast.
     */
    public boolean deleteMeasurement(BloodPressureReading reading) {
        return this.deleteRows("blood_pressure", this.whereEquals("timestamp", reading.getTimestamp().getTime()), null);
    }

    /**
     * A null id marks a new reading: it gets the ADDED action and carries itself as the
     * measurement extra, while an existing reading gets UPDATED with no extra. The action is fixed
     * from the id the reading had on entry, before insertOrUpdate runs.
     */
    public int saveMeasurement(BloodPressureReading reading) {
        Intent intent = new Intent(this.context, AppWidgetUpdater.class);

        if (reading.getId() == null) {
            intent.setAction("de.nornenex.bloodpressurecompanion.MEASUREMENT_ADDED");
            intent.putExtra("measurement", reading);
        } else {
            intent.setAction("de.nornenex.bloodpressurecompanion.MEASUREMENT_UPDATED");
        }

        // id is left out of the values; insertOrUpdate receives the reading itself to decide
        // between insert and update.
        ContentValues values = new ContentValues();
        values.put("timestamp", reading.getTimestamp().getTime());
        values.put("systolic", reading.getSystolic());
        values.put("diastolic", reading.getDiastolic());
        values.put("pulse_rate", reading.getPulse());
        values.put("location_measurement", reading.getLocation());
        values.put("position", reading.getPosition());
        values.put("device", reading.getDevice());
        values.put("durationSleep", reading.getDuration());
        values.put("comment", reading.getComment());

        int id = this.insertOrUpdate("blood_pressure", reading, values);
        // Sent after the write, so a receiver that queries the table finds the saved reading.
        this.context.sendBroadcast(intent);
        // A new reading also goes to the MQTT forwarder, which sends it when forwarding is on.
        if (intent.hasExtra("measurement")) this.context.sendBroadcast(new Intent(intent).setClass(this.context, NewValuesToMqttForwarder.class));

        return id;
    }
}
