/*
 * Collects gender, birthday, height and weight for a new user by editing one profile object,
 * mProfile, which onCreate loads before any view reads it. Each picker writes its answer straight
 * into mProfile and then calls refreshValues to redraw the three text fields from it, so the
 * profile holds the state, not the views. onNext sends the whole profile to the server, stores the
 * server's copy and moves the setup wizard on to the goal step. On failure the user stays here
 * with the edits still in memory.
 */
package com.obladex.prometheus.ui.signinsignup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obladex.prometheus.R;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.api.request.profile.ProfileRequest;
import com.obladex.prometheus.app.Constants;
import com.obladex.prometheus.common.dialog.DatePickerDialog;
import com.obladex.prometheus.common.dialog.HeightPickerDialog;
import com.obladex.prometheus.common.dialog.WeightPickerDialog;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.utils.DialogUtils;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.model.Profile;
import com.obladex.prometheus.service.ProfileService;
import com.obladex.prometheus.ui.onboarding.SetupWizardFragment;
import com.obladex.prometheus.ui.onboarding.ToolbarConfiguration;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Asks a new user for gender, birthday, height and weight, keeping them on the current profile.
 * Next creates the profile on the server and goes on to the activity goal.
 */
public class UserInfoFragment extends SetupWizardFragment {

    /**
     * Fetched once in onCreate. Every picker, refreshValues and onNext read or write this same
     * object.
     */
    private Profile mProfile;
    private TextView mBirthdayView;
    private TextView mHeightView;
    private TextView mWeightView;

    public static UserInfoFragment newInstance() {
        return new UserInfoFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded here rather than in onCreateView, so a view rebuilt later shows the edits already
        // made instead of reloading the stored profile.
        mProfile = ProfileService.getInstance().getCurrentProfile();
    }

    @Override
    public ToolbarConfiguration getToolbarConfiguration() {
        // Only the title is overridden; everything else comes from ToolbarConfiguration.
        return new ToolbarConfiguration(getSetupWizardContext()) {
            @Override
            public String getTitle() {
                return getSetupWizardContext().getString(R.string.user_info_title);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_info, container, false);
        RadioGroup genderGroup = (RadioGroup) view.findViewById(R.id.gender_group);
        // Gender 0 is male and 1 female.
        genderGroup.check(mProfile.getGender() == 1 ? R.id.gender_female : R.id.gender_male);
        // Attached after the initial check, so setting the saved gender does not fire it. A stored
        // gender other than 1 is shown as male, but it is rewritten as 0 only when the user
        // changes the selection.
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                mProfile.setGender(checkedId == R.id.gender_female ? 1 : 0);
            }
        });
        mBirthdayView = (TextView) view.findViewById(R.id.birthday_value);
        mHeightView = (TextView) view.findViewById(R.id.height_value);
        mWeightView = (TextView) view.findViewById(R.id.weight_value);
        mBirthdayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBirthdayPicker();
            }
        });
        mHeightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHeightPicker();
            }
        });
        mWeightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWeightPicker();
            }
        });
        // Needs the three views found above, so it must stay after them.
        refreshValues();
        return view;
    }

    private void refreshValues() {
        SimpleDateFormat format = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
        // The birthday is stored as seconds at midnight GMT, as showBirthdayPicker writes it, so
        // formatting in GMT shows the picked day in any zone. In a zone west of GMT, local
        // formatting would show the day before.
        format.setTimeZone(DateUtil.calendarAtGMT0().getTimeZone());
        // Seconds are turned into milliseconds here; for example, 946684800 s becomes 946684800000
        // ms, which formats as Jan 1, 2000.
        mBirthdayView.setText(format.format(mProfile.getDateOfBirth() * 1000));
        mHeightView.setText(mProfile.displayHeight());
        mWeightView.setText(mProfile.displayWeight());
    }

    private void showBirthdayPicker() {
        new DatePickerDialog(getActivity(), mProfile.getDateOfBirth(), true, new DatePickerDialog.OnDateSetSetListener() {
            @Override
            public void onDateSet(int year, int month, int dayOfMonth) {
                Calendar calendar = DateUtil.calendarAtGMT0();
                // clear() drops the current time of day, so the value is exactly midnight GMT. The
                // month is 0-based as in Calendar: picking 2000, 0, 1 gives 946684800000 ms,
                // stored as 946684800 s.
                calendar.clear();
                calendar.set(year, month, dayOfMonth);
                long dateOfBirth = calendar.getTimeInMillis() / 1000;
                mProfile.setDateOfBirth(dateOfBirth);
                // Both fields get the same value because the calendar is already at GMT.
                mProfile.setDateOfBirthUTC(dateOfBirth);
                refreshValues();
            }
        }).show();
    }

    /**
     * The picker answers in inches (US) or metres.
     */
    private void showHeightPicker() {
        int unit = mProfile.getUnit();
        // Height follows getUnit, while weight below follows getDisplayedWeightUnit. A change to
        // either unit rule belongs in its own picker.
        double height = unit == Constants.UNIT_SYSTEM_US ? mProfile.getHeight() : mProfile.getHeightInMeter();
        new HeightPickerDialog(getActivity(), height, unit, new HeightPickerDialog.OnHeightSetListener() {
            @Override
            public void onHeightSet(double height, int unit) {
                // The unit handed back, not the one passed in, picks the setter, so the value is
                // read in the system the dialog answered in.
                if (unit == Constants.UNIT_SYSTEM_US) {
                    mProfile.setHeight(height);
                } else {
                    mProfile.setHeightInMeter(height);
                }
                refreshValues();
            }
        }).show();
    }

    /**
     * The picker answers in pounds (US) or kilograms.
     */
    private void showWeightPicker() {
        int unit = mProfile.getDisplayedWeightUnit();
        double weight = unit == Constants.UNIT_SYSTEM_US ? mProfile.getWeight() : mProfile.getWeightInKilogram();
        new WeightPickerDialog(getActivity(), weight, unit, new WeightPickerDialog.OnWeightSetListener() {
            @Override
            public void onWeightSet(double weight, int unit) {
                if (unit == Constants.UNIT_SYSTEM_US) {
                    mProfile.setWeight(weight);
                } else {
                    mProfile.setWeightInKilogram(weight);
                }
                refreshValues();
            }
        }).show();
    }

    @Override
    public void onNext() {
        // Checked before the progress dialog appears, so going offline never leaves that dialog
        // open.
        if (!PrometheusUtils.isNetworkAvailable()) {
            DialogUtils.alertNetworkError(getActivity());
            return;
        }
        DialogUtils.alertProgress(getActivity(), R.string.loading_message, false);
        ProfileService.getInstance().createProfile(mProfile, new RequestListener<ProfileRequest>() {
            @Override
            public void onResponse(ProfileRequest response) {
                // The progress dialog is dismissed on both the success and the error path.
                DialogUtils.dismissProgress(getActivity());
                // The server's copy is stored rather than mProfile, so the saved profile matches
                // what the server holds.
                ProfileService.getInstance().saveProfileFromServer(response.profile);
                mSetupWizardController.navigateTo(InitializeGoalFragment.newInstance(), null, false);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Nothing navigates on error; mProfile keeps the edits, so pressing next again
                // resends them.
                DialogUtils.dismissProgress(getActivity());
                DialogUtils.alertNetworkError(getActivity());
            }
        });
    }
}
