package com.obladex.prometheus.ui.device.card;

import android.content.Context;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.common.widget.MaterialButton;

/**
 * A card widget that displays a button which would navigate to the
 * button command (ie. link app) page. {@link LinkCallback} is needed in order to open button command(link app)
 * app.
 */
public class ButtonCommandsCard extends SettingsCard {

    /**
     * Both views are looked up in onSettingsViewInflated, so the setters below work only after
     * inflateSettingsView has run.
     */
    private MaterialButton mOpenLinkApp;
    private View mWhatIsThis;

    private LinkCallback mLinkCallback;

    public ButtonCommandsCard(Context context) {
        super(context);
    }

    public ButtonCommandsCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonCommandsCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected View onCreateCustomSettingsView(ViewGroup container) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        return inflater.inflate(R.layout.card_button_commands, container, false);
    }

    @Override
    protected void onSettingsViewInflated() {
        setTitle(R.string.button_commands_title_normal);

        mOpenLinkApp = (MaterialButton) findViewById(R.id.open_link_app);
        // One shared listener serves both views and tells them apart by identity.
        mOpenLinkApp.setOnClickListener(mInternalOnClickListener);
        mWhatIsThis = findViewById(R.id.what_is_this);
        mWhatIsThis.setOnClickListener(mInternalOnClickListener);
    }

    /**
     * Set text for button to open button command(link app) page.
     *
     * @param textResId resource id of the text to display.
     */
    public void setJumpButtonText(@StringRes int textResId) {
        mOpenLinkApp.setText(textResId);
    }

    /**
     * Set visibility for what's this link. If it is shown, then button is for setting button
     * commands, otherwise for editing button commands.
     *
     * @param isVisible whether to make this link visible or not.
     */
    public void setWhatIsThisVisible(boolean isVisible) {
        // GONE rather than INVISIBLE, so the link takes no space. This visibility also decides
        // which event a button click logs.
        mWhatIsThis.setVisibility(isVisible ? VISIBLE : GONE);
    }

    /**
     * A interface used to listen for openning button commands app.
     */
    public interface LinkCallback {
        void openLinkApp();
        void viewLinkAppIntroduction();
    }

    /**
     * Set {@link LinkCallback} object, to open button command app for setting or editing
     * button commands.
     *
     * @param linkCallback the given object to receive the callback.
     */
    public void setLinkCallback(LinkCallback linkCallback) {
        this.mLinkCallback = linkCallback;
    }

    /**
     * Clicks do nothing while no LinkCallback is set, and an event is logged only after the
     * callback has run.
     */
    private OnClickListener mInternalOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == mOpenLinkApp) {
                if(mLinkCallback != null) {
                    mLinkCallback.openLinkApp();
                    //Log the user event.
                    if (mWhatIsThis.getVisibility() == VISIBLE) {
                        // The what's-this link is shown only for assigning, so its visibility
                        // picks the assign event here and the edit event below.
                        UserEventManager.sharedInstance().logEvent("m_evlaria_event_button_assign");
                    } else {
                        UserEventManager.sharedInstance().logEvent("m_evlaria_event_button_edit");
                    }
                }

            } else if(v == mWhatIsThis) {
                if(mLinkCallback != null) {
                    mLinkCallback.viewLinkAppIntroduction();
                    UserEventManager.sharedInstance().logEvent("m_evlaria_event_button_tutorial");
                }
            }
        }
    };
}
