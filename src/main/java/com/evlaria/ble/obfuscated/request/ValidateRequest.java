/*
 * prepare sends opcode 21 alone. The answer, matched by 0x95, is parsed into a Result with the
 * status and the tracker's check code; getResult is null before the answer.
 */
package com.evlaria.ble.obfuscated.request;

import java.nio.ByteBuffer;

/**
 * Asks the tracker to check the whole image. Code 5: bytes are missing at its end.
 */
public class ValidateRequest extends FileRequest {
    private Result result;

    public static class Result {
        public int status;
        public int code;
    }

    @Override
    public String getName() {
        return "validate";
    }

    @Override
    protected byte getOpcode() {
        return 21;
    }

    public void prepare() {
        payload = startPayload(0).array();
    }

    @Override
    protected void onAnswer(int status, byte[] body) {
        Result result = new Result();
        ByteBuffer fields = fields(body);
        result.status = status;
        // First body byte, unsigned; an empty body reads code 0 because fields() pads with zeros.
        result.code = fields.get() & 0xFF;
        this.result = result;
    }

    public Result getResult() {
        return result;
    }
}
