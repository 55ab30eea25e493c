/*
 * Holds one firmware description: model number, version number, change log, checksum and download
 * URL, all set by the constructor with no checks, so null or empty values are kept as given.
 */
package com.obladex.prometheus.model;

public class ShineFirmware {

    private String mModelNumber;
    private String mVersionNumber;
    private String mChangeLog;
    private String mChecksum;
    private String mDownloadUrl;

    public ShineFirmware(String modelNumber, String versionNumber, String changeLog, String checksum,
            String downloadUrl) {
        this.mModelNumber = modelNumber;
        this.mVersionNumber = versionNumber;
        this.mChangeLog = changeLog;
        this.mChecksum = checksum;
        this.mDownloadUrl = downloadUrl;
    }

    public String getModelNumber() {
        return mModelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.mModelNumber = modelNumber;
    }

    public String getVersionNumber() {
        return mVersionNumber;
    }

    public void setVersionNumber(String versionNumber) {
        this.mVersionNumber = versionNumber;
    }

    /**
     * The change log has no setter, so it keeps its constructor value for the object's lifetime;
     * the other four values can be replaced one by one.
     */
    public String getChangeLog() {
        return mChangeLog;
    }

    public String getChecksum() {
        return mChecksum;
    }

    public void setChecksum(String checksum) {
        this.mChecksum = checksum;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.mDownloadUrl = downloadUrl;
    }
}
