/*
 * Gives a base weight editor its initial date, time and weight and its save button text, and adds
 * a new weight reading through a use case on the UI bus. commitEdit registers this editor on the
 * bus before the base commit runs. The use case posts a TagWeightSessionEvent, and onEditFinished
 * passes it on and unregisters. The date field's seconds become a day string at the editor's
 * timezone offset.
 */
package com.obladex.prometheus.ui.home.tagging;

import android.content.Context;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.BusProvider;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.utils.TimeUtils;
import com.obladex.prometheus.domain.UseCase;
import com.obladex.prometheus.domain.tagsession.TagWeightSessionEvent;
import com.obladex.prometheus.domain.tagsession.TagWeightSessionUseCaseImpl;
import com.obladex.prometheus.model.Weight;
import com.squareup.otto.Subscribe;

import java.util.Calendar;

/**
 * Adds a new weight reading at a date and time.
 */
public class TagWeightDetailsEditor extends BaseWeightDetailsEditor {

    private long mDateTime;

    private long mTime;

    private Weight mWeight;

    public TagWeightDetailsEditor(Context context, int timezoneOffset, long dateTime, long time,
                                  Weight weight) {
        super(context, timezoneOffset);
        mDateTime = dateTime;
        mTime = time;
        mWeight = weight;
    }

    @Override
    protected long getInitDate() {
        return mDateTime;
    }

    @Override
    protected long getInitTime() {
        return mTime;
    }

    @Override
    protected Weight getInitWeight() {
        return mWeight;
    }

    @Override
    public int getConfirmButtonTextResId() {
        return R.string.save_weight;
    }

    @Override
    public void commitEdit(ResultListener resultListener) {
        // Registered before the commit so the TagWeightSessionEvent reaches onEditFinished.
        BusProvider.getUIBusInstance().register(this);
        super.commitEdit(resultListener);
    }

    @Override
    protected UseCase createCommitUseCase() {
        // The offset's timezone decides the day, so a reading near midnight is filed under the day
        // the user sees.
        Calendar calendar = Calendar.getInstance(TimeUtils.getTimeZoneByOffset(getTimezoneOffset()));
        calendar.setTimeInMillis(mDateField.getValue() * 1000L);
        // The weight is sent in pounds, and the time as int seconds.
        return new TagWeightSessionUseCaseImpl(BusProvider.getUIBusInstance(),
                DateUtil.dateFormat(calendar), getTimezoneOffset(), mTimeField.getValue().intValue(),
                mWeightField.getValue().weightInPounds);
    }

    /**
     * A new reading may not lie in a future minute.
     */
    @Override
    protected boolean isReadyToCommit() {
        // Both sides are whole minutes, so a time 30 seconds into the current minute is still
        // accepted.
        return mTimeField.getValue() / 60 <= System.currentTimeMillis() / 1000 / 60;
    }

    @Subscribe
    public void onEditFinished(TagWeightSessionEvent event) {
        super.onEditFinished(event);
        BusProvider.getUIBusInstance().unregister(this);
    }
}
