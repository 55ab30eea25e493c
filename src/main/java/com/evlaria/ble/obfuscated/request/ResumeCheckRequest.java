package com.evlaria.ble.obfuscated.request;

import java.nio.ByteBuffer;

/**
 * Asks the tracker to confirm the image it holds up to an offset; it answers the offset it confirms (u32).
 */
public class ResumeCheckRequest extends FileRequest {
    private Result result;

    public static class Result {
        public int status;
        public long offset;
    }

    @Override
    public String getName() {
        return "resumeCheck";
    }

    @Override
    protected byte getOpcode() {
        return 19;
    }

    public void prepare(long offset) {
        payload = startPayload(4).putInt((int) offset).array();
    }

    @Override
    protected void onAnswer(int status, byte[] body) {
        Result result = new Result();
        ByteBuffer fields = fields(body);
        result.status = status;
        result.offset = fields.getInt() & 0xFFFFFFFFL;
        this.result = result;
    }

    public Result getResult() {
        return result;
    }
}
