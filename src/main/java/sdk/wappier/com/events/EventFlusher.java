/*
 * flush reads every stored event on one shared background thread and posts each one as a separate
 * request. A row is deleted only after a 2xx answer, and the listener is called when the pass
 * ends, so refused or failed events stay for the next flush. initialize must come before flush,
 * because it builds the DatabaseLayer.
 */
package sdk.wappier.com.events;

import static sdk.wappier.com.logging.Logger.logError;
import static sdk.wappier.com.logging.Logger.logInfo;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sdk.wappier.com.database.DatabaseLayer;

/**
 * Sends the stored events to the Wappier events server, one POST of its JSON per event,
 * and removes those the server accepted.
 */
public class EventFlusher {

    /** The System property that holds the events server's address. */
    public static final String URL_PROPERTY = "wappier.events.url";
    public static final String DEFAULT_URL = "https://live.wappier.com/sdk/events";

    /**
     * Connect and read timeouts in milliseconds, 15 seconds each, per event.
     */
    private static final int TIMEOUT = 15000;

    // One flush at a time, in the order asked, off the main thread.
    private static final ExecutorService sWorker = Executors.newSingleThreadExecutor(task -> {
        // A daemon thread, so a pending flush doesn't stop the JVM from exiting.
        Thread thread = new Thread(task, "Wappier flush");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Each EventFlusher has its own DatabaseLayer, while the static worker is shared by all of
     * them.
     */
    private DatabaseLayer mDatabase;

    public void initialize(Context context) {
        mDatabase = new DatabaseLayer();
        mDatabase.initialize(context);
    }

    public void flush(final FlushListener listener) {
        // The property is read when flush is called, so a change applies to later flushes.
        final String url = System.getProperty(URL_PROPERTY, DEFAULT_URL);
        sWorker.execute(() -> {
            // The snapshot is taken on the worker, so events stored during this pass wait for the
            // next flush.
            Map<Long, String> events = mDatabase.getEvents();
            int sent = 0;
            for (Map.Entry<Long, String> event : events.entrySet()) {
                if (send(url, event.getValue())) {
                    mDatabase.deleteEvent(event.getKey());
                    sent++;
                }
            }
            logInfo("Sent " + sent + " of " + events.size() + " events to " + url);
            // Called on the worker thread, not the main thread, even when nothing was sent.
            listener.onCompletedFlush();
        });
    }

    /**
     * Posts one event; answers whether the server accepted it (2xx).
     */
    private static boolean send(String url, String event) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(event.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Example: 201 / 100 is 2, so the event counts as accepted; 404 / 100 is 4, so it
            // doesn't.
            if (code / 100 != 2) logError("Event refused by the server: HTTP " + code);
            return code / 100 == 2;
        } catch (IOException e) {
            logError("Event not sent: " + e);
            return false;
        } finally {
            // Runs after failures too.
            if (connection != null) connection.disconnect();
        }
    }
}
