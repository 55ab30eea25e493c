/*
 * Edits an existing activity session by working on a copy, mEditingSession, while keeping the
 * original for comparisons and for the save and delete use cases. Time and intensity edits go into
 * the copy. For type 3 sessions, extra lap-counting, laps and pool-length fields hold their edits
 * separately until commit copies them across. Saving is allowed only when isReadyToCommit finds a
 * difference. Commit and delete register the editor on the UI bus first, and the matching result
 * handlers unregister it and log an event on success.
 */
package com.obladex.prometheus.ui.home.tagging;

import android.app.FragmentManager;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.BusProvider;
import com.obladex.prometheus.common.enums.IntensityLevel;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.utils.TimeUtils;
import com.obladex.prometheus.common.widget.EditableValueView;
import com.obladex.prometheus.common.widget.ToggleView;
import com.obladex.prometheus.domain.UseCase;
import com.obladex.prometheus.domain.deletesession.DeleteActivitySessionEvent;
import com.obladex.prometheus.domain.deletesession.DeleteActivitySessionUseCaseImpl;
import com.obladex.prometheus.domain.savesession.SaveActivitySessionEvent;
import com.obladex.prometheus.domain.savesession.SaveActivitySessionUseCaseImpl;
import com.obladex.prometheus.model.ActivitySession;
import com.obladex.prometheus.model.PoolLengthMeasurement;
import com.obladex.prometheus.service.PedometerService;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.TimeZone;

public class EditActivityDetailsEditor extends BaseActivityDetailsEditor {

    private final static String TAG = "EditActivityDetailsEdit";

    /**
     * Working copy that receives the edits. mActivitySession is the original it is compared
     * against.
     */
    private ActivitySession mEditingSession;

    private ActivitySession mActivitySession;

    private BooleanField mLapCountingField;
    private IntField mLapsField;
    private LengthMeasurementField mPoolLengthField;

    /**
     * Pending lap values. They are reset from the original each time the lap fields are built, and
     * commit copies them into the copy only when lap counting is on.
     */
    private int mLapsAfterEdit = 0;
    private int mPoolLengthAfterEdit = 1;
    private boolean mLapCountingEnabled = false;
    private int mPoolLengthUnitAfterEdit = 1;

    /**
     * Evaluated when the object is created, after the superclass constructor runs. It needs the
     * pedometer service to have a current device.
     */
    private boolean mIsSpeedoShine = PedometerService.getInstance().getCurrentDevice().isSpeedoShine();

    public EditActivityDetailsEditor(Context context, int timezoneOffset, ActivitySession activitySession, int newActivityType) {
        super(context, timezoneOffset);
        mActivitySession = activitySession;
        // The copy takes the original's ids and data, then the new activity type replaces the old
        // one, so type-dependent getters reflect the chosen type.
        mEditingSession = new ActivitySession();
        mEditingSession.setLocalId(activitySession.getLocalId());
        mEditingSession.setServerId(activitySession.getServerId());
        mEditingSession.updateFrom(activitySession);
        mEditingSession.setActivityType(newActivityType);
        mEditingSession.setEditingStartTime(mActivitySession.getEditingStartTime());
        mEditingSession.setEditingEndTime(mActivitySession.getEditingEndTime());
    }

    @Override
    protected int getActivityType() {
        return mEditingSession.getActivityType();
    }


    @Override
    public int getInitIntensity() {
        // The original's intensity is used only when the current type shows an intensity field.
        return isHasIntensityField() ? mActivitySession.getIntensityLevel() : super.getInitIntensity();
    }

    @Override
    public void setIntensity(int intensity) {
        if (isHasIntensityField()) {
            mEditingSession.setIntensityLevel(intensity);
            onDetailsChanged();
        }
    }

