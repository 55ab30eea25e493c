/*
 * Syncs per-minute activity from a Pebble watchapp through PebbleKit data logging and reports it
 * to an ISyncHandler. startSyncing works only from the idle state: it sends a start command,
 * registers the receivers, requests pending logs and arms a timer. Each log chunk with the
 * expected tag marks the state as receiving and is decoded on the Handler's thread into Activity
 * records, which are reported at once. The timer task ends the sync: it reports a timeout if
 * nothing arrived, and otherwise keeps waiting in 3-second steps until one passes with no new
 * data. The context, UUID, handler and state are static, so every instance shares them.
 */
package com.evlaria.pebblesdk;

import android.content.Context;
import android.os.Handler;

import com.getpebble.android.kit.PebbleKit;
import com.getpebble.android.kit.util.PebbleDictionary;

import java.util.ArrayList;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

class PebbleDataLogging extends PebbleSyncingManager 
{
    /**
     * Pebble watchapp tag define for android to receive
     */
    private static final int PEBBLE_DATA_TAG = 0x1234;
    
    /**
     * Variables to interact with watchapp on Pebble
     */
    private static final int SYNC_OPERATION_KEY = 2;
    private static final int SYNC_OPERATION_VALUE = 1;
    private static final int SYNC_TRANSACTION_ID = 2;
    
    /**
     * Pebble data log define 
     */
    private static final int TIMESTAMP_START_INDEX = 8;
    /**
     * Chunk header layout: bytes 4–7 hold the bound for the record loop, bytes 8–11 the start
     * timestamp, and records begin at byte 16.
     */
    private static final int LENGTH_START_INDEX = 4;
    private static final int SYNC_START_DATA_INDEX = 16;

    /**
     * Syncing state define
     */
    private static final int SYNC_STATE_IDLE                = 0;
    private static final int SYNC_STATE_STARTED             = 1;
    /**
     * States move from IDLE to STARTED in startSyncing, to RECEIVING on each tagged chunk, and to
     * WAITING_FOR_TIMEOUT when the timer fires while receiving; stopSyncing returns them to IDLE.
     */
    private static final int SYNC_STATE_WAITING_FOR_TIMEOUT = 2;
    private static final int SYNC_STATE_RECEIVING           = 3;

    /**
     * Static: building a second instance overwrites the context, UUID and state seen by every
     * instance.
     */
    private static Context mContext;

    private static UUID mUuid;
    private static ISyncHandler mSyncHandler;
    private PebbleKit.PebbleDataLogReceiver mDataLogReceiver = null;
    private static int mSyncingState = SYNC_STATE_IDLE; 
    private Handler mHandler = null;
    private PebbleKit.PebbleAckReceiver mPebbleAckReceiver;
    private Timer mTimer = null;
    
    @Override
    public void startSyncing(long timeoutInMillisecond) {
        if (mSyncingState == SYNC_STATE_IDLE) 
        {
            if (mHandler == null) 
            {
                // new Handler() binds to the Looper of the calling thread, so startSyncing must
                // run on a thread that has a Looper, and chunk decoding then runs on that thread.
                mHandler = new Handler();
            }
            
            // The start command and the ack receiver go first, then the data-log receiver is
            // registered before the logs are requested, so chunks sent in reply have a receiver.
            sendSyncingRequest();
            PebbleKit.registerDataLogReceiver(mContext, mDataLogReceiver);
            PebbleKit.requestDataLogsForApp(mContext, mUuid);
            mSyncingState = SYNC_STATE_STARTED;
            mTimer = new Timer();
            // The first check fires after the caller's timeout; later checks use the task's fixed
            // 3-second delay.
            mTimer.schedule(new ReceivedDataTask(), timeoutInMillisecond);
        }
        
        
    }

    @Override
    public void registerDataReceiver(ISyncHandler syncHandler) {
        mSyncHandler = syncHandler;
    }
    
