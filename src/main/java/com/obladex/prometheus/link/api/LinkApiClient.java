/*
 * Static entry points for the button-link service. Each method builds the matching request object
 * from its arguments and queues it at once with execute, so results arrive later through the given
 * listener rather than as a return value.
 */
package com.obladex.prometheus.link.api;

import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.link.api.request.GetButtonRequest;
import com.obladex.prometheus.link.api.request.LinkNewButtonRequest;
import com.obladex.prometheus.link.api.request.UnLinkButtonRequest;
import com.obladex.prometheus.link.api.request.UpdateMappingRequest;
import com.obladex.prometheus.link.model.Button;

public class LinkApiClient {

    protected static final String TAG = LinkApiClient.class.getSimpleName();

    /**
     * Private constructor, because the class holds only static methods.
     */
    private LinkApiClient() {
    }

    public static void fetchButtonBySerialNumber(String deviceSerialNumber, RequestListener<GetButtonRequest> l) {
        GetButtonRequest.buildRequest(deviceSerialNumber, l).execute();
    }

    public static void linkNewButton(String deviceSerialNumber, int buttonMode, RequestListener<LinkNewButtonRequest> l) {
        LinkNewButtonRequest.buildRequest(deviceSerialNumber, buttonMode, l).execute();
    }

    public static void unLinkButton(String deviceSerialNumber, RequestListener<UnLinkButtonRequest> l) {
        UnLinkButtonRequest.buildRequest(deviceSerialNumber, l).execute();
    }

    /**
     * mappings must not be null, because the request builder iterates over its data.
     */
    public static void updateMapping(String serialNumber, int buttonMode, Button.Mappings mappings, RequestListener<UpdateMappingRequest> l) {
        UpdateMappingRequest.buildRequest(serialNumber, buttonMode, mappings, l).execute();
    }
}
