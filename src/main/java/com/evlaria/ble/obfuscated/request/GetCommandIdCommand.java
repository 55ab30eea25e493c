/*
 * Sends a fixed four-byte query and turns the device's notification into a CommandIdResult, which
 * holds a status and a one-byte group id. buildRequest fills the payload from the code getters.
 * onNotify checks the reply header against 3 and getCommandCode(), reads the group id on success,
 * stores the result and sets acknowledged. getResponse, getParsedResult and getExtraJson all read
 * that stored result, so they report nothing until a notification has arrived.
 */
package com.evlaria.ble.obfuscated.request;

import com.evlaria.ble.util.Convertor;
import com.evlaria.ble.util.LogUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCommandIdCommand extends BaseRequest {
    private static final String TAG = LogUtils.getTag(GetCommandIdCommand.class);
    /**
     * Null until onNotify runs; each notification replaces it with a new object.
     */
    private CommandIdResult result;

    public static class CommandIdResult extends ByteValue {
        public short groupId;
    }

    @Override
    public ByteValue getResponse() {
        return getParsedResult();
    }

    public CommandIdResult getParsedResult() {
        return this.result;
    }

    @Override
    public String getName() {
        return "getCommandId";
    }

    @Override
    public String getUuid() {
        return "3dda0002-957f-7d4a-34a6-74696673696d";
    }

    private byte getProtocolVersion() {
        return (byte) 1;
    }

    public byte getCommandCode() {
        return (byte) 13;
    }

    public byte getSubCommandCode() {
        return (byte) 7;
    }

    public byte getFlags() {
        return (byte) 1;
    }

    public void buildRequest() {
        byte protocolVersion = getProtocolVersion();
        byte commandCode = getCommandCode();
        byte subCommandCode = getSubCommandCode();
        byte flags = getFlags();
        // For example, the payload comes out as [1, 13, 7, 1] in that byte order.
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(0, protocolVersion);
        buffer.put(1, commandCode);
        buffer.put(2, subCommandCode);
        buffer.put(3, flags);
        this.payload = buffer.array();
    }

    @Override
    public void onNotify(String characteristic, byte[] data) {
        GetCommandIdCommand.CommandIdResult commandIdResult = new GetCommandIdCommand.CommandIdResult();
        // Header check result; a payload too short to hold the group id counts as failure.
        commandIdResult.value = checkHeaderPair(data, (byte) 3, getCommandCode());
        // Any nonzero header status is kept as is, and groupId stays at its default of 0.
        if (commandIdResult.value == 0) {
            if (data.length < 4) {
                commandIdResult.value = 1;
            } else {
                ByteBuffer buffer = ByteBuffer.wrap(data);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                // Only byte 3 is read, so the group id is a single byte widened to a short.
                commandIdResult.groupId = Convertor.unsignedByteToShort(buffer.get(3));
            }
        }
        this.result = commandIdResult;
        // Set on every notification, whether parsing succeeded or not.
        this.acknowledged = true;
    }

    @Override
    public JSONObject getExtraJson() {
        JSONObject extraJson = new JSONObject();
        try {
            // Before any notification this returns an empty object; after a failed one, groupId is
            // reported as 0.
            if (this.result != null) {
                extraJson.put("result", this.result.value);
                extraJson.put("groupId", this.result.groupId);
            }
        } catch (JSONException e) {
            // A JSON error is only printed to standard error, so a partly filled object may be
            // returned.
            e.printStackTrace();
        }
        return extraJson;
    }
}