    /**
     * Create Pebble data log receiver object to get the data from Pebble watch
     * Create Pebble ack receiver object to get the ack from Pebble watch
     * 
     * @param context   Running context
     * @param uuid      Watchapp UUID
     */
    public PebbleDataLogging(Context context, UUID uuid) 
    {
        mDataLogReceiver = new PebbleKit.PebbleDataLogReceiver(uuid) 
        {

            @Override
            public void receiveData(Context context, UUID logUuid, Long timestamp, Long tag, final byte[] data) 
            {
                switch (tag.intValue()) 
                {
                    case PEBBLE_DATA_TAG :
                        // Set for every matching chunk, even after the timer moved to
                        // WAITING_FOR_TIMEOUT, so the next timer run waits another 3 seconds
                        // instead of finishing.
                        mSyncingState = SYNC_STATE_RECEIVING;
                        // When mHandler is null the chunk is not decoded and no data is reported
                        // for it.
                        if (mHandler != null) 
                        {
                            mHandler.post(new Runnable() 
                            {
                                @Override
                                public void run() 
                                {
                                    // The clone gives the posted task its own copy of the bytes to
                                    // decode.
                                    processingData(data.clone());
                                }
                            });
                        }
                        break;
                    default :
                        break;
                }
            }

        };

        mPebbleAckReceiver = new PebbleKit.PebbleAckReceiver(uuid) 
        {

            @Override
            public void receiveAck(Context context, int transactionId) 
            {

            }
        };

        mContext = context;
        mUuid = uuid;
        // Resets the shared static state, which also affects any sync another instance has
        // running.
        mSyncingState = SYNC_STATE_IDLE;
    }

    /**
     * Send message to Pebble watch to start sync
     */
    private void sendSyncingRequest() {
        PebbleDictionary dataDictionary = new PebbleDictionary();
        dataDictionary.addInt32(SYNC_OPERATION_KEY,
                SYNC_OPERATION_VALUE);
        PebbleKit.sendDataToPebbleWithTransactionId(mContext, mUuid,
                dataDictionary, SYNC_TRANSACTION_ID);
        // The ack receiver is registered each time a sync request is sent and unregistered in
        // stopSyncing.
        PebbleKit.registerReceivedAckHandler(mContext, mPebbleAckReceiver);
    }

    @Override
    public void stopSyncing() 
    {
        // Guarded by the state, so calling it while idle skips unregistering receivers that this
        // sync never registered.
        if (mDataLogReceiver != null && mSyncingState != SYNC_STATE_IDLE) 
        {
            mContext.unregisterReceiver(mDataLogReceiver);
            mContext.unregisterReceiver(mPebbleAckReceiver);
            mSyncingState = SYNC_STATE_IDLE;
            if (mTimer != null) 
            {
                // Cancelling drops any pending ReceivedDataTask, so no completion callback follows
                // a manual stop.
                mTimer.cancel();
            }
            if (mHandler != null) 
            {
                mHandler = null;
            }
        }
    }

    /**
     * Processing data log after receiving
     * 
     * @param data  Raw data received from watch
     */
    private void processingData(byte[] data)
    {
        ArrayList<Activity> dataArray = new ArrayList<Activity>();

        String debugMessage = "";
        long startTimeStamp = 0;
        String dataInString = "";

        dataInString += SyncDataUtil.bytesToString(data);

        // A chunk shorter than the 16-byte header is dropped with no callback.
        if (data.length < SYNC_START_DATA_INDEX)
        {
            return;
        }

        if (startTimeStamp == 0) 
        {
            // The chunk timestamp is in the watch's local time; each decoded record then adds 60
            // seconds to it.
            startTimeStamp = convertToUnixTimeStamp(SyncDataUtil
                    .getUnsignedInt32FromFourBytes(SyncDataUtil.copyBytes(data,
                            TIMESTAMP_START_INDEX, 4)));
            debugMessage += "\n TimeStamp: " + startTimeStamp;
        }

        long length = SyncDataUtil.getUnsignedInt32FromFourBytes(SyncDataUtil
                .copyBytes(data, LENGTH_START_INDEX, 4));
        int index = SYNC_START_DATA_INDEX;
        // The header length is compared with absolute indexes, so it counts from the start of the
        // chunk. Example: a length of 24 on a 40-byte chunk decodes bytes 16 to 23, which is four
        // 2-byte records.
        long end = Math.min(length, data.length);

        while (index < end) 
        {
            int byte_info = SyncDataUtil
                    .getUnsignerInt8FromByte(data[index]);
            // A byte of 220 starts a 6-byte record; every other byte starts a 2-byte record.
            int recordSize = (byte_info % 2 == 0 && byte_info == 220) ? 6 : 2;
            // A record that would run past the array ends decoding, and the minutes decoded so far
            // are still reported.
            if (index + recordSize > data.length)
            {
                break;
            }
            // extended data information
            if (byte_info % 2 == 1) 
            {
                int additional_byte_info = SyncDataUtil
                        .getUnsignerInt8FromByte(data[index + 1]);
                // Example: byte_info 0x35 (53) with a next byte of 10 gives steps 5 - 1 = 4,
                // points 10 & 3 = 2, and variance (10 + (3 << 6)) >> 2 = 202 >> 2 = 50.
                int num_steps = (byte_info & (15)) - 1;
                int num_points = additional_byte_info & (3);
                int variance = ((((additional_byte_info + (((byte_info & 240) >> 4) << 6)) >> 2)));
                Activity minute = new Activity(num_steps, num_points,
                        variance, startTimeStamp);
                dataArray.add(minute);
                startTimeStamp = minute.getEndTimeStamp();
                index += 2;
            }
            // extended data marker
            else if (byte_info == 220) 
            {
                // Steps and points come from the two unsigned 16-bit fields at offsets 2 and 4 of
                // the record; variance is 0.
                Activity minute = new Activity(
                        SyncDataUtil.getUnsignedInt16fromTwoBytes(SyncDataUtil
                                .copyBytes(data, index + 2, 2)),
                        SyncDataUtil.getUnsignedInt16fromTwoBytes(SyncDataUtil
                                .copyBytes(data, index + 4, 2)),
                        0, startTimeStamp);
                dataArray.add(minute);
                startTimeStamp = minute.getEndTimeStamp();
                index += 6;
            } 
            else 
            {
                // The first byte is the step count and the second the point count, both unsigned;
                // variance is 0.
                Activity minute = new Activity(byte_info,
                        SyncDataUtil
                                .getUnsignerInt8FromByte(data[index + 1]),
                        0, startTimeStamp);
                dataArray.add(minute);
                startTimeStamp = minute.getEndTimeStamp();
                index += 2;
            }
        }
        // Called even when no record was decoded, which reports an empty list with zero totals.
        pushDataToSyncHandler(dataArray, debugMessage, dataInString);
    }

