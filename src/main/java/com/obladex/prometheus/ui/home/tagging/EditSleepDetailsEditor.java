/*
 * Lets the user change the start and end times of an existing sleep session, or delete it. The
 * original session is kept unchanged, and a separate working copy takes its ids and times and then
 * follows the time fields. Saving builds a use case from both sessions; deleting builds one from
 * the original only. Both `commitEdit` and `delete` register this editor on the UI bus before
 * handing off to the base class. The matching `@Subscribe` handler removes that registration when
 * the result event arrives and logs a user event if it succeeded.
 */
package com.obladex.prometheus.ui.home.tagging;

import android.content.Context;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.BusProvider;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.utils.TimeUtils;
import com.obladex.prometheus.domain.UseCase;
import com.obladex.prometheus.domain.deletesession.DeleteSleepSessionEvent;
import com.obladex.prometheus.domain.deletesession.DeleteSleepSessionUseCaseImpl;
import com.obladex.prometheus.domain.savesession.SaveSleepSessionEvent;
import com.obladex.prometheus.domain.savesession.SaveSleepSessionUseCaseImpl;
import com.obladex.prometheus.model.SleepSession;
import com.squareup.otto.Subscribe;

import java.util.TimeZone;

public class EditSleepDetailsEditor extends BaseSleepDetailsEditor {
    /**
     * Working copy that `onDetailsChanged` keeps in step with the time fields; `isTimeValid` and
     * `isReadyToCommit` read it, and the save use case receives it alongside the original.
     */
    private SleepSession mEditingSession;
    private SleepSession mSleepSession;

    public EditSleepDetailsEditor(Context context, int timezoneOffset, SleepSession session) {
        super(context, timezoneOffset);
        mSleepSession = session;
        // Built as a new object with copied fields, so edits never reach `mSleepSession`, which
        // `isReadyToCommit` uses as the baseline for detecting a change.
        mEditingSession = new SleepSession();
        mEditingSession.setLocalId(session.getLocalId());
        mEditingSession.setServerId(session.getServerId());
        mEditingSession.setEditingStartTime(session.getEditingStartTime());
        mEditingSession.setEditingEndTime(session.getEditingEndTime());
    }

    @Override
    protected long getInitDate() {
        TimeZone timeZone = TimeUtils.getTimeZoneByOffset(getTimezoneOffset());
        // The fixed date is the start of the local day that contains the session's end time, in
        // the time zone derived from the offset, so a sleep that crosses midnight is placed on the
        // day it ends.
        return DateUtil.getSpecificDayRange(mSleepSession.getEditingEndTime(), timeZone).startTime;
    }

    @Override
    protected long getInitStartTime() {
        return mSleepSession.getEditingStartTime();
    }

    @Override
    protected long getInitEndTime() {
        return mSleepSession.getEditingEndTime();
    }

    @Override
    public int getConfirmButtonTextResId() {
        return R.string.save_sleep;
    }

    @Override
    public int getJumpButtonTextResId() {
        return 0;
    }

    @Override
    public int getJumpMessageResId() {
        return 0;
    }

    @Override
    protected boolean isDateEditable() {
        return false;
    }

    @Override
    public void commitEdit(ResultListener l) {
        // Registering before the base class runs the save use case lets the
        // `SaveSleepSessionEvent`, which that use case posts on the same UI bus, reach
        // `onEditFinished`.
        BusProvider.getUIBusInstance().register(this);
        super.commitEdit(l);
    }

    @Override
    protected UseCase createCommitUseCase() {
        SaveSleepSessionUseCaseImpl commitSleepDataUseCaseImpl =
                new SaveSleepSessionUseCaseImpl(BusProvider.getUIBusInstance(), mSleepSession,
                        mEditingSession);
        return commitSleepDataUseCaseImpl;
    }

    @Override
    protected void onDetailsChanged() {
        // The field values are in seconds, as the `/60` minute conversions below show, and are
        // narrowed to int to match the session's setters.
        mEditingSession.setEditingStartTime(mStartTimeField.getValue().intValue());
        mEditingSession.setEditingEndTime(mEndTimeField.getValue().intValue());
        super.onDetailsChanged();
    }

    @Override
    protected boolean isTimeValid() {
        // Times are compared in whole minutes; e.g. start 3600 s and end 7200 s give 60 and 120, a
        // gap of 60 minutes, which is valid if it is at least the minimum gap and the end minute
        // is not after the current minute.
        int startTimeInMin = mEditingSession.getEditingStartTime() / 60;
        int endTimeInMin = mEditingSession.getEditingEndTime() / 60;
        long nowInMin = System.currentTimeMillis() / 1000 / 60;

        return endTimeInMin <= nowInMin && endTimeInMin - startTimeInMin >= getLeastTimeGapInMinutes();
    }

    @Override
    protected boolean isReadyToCommit() {
        // A save also needs at least one time to differ from the original at minute precision, so
        // changing only seconds does not enable it: 3600 s and 3659 s both give minute 60.
        return super.isReadyToCommit() &&
                ((mSleepSession.getEditingStartTime()/60 != mEditingSession.getEditingStartTime()/60) ||
                        (mSleepSession.getEditingEndTime()/60 != mEditingSession.getEditingEndTime()/60));
    }

    @Override
    public boolean isDeletable() {
        return true;
    }

    @Override
    public int getDeleteWarningMessageResId() {
        return R.string.editing_sleep_delete_warning_message;
    }

    @Override
    protected UseCase createDeleteUseCase() {
        DeleteSleepSessionUseCaseImpl deleteSessionUseCaseImpl =
                new DeleteSleepSessionUseCaseImpl(BusProvider.getUIBusInstance(), mSleepSession);
        return deleteSessionUseCaseImpl;
    }

    @Override
    public void delete(ResultListener l) {
        // Registered for the same reason as in `commitEdit`, here to receive the
        // `DeleteSleepSessionEvent` in `onDeleteFinished`.
        BusProvider.getUIBusInstance().register(this);
        super.delete(l);
    }

    @Subscribe
    public void onEditFinished(SaveSleepSessionEvent event) {
        super.onEditFinished(event);
        // Each `commitEdit` or `delete` registers once and the result handler unregisters, so the
        // editor listens only while a request is outstanding.
        BusProvider.getUIBusInstance().unregister(this);
        if (event.isSuccess()) {
            UserEventManager.sharedInstance().logEvent("m_evlaria_event_sleep_edit_saved");
        }
    }

    @Subscribe
    public void onDeleteFinished(DeleteSleepSessionEvent event) {
        super.onDeleteFinished(event);
        BusProvider.getUIBusInstance().unregister(this);
        // As with saving, the delete event is logged only when the result reports success.
        if (event.isSuccess()) {
            UserEventManager.sharedInstance().logEvent("m_evlaria_event_sleep_deleted");
        }
    }
}
