package storage;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Date;

import model.Measurement;

/**
 * A store of readings in one table of an SQLite database, keyed by the id column, with the time
 * of each reading in the timestamp column (epoch milliseconds).
 */
public abstract class BackupStore extends SQLiteOpenHelper {

    protected final Context context;

    protected SharedPreferences preferences;

    public BackupStore(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    public abstract void delete(Measurement m);

    public abstract long count();

    public abstract long getLatestTimestamp();

    public abstract long getFirstTimestamp();

    protected void deleteFrom(String table, Measurement m) {
        getWritableDatabase().delete(table, "id = ?", new String[]{String.valueOf(m.getId())});
    }

    protected long countRows(String table) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), table);
    }

    /**
     * The latest timestamp of the table, 0 when it is empty.
     */
    protected long queryLatestTimestamp(String table) {
        return DatabaseUtils.longForQuery(getReadableDatabase(), "SELECT IFNULL(MAX(timestamp), 0) FROM " + table, null);
    }

    /**
     * The earliest timestamp of the table, 0 when it is empty.
     */
    protected long queryFirstTimestamp(String table) {
        return DatabaseUtils.longForQuery(getReadableDatabase(), "SELECT IFNULL(MIN(timestamp), 0) FROM " + table, null);
    }

    protected String whereEquals(String column, long value) {
        return column + " = " + value;
    }

    protected boolean deleteRows(String table, String where, String[] whereArgs) {
        return getWritableDatabase().delete(table, where, whereArgs) > 0;
    }

    protected String buildOrderBy(QueryOptions options) {
        return "timestamp " + options;
    }

    /**
     * Readings from one date to another, both included.
     */
    protected Cursor queryBetween(String table, Date from, Date to, QueryOptions options) {
        return getReadableDatabase().query(table, null, "timestamp >= ? AND timestamp <= ?",
                new String[]{String.valueOf(from.getTime()), String.valueOf(to.getTime())}, null, null, buildOrderBy(options));
    }

    /**
     * Inserts a reading without an id under the id one above the highest in the table, as the
     * main version does, so both versions can write to the table whichever of them created it;
     * updates the row of a reading with an id. Returns the id.
     */
    protected int insertOrUpdate(String table, Measurement m, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        if (m.getId() == null) {
            int id = (int) DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(id), 0) + 1 FROM " + table, null);
            values.put("id", id);
            db.insertOrThrow(table, null, values);
            m.setId(id);
        } else {
            db.update(table, values, "id = ?", new String[]{String.valueOf(m.getId())});
        }
        return m.getId();
    }
}
