package com.evlaria.ble.obfuscated.request;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Base for the file transfer requests: activity files from the tracker, firmware to it. Each is
 * written to the file characteristic as its opcode and little-endian arguments. The tracker
 * answers there with the opcode plus 0x80, a status byte (0: done) and the answer's fields.
 */
public abstract class FileRequest extends DeviceRequest {
    protected abstract byte getOpcode();

    @Override
    public String getSequence() {
        return "3dda0003-957f-7d4a-34a6-74696673696d";
    }

    /**
     * A buffer holding the opcode, with room for the arguments; build the payload from its array.
     */
    protected ByteBuffer startPayload(int argumentLength) {
        return ByteBuffer.allocate(1 + argumentLength).order(ByteOrder.LITTLE_ENDIAN).put(getOpcode());
    }

    @Override
    protected void parseResponse(String characteristicUuid, byte[] value) {
        // Answers to other requests are not this request's.
        if (value.length < 2 || value[0] != (byte) (getOpcode() | 0x80)) {
            return;
        }
        onAnswer(value[1] & 0xFF, Arrays.copyOfRange(value, 2, value.length));
        acknowledged = true;
    }

    protected abstract void onAnswer(int status, byte[] body);

    /**
     * The answer's fields, read little-endian. Fields a short answer lacks read as 0.
     */
    protected static ByteBuffer fields(byte[] body) {
        return ByteBuffer.wrap(Arrays.copyOf(body, Math.max(body.length, 16))).order(ByteOrder.LITTLE_ENDIAN);
    }
}
