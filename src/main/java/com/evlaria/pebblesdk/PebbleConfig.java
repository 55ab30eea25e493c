/*
 * Sends configuration values and requests to the Pebble watchapp and delivers the watch's replies
 * to a PebbleConfigHandler. Each setter packs one value into a PebbleDictionary as a 16-bit entry
 * clamped by intToShort and sends it with the entry's key as the transaction id. Replies come in
 * through a data receiver that only registerBroadcast attaches. The receiver reads either a packed
 * steps-and-points value or a version string and forwards it to the handler. The handler must be
 * set through registerDataRecevier before any reply arrives, because the receiver calls it without
 * a null check.
 */
package com.evlaria.pebblesdk;

import android.content.Context;

import com.getpebble.android.kit.PebbleKit;
import com.getpebble.android.kit.util.PebbleDictionary;

import java.util.UUID;

class PebbleConfig 
{
    // Pebble AppMessage keys
    private static final int KEY_SET_POINTS                 = 1;
    private static final int KEY_SET_POINTS_GOAL            = 0;
    private static final int KEY_SET_STEPS                  = 3;
    private static final int KEY_GET_VERSION                = 5;
    private static final int KEY_GET_WATCHAPP_VERSION       = 1;
    private static final int KEY_SET_SLEEP_GOAL             = 4;
    private static final int KEY_GET_STEPS_AND_POINTS       = 2;

    private static final int KEY_GET_STEPS_POINTS = 6;
    /**
     * Divisor that splits the packed reply: the quotient is steps and the remainder is points.
     */
    private static final long TWO_POW_SIXTEEN = 65536;

    private final PebbleKit.PebbleAckReceiver mPebbleAckReceiver;

    // Receives version and steps/points from the watch
    private final PebbleKit.PebbleDataReceiver mPebbleDataReceiver;
    private final Context mContext;
    private final UUID mUuid;
    private PebbleConfigHandler mPebbleConfigHandler;
    /**
     * Static, so it is shared by every PebbleConfig: once one instance registers,
     * registerBroadcast on any other does nothing until unregisterBroadcast clears the flag.
     */
    static boolean isRegistered = false;

    public PebbleConfig( Context context, UUID uuid )
    {
        mContext = context;
        mUuid = uuid;
        mPebbleAckReceiver = new PebbleKit.PebbleAckReceiver( mUuid )
        {

            @Override
            public void receiveAck( Context context, int transactionId )
            {

            }

        };

        // Create Pebble data receiver to handle
        // if there is something to receive.
        mPebbleDataReceiver = new PebbleKit.PebbleDataReceiver( mUuid )
        {
            @Override
            public void receiveData( final Context context,
                                                   final int transactionId,
                                                   final PebbleDictionary data )
            {
                // Every reply is acknowledged first, whether or not it holds a key this receiver
                // understands.
                PebbleKit.sendAckToPebble( mContext, transactionId );
                Long stepsAndPoints = data.getInteger( KEY_GET_STEPS_AND_POINTS );
                if (null != stepsAndPoints)
                {
                    // Example: a value of 131075 gives 131075 / 65536 = 2 steps and 131075 % 65536
                    // = 3 points.
                    mPebbleConfigHandler.onStepsAndPointsEventListener((int) (stepsAndPoints / TWO_POW_SIXTEEN), (int)(stepsAndPoints % TWO_POW_SIXTEEN));
                }
                else 
                {
                    // Read only when the packed value is absent; a message with neither key is
                    // acknowledged and otherwise ignored.
                    String version = data.getString(KEY_GET_WATCHAPP_VERSION);
                    if (null != version)
                    {
                        mPebbleConfigHandler.onVersionEventListener(version);
                    }
                }
            }
        };
    }

    /**
     * Register all broadcast.
     */
    void registerBroadcast() 
    {
        if (!isRegistered) 
        {
            isRegistered = true;
            PebbleKit.registerReceivedDataHandler( mContext, mPebbleDataReceiver );
            PebbleKit.registerReceivedAckHandler( mContext, mPebbleAckReceiver );
        }
    }

