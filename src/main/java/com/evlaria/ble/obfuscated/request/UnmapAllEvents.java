/*
 * Builds the fixed three-byte request 2, 11, 48. Its first two bytes match UnmapEvent, only the
 * third byte differs (48 here, 49 there), and no event id follows. buildMessage must run before
 * the payload is read, and onResponse acknowledges any status.
 */
package com.evlaria.ble.obfuscated.request;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class UnmapAllEvents extends BaseRequest {

    @Override
    public String getName() {
        return "unmapAllEvents";
    }

    @Override
    public int getTimeout() {
        return 0;
    }

    @Override
    public String getUuid() {
        return "3dda0002-957f-7d4a-34a6-74696673696d";
    }

    public void buildMessage() {
        ByteBuffer byteBuffer = ByteBuffer.allocate(3);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.put(0, (byte) 2);
        byteBuffer.put(1, (byte) 11);
        byteBuffer.put(2, (byte) 48);
        this.payload = byteBuffer.array();
    }

    @Override
    public void onResponse(int status) {
        this.acknowledged = true;
    }
}
