/*
 * Logging for the SDK under one tag, silent until setEnabled(true); the flag is static, so it
 * switches logging for the whole process.
 */
package sdk.wappier.com.logging;

import android.util.Log;

public class Logger {

    private static final String TAG = "Wappier";

    private static boolean sEnabled = false;

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static void logDebug(String message) {
        if (sEnabled) Log.d(TAG, message);
    }

    public static void logInfo(String message) {
        if (sEnabled) Log.i(TAG, message);
    }

    public static void logError(String message) {
        if (sEnabled) Log.e(TAG, message);
    }
}
