package com.evlaria.ble.obfuscated.request;

/**
 * Makes the tracker restart: into the firmware just written, or to recover from a failed sync.
 * It drops the connection instead of answering.
 */
public class ActivateRequest extends FileRequest {
    @Override
    public String getName() {
        return "activateFile";
    }

    @Override
    protected byte getOpcode() {
        return 7;
    }

    public void buildRequest() {
        payload = startPayload(0).array();
    }

    @Override
    protected void onAnswer(int status, byte[] body) {
    }
}
