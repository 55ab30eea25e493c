package com.evlaria.pebblesdk;

import java.util.ArrayList;

/**
 * Receives the data of a Pebble sync. Callbacks may come on a worker thread.
 */
public interface ISyncHandler
{
    /**
     * A batch of minute records from the watch
     * 
     * @param data          Minutes received, in time order
     * @param debugMessage  Decoded summary of the batch for the log
     * @param rawData       Raw bytes of the batch in hex for the log
     */
    void onDataReceived(ArrayList<Activity> data, String debugMessage, String rawData);

    /**
     * The sync ended
     * 
     * @param code      0 when done, 1 when the watch reported a failure, 2 on timeout
     * @param message   Log message, may be empty
     */
    void onSyncCompleted(int code, String message);
}
