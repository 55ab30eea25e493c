package com.evlaria.pebblesdk;

import android.content.Context;

import java.util.UUID;

/**
 * Maps the SYNC_CONFIG constants to a manager. Any other value returns null, which the caller
 * stores unchecked.
 */
class PebbleSyncingFactory 
{
    /**
     * Build object for PebbleSyncingManager based on sync config we support
     * 
     * @param syncConfig    SYNC_CONFIG_DATA_LOGGING or SYNC_CONFIG_APP_MESSAGE
     * @param context       Running context
     * @param watchappUUID  UUID of watchapp we support
     * @return              PebbleAppMesssage object or PebbleDataLogging
     *                      or null if we don't support
     */
    public static final PebbleSyncingManager getSyncingManager(int syncConfig ,Context context, UUID watchappUUID) 
    {
        if (syncConfig == PebbleController.SYNC_CONFIG_APP_MESSAGE) 
        {
            return new PebbleAppMesssage(context, watchappUUID);
        } 
        else if (syncConfig == PebbleController.SYNC_CONFIG_DATA_LOGGING) 
        {
            return new PebbleDataLogging(context, watchappUUID);
        }
        else
        {
            return null; 
        }
    }
}
