package com.evlaria.ble.obfuscated.request;

import java.util.zip.CRC32;

/**
 * Moves the tracker's write position to an offset of the image, with the CRC-32 of the image's
 * bytes before it. Status 3: the tracker's bytes there do not match.
 */
public class SeekRequest extends FileRequest {
    private Result result;

    public static class Result {
        public int status;
    }

    @Override
    public String getName() {
        return "seek";
    }

    @Override
    protected byte getOpcode() {
        return 20;
    }

    /**
     * The CRC covers image[start, offset); total is the image length.
     */
    public void prepare(byte[] image, int start, long offset, int total) {
        CRC32 crc = new CRC32();
        crc.update(image, start, (int) offset - start);
        payload = startPayload(12).putInt((int) offset).putInt((int) crc.getValue()).putInt(total).array();
    }

    @Override
    protected void onAnswer(int status, byte[] body) {
        result = new Result();
        result.status = status;
    }

    public Result getResult() {
        return result;
    }
}
