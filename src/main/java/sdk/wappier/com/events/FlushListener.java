/*
 * Callback that EventFlusher invokes on its worker thread after each flush.
 */
package sdk.wappier.com.events;

public interface FlushListener {

    void onCompletedFlush();
}
