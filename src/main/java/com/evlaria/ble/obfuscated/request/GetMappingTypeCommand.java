/*
 * Requests a mapping type with a three-byte payload and decodes the reply into a
 * MappingTypeResult. handleResponse checks the header against 3 and getMappingParam(), builds a
 * MappingType from byte 3 when the reply is long enough, stores the result and marks the request
 * acknowledged. getResponse and getExtraJson expose the stored result.
 */
package com.evlaria.ble.obfuscated.request;

import com.evlaria.ble.setting.MappingType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMappingTypeCommand extends DeviceRequest {
    /**
     * Null until handleResponse runs; it is replaced on every response.
     */
    private MappingTypeResult result;

    public static class MappingTypeResult extends ByteValue {
        public MappingType mappingType;
    }

    @Override
    public String getName() {
        return "GetMappingType";
    }

    @Override
    public String getUuid() {
        return "3dda0002-957f-7d4a-34a6-74696673696d";
    }

    private byte getMappingParam() {
        return 11;
    }

    private byte getDefaultParam() {
        return -1;
    }

    public void buildRequest() {
        byte mappingParam = getMappingParam();
        byte defaultParam = getDefaultParam();
        ByteBuffer buffer = ByteBuffer.allocate(3);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(0, (byte) 1);
        buffer.put(1, mappingParam);
        // The payload is [1, 11, -1], and the last byte is written as 0xFF.
        buffer.put(2, defaultParam);
        this.payload = buffer.array();
    }

    @Override
    public ByteValue getResponse() {
        return this.result;
    }

    @Override
    protected void handleResponse(String characteristic, byte[] data) {
        GetMappingTypeCommand.MappingTypeResult mappingTypeResult = new GetMappingTypeCommand.MappingTypeResult();
        // Header check result; a payload too short to hold the mapping type counts as failure.
        mappingTypeResult.value = checkHeaderPair(data, (byte) 3, getMappingParam());
        // The value 11 sent at index 1 is also what the header check expects; on a nonzero status,
        // mappingType stays null and getExtraJson leaves it out.
        if (mappingTypeResult.value == 0) {
            if (data.length < 4) {
                mappingTypeResult.value = 1;
            } else {
                ByteBuffer buffer = ByteBuffer.wrap(data);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                // The byte at index 3 is passed as a signed byte, so values above 127 arrive as
                // negative numbers.
                mappingTypeResult.mappingType = new MappingType(buffer.get(3));
            }
        }
        this.result = mappingTypeResult;
        this.acknowledged = true;
    }

    @Override
    public JSONObject getExtraJson() {
        // Starts from the parent's JSON when it supplies one, so the mapping type is added to
        // those fields rather than replacing them.
        JSONObject json = super.getExtraJson();
        if (json == null) {
            json = new JSONObject();
        }
        try {
            if (this.result != null && this.result.mappingType != null) {
                json.put("mappingType", this.result.mappingType.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
