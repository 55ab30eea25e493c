/*
 * Shows a device's icon, editable name, battery, last sync time and one action button, using
 * either an activated or an inactivated layout. onCreateCustomSettingsView picks the layout from
 * the flag stored by setActivated, so setActivated must be called before inflateSettingsView.
 * onSettingsViewInflated then looks up the same view ids in whichever layout was chosen. The
 * setters write straight into those views, and clicks on the action button reach the
 * OnActionClickListener through the internal listener.
 */
package com.obladex.prometheus.ui.device.card;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.view.GlobalDebouncedOnClickListener;
import com.obladex.prometheus.common.widget.MaterialButton;
import com.obladex.prometheus.ui.device.BatteryUiInfo;

public class DeviceInfoCard extends SettingsCard {

    private ImageView mIcon;
    private TextView mBattery;
    private EditText mName;
    private TextView mLastSyncTime;
    private MaterialButton mAction;

    private boolean mActivated;
    private OnActionClickListener mOnActionClickListener;

    public DeviceInfoCard(Context context) {
        super(context);
    }

    public DeviceInfoCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceInfoCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only records the flag used to pick the layout, without calling View.setActivated, so a call
     * after inflateSettingsView does not change the layout already shown.
     */
    @Override
    public void setActivated(boolean activated) {
        mActivated = activated;
    }

    @Override
    protected View onCreateCustomSettingsView(ViewGroup container) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        return inflater.inflate(mActivated
                        ? R.layout.card_device_info_activated
                        : R.layout.card_device_info_inactivated,
                container, false);
    }

    @Override
    protected void onSettingsViewInflated() {
        mIcon = (ImageView) findViewById(R.id.icon);
        mBattery = (TextView) findViewById(R.id.battery);
        mName = (EditText) findViewById(R.id.name);
        mLastSyncTime = (TextView) findViewById(R.id.last_sync_time);
        mAction = (MaterialButton) findViewById(R.id.main_action);
        mAction.setOnClickListener(mInternalClickListener);
    }

    public void setName(String nameString) {
        mName.setText(nameString);
    }

    public void setIcon(@DrawableRes int iconResId) {
        mIcon.setImageResource(iconResId);
    }

    /**
     * Null or empty text hides the row instead of showing a blank line; any other text makes the
     * row visible again.
     */
    public void setLastSyncTime(String lastSyncTime) {
        if (TextUtils.isEmpty(lastSyncTime)) {
            mLastSyncTime.setVisibility(View.GONE);
        } else {
            mLastSyncTime.setVisibility(View.VISIBLE);
            mLastSyncTime.setText(lastSyncTime);
        }
    }

    /**
     * Null hides the battery row. Otherwise the icon becomes the left compound drawable, with 0
     * meaning no drawable on the other sides, and textColor is a color resource id resolved
     * through getResources.
     */
    public void setBattery(BatteryUiInfo battery) {
        if (battery != null) {
            mBattery.setCompoundDrawablesWithIntrinsicBounds(battery.icon, 0, 0, 0);
            mBattery.setTextColor(getResources().getColor(battery.textColor));
            mBattery.setText(battery.text);
            mBattery.setVisibility(View.VISIBLE);
        } else {
            mBattery.setVisibility(View.GONE);
        }
    }

    /**
     * Clickable and enabled are separate states: this call only changes whether the button reacts
     * to clicks, while setActionButtonEnable changes its enabled state.
     */
    public void setActionButtonClickable(boolean isClickable) {
        mAction.setClickable(isClickable);
    }

    public void setActionButtonEnable(boolean isEnable) {
        mAction.setEnabled(isEnable);
    }

    public void setActionButtonText (@StringRes int resId) {
        mAction.setText(resId);
    }

    public void setNameEditable(boolean editable) {
        mName.setEnabled(editable);
    }

    /**
     * Entering edit mode requests focus on the name field, and leaving it clears focus; either
     * change reaches any listener set with setNameFocusChangeListener.
     */
    public void setNameEditMode(boolean isEditMode) {
        if(isEditMode) {
            mName.requestFocus();

        } else {
            mName.clearFocus();
        }
    }

    public void setNameFocusChangeListener(OnFocusChangeListener listener) {
        mName.setOnFocusChangeListener(listener);
    }

    /**
     * Returns the field's current text, which can differ from the last value passed to setName
     * once the user has typed.
     */
    public String getEditingName() {
        return mName.getText().toString();
    }

    public void setOnActionClickListener(OnActionClickListener listener) {
        mOnActionClickListener = listener;
    }

    public interface OnActionClickListener {
        public void onActionClick();
    }

    private OnClickListener mInternalClickListener = new GlobalDebouncedOnClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            switch (v.getId()) {
                case R.id.main_action:
                    if (mOnActionClickListener != null) {
                        mOnActionClickListener.onActionClick();
                    }
                    break;
            }
        }
    };


}
