package com.evlaria.ble.obfuscated.request;

/**
 * The tracker's answer to a sync ack: status 0 when it freed the oldest page it had sent.
 */
public class SyncAckResponse {
    public static class SyncAckResult extends ByteValue {
        public int status;
    }
}
