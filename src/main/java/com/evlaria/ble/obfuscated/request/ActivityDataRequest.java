/*
 * buildRequest stores the handle and sets the payload. FileRequest then matches the answer by
 * opcode 0x82 and calls onAnswer, which parses the header into a fresh response. getResponse
 * returns null until that answer arrives.
 */
package com.evlaria.ble.obfuscated.request;

import java.nio.ByteBuffer;

/**
 * Reads one activity page by its handle (256 + page number). The answer carries the page's
 * file, whose header gives its format (u16) and start time (u32).
 */
public class ActivityDataRequest extends FileRequest {
    private short handle;
    private ActivityDataResponse response;

    public static class ActivityDataResponse extends ByteValue {
        public int status;
        public int format;
        public long timestamp;
        public byte[] data;
    }

    @Override
    public String getName() {
        return "activityData";
    }

    @Override
    protected byte getOpcode() {
        return 2;
    }

    public void buildRequest(short handle) {
        this.handle = handle;
        // Opcode, then the handle in little-endian order: page 3 gives handle 259, so the payload
        // is 02 03 01.
        payload = startPayload(2).putShort(handle).array();
    }

    @Override
    protected void onAnswer(int status, byte[] body) {
        ActivityDataResponse response = new ActivityDataResponse();
        ByteBuffer fields = fields(body);
        // A body shorter than 6 bytes cannot hold format and timestamp, so it is reported as
        // status 1 even when the tracker sent 0.
        response.status = body.length < 6 ? 1 : status;
        response.value = (byte) response.status;
        // fields() zero-pads the body, so a short body reads format 0 and timestamp 0 here instead
        // of throwing.
        response.format = fields.getShort() & 0xFFFF;
        response.timestamp = fields.getInt() & 0xFFFFFFFFL;
        // data is the whole body, header fields included.
        response.data = body;
        this.response = response;
    }

    @Override
    public ActivityDataResponse getResponse() {
        return response;
    }
}
