// A stand-in for the Pebble phone app with a watch running the tracker's watchapp (a device, not
// here). Made on a context, it answers PebbleKit's broadcasts as the watchapp does for an
// AppMessage sync: a start request (key 6 = 0) is acked, then each batch of minute records stored
// on the watch goes out as {7: batches left, 4: local-time timestamp + 5-byte records}, each one
// after the phone acked the one before, and last {7: -2} (nothing left).
package com.getpebble.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.getpebble.android.kit.Constants;
import com.getpebble.android.kit.util.PebbleDictionary;

import org.json.JSONException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedList;
import java.util.TimeZone;
import java.util.UUID;

public class PebbleWatch extends BroadcastReceiver {

    private static final int KEY_DATA = 4;
    private static final int KEY_OPERATION = 6;
    private static final int KEY_STATUS = 7;
    private static final int OPERATION_START_SYNCING = 0;
    private static final int STATUS_DONE = -2;

    private final Context mContext;
    private final UUID mWatchappUuid;
    private final LinkedList<byte[]> mBatches = new LinkedList<>();
    private int mNextTransactionId;
    /**
     * The transaction id of the message waiting for the phone's ack, or -1.
     */
    private int mPendingTransactionId = -1;

    public PebbleWatch(Context context, UUID watchappUuid) {
        mContext = context;
        mWatchappUuid = watchappUuid;
        IntentFilter filter = new IntentFilter(Constants.INTENT_APP_SEND);
        filter.addAction(Constants.INTENT_APP_ACK);
        context.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
    }

    /**
     * Stores a batch of consecutive minutes on the watch, to go out at the next sync.
     *
     * @param startTime the first minute's start, in seconds since 1970 (UTC)
     * @param minutes   per minute: steps (0-255), points and variances (0-65535)
     */
    public void addBatch(long startTime, int[][] minutes) {
        // The watch keeps local time.
        long localTime = startTime + TimeZone.getDefault().getRawOffset() / 1000;
        ByteBuffer batch = ByteBuffer.allocate(4 + 5 * minutes.length).order(ByteOrder.LITTLE_ENDIAN);
        batch.putInt((int) localTime);
        for (int[] minute : minutes) {
            batch.put((byte) minute[0]).putShort((short) minute[1]).putShort((short) minute[2]);
        }
        mBatches.add(batch.array());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int transactionId = intent.getIntExtra(Constants.TRANSACTION_ID, -1);
        if (Constants.INTENT_APP_ACK.equals(intent.getAction())) {
            if (transactionId == mPendingTransactionId) {
                mPendingTransactionId = -1;
                sendNext();
            }
        } else if (mWatchappUuid.equals(intent.getSerializableExtra(Constants.APP_UUID))) {
            PebbleDictionary request;
            try {
                request = PebbleDictionary.fromJson(intent.getStringExtra(Constants.MSG_DATA));
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            mContext.sendBroadcast(new Intent(Constants.INTENT_APP_RECEIVE_ACK)
                    .putExtra(Constants.TRANSACTION_ID, transactionId));
            Long operation = request.getInteger(KEY_OPERATION);
            if (operation != null && operation == OPERATION_START_SYNCING && mPendingTransactionId == -1) {
                sendNext();
            }
        }
    }

    private void sendNext() {
        PebbleDictionary message = new PebbleDictionary();
        if (mBatches.isEmpty()) {
            message.addInt32(KEY_STATUS, STATUS_DONE);
        } else {
            message.addInt32(KEY_STATUS, mBatches.size());
            message.addBytes(KEY_DATA, mBatches.removeFirst());
            mPendingTransactionId = mNextTransactionId;
        }
        mContext.sendBroadcast(new Intent(Constants.INTENT_APP_RECEIVE)
                .putExtra(Constants.APP_UUID, mWatchappUuid)
                .putExtra(Constants.TRANSACTION_ID, mNextTransactionId)
                .putExtra(Constants.MSG_DATA, message.toJsonString()));
        mNextTransactionId = (mNextTransactionId + 1) % 256;
    }
}
