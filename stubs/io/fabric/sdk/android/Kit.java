// A stand-in for Fabric's Kit (crash reporting, not served): a service Fabric starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