    @Override
    public List<ValueField<?>> getEditableValueFields() {
        // An invalid intensity is replaced with the smallest valid one before the fields are
        // handed out. A change to a type with an intensity field therefore starts from a valid
        // level.
        if (isHasIntensityField() && !IntensityLevel.isValidIntensity(mEditingSession.getIntensityLevel())) {
            mEditingSession.setIntensityLevel(IntensityLevel.getSmallestValidIntensity());
        }

        List<ValueField<?>> editableFields = super.getEditableValueFields();

        // Lap fields need either a device whose isSpeedoShine is true or a session that already
        // has laps.
        boolean showLapRelated = mIsSpeedoShine || mEditingSession.getLaps() > 0;

        // Lap fields are shown for swimming sessions that were not tracked manually
        if (mEditingSession.getActivityType() == 3 && showLapRelated && mEditingSession.getTrackingMethod() != 2) {
            FragmentManager fragmentManager = ((AppCompatActivity) getContext()).getFragmentManager();
            // Resets the pending lap values from the original, so the new fields start from saved
            // data.
            initLapCountingFieldValues();
            // Tracking method 5 picks one toggle title, and any other method picks the
            // alternative.
            boolean autolapcounting = (mEditingSession.getTrackingMethod() == 5);
            mLapCountingField = new BooleanField(autolapcounting ? R.string.lap_counting_toggle_title : R.string.pool_length_manual_lap_counting, mEditingSession.isLapCounting(), 2);
            mLapCountingField.setThisViewIsEditableValueView(false);
            editableFields.add(mLapCountingField);

            mLapsField = new IntField(getLapsEditLabelResId(), mEditingSession.getLaps(), 0, new IntEditor(fragmentManager, R.string.pool_length_laps_upper));
            // Laps are limited to 1 through 1000. Pool length is limited to 1 through 100, given
            // as strings.
            mLapsField.setValueRangeProvider(new StaticValueRangeProvider<>(1, 1000));
            mLapsField.addOnValueChangedListener(new ValueField.OnValueChangedListener<Integer>() {
                @Override
                public void onValueChanged(Integer value) {
                    onLapsValueChanged(value);
                    onDetailsChanged();
                }
            });
            editableFields.add(mLapsField);

            mPoolLengthField = new LengthMeasurementField(getPoolLengthLabelResId(), new PoolLengthMeasurement(mEditingSession.getPoolLength(), mEditingSession.getPoolLengthUnit()).toString(), 0, new LengthMeasurementEditor(fragmentManager, R.string.pool_length_content_capital));
            mPoolLengthField.setValueRangeProvider(new StaticValueRangeProvider<>(Integer.toString(1), Integer.toString(100)));
            mPoolLengthField.addOnValueChangedListener(new ValueField.OnValueChangedListener<String>() {
                @Override
                public void onValueChanged(String value) {
                    onPoolLengthChanged(value);
                    onDetailsChanged();
                }
            });
            editableFields.add(mPoolLengthField);

            // Toggling updates the pending flag, shows or hides the laps and pool length views,
            // and re-runs the change check.
            mLapCountingField.setToggleViewChangeListener(new ToggleView.OnToggleViewChangeListener() {
                @Override
                public void onCheckedChange(ToggleView toggleView, boolean checked) {
                    mLapCountingEnabled = checked;
                    setDependentVisibility(checked);
                    onDetailsChanged();
                }
            });
        }

        return editableFields;
    }

    @Override
    protected long getInitDate() {
        TimeZone timeZone = TimeUtils.getTimeZoneByOffset(getTimezoneOffset());
        // Start, in seconds, of the day that holds the original's editing end time, in the current
        // offset's zone.
        return DateUtil.getSpecificDayRange(mActivitySession.getEditingEndTime(), timeZone).startTime;
    }

    @Override
    protected long getInitStartTime() {
        return mActivitySession.getStartTime();
    }

    @Override
    protected long getInitEndTime() {
        return mActivitySession.getEndTime();
    }

