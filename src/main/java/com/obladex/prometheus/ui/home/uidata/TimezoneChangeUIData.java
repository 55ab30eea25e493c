/*
 * Holds the four texts of a timezone change card: an avatar address, a title, a message and a
 * time. Each is stored and returned unchanged, with no checks or formatting.
 */
package com.obladex.prometheus.ui.home.uidata;

/**
 * The texts of a timezone change card, prepared by TimezoneService.
 */
public class TimezoneChangeUIData {

    /**
     * Every field starts null and its getter returns it as-is, so a reader must allow for a text
     * that was never set.
     */
    private String avatarUrl;
    private String title;
    private String message;
    private String time;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
