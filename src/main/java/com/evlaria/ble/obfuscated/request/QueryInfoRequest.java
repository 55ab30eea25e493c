/*
 * prepare sets a one-byte payload (opcode 17). The answer, matched by 0x91, is parsed into a
 * Result that getResult returns, or null before it arrives.
 */
package com.evlaria.ble.obfuscated.request;

import java.nio.ByteBuffer;

/**
 * Asks how many packets a second the tracker can take (float).
 */
public class QueryInfoRequest extends FileRequest {
    private Result result;

    public static class Result {
        public int status;
        public float rate;
    }

    @Override
    public String getName() {
        return "queryInfo";
    }

    @Override
    protected byte getOpcode() {
        return 17;
    }

    public void prepare() {
        payload = startPayload(0).array();
    }

    @Override
    protected void onAnswer(int status, byte[] body) {
        Result result = new Result();
        ByteBuffer fields = fields(body);
        result.status = status;
        // Four bytes read as a little-endian IEEE float; an empty body reads 0.0.
        result.rate = fields.getFloat();
        this.result = result;
    }

    public Result getResult() {
        return result;
    }
}
