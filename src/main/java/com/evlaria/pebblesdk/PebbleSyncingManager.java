package com.evlaria.pebblesdk;

/**
 * One way of syncing minute data from the Pebble watchapp, chosen by PebbleSyncingFactory.
 */
abstract class PebbleSyncingManager 
{
    /**
     * Set the handler that gets the synced data
     */
    public abstract void registerDataReceiver(ISyncHandler syncHandler);

    /**
     * Ask the watch for its data
     * 
     * @param timeoutInMillisecond  Time to wait for the watch before reporting a timeout
     */
    public abstract void startSyncing(long timeoutInMillisecond);

    /**
     * Stop receiving data from the watch
     */
    public abstract void stopSyncing();
}
