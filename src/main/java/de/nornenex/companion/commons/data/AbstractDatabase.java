/*
 * Manages a SQLite table of measurements whose rows are keyed by id and client, and also by a
 * conflict number once two versions of the same row clash. A modified column marks each row as
 * untouched (0), updated (1) or deleted (2), and the count, earliest, latest and range queries
 * skip rows marked deleted. storeOrUpdateMeasurement inserts measurements without an id and
 * updates those that carry one. It hands off to handleConflict when the stored row was already
 * modified and the write is not forced. SQL conditions are assembled as strings by the
 * create...Clause helpers, which subclasses use as well.
 */
package de.nornenex.companion.commons.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import de.nornenex.companion.commons.data.model.Measurement;

import java.util.Date;

public abstract class AbstractDatabase extends SQLiteOpenHelper {

    public static final String TABLE_NAME = "measurement";

    protected static final String COLUMN_TIMESTAMP = "timestamp";
    protected static final String COLUMN_MODIFIED = "modified";
    protected static final String COLUMN_ID = "id";
    protected static final String COLUMN_CLIENT = "client";
    protected static final String COLUMN_CONFLICT = "conflict";
    /**
     * Conflict number of a row that is not in conflict; handleConflict sets 1 on the old rows and
     * 2 on the newly inserted copy.
     */
    protected static final int CONFLICT_NOONE = 0;
    /**
     * Values of the modified column: 0 untouched, 1 updated, 2 deleted; the count, earliest,
     * latest and range queries exclude 2.
     */
    protected static final int MODIFIED_NOT = 0;
    protected static final int MODIFIED_UPDATED = 1;
    protected static final int MODIFIED_DELETED = 2;
    /**
     * The surrounding spaces let clauses be concatenated directly.
     */
    protected static final String AND = " AND ";

    /**
     * Compiled on the first count request and then reused for every later call.
     */
    private SQLiteStatement getNumberOfMeasurementStatement = null;
    protected SharedPreferences prefs;

    public AbstractDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {

        super(context, name, factory, version);
    }

    public void deleteMeasurement(Measurement measurement) {

        deleteMeasurement(TABLE_NAME, measurement);
    }

    public long getNumberOfMeasurements() {

        return getNumberOfMeasurements(TABLE_NAME);
    }

    public long getEarliestMeasurementTimestamp() {

        return getEarliestMeasurementTimestamp(TABLE_NAME);
    }

    public long getEarliestMeasurementTimestamp(String tableName) {

        // Stays 0 unless the MIN query returns exactly one row.
        long timestamp = 0;

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT MIN(" + COLUMN_TIMESTAMP + ") FROM " + tableName + " WHERE " + COLUMN_MODIFIED + "<>" + MODIFIED_DELETED, null);
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            timestamp = cursor.getLong(0);

            cursor.close();
        }

