package com.evlaria.ble.obfuscated.request;

/**
 * Base for requests the tracker answers with a notification. The answer is handed to
 * handleResponse, which passes on only answers from the request's own characteristic to
 * parseResponse.
 */
public abstract class DeviceRequest extends BaseRequest {
    /**
     * The characteristic the request is written to and answered on: the command characteristic
     * unless a subclass names another.
     */
    public String getSequence() {
        return "3dda0002-957f-7d4a-34a6-74696673696d";
    }

    @Override
    public String getUuid() {
        return getSequence();
    }

    @Override
    public void onNotify(String characteristicUuid, byte[] value) {
        handleResponse(characteristicUuid, value);
    }

    protected void handleResponse(String characteristicUuid, byte[] value) {
        if (getUuid().equalsIgnoreCase(characteristicUuid)) {
            parseResponse(characteristicUuid, value);
        }
    }

    protected void parseResponse(String characteristicUuid, byte[] value) {
    }
}
