/*
 * Places caller-supplied license bytes after a fixed four-byte header (2, 3, 7, 2) to form the
 * payload. The payload is built only when setLicenseInfo is called. toJson renders the stored
 * bytes through Convertor.bytesToString, and onResponse marks the request acknowledged for any
 * status.
 */
package com.evlaria.ble.obfuscated.request;

import com.evlaria.ble.util.Convertor;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class SetLapCountingLicenseInfo extends BaseRequest {

    private byte[] licenseInfo;

    @Override
    public String getName() {
        return "SetLapCountingLicenseInfo";
    }

    @Override
    public int getTimeout() {
        return 0;
    }

    @Override
    public String getUuid() {
        return "3dda0002-957f-7d4a-34a6-74696673696d";
    }

    public void setLicenseInfo(byte[] licenseInfo) {
        this.licenseInfo = licenseInfo;
        // The payload length is the license length plus four, so 8 license bytes give a 12-byte
        // payload. A null array throws here.
        ByteBuffer byteBuffer = ByteBuffer.allocate(licenseInfo.length + 4);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.put(0, (byte) 2);
        byteBuffer.put(1, (byte) 3);
        byteBuffer.put(2, (byte) 7);
        byteBuffer.put(3, (byte) 2);
        ((Buffer) byteBuffer).position(4);
        byteBuffer.put(licenseInfo);
        this.payload = byteBuffer.array();
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("LicenseInfo", Convertor.bytesToString(this.licenseInfo));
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