    @Override
    public int getConfirmButtonTextResId() {
        return R.string.save_activity;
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
    public void commitEdit(ResultListener resultListener) {
        // Registering before the base commit starts lets the bus deliver SaveActivitySessionEvent
        // to onEditFinished, which then unregisters.
        BusProvider.getUIBusInstance().register(this);
        super.commitEdit(resultListener);
    }

    @Override
    protected UseCase createCommitUseCase() {
        // The lap flag is always written for type 3, but laps and pool length only when counting
        // is on. Turning counting off therefore leaves the copy's earlier lap values in place.
        if (mEditingSession.getActivityType() == 3) {
            mEditingSession.setLapCounting(mLapCountingEnabled);
            if (mLapCountingEnabled) {
                mEditingSession.setLaps(mLapsAfterEdit);
                mEditingSession.setPoolLength(mPoolLengthAfterEdit);
                mEditingSession.setPoolLengthUnit(mPoolLengthUnitAfterEdit);
            }
        }
        return new SaveActivitySessionUseCaseImpl(BusProvider.getUIBusInstance(), mActivitySession, mEditingSession);
    }

    @Override
    protected void onDetailsChanged() {
        // Field values are copied into the session before the base check, because isTimeValid and
        // isReadyToCommit read the session, not the fields. The values narrow from long to int.
        mEditingSession.setEditingStartTime(mStartTimeField.getValue().intValue());
        mEditingSession.setEditingEndTime(mEndTimeField.getValue().intValue());
        super.onDetailsChanged();
    }

    @Override
    protected boolean isTimeValid() {

        // Times are compared at minute precision. Example: a start of 36000 s and an end of 37790
        // s give 600 and 629 minutes, a gap of 29. That passes only if the least gap is 29 or less
        // and minute 629 is not later than the current minute.
        int timeGapInMinutes = mEditingSession.getEditingEndTime() / 60 - mEditingSession.getEditingStartTime() / 60;
        long currentTimeInMinutes = (System.currentTimeMillis() / 1000 / 60);
        int endTimeInMinutes = mEditingSession.getEditingEndTime() / 60;

        boolean isTimeValid = (endTimeInMinutes <= currentTimeInMinutes) && (timeGapInMinutes >= getLeastTimeGapInMinutes());
        return isTimeValid;
    }

    @Override
    protected boolean isReadyToCommit() {
        boolean baseReadyToCommit = super.isReadyToCommit();
        // Start and end are compared by whole minute. Because of the grouping, a difference in
        // steps or distance makes the result true even when the base check fails. The other four
        // differences count only when the base check passes.
        boolean isBaseChanged = (baseReadyToCommit && ((mActivitySession.getEditingStartTime() / 60 != mEditingSession.getEditingStartTime() / 60)
                || (mActivitySession.getEditingEndTime() / 60 != mEditingSession.getEditingEndTime() / 60)
                || (mActivitySession.getActivityType() != mEditingSession.getActivityType())
                || (mActivitySession.getIntensityLevel() != mEditingSession.getIntensityLevel()))
                || (mActivitySession.getSteps() != mEditingSession.getSteps())
                || (mActivitySession.getDistance() != mEditingSession.getDistance()));
        if (mEditingSession.getActivityType() == 3) {
            // The non-short-circuit OR still evaluates the lap check even when a base change was
            // already found.
            isBaseChanged = isBaseChanged | readyToCommitLapCountingEdit();
        }
        return isBaseChanged;
    }

    @Override
    public boolean isDeletable() {
        return true;
    }

    @Override
    public int getDeleteWarningMessageResId() {
        return R.string.editing_activity_delete_warning_message;
    }

    @Override
    protected UseCase createDeleteUseCase() {
        return new DeleteActivitySessionUseCaseImpl(BusProvider.getUIBusInstance(), mActivitySession);
    }

    @Override
    public void delete(ResultListener resultListener) {
        // Same bus registration as commit, so onDeleteFinished receives the delete result.
        BusProvider.getUIBusInstance().register(this);
        super.delete(resultListener);
    }

    @Subscribe
    public void onEditFinished(SaveActivitySessionEvent event) {
        super.onEditFinished(event);
        // Unregistering after each result keeps later events from reaching this editor until the
        // next commit or delete registers it again.
        BusProvider.getUIBusInstance().unregister(this);
        if (event.isSuccess()) {
            UserEventManager.sharedInstance().logEvent("m_evlaria_event_activity_edit_saved");
        }
    }

    @Subscribe
    public void onDeleteFinished(DeleteActivitySessionEvent event) {
        super.onDeleteFinished(event);
        BusProvider.getUIBusInstance().unregister(this);
        if (event.isSuccess()) {
            UserEventManager.sharedInstance().logEvent("m_evlaria_event_activity_deleted");
        }
    }

    private int getLapsEditLabelResId() {
        return R.string.pool_length_laps_upper;
    }

    private int getPoolLengthLabelResId() {
        return R.string.pool_length_content_capital;
    }

    private void onLapsValueChanged(int value) {
        mLapsAfterEdit = value;
    }

    private void onPoolLengthChanged(String value) {
        // Parses the editor's string back into a numeric length and a unit code.
        PoolLengthMeasurement lengthModel = PoolLengthMeasurement.string2LengthModel(value);
        mPoolLengthAfterEdit = lengthModel.value;
        mPoolLengthUnitAfterEdit = lengthModel.unit;
    }

    @Override
    public void onValueFieldViewBuilt(ValueField<?> valueField, EditableValueView editableValueView) {
        super.onValueFieldViewBuilt(valueField, editableValueView);
        if(valueField == mLapsField || valueField == mPoolLengthField) {
            // The laps and pool length views start hidden unless lap counting is on when they are
            // built.
            editableValueView.setVisibility(mLapCountingEnabled ? View.VISIBLE : View.GONE);
        }
    }

    private boolean readyToCommitLapCountingEdit() {
        boolean mEditedUnmanualClicked = false;
        // Switching off counting that the original had on counts as a change by itself.
        if (!mLapCountingEnabled && mActivitySession.isLapCounting()) {
            mEditedUnmanualClicked = true;
        }

        // Laps and pool length changes count only when the new value is positive, while a unit
        // change counts whatever its value. Example: original 20 laps edited to 24 with counting
        // on gives true.
        boolean mEditedbyLaps = (mLapsAfterEdit != mActivitySession.getLaps()) && (mLapsAfterEdit > 0);
        boolean mEditeBypoolLen = (mPoolLengthAfterEdit != mActivitySession.getPoolLength()) && (mPoolLengthAfterEdit > 0);
        boolean mEditedUnitLen = (mPoolLengthUnitAfterEdit != mActivitySession.getPoolLengthUnit()) ;
        boolean mEditedAnyLaps = mEditedbyLaps || mEditeBypoolLen || mEditedUnitLen;
        return mEditedUnmanualClicked || (mLapCountingEnabled && mEditedAnyLaps);
    }

    private void initLapCountingFieldValues() {
        mLapCountingEnabled = mActivitySession.isLapCounting();
        mLapsAfterEdit = mActivitySession.getLaps();
        mPoolLengthAfterEdit = mActivitySession.getPoolLength();
        mPoolLengthUnitAfterEdit = mActivitySession.getPoolLengthUnit();
    }

    private void setDependentVisibility(boolean laPCountingEnabled) {
        // Null checks cover fields that were never created or whose views have not been built yet.
        if(mLapsField != null && mLapsField.getBuiltEditableValueView() != null) {
            mLapsField.getBuiltEditableValueView().setVisibility(laPCountingEnabled ? View.VISIBLE : View.GONE);
        }
        if(mPoolLengthField != null && mPoolLengthField.getBuiltEditableValueView() != null) {
            mPoolLengthField.getBuiltEditableValueView().setVisibility(laPCountingEnabled ? View.VISIBLE : View.GONE);
        }
    }
}
