/*
 * Represents one entry of a shared activity feed, parsed from JSON and cached in worldfeeditem.
 * Its event map carries a template text plus the values for the bracketed placeholders in that
 * text. getMessage fills the template from the map and bolds the substituted user handle,
 * returning a SpannableString for display.
 */
package com.obladex.prometheus.model;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.obladex.prometheus.common.userevent.UserEventManager;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@DatabaseTable(tableName = "worldfeeditem")
public class WorldFeedItem extends RequestableWithUpdate {
    private static final long serialVersionUID = 3721877770122180544L;

    @Expose
    @SerializedName("name")
    @DatabaseField
    private String name;

    @Expose
    @SerializedName("uid")
    @DatabaseField
    private String userId;

    @Expose
    @SerializedName("avatar")
    @DatabaseField
    private String avatar;

    /**
     * Stored as one serialized column, so the whole map is written and read back as a unit, and
     * the field type has to stay Serializable.
     */
    @Expose
    @SerializedName("event")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private HashMap<String, String> event;

    @Expose
    @SerializedName("timestamp")
    @DatabaseField
    private long timestamp;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public HashMap<String, String> getEvent() {
        return event;
    }

    public void setEvent(HashMap<String, String> event) {
        this.event = event;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    // Matches the placeholder names inside square brackets, e.g. "handle" in "[handle]".
    private static final Pattern WORLD_FEED_MATCH_PATTERN = Pattern
            .compile("(?<=\\[)[^]]+(?=\\])");

    /**
     * Requires a non-null event with a "text" entry. Example: text "[handle] earned [points]
     * points" with handle "runner42" and points "50" gives "runner42 earned 50 points", with the
     * first eight characters in bold. A placeholder that has no value is reported through
     * trackIssue and left in the text with its brackets.
     */
    public SpannableString getMessage(Context context) {
        String messagePattern = event.get("text");
        // The matcher keeps scanning the original text, so reassigning messagePattern below does
        // not disturb it. Because replace swaps every copy of a placeholder, a repeated key finds
        // nothing left to replace.
        Matcher mat = WORLD_FEED_MATCH_PATTERN.matcher(messagePattern);

        String names = null;
        String points = null;
        while (mat.find()) {
            String key = mat.group();
            String value = event.get(key);
            if (value == null) {
                UserEventManager.sharedInstance().trackIssue("WorldFeedItem",
                        "Event: " + event.toString());
                continue;
            }
            messagePattern = messagePattern.replace("[" + key + "]", value);
            if ("handle".equals(key)) {
                names = value;
            } else if ("points".equals(key)) {
                points = value;
            }
        }
        SpannableString spannableString = new SpannableString(messagePattern);
        if (names != null) {
            // indexOf takes the first occurrence, so if the handle text also appears earlier in
            // the message, that earlier spot is bolded instead.
            int start = messagePattern.indexOf(names);
            int end = start + names.length();
            if (start != -1) {
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), start,
                        end, 0);
            }
        }

        if (points != null) {
            int start = messagePattern.indexOf(points);
            int end = start + points.length();
        }

        return spannableString;
    }
}
