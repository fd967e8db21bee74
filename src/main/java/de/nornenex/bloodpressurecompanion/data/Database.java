/*
 * Stores blood pressure readings in one SQLite table, using helpers from AbstractDatabase for
 * where clauses, storing, deleting and counting. Writes go through
 * storeOrUpdateBloodPressureMeasurement, which maps each BloodPressure field to a column and
 * passes the row to the shared store routine. Reads run a query and turn each cursor row back into
 * a BloodPressure with createBloodPressureFromCursor. The modified column carries state between
 * calls: 1 selects modified rows and 2 marks rows the reads treat as deleted, so most queries add
 * "modified not 2". The conflict column is part of the primary key, so conflicting copies of one
 * reading can exist side by side until resolveConflict keeps one.
 */
package de.nornenex.bloodpressurecompanion.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import de.nornenex.bloodpressurecompanion.data.model.BloodPressure;
import de.nornenex.companion.commons.data.AbstractDatabase;
import de.nornenex.companion.commons.data.MeasurementOrder;
import de.nornenex.companion.commons.data.model.Measurement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class Database extends AbstractDatabase {

	/**
	 * Raising this makes the platform call onUpgrade with the old and new numbers; only the step
	 * from 2 to 3 keeps existing rows.
	 */
	protected static final int DATABASE_VERSION = 3;
	protected static final String DATABASE_NAME = "bpc.db";

	public static final String TABLE_NAME = "blood_pressure";

	private static final String SYSTOLIC = "systolic";
	private static final String DIASTOLIC = "diastolic";
	private static final String PULSE_RATE = "pulse_rate";
	private static final String PULSE_PRESSURE = "pulse_pressure";
	private static final String LOCATION_MEASUREMENT = "location_measurement";
	private static final String POSITION = "position";
	private static final String DEVICE = "device";
	private static final String SLEEP_STATUS = "durationSleep";
	private static final String COMMENT = "comment";

	/**
	 * Span used by the last-week query, counted in calendar days.
	 */
	private static final int DAYS_IN_WEEK = 7;

	public Database(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column is NOT NULL, so a value left out of an insert falls back to the default
		// given here, such as '--' for location and position.
		StringBuffer statement = new StringBuffer("CREATE TABLE ");
		statement.append(TABLE_NAME);
		statement.append(" (");
		statement.append("id INTEGER NOT NULL,");
		statement.append("client varchar(255) NOT NULL default 'ickes client',");
		statement.append("conflict INTEGER NOT NULL default 0,");
		statement.append("timestamp INTEGER NOT NULL,");
		statement.append(SYSTOLIC + " INTEGER NOT NULL,");
		statement.append(DIASTOLIC + " INTEGER NOT NULL,");
		statement.append(PULSE_RATE + " FLOAT NOT NULL,");
		statement.append(PULSE_PRESSURE + " FLOAT NOT NULL default 0,");
		statement.append(LOCATION_MEASUREMENT
				+ " varchar(2) NOT NULL default '--',");
		statement.append(POSITION + " varchar(2) NOT NULL default '--',");
		statement.append(DEVICE + " varchar(255) NOT NULL default '-',");
		statement.append(SLEEP_STATUS + " FLOAT NOT NULL default 0,");
		statement.append(COMMENT + " TEXT NOT NULL default '-',");
		statement.append("modified INTEGER NOT NULL default 0,");
		// Because conflict is part of the key, the same id and client may appear once per conflict
		// value, so a clashing copy of a reading can be held next to the original.
		statement.append("PRIMARY KEY (id, client, conflict)");
		statement.append(");");

		db.execSQL(statement.toString());

		// Index on the timestamp column, which the range, latest and duplicate queries all filter
		// on.
		db.execSQL(String.format("CREATE INDEX bp_timestamp on %s(%s);",
				TABLE_NAME, COLUMN_TIMESTAMP));
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Going from 2 to 3 only adds the index and keeps the data. Any other pair of versions,
		// including 1 to 3, drops the table and recreates it empty.
		if (oldVersion == 2 && newVersion == 3) {
			db.execSQL(String.format("CREATE INDEX bp_timestamp on %s(%s);",
					TABLE_NAME, COLUMN_TIMESTAMP));
		} else {
			db.execSQL("DROP TABLE " + TABLE_NAME + ";");
			onCreate(db);
		}
	}

	/**
	 * Collects the rows not marked deleted, oldest first, and passes each one separately to
	 * deleteMeasurement, so the work grows with the number of rows.
	 */
	public void deleteAllMeasurements() {
		List<BloodPressure> bloodPressures = getAllBloodPressureMeasurements(MeasurementOrder.ASC);
		for (BloodPressure bp : bloodPressures) {
			deleteMeasurement(bp);
		}
	}

	@Override
	public void deleteMeasurement(Measurement measurement) {
		deleteMeasurement(TABLE_NAME, measurement);
	}

	/**
	 * Stores each reading in the set in turn with the same modified flag; an empty set does
	 * nothing.
	 */
	public void storeOrUpdateBloodPressureMeasurements(
			Set<BloodPressure> bloodPressures, boolean modified) {
		for (BloodPressure bp : bloodPressures) {
			storeOrUpdateBloodPressureMeasurement(bp, modified);
		}
	}

	/**
	 * Only measurement fields are put here. Id, client, conflict and modified are left to
	 * storeOrUpdateMeasurement, which receives the reading and the flag.
	 */
	public void storeOrUpdateBloodPressureMeasurement(
			BloodPressure bloodPressure, boolean modified) {
		ContentValues values = new ContentValues();

		// The date is kept as epoch milliseconds, the unit the range queries compare against.
		values.put(COLUMN_TIMESTAMP, bloodPressure.getDateTime().getTime());
		values.put(SYSTOLIC, bloodPressure.getSystolic());
		values.put(DIASTOLIC, bloodPressure.getDiastolic());
		values.put(PULSE_RATE, bloodPressure.getPulseRate());
		// Stored so that hasDuplicate, which compares it, finds an imported reading again.
		values.put(PULSE_PRESSURE, bloodPressure.getPulsePressure());
		values.put(LOCATION_MEASUREMENT,
				bloodPressure.getLocationOfMeasurement());
		values.put(POSITION, bloodPressure.getPosition());
		values.put(DEVICE, bloodPressure.getDevice());
		values.put(SLEEP_STATUS, bloodPressure.getSleepStatus());
		values.put(COMMENT, bloodPressure.getComment());

		storeOrUpdateMeasurement(TABLE_NAME, bloodPressure, values, modified);
	}

	/**
	 * Keeps the given copy. It is first rewritten with conflict 0 and marked modified, and then
	 * every other row with the same id and client but a nonzero conflict is deleted. This order
	 * matters because the delete clause spares only rows with conflict 0.
	 */
	public void resolveConflict(BloodPressure bp) {
		SQLiteDatabase db = getWritableDatabase();
		bp.setConflict(0);
		storeOrUpdateBloodPressureMeasurement(bp, true);

		StringBuilder conflictResolve = new StringBuilder(
				createMeasurementWhereClause(bp.getDatabaseId(), bp.getClient()));
		conflictResolve.append(AND);
		conflictResolve.append(createWhereNotClause(COLUMN_CONFLICT, 0L));
		db.delete(TABLE_NAME, conflictResolve.toString(), null);
	}

	/**
	 * A reading counts as a duplicate when a row not marked deleted matches it in every
	 * measurement field, timestamp included; id, client and conflict are not compared.
	 */
	public boolean hasDuplicate(BloodPressure bp) {
		StringBuilder whereClause = new StringBuilder();
		whereClause.append(
				createWhereClause(COLUMN_TIMESTAMP, bp.getDateTime().getTime()))
				.append(AND);
		whereClause.append(createWhereClause(SYSTOLIC, bp.getSystolic()))
				.append(AND);
		whereClause.append(createWhereClause(DIASTOLIC, bp.getDiastolic()))
				.append(AND);
		whereClause.append(createWhereClause(PULSE_RATE, bp.getPulseRate()))
				.append(AND);
		whereClause.append(
				createWhereClause(PULSE_PRESSURE, bp.getPulsePressure()))
				.append(AND);
		whereClause.append(
				createWhereClause(LOCATION_MEASUREMENT,
						bp.getLocationOfMeasurement())).append(AND);
		whereClause.append(createWhereClause(POSITION, bp.getPosition()))
				.append(AND);
		whereClause.append(createWhereClause(DEVICE, bp.getDevice())).append(
				AND);
		// Sleep status is compared as a double to match the FLOAT column.
		whereClause.append(
				createWhereClause(SLEEP_STATUS, bp.getSleepStatus().doubleValue()))
				.append(AND);
		// The comment is the only value bound through a question mark, so free text with quotes in
		// it goes in as a bind argument, the one element of the array below, and is never written
		// into the SQL.
		whereClause.append(createQuestionMarkWhereClause(COMMENT)).append(
				AND);
		// Rows marked deleted (modified 2) are skipped, so a deleted reading is not reported as a
		// duplicate.
		whereClause.append(createWhereNotClause(COLUMN_MODIFIED, 2L));

		return hasDuplicate(TABLE_NAME, whereClause.toString(),
				new String[] { bp.getComment() });
	}

	/**
	 * Returns all stored blood pressure measurements (sorted by date), except
	 * for the previously deleted ones.
	 */
	public List<BloodPressure> getAllBloodPressureMeasurements(
			MeasurementOrder order) {

		SQLiteDatabase db = getReadableDatabase();

		Cursor cursor = db.query(TABLE_NAME, null,
				createWhereNotClause(COLUMN_MODIFIED, 2L), null, null,
				null, createOrderClause(order));
		return createBloodPressureSetFromCursor(cursor);
	}

	/**
	 * Returns readings whose timestamp is strictly later than the argument and not marked deleted,
	 * in no set order because no order clause is given. For example, 1000 returns a row at 1001
	 * but not one at 1000.
	 */
	public List<BloodPressure> getAllBloodPressureMeasurementsBeforeTimestamp(
			long timestamp) {
		SQLiteDatabase db = getReadableDatabase();

		StringBuilder whereClause = new StringBuilder();
		whereClause.append(String.format("%s>%d", COLUMN_TIMESTAMP, timestamp))
				.append(AND);
		whereClause.append(createWhereNotClause(COLUMN_MODIFIED, 2L));

		Cursor cursor = db.query(TABLE_NAME, null, whereClause.toString(),
				null, null, null, null);
		return createBloodPressureSetFromCursor(cursor);
	}

	/**
	 * Returns null when getLatestTimestamp gives 0, which is taken to mean there are no readings.
	 */
	public BloodPressure getLatestBloodPressureMeasurement() {
		long latestTimestamp = getLatestTimestamp(TABLE_NAME);

		BloodPressure bloodPressure = null;

		if (latestTimestamp != 0) {

			SQLiteDatabase db = getReadableDatabase();

			// Several rows may share the latest timestamp; only the first row the cursor returns
			// is used.
			Cursor cursor = db.query(TABLE_NAME, null,
					createWhereClause(COLUMN_TIMESTAMP, latestTimestamp) + AND
							+ createWhereNotClause(COLUMN_MODIFIED, 2L), null, null,
					null, null);
			cursor.moveToFirst();

			bloodPressure = createBloodPressureFromCursor(cursor);
			cursor.close();
		}
		return bloodPressure;
	}

	/**
	 * Returns all stored blood pressure measurements of the last week (sorted
	 * by date), except for the previously deleted ones.
	 */
	public List<BloodPressure> getAllBloodPressureMeasurementsFromLastWeek(
			MeasurementOrder order) {
		return getAllBloodPressureMeasurementsFromXDays(DAYS_IN_WEEK, order);
	}

	/**
	 * The cutoff is the current time minus the given number of calendar days, keeping the time of
	 * day. Called with 7 at 15:00 on a Friday, it keeps readings after 15:00 on the previous
	 * Friday. A reading exactly at the cutoff is excluded because the test is strictly greater.
	 */
	public List<BloodPressure> getAllBloodPressureMeasurementsFromXDays(
			int days, MeasurementOrder order) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -days);

		List<BloodPressure> returnList = new ArrayList<BloodPressure>();

		SQLiteDatabase db = getReadableDatabase();

		StringBuilder whereClause = new StringBuilder();
		whereClause.append(String.format("timestamp > %d", cal.getTimeInMillis()))
				.append(AND);
		whereClause.append(createWhereNotClause(COLUMN_MODIFIED, 2L));
		Cursor cursor = db.query(TABLE_NAME, null, whereClause.toString(),
				null, null, null, createOrderClause(order));

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			returnList.add(createBloodPressureFromCursor(cursor));
			cursor.moveToNext();
		}
		cursor.close();

		return returnList;
	}

	/**
	 * Range filtering and ordering happen in requestsMeasurementsFromTo; this method only turns
	 * the returned rows into readings and closes the cursor.
	 */
	public List<BloodPressure> getBloodPressureMeasurementsFromTo(
			Date startDate, Date endDate, MeasurementOrder order) {
		List<BloodPressure> returnList = new ArrayList<BloodPressure>();
		Cursor cursor = requestsMeasurementsFromTo(TABLE_NAME, startDate,
				endDate, order);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			returnList.add(createBloodPressureFromCursor(cursor));
			cursor.moveToNext();
		}
		cursor.close();

		return returnList;
	}

	/**
	 * Returns all modified blood pressure measurements (sorted by date).
	 */
	public List<BloodPressure> getModifiedBloodPressureMeasurements() {
		SQLiteDatabase db = getReadableDatabase();
		// Only rows with modified exactly 1 are returned; untouched rows (0) and deleted rows (2)
		// are left out.
		Cursor cursor = db.query(TABLE_NAME, null,
				createWhereClause(COLUMN_MODIFIED, 1L), null, null,
				null, createOrderClause(MeasurementOrder.ASC));
		return createBloodPressureSetFromCursor(cursor);
	}

	/**
	 * Returns all deleted blood pressure measurements (sorted by date).
	 */
	public List<BloodPressure> getDeletedBloodPressureMeasurements() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null,
				createWhereClause(COLUMN_MODIFIED, 2L), null, null,
				null, createOrderClause(MeasurementOrder.ASC));
		return createBloodPressureSetFromCursor(cursor);
	}

	/**
	 * Builds a list, not a set: it keeps the cursor's order and may hold equal readings. An empty
	 * cursor gives an empty list, and the cursor is always closed, so callers must not use it
	 * afterwards.
	 */
	private List<BloodPressure> createBloodPressureSetFromCursor(Cursor cursor) {
		List<BloodPressure> bloodPressuresList = new ArrayList<BloodPressure>();

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			BloodPressure bp = createBloodPressureFromCursor(cursor);
			bloodPressuresList.add(bp);
			cursor.moveToNext();
		}
		cursor.close();

		return bloodPressuresList;
	}

	/**
	 * Reads the cursor's current row, which must be a valid position. Columns are found by name,
	 * so column order does not matter.
	 */
	private BloodPressure createBloodPressureFromCursor(Cursor cursor) {
		BloodPressure bloodPressure = new BloodPressure();

		bloodPressure.setSystolic(cursor.getInt(cursor
				.getColumnIndex(SYSTOLIC)));
		bloodPressure.setDiastolic(cursor.getInt(cursor
				.getColumnIndex(DIASTOLIC)));
		bloodPressure.setPulseRate(cursor.getDouble(cursor
				.getColumnIndex(PULSE_RATE)));
		bloodPressure.setPulsePressure(cursor.getDouble(cursor
				.getColumnIndex(PULSE_PRESSURE)));
		bloodPressure
				.setLocationOfMeasurement(cursor.getString(cursor
						.getColumnIndex(LOCATION_MEASUREMENT)));
		bloodPressure.setPosition(cursor.getString(cursor
				.getColumnIndex(POSITION)));
		bloodPressure
				.setDevice(cursor.getString(cursor.getColumnIndex(DEVICE)));
		bloodPressure.setSleepStatus(cursor.getDouble(cursor
				.getColumnIndex(SLEEP_STATUS)));
		bloodPressure.setComment(cursor.getString(cursor
				.getColumnIndex(COMMENT)));
		bloodPressure.setDateTime(new Date(cursor.getLong(cursor
				.getColumnIndex(COLUMN_TIMESTAMP))));
		bloodPressure
				.setDatabaseId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
		bloodPressure.setClient(cursor.getString(cursor
				.getColumnIndex(COLUMN_CLIENT)));
		// Sync fields are read back too; resolveConflict relies on the id and client of the copy
		// it keeps.
		bloodPressure.setModified(cursor.getInt(cursor.getColumnIndex(COLUMN_MODIFIED)));
		bloodPressure
				.setConflict(cursor.getInt(cursor.getColumnIndex(COLUMN_CONFLICT)));

		return bloodPressure;
	}

	/**
	 * This override and the next only pass this table's name to the shared helpers.
	 */
	@Override
	public long getEarliestMeasurementTimestamp() {
		return getEarliestMeasurementTimestamp(TABLE_NAME);
	}

	@Override
	public long getNumberOfMeasurements() {
		return getNumberOfMeasurements(TABLE_NAME);
	}

}