        return timestamp;
    }

    /**
     * Liefert die Anzahl an gespeicherten Messungen zurück.
     */
    protected long getNumberOfMeasurements(String tableName) {

        if (this.getNumberOfMeasurementStatement == null) {
            SQLiteDatabase db = getReadableDatabase();
            this.getNumberOfMeasurementStatement = db
                    .compileStatement("SELECT count(*) from " + tableName + " WHERE " + COLUMN_MODIFIED + "<>" + MODIFIED_DELETED);
        }

        return this.getNumberOfMeasurementStatement.simpleQueryForLong();
    }

    /**
     * Ermittelt alle Messungen, die innerhalb des angegebenen Zeitraumes liegen.
     * 
     * @param startDate
     *            Es wird nur nach Messungen gesucht, die nach diesem Datum liegen.
     * @param endDate
     *            Es wird nur nach Messungen gesucht, die vor diesem Datum liegen.
     */
    protected Cursor requestsMeasurementsFromTo(String tableName, Date startDate, Date endDate, MeasurementOrder order) {

        SQLiteDatabase db = getReadableDatabase();

        // Bounds are inclusive and compared as epoch milliseconds from Date.getTime; e.g. start
        // 1000 and end 2000 give "timestamp >= 1000 AND timestamp <= 2000 AND modified<>2". The
        // returned cursor is left open for the caller to close.
        StringBuilder where = new StringBuilder();
        where.append(String.format("%s >= %d AND %s <= %d", COLUMN_TIMESTAMP, startDate.getTime(), COLUMN_TIMESTAMP, endDate.getTime())).append(AND);
        where.append(createWhereNotClause(COLUMN_MODIFIED, MODIFIED_DELETED));

        // Null columns selects all columns; the order clause sorts by timestamp in the given
        // direction.
        Cursor cursor = db.query(tableName, null, where.toString(), null, null, null, createOrderClause(order));
        return cursor;
    }

    protected void deleteMeasurement(String tableName, Measurement measurement) {

        // Removes the rows physically rather than marking them modified=2.
        deleteMeasurementFinally(tableName, measurement);
    }

    protected void storeOrUpdateMeasurement(String tableName, Measurement measurement, ContentValues cv, boolean force) {

        SQLiteDatabase db = getWritableDatabase();

        // No database id means a new measurement, which is inserted and gets the next free id from
        // insert.
        if (measurement.getDatabaseId() == null) {
            // A new measurement must not already carry a client or conflict value.
            if (measurement.getClient() != null || measurement.getConflict() != null) {
                throw new IllegalArgumentException("id, client and conflict must be null if at least one of them is null");
            }
            insert(tableName, cv);
        }
        else {
            // A stored row with the same id and client whose modified value is not 0 was already
            // updated or marked deleted; unless force is set, the incoming version is then kept
            // beside it as a conflict instead of overwriting it.
            if (!force && isMeasurementModified(tableName, measurement)) {
                handleConflict(tableName, measurement, cv);
            }
            else {
                // A caller may supply its own modified value, e.g. 0; otherwise the row is marked
                // updated.
                if (!cv.containsKey(COLUMN_MODIFIED)) {
                    cv.put(COLUMN_MODIFIED, AbstractDatabase.MODIFIED_UPDATED);
                }
                // Only the row whose id, client and conflict all match is updated.
                db.update(tableName, cv, createMeasurementWhereClause(measurement.getDatabaseId(), measurement.getClient(), measurement.getConflict()), null);
            }
        }
    }

    protected long getLatestTimestamp(String tableName) {

        // Stays 0 unless the MAX query returns a row; rows marked deleted are ignored.
        long timestamp = 0;

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT MAX(" + COLUMN_TIMESTAMP + ") FROM " + tableName + " WHERE " + COLUMN_MODIFIED + "<>" + MODIFIED_DELETED, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            timestamp = cursor.getLong(0);
        }
        cursor.close();

        return timestamp;
    }

    protected String createWhereClause(String columnName, double comparisonValue) {

        // The double is rendered with String.valueOf, e.g. 2.5 gives "column=2.5".
        return String.format("%s=%s", columnName, String.valueOf(comparisonValue));
    }

    protected String createWhereClause(String columnName, long comparisonValue) {

        // Integer ids and conflict numbers resolve to this overload through unboxing and widening,
        // e.g. id 7 gives "id=7".
        return String.format("%s=%d", columnName, comparisonValue);
    }

    protected String createWhereClause(String columnName, String comparisonValue) {

        // single quotes are doubled so the value cannot end the SQL string literal
        String escapedValue = comparisonValue == null ? null : comparisonValue.replace("'", "''");
        return String.format("%s='%s'", columnName, escapedValue);
    }

    protected String createQuestionMarkWhereClause(String columnName) {

        // Placeholder form for use with whereArguments, as in hasDuplicate.
        return String.format("%s=?", columnName);
    }

    protected String createWhereNotClause(String columnName, long comparisonValue) {

        return String.format("%s<>%d", columnName, comparisonValue);
    }

    protected String createOrderClause(MeasurementOrder order) {

        // order.toString() is appended after the column, so its text must be a valid SQL sort
        // direction.
        return COLUMN_TIMESTAMP + " " + order.toString();
    }

    protected String createMeasurementWhereClause(Integer id, String client) {

        // For id 7 and client "a" this yields "id=7 AND client='a'".
        StringBuilder measurementWhereClause = new StringBuilder();
        measurementWhereClause.append(createWhereClause(COLUMN_ID, id)).append(AbstractDatabase.AND);
        measurementWhereClause.append(createWhereClause(COLUMN_CLIENT, client));

        return measurementWhereClause.toString();
    }

    protected String createMeasurementWhereClause(Integer id, String client, Integer conflict) {

        // Adds the conflict number, e.g. "id=7 AND client='a' AND conflict=0".
        StringBuilder measurementWhereClause = new StringBuilder(createMeasurementWhereClause(id, client));
        measurementWhereClause.append(AbstractDatabase.AND).append(createWhereClause(COLUMN_CONFLICT, conflict));

        return measurementWhereClause.toString();
    }

    protected void insert(String tableName, ContentValues cv) {

        SQLiteDatabase db = getWritableDatabase();

        // Without an explicit id, the new id is one more than the highest id in the whole table,
        // across all clients and including rows marked deleted; e.g. a highest id of 41 gives 42.
        if (!cv.containsKey(COLUMN_ID)) {
            Cursor cursorMaxId = db.query(tableName, new String[] { "max(" + COLUMN_ID + ") as maxid" }, null, null, null, null, null);
            cursorMaxId.moveToFirst();
            if (cursorMaxId.isAfterLast()) { // no data in db yet
                cv.put(COLUMN_ID, 1);
            }
            else {
                cv.put(COLUMN_ID, cursorMaxId.getInt(cursorMaxId.getColumnIndex("maxid")) + 1);
            }
            cursorMaxId.close();
        }

        // insertOrThrow raises an SQLException on failure instead of returning -1.
        db.insertOrThrow(tableName, null, cv);
    }

    protected boolean hasDuplicate(String tableName, String whereClause, String[] whereArguments) {

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(tableName, null, whereClause, whereArguments, null, null, null);
        // moveToFirst returns true only if at least one row matches.
        boolean hasDuplicate = cursor.moveToFirst();
        cursor.close();
        return hasDuplicate;
    }

    /**
     * There is a conflict in one or more measurements with the same id in the database and wants to be stored.<br />
     * Mark the old measurement(s) as conflict and store this new one as conflict too. If at least one old measurement will be on conflict, the every new measurement with
     * this id will be on conflict too. This is intended.
     */
    private void handleConflict(String tableName, Measurement measurement, ContentValues cv) {

        SQLiteDatabase db = getWritableDatabase();

        // first mark old measurements as conflict
        ContentValues cv2 = new ContentValues();
        cv2.put(COLUMN_CONFLICT, 1);
        db.update(tableName, cv2, createMeasurementWhereClause(measurement.getDatabaseId(), measurement.getClient(), measurement.getConflict()), null);

        // store new measurement
        cv.put(COLUMN_ID, measurement.getDatabaseId());
        // Putting the id explicitly keeps insert from allocating a new one; e.g. for id 7, client
        // "a", conflict 0 the old row becomes conflict 1 and this copy is inserted as id 7 with
        // conflict 2.
        cv.put(COLUMN_CONFLICT, 2);
        insert(tableName, cv);
    }

    private boolean isMeasurementModified(String tableName, Measurement measurement) {

        SQLiteDatabase db = getReadableDatabase();
        // True when any row with this id and client has a modified value other than 0, that is
        // updated or deleted.
        Cursor cursor = db.query(tableName, null, createIsMeasurementModifiedWhereClause(measurement.getDatabaseId(), measurement.getClient()), null, null, null,
                createOrderClause(MeasurementOrder.ASC));
        boolean modified = cursor.getCount() > 0;
        cursor.close();
        return modified;
    }

    private boolean isMeasurementUpdated(String tableName, Measurement measurement) {

        SQLiteDatabase db = getReadableDatabase();
        // Narrower than isMeasurementModified: counts only rows marked updated (1), not deleted
        // ones.
        Cursor cursor = db.query(tableName, null, createIsMeasurementUpdatedWhereClause(measurement.getDatabaseId(), measurement.getClient()), null, null, null,
                createOrderClause(MeasurementOrder.ASC));
        boolean updated = cursor.getCount() > 0;
        cursor.close();
        return updated;
    }

    private String createIsMeasurementModifiedWhereClause(Integer id, String client) {

        StringBuilder whereClauseBuilder = new StringBuilder(createMeasurementWhereClause(id, client));
        whereClauseBuilder.append(AND).append(createWhereNotClause(COLUMN_MODIFIED, MODIFIED_NOT));
        return whereClauseBuilder.toString();
    }

    private String createIsMeasurementUpdatedWhereClause(Integer id, String client) {

        StringBuilder whereClauseBuilder = new StringBuilder(createMeasurementWhereClause(id, client));
        whereClauseBuilder.append(AND).append(COLUMN_MODIFIED);
        whereClauseBuilder.append("=").append(MODIFIED_UPDATED);
        return whereClauseBuilder.toString();
    }

    private void deleteMeasurementFinally(String tableName, Measurement measurement) {

        SQLiteDatabase db = getWritableDatabase();
        // Matches on id and client only, so every conflict version of the measurement is deleted.
        StringBuilder where = new StringBuilder();
        where.append(createWhereClause(COLUMN_ID, measurement.getDatabaseId())).append(AND);
        where.append(createWhereClause(COLUMN_CLIENT, measurement.getClient()));
        db.delete(tableName, where.toString(), null);
    }
}
