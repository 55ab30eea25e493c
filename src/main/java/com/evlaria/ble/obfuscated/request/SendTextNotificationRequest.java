/*
 * Builds the fixed four-byte text notification command for the shared characteristic UUID.
 * buildPayload must run before the payload is read, since nothing else fills it. Any response
 * status marks the request acknowledged, and a timeout of 0 overrides the base default.
 */
package com.evlaria.ble.obfuscated.request;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SendTextNotificationRequest extends BaseRequest {
    @Override
    public String getName() {
        return "SendTextNotification";
    }

    @Override
    public String getUuid() {
        return "3dda0002-957f-7d4a-34a6-74696673696d";
    }

    @Override
    public int getTimeout() {
        return 0;
    }

    private byte getPrefix() {
        return (byte) 2;
    }

    public byte getCommand() {
        return (byte) 7;
    }

    public byte getType() {
        return (byte) 15;
    }

    public byte getSubType() {
        return (byte) 5;
    }

    /**
     * Uses the same layout as the call notification payload except for subType, which is 5 instead
     * of 4. The absolute puts fill all four bytes that array() returns.
     */
    public void buildPayload() {
        byte prefix = getPrefix();
        byte command = getCommand();
        byte type = getType();
        byte subType = getSubType();
        ByteBuffer wrap = ByteBuffer.allocate(4);
        wrap.order(ByteOrder.LITTLE_ENDIAN);
        wrap.put(0, prefix);
        wrap.put(1, command);
        wrap.put(2, type);
        wrap.put(3, subType);
        this.payload = wrap.array();
    }

    @Override
    public void onResponse(int status) {
        this.acknowledged = true;
    }
}
