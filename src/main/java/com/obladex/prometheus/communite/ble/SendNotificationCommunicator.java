/*
 * Connects without the animation, sends one notification of the session's type and ends the
 * session with the outcome. The type chosen in createSession sets the communicate mode. In
 * SendingState it also picks which adapter call is made and which failure code is reported. The
 * session stops when the adapter refuses the request, when a send-completed event arrives, on
 * disconnection or on timeout.
 */
package com.obladex.prometheus.communite.ble;

import android.content.Context;

import com.obladex.prometheus.communite.CommunicateMode;
import com.obladex.prometheus.communite.FailureCode;
import com.obladex.prometheus.service.appnotifications.AppNotification;
import com.obladex.prometheus.service.appnotifications.LedColor;

/**
 * Tells the tracker about an incoming call (type 0), text (type 1) or app notification (type 2,
 * with the AppNotification whose colour the tracker shows, repeated as many times as its
 * sequence). Started with the device, the type and, for type 2, the notification.
 */
public class SendNotificationCommunicator extends LinkedCommunicator<SendNotificationCommunicator.NotificationSession> {
    /**
     * Any type other than these two is treated as an app notification, both for the mode and for
     * the adapter call.
     */
    private static final int TYPE_CALL = 0;
    private static final int TYPE_TEXT = 1;

    static class NotificationSession extends LinkedSession {
        int type;
        AppNotification appNotification;

        NotificationSession(CommunicateMode mode) {
            super(mode);
        }
    }

    public SendNotificationCommunicator(Context context) {
        super(context);
    }

    @Override
    protected NotificationSession createSession(Object... params) {
        // params[1] must be a non-null Integer, or unboxing throws.
        int type = (Integer) params[1];
        NotificationSession session = new NotificationSession(type == TYPE_CALL ? CommunicateMode.SEND_CALL_NOTIFICATION
                : type == TYPE_TEXT ? CommunicateMode.SEND_TEXT_NOTIFICATION : CommunicateMode.SEND_APP_NOTIFICATION);
        session.type = type;
        // The notification is optional here, but send() reads its colour and sequence for any type
        // other than 0 and 1, so it must be given then.
        if (params.length > 2) {
            session.appNotification = (AppNotification) params[2];
        }
        return session;
    }

    @Override
    protected boolean shouldPlayAnimationAfterConnected() {
        return false;
    }

    @Override
    protected BleState getStateAfterConnected() {
        return new SendingState();
    }

    class SendingState extends BleState {
        @Override
        public boolean onEnter() {
            // The send is posted to mHandler, so it runs after onEnter has returned rather than
            // inside it.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    send();
                }
            });
            return true;
        }

        private void send() {
            boolean accepted;
            if (mCurrentSession.type == TYPE_CALL) {
                accepted = mBleAdapter.sendCallNotification();
            } else if (mCurrentSession.type == TYPE_TEXT) {
                accepted = mBleAdapter.sendTextNotification();
            } else {
                accepted = mBleAdapter.sendAppNotification(LedColor.getLedByte(mCurrentSession.appNotification.color),
                        mCurrentSession.appNotification.sequence);
            }
            // A refused request stops the session at once with the type's failure code instead of
            // waiting for a completion event.
            if (!accepted) {
                log("Notification not accepted");
                stop(getFailedCode());
            }
        }

        private int getFailedCode() {
            return mCurrentSession.type == TYPE_CALL ? FailureCode.SENDING_CALL_NOTIFICATION_FAILED
                    : mCurrentSession.type == TYPE_TEXT ? FailureCode.SENDING_TEXT_NOTIFICATION_FAILED
                    : FailureCode.SENDING_APP_NOTIFICATION_FAILED;
        }

        /**
         * Any of the three completion handlers ends the session through this, whatever type was
         * sent: success maps to SUCCESS, failure to the type's code, e.g. type 1 to
         * SENDING_TEXT_NOTIFICATION_FAILED.
         */
        private boolean onSent(boolean success) {
            stop(success ? FailureCode.SUCCESS : getFailedCode());
            return true;
        }

        @Override
        public boolean handleOnSendCallNotificationCompleted(boolean success) {
            return onSent(success);
        }

        @Override
        public boolean handleOnSendTextNotificationCompleted(boolean success) {
            return onSent(success);
        }

        @Override
        public boolean handleOnSendAppNotificationCompleted(boolean success) {
            return onSent(success);
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            stop(FailureCode.UNEXPECTED_DISCONNECTION);
            return true;
        }

        @Override
        public boolean handleTimeout() {
            // The timeout code is the type's failure code plus 8, so a call notification that
            // times out stops with SENDING_CALL_NOTIFICATION_FAILED + 8.
            stop(getFailedCode() + 8);
            return true;
        }
    }
}
