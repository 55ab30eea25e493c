/*
 * Builds a fixed four-byte request: prefix 2, opcode 7, sub-opcode 15 and flag 6. It shares its
 * first three bytes with DisableAllCallTextNotifications and differs only in the flag. The payload
 * exists only after buildMessage runs, and onResponse marks the request acknowledged for any
 * status.
 */
package com.evlaria.ble.obfuscated.request;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class StopNotification extends BaseRequest {

    @Override
    public String getName() {
        return "StopNotification";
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
        return (byte) 15;
    }

    public byte getFlag() {
        return (byte) 6;
    }

    public void buildMessage() {
        ByteBuffer byteBuffer = ByteBuffer.allocate(4);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.put(0, getPrefix());
        byteBuffer.put(1, getOpcode());
        byteBuffer.put(2, getSubOpcode());
        // Flag 6 in byte 3 is the only byte that separates this request from the others with
        // prefix 2, opcode 7 and sub-opcode 15.
        byteBuffer.put(3, getFlag());
        this.payload = byteBuffer.array();
    }

    @Override
    public void onResponse(int status) {
        this.acknowledged = true;
    }
}
