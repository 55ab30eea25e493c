/*
 * Builds a fixed three-byte request addressed to the same UUID as the other requests, and treats
 * any reply as acknowledgement without parsing it.
 */
package com.evlaria.ble.obfuscated.request;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ActivateCommand extends BaseRequest {
    @Override
    public String getName() {
        return "activate";
    }

    @Override
    public String getUuid() {
        return "3dda0002-957f-7d4a-34a6-74696673696d";
    }

    public byte getSubCode() {
        return -15;
    }

    public void buildRequest() {
        byte subCode = getSubCode();
        ByteBuffer buffer = ByteBuffer.allocate(3);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // The payload is always [2, getSubCode(), 11], and the sub-code -15 is written as the byte
        // 0xF1.
        buffer.put(0, (byte) 2);
        buffer.put(1, subCode);
        buffer.put(2, (byte) 11);
        this.payload = buffer.array();
    }

    @Override
    public void onResponse(int code) {
        // The response code is ignored, whatever its value.
        this.acknowledged = true;
    }
}
