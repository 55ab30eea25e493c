/*
 * buildRequest sends opcode 5 alone. The answer, matched by 0x85, is stored as a SyncInitResponse
 * with its status and unparsed body; getResponse is null until it arrives.
 */
package com.evlaria.ble.obfuscated.request;

/**
 * Starts the tracker's next recording period. The answer carries the tracker's hardware log.
 */
public class SyncInitRequest extends FileRequest {
    private SyncInitResponse response;

    public static class SyncInitResponse extends ByteValue {
        public int status;
        public byte[] rawData;
    }

    @Override
    public String getName() {
        return "syncInit";
    }

    @Override
    protected byte getOpcode() {
        return 5;
    }

    public void buildRequest() {
        payload = startPayload(0).array();
    }

    @Override
    protected void onAnswer(int status, byte[] body) {
        response = new SyncInitResponse();
        response.status = status;
        response.value = (byte) status;
        // Every byte after the status byte, kept as is; it is empty when the tracker sent only
        // opcode and status.
        response.rawData = body;
    }

    @Override
    public SyncInitResponse getResponse() {
        return response;
    }
}
