/*
 * Wake-up screen shown once the alarm time is reached: it hides the alarm label, turns the action
 * button into Snooze, and loops an alarm sound from view creation until the view is destroyed.
 * Snooze goes through SleepTimingActivity.snooze, which pops this screen off the back stack for a
 * new observer, so onDestroyView ends the sound.
 */
package com.obladex.prometheus.ui.sleep;

import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.common.utils.MLog;

public class SleepFinishedFragment extends SleepTimingFragment {
    private static final String TAG = SleepFinishedFragment.class.getSimpleName();
    private MediaPlayer mMediaPlayer;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAlarmTimeTv.setVisibility(View.INVISIBLE);
        mActionBtn.setText(R.string.snooze);

        // The sound starts with the view so that stopAlarmSound in onDestroyView pairs with it.
        playAlarmSound();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopAlarmSound();
    }

    @Override
    protected void onActionButtonClick() {
        ((SleepTimingActivity) getActivity()).snooze();
        UserEventManager.sharedInstance().logEvent("m_evlaria_event_standalone_snooze");
    }

    private void playAlarmSound() {
        // Tries the default alarm URI, then notification, then ringtone; if none is set, no sound
        // plays.
        Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        // fall back
        if (alert == null) {
            alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // fall back
            if (alert == null) {
                alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            }
        }

        if (alert != null) {
            MLog.d(TAG, "Got ringtone uri, start to play for ever");
            // MediaPlayer.create returns null if the URI cannot be prepared, hence the check.
            mMediaPlayer = MediaPlayer.create(getContext(), alert);
            if (mMediaPlayer != null) {
                mMediaPlayer.setLooping(true);
                mMediaPlayer.start();
            }
        }
    }

    private void stopAlarmSound() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            // release frees the player's resources, and nulling the field makes a repeated call do
            // nothing.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
