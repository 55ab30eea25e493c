package com.evlaria.pebblesdk;

import android.app.Application;
import android.content.Context;

import com.getpebble.android.kit.PebbleKit;

import java.util.UUID;

/**
 * This is the controlling class which will setup and do all the tasks of
 * launching sync Pebble watchapp and get data. This also does handle all config
 * tasks for Pebble.
 */
public class PebbleController 
{
    /**
     * Pebble AppMessage config
     */
    public static final int SYNC_CONFIG_APP_MESSAGE     = 0;
    public static final int SYNC_CONFIG_DATA_LOGGING    = 1;
    
    /**
     * Singleton object
     */
    private static PebbleController mPebbleController = null;

    /**
     * Lock object to make sure only one object will be created
     */
    private static Object lockObject = new Object();

    /**
     * Sync receiver is registered or not yet
     */
    private static boolean registeredSyncingCallback = false;

    /**
     * Config receiver is registered or not yet
     */
    private static boolean registeredConfigCallback = false;

    private Context mContext;
    private PebbleSyncingManager mPebbleSyncingManager;
    private PebbleConfig mPebbleConfig;

    /**
     * Build PebbleController object
     * 
     * @param context
     *            Running context of the app
     * @param syncConfig
     *            SYNC_CONFIG_APP_MESSAGE or SYNC_CONFIG_DATA_LOGGING
     * @param uuid
     *            UUID of watchapp we support
     * @return PebbleController object, or null if context is not an Application
     */
    public static PebbleController getInstance(Context context, int syncConfig ,UUID uuid) 
    {
        PebbleController pebbleSyncingInstance = null;
        // Only an Application context is accepted, so the singleton never holds a shorter-lived
        // context. Any other context gets null.
        if (context instanceof Application) 
        {
            synchronized (lockObject) 
            {
                // The first call's syncConfig and uuid win; later calls with other arguments get
                // the existing instance.
                if (mPebbleController == null)
                    mPebbleController = new PebbleController(context, syncConfig, uuid);
            }
            pebbleSyncingInstance = mPebbleController;
        }
        return pebbleSyncingInstance;

    }

    PebbleController(Context context, int syncConfig ,UUID uuid) 
    {
        // syncConfig must be one of the two SYNC_CONFIG constants, since the factory returns null
        // for anything else.
        mPebbleSyncingManager = PebbleSyncingFactory.getSyncingManager(syncConfig , context, uuid);
        mPebbleConfig = new PebbleConfig(context, uuid);
        mContext = context;
    }

    /**
     * Show is Pebble watch connected and ready to communicate with apps
     * 
     */
    public interface IConnectedListener 
    {
        /**
         * Listener for connect event from Pebble watch
         * 
         * @param platformName
         *            Platform name from watch
         */
        void onConnected(String platformName);
    }

    /**
     * Registers sync data receiver
     */
    public void registerSyncingReceiver(ISyncHandler syncHandler) 
    {
        if (syncHandler != null) 
        {
            mPebbleSyncingManager.registerDataReceiver(syncHandler);
            registeredSyncingCallback = true;
        }
    }

    /**
     * Register Pebble config receiver
     * 
     * @param configHandler
     *            Config handler
     */
    public void registerConfigReceiver(PebbleConfigHandler configHandler) 
    {
        if (configHandler != null) 
        {
            // The handler is set before the broadcast is registered, so no reply can reach a null
            // handler.
            mPebbleConfig.registerDataRecevier(configHandler);
            mPebbleConfig.registerBroadcast();
            registeredConfigCallback = true;
        }
    }

    /**
     * Unregister every receiver
     */
    public void unregisterReceivers() 
    {
        // Registration flags stay set, so startSync and requestVersion still return true after
        // this.
        mPebbleSyncingManager.stopSyncing();
        mPebbleConfig.unregisterBroadcast();
    }

    /**
     * Sync data from Pebble watchapp. Do NOT use this method if you have not
     * register sync data receiver
     * 
     * @param timeoutInMillisecond
     *            Timeout for this sync task
     * @return True if you already registered sync data receiver and
     *         vice-verse
     */
    public boolean startSync(long timeoutInMillisecond) {
        boolean response = false;
        // Returns false without sending anything when no sync handler has been registered.
        if (registeredSyncingCallback) {
            mPebbleSyncingManager.startSyncing(timeoutInMillisecond);
            response = true;
        }
        return response;
    }

    /**
     * Stop sync
     */
    public void stopSync() 
    {
        mPebbleSyncingManager.stopSyncing();
    }
    
    /**
     * Request the watchface/watchapp version
     */
    public boolean requestVersion() 
    {
        boolean response = false;
        if (registeredConfigCallback) 
        {
            mPebbleConfig.sendGetVersionRequest();
            response = true;
        }
        return response;
    }

    /**
     * Get number of steps and points from Pebble watch
     */
    public boolean requestStepsAndPoints()
    {
        boolean response = false;
        if (registeredConfigCallback)
        {
            mPebbleConfig.sendGetStepsAndPointsRequest();
            response = true;
        }
        return response;
    }
    
    /**
     * Set daily goal so the watchface/watchapp will count down
     * 
     * @param activityGoal Number of points in daily goal
     */
    public void setActivityGoal(int activityGoal) 
    {
        // Values outside 0 to 65535 are clamped before sending; the same applies to the setters
        // below.
        mPebbleConfig.setPointsGoal(activityGoal);
    }

    /**
     * Set daily goal for sleep minutes
     * 
     * @param sleepHours Hours of sleep so the watchface/watchapp will update direction meter
     */
    public void setSleepGoal(int sleepHours) 
    {
        mPebbleConfig.setSleepGoal(sleepHours);
    }

    /**
     * Set number of points to show up on watchapp/watchface
     * 
     * @param points Number of points you want to show up on watchapp/watchface
     */
    public void setPoints(int points) 
    {
        mPebbleConfig.setPoints(points);
    }
    
    /**
     * Set number of steps to show up on watchapp/watchface
     * 
     * @param steps Number of steps you want to show up on watchapp/watchface
     */
    public void setSteps(int steps) 
    {
        mPebbleConfig.setSteps(steps);
    }
    
    /**
     * Return boolean value of is Pebble watch connected or not.
     */
    public boolean isWatchConnected() {
        return PebbleKit.isWatchConnected(mContext);
    }
}
