/*
 * prepare sends opcode 16 alone. The answer, matched by 0x90, yields only a status; getResult
 * stays null until that answer arrives.
 */
package com.evlaria.ble.obfuscated.request;

/**
 * Opens a firmware transfer.
 */
public class StartRequest extends FileRequest {
    private Result result;

    public static class Result {
        public int status;
    }

    @Override
    public String getName() {
        return "start";
    }

    @Override
    protected byte getOpcode() {
        return 16;
    }

    public void prepare() {
        payload = startPayload(0).array();
    }

    @Override
    protected void onAnswer(int status, byte[] body) {
        Result result = new Result();
        // Any body bytes after the status are ignored.
        result.status = status;

        this.result = result;
    }

    public Result getResult() {
        return result;
    }
}
