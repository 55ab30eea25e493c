/*
 * Builds the five-byte command that adds a group id, written to the shared characteristic UUID.
 * setGroupId both records the id for toJson and fills payload, so payload stays unset until it is
 * called. Any response status marks the request acknowledged, and a timeout of 0 overrides the
 * base default of 3000.
 */
package com.evlaria.ble.obfuscated.request;

import com.evlaria.ble.util.Convertor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class AddGroupIdRequest extends BaseRequest {
    /**
     * Kept for toJson; the bytes actually sent live in payload.
     */
    private short groupId;

    @Override
    public String getName() {
        return "AddGroupId";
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
        return (byte) 13;
    }

    public byte getType() {
        return (byte) 7;
    }

    public byte getSubType() {
        return (byte) 1;
    }

    public void setGroupId(short groupId) {
        this.groupId = groupId;
        byte prefix = getPrefix();
        byte command = getCommand();
        byte type = getType();
        byte subType = getSubType();
        ByteBuffer wrap = ByteBuffer.allocate(5);
        wrap.order(ByteOrder.LITTLE_ENDIAN);
        wrap.put(0, prefix);
        wrap.put(1, command);
        wrap.put(2, type);
        wrap.put(3, subType);
        // Header bytes sit at indices 0 to 3, and the group id takes the single last byte through
        // Convertor.unsignedByteFromShort.
        wrap.put(4, Convertor.unsignedByteFromShort(groupId));
        this.payload = wrap.array();
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("groupId", this.groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void onResponse(int status) {
        this.acknowledged = true;
    }
}
