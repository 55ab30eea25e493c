package com.evlaria.pebblesdk;

/**
 * Subclasses override only the callbacks they need. Any callback left as is throws when a matching
 * reply arrives.
 */
public abstract class PebbleConfigHandler
{
    // Get watchface version
    public void onVersionEventListener(String version)
    {
        throw new UnsupportedOperationException("onVersionEventListener not implemented");
    }
    
    // Get number of steps and points
    public void onStepsAndPointsEventListener(int steps, int points)
    {
        throw new UnsupportedOperationException("onStepsAndPointsEventListener not implemented");
    }
}