    /**
     * Unregister all config broadcast
     */
    void unregisterBroadcast() 
    {
        // Unregisters only when the shared flag is set, so a second call, or a call before any
        // registration, does nothing.
        if (isRegistered) 
        {
            mContext.unregisterReceiver( mPebbleAckReceiver );
            mContext.unregisterReceiver( mPebbleDataReceiver );
            isRegistered = false;
        }
    }

    void registerDataRecevier(PebbleConfigHandler handler)
    {
        this.mPebbleConfigHandler = handler;
    }

    /**
     * Request the watchface/watchapp version
     */
    void sendGetVersionRequest()
    {
        PebbleDictionary dict = new PebbleDictionary();
        // Only the key tells the watch which request this is; the value sent is 0 and the
        // transaction id equals the key.
        dict.addUint16( KEY_GET_VERSION, (short)0 );
        PebbleKit.sendDataToPebbleWithTransactionId( mContext, mUuid, dict, KEY_GET_VERSION );
    }
    
    void sendGetStepsAndPointsRequest()
    {
        PebbleDictionary dict = new PebbleDictionary();
        // Same form as the version request, under key 6 with transaction id 6; the reply comes
        // back under key 2 as a packed value.
        dict.addUint16( KEY_GET_STEPS_POINTS, (short)0 );
        PebbleKit.sendDataToPebbleWithTransactionId( mContext, mUuid, dict, KEY_GET_STEPS_POINTS );
    }

    /**
     * Send steps to Pebble
     * 
     * @param steps
     *            Number of steps to send
     */
    void setSteps( int steps )
    {
        PebbleDictionary dictionary = new PebbleDictionary();
        // Steps outside 0..65535 are clamped by intToShort before they are packed.
        dictionary.addUint16( KEY_SET_STEPS, intToShort( steps ) );
        PebbleKit
                .sendDataToPebbleWithTransactionId( mContext, mUuid, dictionary, KEY_SET_STEPS );
    }

    /**
     * Send point request to Pebble
     * 
     * @param points
     *            Number of points to send
     */
    public void setPoints( int points )
    {
        PebbleDictionary dict = new PebbleDictionary();
        dict.addUint16( KEY_SET_POINTS, intToShort( points ) );
        PebbleKit.sendDataToPebbleWithTransactionId( mContext, mUuid, dict, KEY_SET_POINTS );
    }

    /**
     * Send goal to watchface/watchapp to update
     * 
     * @param goal
     *            Goal to update
     */
    void setPointsGoal( int goal )
    {
        PebbleDictionary dict = new PebbleDictionary();
        dict.addUint16( KEY_SET_POINTS_GOAL, intToShort( goal ) );
        PebbleKit.sendDataToPebbleWithTransactionId( mContext, mUuid, dict, KEY_SET_POINTS_GOAL );
    }

    /**
     * Send goal for sleep to watchface/watchapp
     * 
     * @param goal
     *            Goal to send
     */
    void setSleepGoal( int goal )
    {
        PebbleDictionary dict = new PebbleDictionary();
        dict.addUint16( KEY_SET_SLEEP_GOAL, intToShort( goal ) );
        PebbleKit.sendDataToPebbleWithTransactionId( mContext, mUuid, dict, KEY_SET_SLEEP_GOAL );
    }

    /**
     * Convert int to short, clamped to the unsigned 16-bit range
     * 
     * @param i
     *            Int to convert
     * @return short of the int
     */
    private static short intToShort( int i )
    {
        final int MAX_UNSIGNED_SHORT = 1 << 16;
        if ( i < 0 )
        {
            return 0;
        }
        // Negative input becomes 0 and anything above 65535 becomes 65535. The cast keeps the low
        // 16 bits, so 65535 is stored as short -1, whose 16-bit pattern matches unsigned 65535.
        // Example: 70000 is clamped to 65535 and sent as 0xFFFF.
        return (short) ( ( i > MAX_UNSIGNED_SHORT - 1 ) ? MAX_UNSIGNED_SHORT - 1 : i );
    }
}
