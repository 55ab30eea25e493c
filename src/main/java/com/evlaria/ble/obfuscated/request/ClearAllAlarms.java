/*
 * Builds a fixed four-byte request: prefix 2, opcode 7, sub-opcode 14 and flag 1, sent to the UUID
 * string shared by every request shown here. The payload exists only after buildMessage runs, and
 * onResponse marks the request acknowledged whatever status comes back.
 */
package com.evlaria.ble.obfuscated.request;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ClearAllAlarms extends BaseRequest {

    @Override
    public String getName() {
        return "ClearAllAlarms";
    }

    @Override
    public int getTimeout() {
        return 0;
    }

    @Override
    public String getUuid() {
        return "3dda0002-957f-7d4a-34a6-74696673696d";
    }

    private byte getPrefix() {
        return (byte) 2;
    }

    public byte getOpcode() {
        return (byte) 7;
    }

    public byte getSubOpcode() {
        return (byte) 14;
    }

    public byte getFlag() {
        return (byte) 1;
    }

    public void buildMessage() {
        ByteBuffer byteBuffer = ByteBuffer.allocate(4);
        // Byte order has no effect here, because each put writes a single byte at an absolute
        // index.
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.put(0, getPrefix());
        byteBuffer.put(1, getOpcode());
        byteBuffer.put(2, getSubOpcode());
        byteBuffer.put(3, getFlag());
        this.payload = byteBuffer.array();
    }

    @Override
    public void onResponse(int status) {
        this.acknowledged = true;
    }
}
