/*
 * A settings card that offers button commands as radio-style check boxes, split into two groups
 * with two tab-like text views that switch between them. When the view is inflated, the card finds
 * both group containers, builds the preferences (actions 101 to 103 in the first group, 201 in the
 * second) and wires the tab clicks. Every preference reports changes back to this card. The card
 * rejects Android's own toggle and calls refreshMappingPrefs, which checks the chosen action,
 * unchecks the rest and shows its group; only then is the outer listener told. The containers and
 * tabs exist only after inflation, so refreshMappingPrefs needs the view inflated first.
 */
package com.obladex.prometheus.link.ui.card;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.preference.PreferenceSnippet;
import com.obladex.prometheus.link.ui.LinkButtonCheckBoxPreference;
import com.obladex.prometheus.ui.device.card.SettingsCard;

import java.util.ArrayList;
import java.util.List;

public class LinkButtonCommandsCard extends SettingsCard
        implements LinkButtonCheckBoxPreference.OnLinkButtonPreferenceChangeListener {
    private OnTripleTapActionChangeListener mOnTripleTapActionChangeListener;

    private ViewGroup mMusicCommandPrefsContainer;
    private ViewGroup mSelfieCommandPrefsContainer;

    /**
     * Holds the preferences of both groups; refreshMappingPrefs walks it and casts each entry, so
     * it must contain only LinkButtonCheckBoxPreference.
     */
    private List<Preference> mAllPrefs = new ArrayList<Preference>();

    public LinkButtonCommandsCard(Context context) {
        super(context);
    }

    public LinkButtonCommandsCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkButtonCommandsCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * These act as tabs; their selected state mirrors which container is visible.
     */
    private TextView mMusicCommand;
    private TextView mSelfieCommand;

    @Override
    protected View onCreateCustomSettingsView(ViewGroup container) {
        return LayoutInflater.from(getContext()).inflate(
                R.layout.card_link_commands, container, false);
    }

    @Override
    protected void onSettingsViewInflated() {
        super.onSettingsViewInflated();
        setTitle(R.string.button_commands_title_normal);
        setSummary(R.string.settings_card_link_button_summary);

        // The containers must be found before createPrefs, because createPreferences binds the new
        // preferences into them.
        mMusicCommandPrefsContainer = (ViewGroup) findViewById(R.id.prefs_container_music);
        mSelfieCommandPrefsContainer = (ViewGroup) findViewById(R.id.prefs_container_selfie);
        createPrefs();

        mMusicCommand = (TextView) findViewById(R.id.link_command_type_music);
        mMusicCommand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshCommandsLayout(true);
            }
        });

        mSelfieCommand = (TextView) findViewById(R.id.link_command_type_selfie);
        mSelfieCommand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshCommandsLayout(false);
            }
        });
    }

    /**
     * GONE rather than INVISIBLE, so the hidden group takes no space; exactly one container and
     * one tab end up active.
     */
    private void refreshCommandsLayout(boolean isMusic) {
        mMusicCommandPrefsContainer.setVisibility(isMusic ? View.VISIBLE : View.GONE);
        mSelfieCommandPrefsContainer.setVisibility(isMusic ? View.GONE : View.VISIBLE);

        mMusicCommand.setSelected(isMusic);
        mSelfieCommand.setSelected(!isMusic);
    }

    /**
     * The same list is reused, and clearing it before the second batch keeps the music actions out
     * of the selfie group; this is possible because createPreferences only iterates the list and
     * does not keep it.
     */
    private void createPrefs() {
        List<Integer> linkButtonOptions = new ArrayList<Integer>();
        linkButtonOptions.add(101);
        linkButtonOptions.add(102);
        linkButtonOptions.add(103);
        List<Preference> prefs =  createPreferences(mMusicCommandPrefsContainer, linkButtonOptions);
        mAllPrefs.addAll(prefs);

        linkButtonOptions.clear();
        linkButtonOptions.add(201);
        prefs = createPreferences(mSelfieCommandPrefsContainer, linkButtonOptions);
        mAllPrefs.addAll(prefs);
    }
    
    /**
     * Builds one preference per action id, each with the radio widget, a title taken from its
     * action, and this card as listener, then binds them all into the given container.
     */
    protected List<Preference> createPreferences(ViewGroup prefsContainer, List<Integer> tripleTapActions) {
        List<Preference> preferences = new ArrayList<Preference>();
        for (int linkButton : tripleTapActions) {
            LinkButtonCheckBoxPreference pref = new LinkButtonCheckBoxPreference(getContext());
            pref.setWidgetLayoutResource(R.layout.preference_radio_widget);
            pref.setLinkButton(linkButton);
            pref.setOnLinkButtonPreferenceChangeListener(this);
            preferences.add(pref);
        }

        // bind preferences
        PreferenceSnippet snippet = new PreferenceSnippet(getContext(), prefsContainer);
        snippet.bindPreferences(preferences);

        return preferences;
    }

    @Override
    public boolean onLinkButtonPreferenceChange(LinkButtonCheckBoxPreference preference, Object newValue) {
        int buttonAction = preference.getButtonAction();
        refreshMappingPrefs(buttonAction);

        if (mOnTripleTapActionChangeListener != null) {
            mOnTripleTapActionChangeListener.onTripleActionChanged(buttonAction);
        }

        // False rejects the automatic toggle; check state is set only by refreshMappingPrefs,
        // which gives radio behaviour: tapping 102 checks 102 and unchecks 101, 103 and 201.
        return false;
    }

    /**
     * Every preference whose action equals buttonAction is checked and all others are unchecked,
     * so an unknown action leaves everything unchecked.
     */
    public void refreshMappingPrefs(int buttonAction) {
        for (Preference preference : mAllPrefs) {
            LinkButtonCheckBoxPreference pref = (LinkButtonCheckBoxPreference) preference;
            if (pref.getButtonAction() == buttonAction) {
                pref.setChecked(true);
            } else {
                pref.setChecked(false);
            }
        }

        // Any value other than 101 to 103 leaves isMusic false; for example, 999 shows the selfie
        // group with nothing checked.
        boolean isMusic = false;
        switch (buttonAction) {
            case 101:
            case 102:
            case 103:
                isMusic = true;
                break;
            case 201:
                isMusic = false;
                break;
        }
        refreshCommandsLayout(isMusic);
    }

    /**
     * May be null; onLinkButtonPreferenceChange checks for null before calling it.
     */
    public void setOnTripleTapActionChangeListener(OnTripleTapActionChangeListener l) {
        mOnTripleTapActionChangeListener = l;
    }

    public interface OnTripleTapActionChangeListener {
        void onTripleActionChanged(int buttonAction);
    }
}
