/*
 * prepare sends opcode 18 alone. The answer, matched by 0x92, is parsed into a Result holding
 * status and offset; getResult is null until then.
 */
package com.evlaria.ble.obfuscated.request;

import java.nio.ByteBuffer;

/**
 * Asks how many bytes of the image the tracker already holds (u32).
 */
public class ResumeQueryRequest extends FileRequest {
    private Result result;

    public static class Result {
        public int status;
        public long offset;
    }

    @Override
    public String getName() {
        return "resumeQuery";
    }

    @Override
    protected byte getOpcode() {
        return 18;
    }

    public void prepare() {
        payload = startPayload(0).array();
    }

    @Override
    protected void onAnswer(int status, byte[] body) {
        Result result = new Result();
        ByteBuffer fields = fields(body);
        result.status = status;
        // The mask keeps the u32 unsigned: bytes FF FF FF FF give 4294967295, not -1. A body
        // shorter than four bytes reads 0.
        result.offset = fields.getInt() & 0xFFFFFFFFL;
        this.result = result;
    }

    public Result getResult() {
        return result;
    }
}
