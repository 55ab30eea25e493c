/*
 * buildRequest sends opcode 6 alone. The answer, matched by 0x86, becomes a SyncCompleteResponse
 * holding only the status; getResponse is null before that.
 */
package com.evlaria.ble.obfuscated.request;

/**
 * Ends a sync.
 */
public class SyncCompleteRequest extends FileRequest {
    private SyncCompleteResponse response;

    public static class SyncCompleteResponse extends ByteValue {
        public int status;
    }

    @Override
    public String getName() {
        return "syncComplete";
    }

    @Override
    protected byte getOpcode() {
        return 6;
    }

    public void buildRequest() {
        payload = startPayload(0).array();
    }

    @Override
    protected void onAnswer(int status, byte[] body) {
        response = new SyncCompleteResponse();
        response.status = status;
        // Mirrors status into the ByteValue byte; statuses above 127 read negative there.
        response.value = (byte) status;
    }

    @Override
    public SyncCompleteResponse getResponse() {
        return response;
    }
}
