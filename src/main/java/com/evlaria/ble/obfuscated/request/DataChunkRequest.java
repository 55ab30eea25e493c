package com.evlaria.ble.obfuscated.request;

import java.nio.ByteBuffer;

/**
 * Announces a chunk of the image: offset, length and image length (u32 each). The tracker
 * answers twice: once ready for the chunk's packets, which go to the data characteristic, then with ack
 * set when all of them arrived. Answer: code u8, ack u8. Code 4: the tracker fell behind.
 */
public class DataChunkRequest extends FileRequest {
    private long offset;
    private long length;
    private Result result;
    public boolean ack;

    public static class Result {
        public int status;
        public int code;
    }

    @Override
    public String getName() {
        return "dataChunk";
    }

    @Override
    protected byte getOpcode() {
        return 22;
    }

    /**
     * The tracker's answers are awaited by the OTA controller's own timer.
     */
    @Override
    public int getTimeout() {
        return 0;
    }

    public void prepare(long offset, long length, int total) {
        this.offset = offset;
        this.length = length;
        payload = startPayload(12).putInt((int) offset).putInt((int) length).putInt(total).array();
    }

    public long getOffset() {
        return offset;
    }

    public long getLength() {
        return length;
    }

    @Override
    protected void onAnswer(int status, byte[] body) {
        Result result = new Result();
        ByteBuffer fields = fields(body);
        result.status = status;
        result.code = fields.get() & 0xFF;
        ack = fields.get() != 0;
        this.result = result;
    }

    public Result getResult() {
        return result;
    }
}
