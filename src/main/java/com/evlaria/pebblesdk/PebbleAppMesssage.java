/*
 * Runs an AppMessage-based sync with a Pebble watchapp and passes the results to an ISyncHandler.
 * The constructor registers a data receiver and an ack receiver at once. startSyncing sends the
 * start command, marks the state as syncing and arms a one-shot timeout. Each incoming message is
 * acknowledged and then handled on a new thread. There its status value either ends the sync with
 * a result code or carries a data block that is decoded into Activity records and reported. The
 * timer thread and the message threads share mSyncState and isTimeOut, and registerDataReceiver
 * must be called before startSyncing so the callbacks have a target.
 */
package com.evlaria.pebblesdk;

import android.content.Context;

import com.getpebble.android.kit.PebbleKit;
import com.getpebble.android.kit.util.PebbleDictionary;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

class PebbleAppMesssage extends PebbleSyncingManager 
{
    private final Context mContext;
    private final UUID mUuid;
    private PebbleKit.PebbleDataReceiver mPebbleDataReceiver;
    private PebbleKit.PebbleAckReceiver mPebbleAckReceiver;
    /**
     * Null until registerDataReceiver is called; every callback path here uses it without a null
     * check.
     */
    private ISyncHandler mSyncHandler;
    // Define response from Pebble watchapp/watchface.
    
    /**
     * Pebble AppMessage key that defines if watchapp/watchface is ready to send data
     */
    private static final int APP_MESSAGE_STATUS_KEY = 7;
    private static final int OPERATION_KEY = 6;
    
    /**
     * Pebble AppMessage data
     */
    private static final int APP_MESSAGE_DATA_KEY = 4;

    /**
     * Watchapp/Watchface status define
     */
    private static final int NOT_FOUND_OR_DONE = -2;
    private static final int SYNC_FAILED = -1;

    /**
     * Syncing status define
     */
    private static final int START_SYNCING = 0;
    private static final int SYNCING = 1;
    private static final int DONT_HAVE_SYNC = 0;
    /**
     * Holds SYNCING while a sync runs, or the terminal status value (-2 or -1) after the watch
     * ends it; processMessage acts only while it equals SYNCING.
     */
    private int mSyncState = DONT_HAVE_SYNC;

    /**
     * Signal used to determine if timeout
     */
    private boolean isTimeOut = true;

    public PebbleAppMesssage(Context context, UUID uuid) 
    {
        mContext = context;
        mUuid = uuid;
        // Create Pebble ack receiver to handle
        // if there is something to receive.
        mPebbleAckReceiver = new PebbleKit.PebbleAckReceiver(uuid) 
        {
            @Override
            public void receiveAck(Context context, int transactionId) 
            {
                processRecievedACK(transactionId);
            }

        };

        // Create Pebble data receiver to handle
        // if there is something to receive.
        mPebbleDataReceiver = new PebbleKit.PebbleDataReceiver(uuid) 
        {
            @Override
            public void receiveData(Context context, int transactionId, final PebbleDictionary data) 
            {
                // The ack goes out on the receiver's thread before any decoding; each message then
                // gets its own thread, so two messages can be processed at the same time.
                PebbleKit.sendAckToPebble(mContext, transactionId);
                new Thread(new Runnable() 
                {
                    @Override
                    public void run() 
                    {
                        processMessage(data);
                    }
                }).start();
            }
        };
        // Register receivers
        PebbleKit.registerReceivedDataHandler(context, mPebbleDataReceiver);
        PebbleKit.registerReceivedAckHandler(context, mPebbleAckReceiver);
    }

    @Override
    public void registerDataReceiver(ISyncHandler syncHandler) 
    {
        this.mSyncHandler = syncHandler;
    }

    @Override
    public void stopSyncing() 
    {
        if (mPebbleDataReceiver != null) 
        {
            // Nulling each field after unregistering makes a second call do nothing; the receivers
            // are never re-created, so this instance gets no further messages once stopped.
            mContext.unregisterReceiver(mPebbleDataReceiver);
            mPebbleDataReceiver = null;
        }

        if (mPebbleAckReceiver != null) 
        {
            mContext.unregisterReceiver(mPebbleAckReceiver);
            mPebbleAckReceiver = null;
        }

    }

    /**
     * Process if receive ack from transaction id
     * 
     * @param transactionId  Transaction id
     */
    private void processRecievedACK(int transactionId) 
    {

    }

