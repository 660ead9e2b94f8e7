/*
 * Wraps one SharedPreferences file with typed reads and writes, and tracks the calendar day of the
 * last call. Each setter opens its own editor and applies it asynchronously, so every put is a
 * separate write. recordToday and isDayChanged share the "last_date" key, holding dates as
 * yyyy-MM-dd text in the device's default time zone.
 */
package sdk.wappier.com;

import android.content.SharedPreferences;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SessionStore {

    private final SharedPreferences prefs;

    public SessionStore(final SharedPreferences prefs) {
        this.prefs = prefs;
    }


    public Long getLong(final String key) {
        // A missing key reads as 0, so callers must treat 0 as unset.
        return prefs.getLong(key, 0L);
    }

    public String getString(final String key) {
        return prefs.getString(key, null);
    }

    public String getStringWithDefault(final String key, final String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void recordToday() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        String lastDate = dateFormat.format(cal.getTime());
        putString("last_date", lastDate);
    }

    public void putLong(final String key, final long value) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public void putString(final String key, final String value) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void putBoolean(final String key, final boolean value) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /*
    Returns whether today differs from the last recorded date, then records today.
     */
    public boolean isDayChanged() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        String todayDate = dateFormat.format(cal.getTime());
        // Defaulting to today makes the very first call report no change. If "last_date" holds an
        // earlier day's text, the strings differ and the call returns true; a second call on the
        // same day returns false because recordToday has just stored today.
        String lastDateOpen = getStringWithDefault("last_date", todayDate);
        recordToday();
        return !todayDate.equals(lastDateOpen);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }
}
