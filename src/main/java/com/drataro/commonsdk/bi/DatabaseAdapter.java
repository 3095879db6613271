package com.drataro.commonsdk.bi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drataro.commonsdk.utils.LogUtils;

import org.json.JSONObject;

/**
 * SQLite queue of BI events whose post failed, per token (the game id, or game id + channel id),
 * sent again oldest first by the BI timers. Callers lock on the instance.
 */
public class DatabaseAdapter extends SQLiteOpenHelper {
    private static final String TAG = "DatabaseAdapter";
    private static final String TABLE = "events";
    private static DatabaseAdapter sInstance;

    /**
     * synchronized so concurrent first calls get one helper. The application context keeps the
     * singleton from holding an activity.
     */
    public static synchronized DatabaseAdapter getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DatabaseAdapter(context.getApplicationContext());
        }
        return sInstance;
    }

    private DatabaseAdapter(Context context) {
        // Schema version 1. Raising it runs onUpgrade, which changes nothing, so a schema change
        // needs code there.
        super(context, "walle_bi_events.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " data TEXT NOT NULL, token TEXT NOT NULL, created_at INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns the new row id, or -1 when the event could not be stored.
     */
    public int addJSON(JSONObject json, String token) {
        try {
            ContentValues values = new ContentValues();
            values.put("data", json.toString());
            values.put("token", token);
            values.put("created_at", System.currentTimeMillis());
            // SQLiteDatabase.insert itself returns -1 on failure, so callers see -1 both from it
            // and from the catch.
            return (int) getWritableDatabase().insert(TABLE, null, values);
        } catch (Exception e) {
            LogUtils.e(TAG, "addJSON failed: " + e);
            return -1;
        }
    }

    /**
     * Drops the events stored before the given time (ms).
     */
    public void cleanupEvents(long time) {
        try {
            // The comparison is strict: an event stored exactly at time stays.
            getWritableDatabase().delete(TABLE, "created_at < ?", new String[]{String.valueOf(time)});
        } catch (Exception e) {
            LogUtils.e(TAG, "cleanupEvents failed: " + e);
        }
    }

    /**
     * Drops the token's events up to lastId (sent); returns how many of its events are left.
     */
    public int cleanupEvents(String lastId, String token) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // lastId is bound as text, but _id has integer affinity, so the comparison is numeric
            // ("10" is above "9"). Only this token's rows are deleted.
            db.delete(TABLE, "_id <= ? AND token = ?", new String[]{lastId, token});
            // A result of 0 means the token's queue is empty; -1 means the cleanup failed.
            return (int) DatabaseUtils.queryNumEntries(db, TABLE, "token = ?", new String[]{token});
        } catch (Exception e) {
            LogUtils.e(TAG, "cleanupEvents failed: " + e);
            return -1;
        }
    }

    /**
     * The token's oldest events, at most limit: {last row id, data, count}, where data is the
     * event's JSON text (a JSON array of them when more than one); null when none is queued.
     */
    public String[] generateDataString(String token, int limit) {
        // Ascending _id makes these the oldest events and makes lastId the largest id returned,
        // which is the one cleanupEvents(lastId, token) needs.
        try (Cursor c = getReadableDatabase().query(TABLE, new String[]{"_id", "data"}, "token = ?",
                new String[]{token}, null, null, "_id ASC", String.valueOf(limit))) {
            StringBuilder data = new StringBuilder();
            String lastId = null;
            int count = 0;
            while (c.moveToNext()) {
                // For example, rows {"a":1} and {"b":2} give "[{"a":1},{"b":2}]" with count 2. A
                // single row gives its own text without brackets.
                if (count++ > 0) {
                    data.append(',');
                }
                lastId = c.getString(0);
                data.append(c.getString(1));
            }
            // null both when nothing is queued and when the query fails.
            if (count == 0) {
                return null;
            }
            return new String[]{lastId, count == 1 ? data.toString() : "[" + data + "]", String.valueOf(count)};
        } catch (Exception e) {
            LogUtils.e(TAG, "generateDataString failed: " + e);
            return null;
        }
    }
}
