/*
 * Editor for tagging a new activity session on a chosen date between a start and end time, built
 * on BaseActivityDetailsEditor. The constructor keeps the initial values, and the base class's
 * date, start and end fields hold what the user changes. Whenever the date or an overlapped
 * session changes, a fresh TimeOverlapChecker loads the stored activity day for that date and
 * tests the edited range against that day's sessions. Committing registers this editor on the UI
 * bus, runs a TagActivitySessionUseCaseImpl and unregisters once the TagActivitySessionEvent comes
 * back.
 */
package com.obladex.prometheus.ui.home.tagging;

import android.content.Context;
import android.content.Intent;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.BusProvider;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.utils.TimeUtils;
import com.obladex.prometheus.database.ActivityDayQueryManager;
import com.obladex.prometheus.domain.UseCase;
import com.obladex.prometheus.domain.tagsession.TagActivitySessionEvent;
import com.obladex.prometheus.domain.tagsession.TagActivitySessionUseCaseImpl;
import com.obladex.prometheus.model.ActivityDay;
import com.obladex.prometheus.model.ActivitySession;
import com.squareup.otto.Subscribe;

import java.util.Calendar;
import java.util.TimeZone;

public class TagActivityDetailsEditor extends BaseActivityDetailsEditor {

    private int mActivityType;

    private long mDateTime;

    private long mStartTime;

    private long mEndTime;

    /**
     * Starts from getInitIntensity and changes only through setIntensity when the activity type
     * has an intensity field.
     */
    private int mIntensity;

    public TagActivityDetailsEditor(Context context, int timezoneOffset, int activityType,
                                    long dateTime, long startTime, long endTime) {
        super(context, timezoneOffset);
        mActivityType = activityType;
        mDateTime = dateTime;
        mStartTime = startTime;
        mEndTime = endTime;
        // Resolves to 2 when the type has an intensity field, otherwise to the base default.
        mIntensity = getInitIntensity();
    }

    @Override
    public void initialize() {
        super.initialize();
        // Runs after super.initialize so the checker starts from the initial date.
        setOverlapChecker(new TimeOverlapChecker(getInitDate()));
    }

    @Override
    protected int getActivityType() {
        return mActivityType;
    }

    @Override
    public int getInitIntensity() {
        return isHasIntensityField() ? 2 : super.getInitIntensity();
    }

    @Override
    public void setIntensity(int intensity) {
        // Calls are ignored for types without an intensity field, so mIntensity keeps its initial
        // value.
        if (isHasIntensityField()) {
            mIntensity = intensity;
        }
    }

    @Override
    protected long getInitDate() {
        return mDateTime;
    }

    @Override
    protected long getInitStartTime() {
        return mStartTime;
    }

    @Override
    protected long getInitEndTime() {
        return mEndTime;
    }

    @Override
    public int getConfirmButtonTextResId() {
        return R.string.tag_activity;
    }

    @Override
    public int getJumpButtonTextResId() {
        return R.string.edit_activity;
    }

    @Override
    public int getJumpMessageResId() {
        return R.string.tagging_activity_edit_message;
    }

    @Override
    public void onOverlappedSessionChanged() {
        super.onOverlappedSessionChanged();
        // Reloads the day from the current date field so a session changed elsewhere is re-read,
        // then re-evaluates the details against it.
        setOverlapChecker(new TimeOverlapChecker(mDateField.getValue()));
        onDetailsChanged();
    }

    @Override
    public Intent getEditOverlappedSessionIntent(Context context) {
        // getOverlappedSession is null unless the last checkOverlap found a session.
        return EditionIntentCreator.createEditActivityIntent(context, getTimezoneOffset(),
                (ActivitySession) getOverlapChecker().getOverlappedSession());
    }

    @Override
    public void commitEdit(ResultListener resultListener) {
        // Registers before the base commit runs the use case, so the result event reaches
        // onEditFinished, which unregisters again.
        BusProvider.getUIBusInstance().register(this);
        super.commitEdit(resultListener);
    }

