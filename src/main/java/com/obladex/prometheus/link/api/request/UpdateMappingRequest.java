/*
 * Replaces a button's gesture mappings by POSTing its serial number, mode and mapping list to
 * button/mappings; the reply adds nothing beyond meta.
 */
package com.obladex.prometheus.link.api.request;

import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.link.model.Button;

import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateMappingRequest extends BaseLinkRequest<UpdateMappingRequest> {

    private UpdateMappingRequest(JSONObject jsonBody, String urlPhrase, Properties parametersForGet, RequestListener<UpdateMappingRequest> l) {
        super(jsonBody, urlPhrase, parametersForGet, l);
    }

    public static UpdateMappingRequest buildRequest(String deviceSerialNumber, int buttonMode, Button.Mappings mappings, RequestListener<UpdateMappingRequest> l) {
        JSONObject requestData = new JSONObject();
        try {
            JSONObject button = new JSONObject();
            button.put("serial_number", deviceSerialNumber);
            button.put("mode", buttonMode);
            // Each mapping becomes an object with gesture, action and extra_info, in the order
            // getData returns them; an empty list sends "data": [].
            JSONArray jsonArray = new JSONArray();
            for (Button.MappingData mappingData : mappings.getData()) {
                JSONObject jsArrObj = new JSONObject();
                jsArrObj.put("gesture", mappingData.getGesture());
                jsArrObj.put("action", mappingData.getAction());
                // JSONObject.put with a null value removes the key, so a null extra_info is left
                // out of that entry.
                jsArrObj.put("extra_info", mappingData.getExtraInfo());
                jsonArray.put(jsArrObj);
            }
            JSONObject mappingData = new JSONObject();
            mappingData.put("data", jsonArray);
            // The body nests as
            // {"button":{"serial_number":...,"mode":...,"mappings":{"data":[...]}}}.
            button.put("mappings", mappingData);
            requestData.put("button", button);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new UpdateMappingRequest(requestData, "button/mappings", null, l);
    }

    @Override
    protected void buildResult(Object result) {
        // Do nothing
    }
}
