/*
 * Checks a ten-character serial number and, if it passes, builds a fourteen-byte command: three
 * header bytes, the UTF-8 serial, then a zero terminator. Failure is reported by returning false,
 * and payload is not changed in that case. toJson echoes the stored string, and any response marks
 * the request acknowledged.
 */
package com.evlaria.ble.obfuscated.request;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class SetSerialNumberRequest extends BaseRequest {
    private String serialNumber;

    @Override
    public String getName() {
        return "serialNumberSet";
    }

    @Override
    public String getUuid() {
        return "3dda0002-957f-7d4a-34a6-74696673696d";
    }

    @Override
    public int getTimeout() {
        return 0;
    }

    public boolean setSerialNumber(String serialNumber) {
        // The value is stored before it is checked, so toJson shows even a rejected value.
        this.serialNumber = serialNumber;
        if (serialNumber == null || serialNumber.length() != 10) {
            return false;
        }
        byte[] serialNumberPayload = serialNumber.getBytes(Charset.forName("UTF-8"));
        // A character outside ASCII encodes to more than one byte, so a ten-character string
        // containing an accented letter fails here.
        if (serialNumberPayload == null || serialNumberPayload.length != 10) {
            return false;
        }
        // Serial number followed by a terminating zero byte.
        byte[] fieldPayload3 = new byte[11];
        System.arraycopy(serialNumberPayload, 0, fieldPayload3, 0, serialNumberPayload.length);
        fieldPayload3[10] = (byte) 0;
        byte prefix = (byte) 2;
        byte command = (byte) 7;
        byte type = (byte) 1;
        ByteBuffer wrap = ByteBuffer.allocate(14);
        wrap.order(ByteOrder.LITTLE_ENDIAN);
        wrap.put(0, prefix);
        wrap.put(1, command);
        wrap.put(2, type);
        ((Buffer) wrap).position(3);
        wrap.put(fieldPayload3, 0, fieldPayload3.length);
        this.payload = wrap.array();
        return true;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("serialNumber", this.serialNumber);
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