    @Override
    protected UseCase createCommitUseCase() {
        // The date field holds seconds, multiplied to milliseconds and formatted in the editor's
        // timezone, so the day string matches that zone.
        TimeZone timeZone = TimeUtils.getTimeZoneByOffset(getTimezoneOffset());
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTimeInMillis(mDateField.getValue() * 1000L);
        String dateStr = DateUtil.dateFormat(calendar);

        int startTimeOfDayInSeconds = mStartTimeField.getValue().intValue();
        // Adds 60 seconds to the difference: a start of 3600 and an end of 7140 give a duration of
        // 3600.
        int durationInSeconds = mEndTimeField.getValue().intValue() - startTimeOfDayInSeconds
                + 60;
        int activityType = getActivityType();
        int intensity = mIntensity;
        return new TagActivitySessionUseCaseImpl(BusProvider.getUIBusInstance(), dateStr,
                startTimeOfDayInSeconds, durationInSeconds, activityType, intensity);
    }

    @Override
    protected boolean isTimeValid() {
        // Both fields are cut down to whole minutes. The range is rejected if its end lies after
        // the current minute or it spans fewer than getLeastTimeGapInMinutes minutes. For example,
        // 600 s to 1500 s becomes 10 to 25, a gap of 15.
        long editingStartTime = mStartTimeField.getValue() / 60L;
        long editingEndTime = mEndTimeField.getValue() / 60L;
        long now = System.currentTimeMillis() / 1000L
                / 60L;
        if (editingEndTime > now
                || editingEndTime - editingStartTime < getLeastTimeGapInMinutes()) {
            return false;
        }
        return true;
    }

    @Override
    protected void onDateChanged(long dateTime) {
        super.onDateChanged(dateTime);
        // A new date means a different stored day, so the checker is rebuilt for it.
        setOverlapChecker(new TimeOverlapChecker(mDateField.getValue()));
    }

    @Override
    protected int getTimezoneOffsetOfDate(String date) {
        // Uses the offset saved with that day when one exists, otherwise the base class's answer.
        ActivityDay activityDay = ActivityDayQueryManager.getInstance().findActivityDayByDay(date);
        return activityDay != null ? activityDay.getTimezoneOffset()
                : super.getTimezoneOffsetOfDate(date);
    }

    /**
     * An inner class, so each checkOverlap reads the editor's current start and end fields rather
     * than values fixed when the checker was built.
     */
    private class TimeOverlapChecker implements OverlapChecker {

        private ActivityDay mActivityDay;
        private ActivitySession mOverlappedSession;

        private TimeOverlapChecker(long date) {
            // Formats the date in the editor's timezone so the lookup key matches the stored day
            // string.
            Calendar calendar = Calendar.getInstance(TimeUtils.getTimeZoneByOffset(getTimezoneOffset()));
            calendar.setTimeInMillis(date * 1000L);
            String dateStr = DateUtil.dateFormat(calendar);
            mActivityDay = ActivityDayQueryManager.getInstance().findActivityDayByDay(dateStr);
            if (mActivityDay != null) {
                // buildObj runs here, once, before any checkOverlap reads getSessions.
                mActivityDay.buildObj();
            }
        }

        private TimeOverlapChecker(ActivityDay activityDay) {
            mActivityDay = activityDay;
            if (mActivityDay != null) {
                mActivityDay.buildObj();
            }
        }

        @Override
        public boolean checkOverlap() {
            // Cleared first so a result from an earlier check is never reported.
            mOverlappedSession = null;
            if (mActivityDay != null && mActivityDay.getSessions() != null) {
                long editingStartTime = mStartTimeField.getValue();
                long editingEndTime = mEndTimeField.getValue();
                for (ActivitySession activitySession : mActivityDay.getSessions()) {
                    // Deleted sessions never count as overlapping.
                    if (activitySession.isDeleted()) {
                        continue;
                    }
                    long startTime = activitySession.getStartTime();
                    long endTime = activitySession.getEndTime();

                    // Start inside, end inside, or the edited range encloses the session
                    if (editingStartTime >= startTime && editingStartTime < endTime
                            || editingEndTime > startTime && editingEndTime <= endTime
                            || editingStartTime < startTime && editingEndTime > endTime) {
                        // The first matching session wins. Touching ranges do not count: with a
                        // session from 100 to 200, edits of 50–100 or 200–260 match no clause,
                        // while 150–250 matches the first.
                        mOverlappedSession = activitySession;
                        break;
                    }
                }
                return mOverlappedSession != null;
            } else {
                return false;
            }
        }

        @Override
        public ActivitySession getOverlappedSession() {
            return mOverlappedSession;
        }

    }

    @Subscribe
    public void onEditFinished(TagActivitySessionEvent event) {
        // After the base handling, leaves the bus so later events are ignored until the next
        // commitEdit registers again.
        super.onEditFinished(event);
        BusProvider.getUIBusInstance().unregister(this);
    }

}
