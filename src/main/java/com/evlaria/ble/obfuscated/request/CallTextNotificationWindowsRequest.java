/*
 * Sends a fixed four-byte query and turns the device's notified reply into start and end hour and
 * minute values. buildPayload must run first to fill the inherited payload. onNotify then checks
 * the reply header, reads bytes 4 to 7 when at least eight bytes arrived, stores the result and
 * sets acknowledged. getResponse, getResult and toJson all read that stored result, so before a
 * reply they see null or an empty JSON object.
 */
package com.evlaria.ble.obfuscated.request;

import com.evlaria.ble.util.Convertor;
import com.evlaria.ble.util.LogUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class CallTextNotificationWindowsRequest extends DeviceRequest {
    private final static String logTag = LogUtils.makeTag(CallTextNotificationWindowsRequest.class);

    /**
     * Null until onNotify runs, then replaced as a whole on each notification.
     */
    private CallTextNotificationWindowsResult result;

    @Override
    public ByteValue getResponse() {
        return getResult();
    }

    private byte getCommandId() {
        return 1;
    }

    public byte getResponseType() {
        return 7;
    }

    public byte getWindowCount() {
        return (byte)15;
    }

    public byte getWindowIndex() {
        return 3;
    }

    public void buildPayload() {
        // Each put uses an absolute index, so the position never moves and the array is exactly
        // [1, 7, 15, 3] from the four getters.
        ByteBuffer data = ByteBuffer.allocate(4);
        data.order(ByteOrder.LITTLE_ENDIAN);
        data.put(0, getCommandId());
        data.put(1, getResponseType());
        data.put(2, getWindowCount());
        data.put(3, getWindowIndex());
        payload = data.array();
    }

    @Override
    public void onNotify(String characteristicId, byte[] value) {
        CallTextNotificationWindowsResult result = new CallTextNotificationWindowsResult();
        // The reply is checked against the pair 3 and the same response type sent in byte 1. Any
        // nonzero status skips parsing and leaves all four times at 0.
        result.value = checkHeaderPair(value, (byte) 3, getResponseType());
        if (result.value == 0) {
            // The reads below reach index 7, so a reply of seven bytes or fewer gets status 1
            // instead of throwing.
            if (value.length < 8) {
                result.value = 1;
            } else {
                ByteBuffer byteBuffer = ByteBuffer.wrap(value);
                byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                result.startHour = Convertor.unsignedByteToShort(byteBuffer.get(4));
                result.startMinute = Convertor.unsignedByteToShort(byteBuffer.get(5));
                result.endHour = Convertor.unsignedByteToShort(byteBuffer.get(6));
                result.endMinute = Convertor.unsignedByteToShort(byteBuffer.get(7));
            }
        }
        this.result = result;
        acknowledged = true;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // With no reply yet, an empty object is returned. After an error reply the four keys
            // are still written, each as 0.
            if (result != null) {
                json.put("startHour", result.startHour);
                json.put("startMinute", result.startMinute);
                json.put("endHour", result.endHour);
                json.put("endMinute", result.endMinute);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String getSequence() {
        return "3dda0002-957f-7d4a-34a6-74696673696d";
    }

    @Override
    public String getName() {
        return "GetCallTextNotificationWindows";
    }

    public CallTextNotificationWindowsResult getResult() {
        return result;
    }

    public static class CallTextNotificationWindowsResult extends ByteValue {
        public short startHour;
        public short startMinute;
        public short endHour;
        public short endMinute;
    }

}
