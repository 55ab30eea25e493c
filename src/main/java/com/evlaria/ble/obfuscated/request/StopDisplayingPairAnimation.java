/*
 * Builds a three-byte request with no flag byte: prefix 2, opcode -15 (0xF1 when read unsigned)
 * and sub-opcode 7. buildMessage must run before the payload is used, and onResponse sets
 * acknowledged regardless of status.
 */
package com.evlaria.ble.obfuscated.request;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class StopDisplayingPairAnimation extends BaseRequest {

    @Override
    public String getName() {
        return "stopDisplayingPairAnimation";
    }

    public byte getOpcode() {
        return (byte) -15;
    }

    public byte getSubOpcode() {
        return (byte) 7;
    }

    @Override
    public String getUuid() {
        return "3dda0002-957f-7d4a-34a6-74696673696d";
    }

    @Override
    public int getTimeout() {
        return 0;
    }

    public void buildMessage() {
        byte opcode = getOpcode();
        byte subOpcode = getSubOpcode();
        // Three bytes are enough because, unlike the four-byte requests, no flag follows the
        // sub-opcode.
        ByteBuffer byteBuffer = ByteBuffer.allocate(3);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.put(0, (byte) 2);
        byteBuffer.put(1, opcode);
        byteBuffer.put(2, subOpcode);
        this.payload = byteBuffer.array();
    }

    @Override
    public void onResponse(int status) {
        this.acknowledged = true;
    }
}
