package com.evlaria.ble.obfuscated.request;

/**
 * Resets the tracker's transfer of the file with the given handle (256: the activity pages,
 * 0x5a5b: the firmware image), so a later transfer starts afresh. Nothing is read from the
 * answer.
 */
public class ActivityRangeRequest extends FileRequest {
    @Override
    public String getName() {
        return "activityRange";
    }

    @Override
    protected byte getOpcode() {
        return 3;
    }

    public void buildRequest(short handle) {
        payload = startPayload(2).putShort(handle).array();
    }

    @Override
    protected void onAnswer(int status, byte[] body) {
    }
}