    /**
     * Convert Pebble local-time timestamp to unix time-stamp
     * by removing the default time zone's raw offset (in whole seconds, rounded up).
     * 
     * @param pebbleTimestamp   Timestamp from Pebble watch
     * @return Unix timestamp
     */
    private long convertToUnixTimeStamp(long pebbleTimestamp)
    {
        // The raw offset excludes daylight saving. Example: a raw offset of 25,200,000 ms gives
        // 25200 seconds subtracted, and 0 (UTC) gives 0.
        return pebbleTimestamp - (long) Math.ceil(TimeZone.getDefault().getRawOffset() / 1000.0);
    }

    /**
     * Push raw data and decoded data to PebbleController
     * 
     * @param minutess Activities
     * @param debugMessage  Log message for the data
     * @param dataInString  Raw data string
     */
    private void pushDataToSyncHandler(ArrayList<Activity> minutess, String debugMessage, String dataInString)
    {
        int num_steps, num_points, num_variance;
        num_steps = 0;
        num_variance = 0;
        num_points = 0;
        for (Activity minutes : minutess) 
        {
            num_steps += minutes.getSteps();
            num_points += minutes.getPoints();
            num_variance += minutes.getVariances();
        }

        debugMessage += "\n  Steps: " + num_steps + "\n  Points: "
                + num_points + "\n  Variances: " + num_variance
                + "\n  -------------";
        // The first string holds the minute count, the chunk timestamp and the totals; the second
        // holds the hex dump of the chunk.
        mSyncHandler.onDataReceived(minutess,
                "Received data(" + minutess.size() + " min(s)):"
                        + debugMessage, "Hex data: " + dataInString);
    }
    
    /**
     * Receive data timeout task
     * Count 3 seconds for data receiving from Pebble after
     * receiving data. If there are too long time between next
     * receiving, task will consider the syncing process 
     * is completed. 
     */
    private class ReceivedDataTask extends TimerTask 
    {
        private static final long TIMEOUT_MILLISECONDS = 3000;
        @Override
        public void run() 
        {
            // Nothing is done in IDLE, so a task that runs after stopSyncing has no effect.
            switch (mSyncingState) 
            {
                case SYNC_STATE_STARTED:
                    // Code 2 reports that no tagged chunk arrived within the caller's timeout.
                    mSyncHandler.onSyncCompleted(2, "");
                    stopSyncing();
                    break;
                    
                case SYNC_STATE_RECEIVING:
                    // Rescheduled on the same Timer; a chunk arriving in the next 3 seconds sets
                    // RECEIVING again and extends the wait.
                    mTimer.schedule(new ReceivedDataTask(), TIMEOUT_MILLISECONDS);
                    mSyncingState = SYNC_STATE_WAITING_FOR_TIMEOUT;
                    break;
                    
                case SYNC_STATE_WAITING_FOR_TIMEOUT:
                    // Code 0 reports that a full 3 seconds passed with no new chunk.
                    mSyncHandler.onSyncCompleted(0, "");
                    stopSyncing();
                    break;
            }
        }
    }
}
