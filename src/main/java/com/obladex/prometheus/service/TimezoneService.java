/*
 * Turns time zone timeline sessions into story cards and stores each change as a TimezoneChange
 * row, labelled with a date. convertTimezoneToStory saves the change first, then builds the card.
 * findTimezoneChanges later reads a date's rows back as TimelineSession objects that carry only
 * the type, the timestamp and both offsets. All database work runs on the caller's thread.
 */
package com.obladex.prometheus.service;

import com.obladex.prometheus.R;
import com.obladex.prometheus.app.PrometheusApplication;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.common.utils.TimeUtils;
import com.obladex.prometheus.database.DatabaseHelper;
import com.obladex.prometheus.model.TimelineSession;
import com.obladex.prometheus.model.TimezoneChange;
import com.obladex.prometheus.ui.home.uidata.StoryItem;
import com.obladex.prometheus.ui.home.uidata.TimezoneChangeUIData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Time zone changes of the timeline (sessions of type 100). Each change shown as a card is kept
 * by the day it happened, so the day's graph can label its hours in the right zones.
 */
public class TimezoneService {
    private static final String TAG = TimezoneService.class.getSimpleName();
    /**
     * The same value is set as the type on sessions rebuilt by findTimezoneChanges.
     */
    private static final int TIMELINE_TYPE_TIMEZONE = 100;

    private static TimezoneService sInstance;

    public static synchronized TimezoneService getInstance() {
        if (sInstance == null) {
            sInstance = new TimezoneService();
        }
        return sInstance;
    }

    public StoryItem convertTimezoneToStory(TimelineSession session) {
        // Errors while saving are only logged, so the card is built whether or not the change was
        // stored.
        saveTimezoneChange(session);

        TimezoneChangeUIData uiData = new TimezoneChangeUIData();
        uiData.setAvatarUrl(ProfileService.getInstance().getCurrentProfile().getAvatar());
        uiData.setTitle(PrometheusApplication.getContext().getString(R.string.timezone_change_title));
        // The message gets the zone before the change and then the zone after it, each formatted
        // from its offset.
        uiData.setMessage(PrometheusApplication.getContext().getString(R.string.timezone_change_message,
                DateUtil.getTimezoneStringFromTimezoneOffset(session.getBeforeTimezoneOffset()),
                DateUtil.getTimezoneStringFromTimezoneOffset(session.getAfterTimezoneOffset())));
        // The card's time is shown using the after offset, not the before offset.
        uiData.setTime(TimeUtils.convertNormalTime(session.getTimestamp(), session.getAfterTimezoneOffset()));

        StoryItem story = new StoryItem();
        story.setItemType(StoryItem.STORY_ITEM_TYPE_TIMEZONE);
        // The story keeps the raw session timestamp, not the converted display time.
        story.setTimeStamp(session.getTimestamp());
        story.setData(uiData);
        return story;
    }

    /**
     * The changes of the day, oldest first, as timeline sessions.
     */
    @SuppressWarnings("unchecked")
    public List<TimelineSession> findTimezoneChanges(String date) {
        List<TimelineSession> sessions = new ArrayList<>();
        try {
            // Rows come back in ascending timestamp order within the date; an unknown date or an
            // SQL error gives an empty list.
            List<TimezoneChange> changes = DatabaseHelper.getHelper().getDao(TimezoneChange.class).queryBuilder()
                    .orderBy("timestamp", true).where().eq("date", date).query();
            for (TimezoneChange change : changes) {
                // Only the type, the timestamp and the offsets are copied; other session fields
                // keep their defaults.
                TimelineSession session = new TimelineSession();
                session.setType(TIMELINE_TYPE_TIMEZONE);
                session.setTimestamp(change.getTimestamp());
                session.setBeforeTimezoneOffset(change.getBeforeTimezoneOffset());
                session.setAfterTimezoneOffset(change.getAfterTimezoneOffset());
                sessions.add(session);
            }
        } catch (SQLException e) {
            MLog.e(TAG, "SQL QUERY ERROR", e);
        }
        return sessions;
    }

    /**
     * A change already kept (same timestamp) is not stored twice.
     */
    @SuppressWarnings("unchecked")
    private void saveTimezoneChange(TimelineSession session) {
        try {
            // Deduplication is by timestamp alone: two sessions with the same timestamp but
            // different offsets keep only the first.
            if (!DatabaseHelper.getHelper().getDao(TimezoneChange.class).queryForEq("timestamp", session.getTimestamp()).isEmpty()) {
                return;
            }
        } catch (SQLException e) {
            MLog.e(TAG, "SQL QUERY ERROR", e);
            // When the duplicate check fails, nothing is saved.
            return;
        }
        TimezoneChange change = new TimezoneChange(session);
        change.setTimezoneOffset(session.getAfterTimezoneOffset());
        // The date is worked out with the zone built from the after offset, not the before offset.
        change.setDate(DateUtil.getSpecificDayRange(session.getTimestamp(),
                DateUtil.getTimeZoneByOffset(session.getAfterTimezoneOffset())).day);
        DatabaseHelper.getHelper().save(change);
    }
}
