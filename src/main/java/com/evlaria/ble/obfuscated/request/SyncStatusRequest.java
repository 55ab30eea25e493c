/*
 * buildRequest sends opcode 1 alone. The answer, matched by 0x81, is read field by field from the
 * zero-padded body into a new response. The response is published only after all fields are set.
 */
package com.evlaria.ble.obfuscated.request;

import java.nio.ByteBuffer;

/**
 * Asks how many activity pages the tracker holds. Answer: error code u8, pages u16, the
 * tracker's clock u32 (seconds since 1970).
 */
public class SyncStatusRequest extends FileRequest {
    private SyncStatusResponse response;

    public static class SyncStatusResponse extends ByteValue {
        public int status;
        public int errorCode;
        public short totalPages;
        public long timestamp;
    }

    @Override
    public String getName() {
        return "syncStatus";
    }

    @Override
    protected byte getOpcode() {
        return 1;
    }

    public void buildRequest() {
        payload = startPayload(0).array();
    }

    @Override
    protected void onAnswer(int status, byte[] body) {
        SyncStatusResponse response = new SyncStatusResponse();
        ByteBuffer fields = fields(body);
        response.status = status;
        response.value = (byte) status;
        // First body byte: body 00 05 00 then four clock bytes gives errorCode 0 and totalPages 5.
        response.errorCode = fields.get() & 0xFF;
        // Read as a signed short, so counts above 32767 come out negative; mask with 0xFFFF to get
        // the u16.
        response.totalPages = fields.getShort();
        // Masked to keep the u32 clock unsigned in a long.
        response.timestamp = fields.getInt() & 0xFFFFFFFFL;
        this.response = response;
    }

    @Override
    public SyncStatusResponse getResponse() {
        return response;
    }
}
