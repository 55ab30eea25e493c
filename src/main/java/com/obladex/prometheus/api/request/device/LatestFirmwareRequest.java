/*
 * Asks firmwares/latest for a model's newest firmware and turns the answer into a ShineFirmware.
 * The model number is sent as the model_number query parameter and is also kept in mModelNumber,
 * because the answer fields copied by buildResult do not include it. getFirmware then joins the
 * kept model number with the four copied fields.
 */
package com.obladex.prometheus.api.request.device;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obladex.prometheus.api.core.PrometheusJsonObjectRequest;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.model.ShineFirmware;

import java.util.Properties;

import org.json.JSONObject;

/**
 * GET of the latest firmware the server offers for a device model: its version, change log, MD5
 * checksum and the URL of its file. A model without firmware fails with meta code 1100.
 */
public class LatestFirmwareRequest extends PrometheusJsonObjectRequest<LatestFirmwareRequest> {

    @Expose
    @SerializedName("version_number")
    public String versionNumber;

    @Expose
    @SerializedName("change_log")
    public String changeLog;

    @Expose
    @SerializedName("checksum")
    public String checksum;

    @Expose
    @SerializedName("download_url")
    public String downloadUrl;

    /**
     * Set only by the constructor; buildResult leaves it alone, so it keeps the model number that
     * was asked for.
     */
    private final String mModelNumber;

    private LatestFirmwareRequest(String modelNumber, Properties parametersForGet, RequestListener<LatestFirmwareRequest> listener) {
        super(null, "firmwares/latest", parametersForGet, listener);
        mModelNumber = modelNumber;
    }

    public static LatestFirmwareRequest buildRequest(String modelNumber, RequestListener<LatestFirmwareRequest> listener) {
        Properties params = new Properties();
        params.put("model_number", modelNumber);
        return new LatestFirmwareRequest(modelNumber, params, listener);
    }

    /**
     * Meant to be called after a success. Before that, the four answer fields are null and the
     * firmware holds only the model number.
     */
    public ShineFirmware getFirmware() {
        return new ShineFirmware(mModelNumber, versionNumber, changeLog, checksum, downloadUrl);
    }

    @Override
    protected void buildResult(Object o) {
        versionNumber = ((LatestFirmwareRequest) o).versionNumber;
        changeLog = ((LatestFirmwareRequest) o).changeLog;
        checksum = ((LatestFirmwareRequest) o).checksum;
        downloadUrl = ((LatestFirmwareRequest) o).downloadUrl;
    }
}
