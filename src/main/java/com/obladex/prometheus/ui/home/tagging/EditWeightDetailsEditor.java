/*
 * Lets the user change the time and weight of an existing weight entry. The original session stays
 * untouched, and a working copy takes its ids, timestamp, weight and day date, then follows the
 * time and weight fields. The date cannot be changed. `commitEdit` registers this editor on the UI
 * bus before the base class runs the save use case, which receives both sessions. `onEditFinished`
 * unregisters it and logs a user event.
 */
package com.obladex.prometheus.ui.home.tagging;

import android.content.Context;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.BusProvider;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.utils.TimeUtils;
import com.obladex.prometheus.domain.UseCase;
import com.obladex.prometheus.domain.savesession.SaveWeightSessionEvent;
import com.obladex.prometheus.domain.savesession.SaveWeightSessionUseCaseImpl;
import com.obladex.prometheus.model.Weight;
import com.obladex.prometheus.model.WeightDay;
import com.obladex.prometheus.model.WeightSession;
import com.obladex.prometheus.service.ProfileService;
import com.squareup.otto.Subscribe;

import java.util.TimeZone;

public class EditWeightDetailsEditor extends BaseWeightDetailsEditor {
    private WeightSession mEditingSession;
    private WeightSession mWeightSession;

    public EditWeightDetailsEditor(Context context, int timezoneOffset, WeightSession session) {
        super(context, timezoneOffset);
        mWeightSession = session;
        mEditingSession = new WeightSession();
        // A new `WeightDay` with only the date copied, so the working copy does not share the
        // original's day object.
        WeightDay weightDay = new WeightDay();
        weightDay.setDate(mWeightSession.getWeightDay().getDate());
        mEditingSession.setWeightDay(weightDay);
        mEditingSession.setLocalId(session.getLocalId());
        mEditingSession.setServerId(session.getServerId());
        mEditingSession.setTimestamp(session.getTimestamp());
        mEditingSession.setWeight(session.getWeight());
    }

    @Override
    protected long getInitDate() {
        TimeZone timeZone = TimeUtils.getTimeZoneByOffset(getTimezoneOffset());
        // The fixed date is the start of the local day that contains the entry's timestamp, in the
        // time zone derived from the offset.
        return DateUtil.getSpecificDayRange(mWeightSession.getTimestamp(), timeZone).startTime;
    }

    @Override
    protected long getInitTime() {
        return mWeightSession.getTimestamp();
    }

    @Override
    protected Weight getInitWeight() {
        return new Weight(mWeightSession.getWeight(),
                ProfileService.getInstance().getCurrentProfile().getDisplayedWeightUnit());
    }

    @Override
    public int getConfirmButtonTextResId() {
        return R.string.save_weight;
    }

    @Override
    protected boolean isDateEditable() {
        return false;
    }

    @Override
    public void commitEdit(ResultListener l) {
        // Registering first lets the `SaveWeightSessionEvent` posted by the save use case on the
        // UI bus reach `onEditFinished`.
        BusProvider.getUIBusInstance().register(this);
        super.commitEdit(l);
    }

    @Override
    protected UseCase createCommitUseCase() {
        SaveWeightSessionUseCaseImpl commitDataUseCaseImpl =
                new SaveWeightSessionUseCaseImpl(BusProvider.getUIBusInstance(), mWeightSession,
                        mEditingSession);
        return commitDataUseCaseImpl;
    }

    @Override
    protected void onDetailsChanged() {
        // The time field holds seconds, as the `/60` minute conversion in `isReadyToCommit` shows.
        mEditingSession.setTimestamp(mTimeField.getValue().intValue());
        // The weight is stored in pounds, taken from the field's `Weight` value whatever unit it
        // is displayed in.
        mEditingSession.setWeight(((Weight) mWeightField.getValue()).weightInPounds);
        super.onDetailsChanged();
    }

    @Override
    protected boolean isReadyToCommit() {
        // Requires the new timestamp's minute to be no later than the current minute, plus an
        // exact change in either timestamp or weight. Unlike the sleep editor, seconds-only time
        // changes count. This override does not consult `super.isReadyToCommit`.
        int newTimeInMin = mEditingSession.getTimestamp() / 60;
        long nowInMin = System.currentTimeMillis() / 1000 / 60;

        return newTimeInMin <= nowInMin
                && (mWeightSession.getTimestamp() != mEditingSession.getTimestamp() ||
                mWeightSession.getWeight() != mEditingSession.getWeight());
    }

    @Subscribe
    public void onEditFinished(SaveWeightSessionEvent event) {
        super.onEditFinished(event);
        // Removes the registration made in `commitEdit`; the edit event is then logged on every
        // result, without checking success.
        BusProvider.getUIBusInstance().unregister(this);
        UserEventManager.sharedInstance().logEvent("m_evlaria_event_weight_edit_saved");
    }
}
