/*
 * Turns each tracking call into a JSON event row in a local SQLite table, which a sender reads in
 * insertion order and deletes from row by row. initialize must run first: it sets the path that
 * every later open uses and creates the table.
 */
package sdk.wappier.com.database;

import static sdk.wappier.com.logging.Logger.logDebug;
import static sdk.wappier.com.logging.Logger.logError;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The events waiting to be sent: one row per event, the event as JSON text.
 * Each operation opens the database file and closes it again, so nothing stays open.
 */
public class DatabaseLayer {

    public static final String DATABASE_NAME = "wappier.db";
    public static final String TABLE = "events";

    /**
     * Null until initialize runs; open relies on it.
     */
    private String mPath;

    public void initialize(Context context) {
        mPath = context.getDatabasePath(DATABASE_NAME).getPath();
        try (SQLiteDatabase database = open()) {
            // IF NOT EXISTS lets initialize run on every start without losing stored rows.
            database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, event TEXT NOT NULL)");
        }
    }

    public void trackFirstRun(String downloadTimestamp, String firstRunTimestamp, String referrer) {
        store("FIRST_RUN", referrer, "downloadTimestamp", downloadTimestamp,
                "firstRunTimestamp", firstRunTimestamp);
    }

    public void trackOpen(String referrer) {
        store("OPEN", referrer);
    }

    public void trackAction(String action, String referrer) {
        store("INAPP_ACTION", referrer, "action", action);
    }

    public void trackPurchase(double revenue, String currency, String orderId, JSONObject paymentInfo,
                              String signedData, String referrer) {
        // revenue is stored as a JSON number and paymentInfo as a nested object.
        store("PURCHASE", referrer, "revenue", revenue, "currency", currency, "orderId", orderId,
                "paymentInfo", paymentInfo, "signedData", signedData);
    }

    public void trackTime(String time, String referrer) {
        store("TIME_SPENT", referrer, "time", time);
    }

    /**
     * The stored events, oldest first, by row id.
     */
    public Map<Long, String> getEvents() {
        // LinkedHashMap keeps the ORDER BY _id order, so the sender goes oldest first.
        Map<Long, String> events = new LinkedHashMap<>();
        try (SQLiteDatabase database = open();
             Cursor cursor = database.rawQuery("SELECT _id, event FROM " + TABLE + " ORDER BY _id", null)) {
            while (cursor.moveToNext()) {
                events.put(cursor.getLong(0), cursor.getString(1));
            }
        }
        return events;
    }

    public void deleteEvent(long id) {
        try (SQLiteDatabase database = open()) {
            // The id is passed as a bound argument.
            database.delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
        }
    }

    /**
     * Stores one event: its type, its fields (name, value pairs; null values are left out),
     * the referrer and the time.
     */
    private void store(String type, String referrer, Object... fields) {
        try {
            JSONObject event = new JSONObject();
            event.put("type", type);
            // Fields come in pairs, fields[i] a name and fields[i + 1] its value, so their count
            // must be even.
            for (int i = 0; i < fields.length; i += 2) {
                // Example: trackAction("tap", r) stores an object with the keys type
                // "INAPP_ACTION", action "tap", referrer r and timestamp.
                event.put((String) fields[i], fields[i + 1]);
            }
            event.put("referrer", referrer);
            // Milliseconds since the epoch at the time of storing, not of sending.
            event.put("timestamp", System.currentTimeMillis());

            ContentValues values = new ContentValues();
            values.put("event", event.toString());
            try (SQLiteDatabase database = open()) {
                database.insert(TABLE, null, values);
            }
            logDebug("Stored event: " + event);
        } catch (JSONException e) {
            logError("Event " + type + " not stored: " + e.getMessage());
        }
    }

    private SQLiteDatabase open() {
        // openOrCreateDatabase recreates the file if it is gone; each caller closes the handle
        // with try-with-resources.
        return SQLiteDatabase.openOrCreateDatabase(mPath, null);
    }
}
