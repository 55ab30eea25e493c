/*
 * buildRequest sends opcode 4 alone. The answer, matched by 0x84, is kept as a SyncAckResult;
 * getResponse returns null before it.
 */
package com.evlaria.ble.obfuscated.request;

/**
 * Tells the tracker its oldest page arrived, so it may free it.
 */
public class SyncAckRequest extends FileRequest {
    private SyncAckResponse.SyncAckResult response;

    @Override
    public String getName() {
        return "syncAck";
    }

    @Override
    protected byte getOpcode() {
        return 4;
    }

    public void buildRequest() {
        payload = startPayload(0).array();
    }

    @Override
    protected void onAnswer(int status, byte[] body) {
        response = new SyncAckResponse.SyncAckResult();
        response.status = status;
        // value holds the status as a signed byte for ByteValue readers, so a status of 200 reads
        // -56 there.
        response.value = (byte) status;
    }

    @Override
    public SyncAckResponse.SyncAckResult getResponse() {
        return response;
    }
}
