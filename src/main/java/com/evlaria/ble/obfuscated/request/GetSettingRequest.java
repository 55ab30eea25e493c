package com.evlaria.ble.obfuscated.request;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * A get request with no class of its own: prefix 1, module id, setting id. The tracker answers
 * 3, module id, setting id, then the setting's bytes, like the GetActivityType answer.
 */
public class GetSettingRequest extends DeviceRequest {
    private final String name;
    private final byte moduleId;
    private final byte settingId;
    private byte[] value;

    public GetSettingRequest(String name, int moduleId, int settingId) {
        this.name = name;
        this.moduleId = (byte) moduleId;
        this.settingId = (byte) settingId;
        payload = new byte[] {1, this.moduleId, this.settingId};
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    protected void parseResponse(String characteristicUuid, byte[] data) {
        // Answers for other settings on this characteristic are not this request's.
        if (checkHeaderPair(data, (byte) 3, moduleId) != 0 || data.length < 3 || data[2] != settingId) {
            return;
        }
        value = Arrays.copyOfRange(data, 3, data.length);
        acknowledged = true;
    }

    /**
     * The setting's bytes, little-endian, or null before the answer.
     */
    public ByteBuffer getValue() {
        return value == null ? null : ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN);
    }
}
