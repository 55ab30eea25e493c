/*
 * Turns a pass code into a 20-byte request: a header of prefix 2, opcode 13, sub-opcode 7 and flag
 * 2, followed by pass-code bytes. setPassCode stores the array and rebuilds the payload together,
 * so it must be called before sending. toJson puts the array itself under passCode, and onResponse
 * sets acknowledged whatever the status.
 */
package com.evlaria.ble.obfuscated.request;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPassCode extends BaseRequest {

    private byte[] passCode;

    @Override
    public String getName() {
        return "SetPassCode";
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
        return (byte) 13;
    }

    public byte getSubOpcode() {
        return (byte) 7;
    }

    public byte getFlag() {
        return (byte) 2;
    }

    /**
     * The array must hold at least 16 bytes. A shorter one throws ArrayIndexOutOfBoundsException
     * partway through the copy, after the field has already been assigned and before the payload
     * is replaced. Any bytes past index 15 are ignored.
     */
    public void setPassCode(byte[] passCode) {
        this.passCode = passCode;
        byte prefix = getPrefix();
        byte opcode = getOpcode();
        byte subOpcode = getSubOpcode();
        byte flag = getFlag();
        ByteBuffer byteBuffer = ByteBuffer.allocate(20);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.put(0, prefix);
        byteBuffer.put(1, opcode);
        byteBuffer.put(2, subOpcode);
        byteBuffer.put(3, flag);
        // The first 16 bytes of the pass code follow the 4-byte header
        for (int i = 0; i < 16; i++) {
            // Pass-code byte i lands at payload index i + 4, so byte 0 goes to index 4 and byte 15
            // to index 19, the buffer's last slot.
            byteBuffer.put(i + 4, passCode[i]);
        }
        this.payload = byteBuffer.array();
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("passCode", this.passCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public void onResponse(int status) {
        this.acknowledged = true;
    }
}
