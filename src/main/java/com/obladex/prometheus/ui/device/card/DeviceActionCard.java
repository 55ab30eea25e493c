/*
 * Shows two buttons in a settings card and passes their clicks to one OnButtonsClickListener.
 * SettingsCard.inflateSettingsView calls onCreateCustomSettingsView to build the
 * card_device_action layout, then onSettingsViewInflated, which finds both buttons and wires them
 * to one shared internal listener. The setters change those buttons directly, so they need
 * inflation to have run first.
 */
package com.obladex.prometheus.ui.device.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.common.view.GlobalDebouncedOnClickListener;
import com.obladex.prometheus.common.widget.MaterialButton;

/**
 * A card widget contains two buttons: Show My Device and Remove Device.
 */
public class DeviceActionCard extends SettingsCard {

    private MaterialButton mShowMyDevice;
    private MaterialButton mRemoveDevice;

    private OnButtonsClickListener mOnButtonsClickListener;

    public DeviceActionCard(Context context) {
        super(context);
    }

    public DeviceActionCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceActionCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View onCreateCustomSettingsView(ViewGroup container) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        return inflater.inflate(R.layout.card_device_action, container, false);
    }

    @Override
    protected void onSettingsViewInflated() {
        super.onSettingsViewInflated();

        mShowMyDevice = (MaterialButton) findViewById(R.id.show_my_device);
        mShowMyDevice.setOnClickListener(mInternalButtonsClickListener);
        mRemoveDevice = (MaterialButton) findViewById(R.id.remove_device);
        mRemoveDevice.setOnClickListener(mInternalButtonsClickListener);
    }

    public void setShowDeviceVisible(boolean isVisible) {
        mShowMyDevice.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setShowDeviceDescription(String description) {
        mShowMyDevice.setText(description);
    }

    /**
     * While syncing, both buttons are disabled, and they are enabled again when syncing ends; for
     * example, setSyncingState(true) sets enabled to false on each button.
     */
    public void setSyncingState(boolean isSyncing) {
        final boolean enabled = !isSyncing;
        mShowMyDevice.setEnabled(enabled);
        mRemoveDevice.setEnabled(enabled);
    }

    /**
     * The listener may be null or replaced at any time, because the internal listener reads this
     * field only when a click happens.
     */
    public void setOnButtonsClickListener(OnButtonsClickListener onButtonsClickListener) {
        mOnButtonsClickListener = onButtonsClickListener;
    }

    public interface OnButtonsClickListener {

        void onShowDeviceClick();

        void onRemoveDeviceClick();
    }

    /**
     * One listener serves both buttons and tells them apart by view id. Clicks are handled in
     * onDebouncedClick of GlobalDebouncedOnClickListener, and any other id is ignored.
     */
    private OnClickListener mInternalButtonsClickListener = new GlobalDebouncedOnClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            switch (v.getId()) {
                case R.id.show_my_device:
                    if (mOnButtonsClickListener != null) {
                        mOnButtonsClickListener.onShowDeviceClick();
                    }
                    break;
                case R.id.remove_device:
                    // The remove event is logged only when a listener is set, and only after its
                    // callback has run; the show-device branch logs nothing.
                    if (mOnButtonsClickListener != null) {
                        mOnButtonsClickListener.onRemoveDeviceClick();
                        UserEventManager.sharedInstance().logEvent("m_evlaria_event_device_remove");
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