    @Override
    public void startSyncing(long timeoutInMillisecond) 
    {
        PebbleDictionary data = new PebbleDictionary();
        data.addInt32(OPERATION_KEY, START_SYNCING);
        // The start command is the value START_SYNCING (0) under OPERATION_KEY (6), sent with
        // transaction id 0.
        PebbleKit.sendDataToPebbleWithTransactionId(mContext, mUuid, data, 0);
        mSyncState = SYNCING;
        // Reset on every start; any message that arrives while syncing clears it, so the timer
        // reports a timeout only if nothing arrived at all.
        isTimeOut = true;
        // A new Timer is made per call, and the task cancels it after running so its background
        // thread ends.
        Timer timer = new Timer();
        timer.schedule(new SyncTimeoutTask(timer), timeoutInMillisecond);
    }

    /**
     * Process data when it is received
     * 
     * @param data Data of the message we received
     */
    private void processMessage(final PebbleDictionary data) 
    {
        if (mSyncState == SYNCING) 
        {
            // Cleared before the status key is checked, so even a message without a status counts
            // as activity and suppresses the timeout.
            isTimeOut = false;
            if (data.getInteger(APP_MESSAGE_STATUS_KEY) == null) 
            {
                return;
            }

            // Status -2 ends the sync with code 0 and -1 with code 1; positive values carry data
            // and count the files left; 0 and other negatives are ignored and the state stays
            // SYNCING.
            if (data.getInteger(APP_MESSAGE_STATUS_KEY).intValue() == NOT_FOUND_OR_DONE) 
            {
                // Leaving SYNCING makes every later message fall through processMessage without
                // action.
                mSyncState = NOT_FOUND_OR_DONE;
                mSyncHandler.onSyncCompleted(0, "Status: "
                        + data.getInteger(APP_MESSAGE_STATUS_KEY).intValue()
                        + "\n--------------");
            } 
            else if (data.getInteger(APP_MESSAGE_STATUS_KEY).intValue() == SYNC_FAILED) 
            {
                mSyncState = SYNC_FAILED;
                mSyncHandler.onSyncCompleted(1, "Status: "
                        + data.getInteger(APP_MESSAGE_STATUS_KEY).intValue()
                        + "\n--------------");
            } 
            else if (data.getInteger(APP_MESSAGE_STATUS_KEY).intValue() > 0) 
            {
                int status = data.getInteger(APP_MESSAGE_STATUS_KEY).intValue();
                byte[] rawData = data.getBytes(APP_MESSAGE_DATA_KEY);
                parsingData(rawData, status);
            }
        }
    }

    /**
     * Parsing data
     * 
     * @param rawData Raw data received from device
     * @param status Syncing status from device
     */
    private void parsingData(byte[] rawData, int status) 
    {
        // A 4-byte block is read as an unsigned 32-bit value and no callback is made; any other
        // length is decoded into Activity records and reported.
        if (rawData.length == 4) 
        {
            SyncDataUtil.getUnsignedInt32FromFourBytes(rawData);
        } 
        else 
        {
            ArrayList<Activity> data = SyncDataUtil.getData(rawData);
            
            // The first string holds the status as files left, a timestamp read as an unsigned
            // 32-bit value from the start of the raw bytes, and the totals from getDataLog; the
            // second holds the hex dump.
            mSyncHandler.onDataReceived(data, "Status: " + status + " file(s) left."
                    + "\n    Timestamp: " + SyncDataUtil.getUnsignedInt32FromFourBytes(rawData) 
                    + getDataLog(data),
                    "Status: " + status + "\nHex data: "
                            + SyncDataUtil.bytesToString(rawData) + "\n--------------");
        }
    }

    /**
     * Convert data to string and put it into log
     * 
     * @param data Activity set
     * @return Log string for this activity set
     */
    private String getDataLog(ArrayList<Activity> data) 
    {
        String dataLog = "";
        int steps = 0, points = 0, variance = 0;
        // Totals over all minutes in the block; an empty list gives zeros for all three.
        for (Activity activity : data) 
        {
            steps += activity.getSteps();
            points += activity.getPoints();
            variance += activity.getVariances();
        }
        
        dataLog += "\n    Steps: " + steps + "\n    Points: " + points + "\n    Variances: "
                + variance + "\n    -----------------";
        return dataLog;
    }

    /**
     * Sync timeout task
     */
    private class SyncTimeoutTask extends TimerTask 
    {
        private final Timer mTimer;

        SyncTimeoutTask(Timer timer) 
        {
            mTimer = timer;
        }

        @Override
        public void run() 
        {
            try 
            {
                // Still true only if no message arrived since the last startSyncing; code 2 marks
                // the timeout. A message never cancels this task, it only clears the flag.
                if (isTimeOut) 
                {
                    mSyncHandler.onSyncCompleted(2, "");
                }
            } 
            finally 
            {
                // In finally so the timer thread ends even if the handler throws.
                mTimer.cancel();
            }
        }
    }

}
