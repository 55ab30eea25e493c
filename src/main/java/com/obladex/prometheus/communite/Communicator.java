/*
 * Runs one session at a time as a small state machine. start creates a session through
 * createSession and hands off to onStart, and subclasses move between states with gotoState, which
 * re-arms the new state's timeout. Timeout and delay messages pass through one Handler to
 * whichever state is current when they fire. stop either ends the session or, when canRetry allows
 * it, counts a retry and calls onRetry with the original start params. Ending the session records
 * the end time and failure, reports to the result callback, optionally uploads the log, then lets
 * onPostStop clear the session. The communicator stays busy from start until that clear, and start
 * throws if called in between.
 */
package com.obladex.prometheus.communite;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import com.obladex.prometheus.common.utils.MLog;

public abstract class Communicator<ST extends State, SS extends Session<ST>> {

    private static final String TAG = Communicator.class.getSimpleName();
    private static final int MSG_DELAY = 0;
    private static final int MSG_TIMEOUT = 1;

    public interface CommunicationResultCallback {
        void onResult(int failureCode);
    }

    /**
     * Built with the no-argument Handler constructor, so it is tied to the looper of the thread
     * that creates the communicator, and every timer callback below runs on that thread.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DELAY:
                    handleDelay();
                    break;
                case MSG_TIMEOUT:
                    handleTimeout();
                    break;
                default:
                    break;
            }
        }
    };


    private Context mContext;
    /**
     * Non-null exactly while busy: set in start, and reset when onStart declines or when the
     * default onPostStop runs.
     */
    protected SS mCurrentSession;
    protected UserInput mUserInput;
    /**
     * Kept until stop ends the session, reported once there, then cleared.
     */
    protected CommunicationResultCallback mResultCallback;

    public Communicator(Context context) {
        mContext = context;
        mUserInput = new DialogUserInput(context);
    }

    public Context getContext() {
        return mContext;
    }

    public SS getCurrentSession() {
        return mCurrentSession;
    }

    public CommunicateMode getCurrentCommunicateMode() {
        return mCurrentSession != null ? mCurrentSession.getCommunicateMode() : null;
    }

    /**
     * Cancels the previous state's timeout before entering, so only the new state's timer can
     * fire, and arms that timer only if enterState returns true. A current session must exist,
     * since its enterState is called unconditionally.
     */
    public final void gotoState(ST state) {
        stopTimer();
        boolean entered = mCurrentSession.enterState(state);
        if (entered) {
            startTimer(state.getTimeout());
        } else {
            log("Enter state " + state + " failed");
        }
    }

    /**
     * If onStart declines, the callback gets UNKNOWN_ERROR at once, because stop will never run
     * for a session that was dropped before it began.
     */
    public final boolean start(@Nullable CommunicationResultCallback resultCallback, Object... params) {
        if (isBusy()) {
            throw new IllegalStateException("Can not start a session while still busy!");
        }
        mResultCallback = resultCallback;
        boolean started = start(params);
        if (!started && resultCallback != null) {
            resultCallback.onResult(FailureCode.UNKNOWN_ERROR);
        }
        return started;
    }

    public final boolean start(Object... params) {
        if (isBusy()) {
            throw new IllegalStateException("Can not start a session while still busy!");
        }
        // The session is created before onStart so that onStart, and any gotoState inside it,
        // already has a session to act on. The start time is stored in whole seconds.
        mCurrentSession = createSession(params);
        mCurrentSession.setStartTime((int) (System.currentTimeMillis() / 1000));
        mCurrentSession.setStartParams(params);
        log("MODE: " + mCurrentSession.getCommunicateMode().name());
        log("START");
        boolean started = onStart(params);
        // Clearing the session here makes isBusy false again, so a rejected start can be followed
        // by another start right away.
        if (!started) {
            mCurrentSession = null;
        }
        return started;
    }

    protected void onRetry(Object... params) {
    }

    /**
     * The default refuses every retry, so stop ends the session on the first failure unless a
     * subclass overrides this. retry is the count of retries already made, which is 0 on the first
     * failure.
     */
    protected boolean canRetry(int retry, int reason) {
        return false;
    }

    /**
     * The current state's onExit and the timeout cancel run first on both paths, whether the
     * session ends or retries.
     */
    public final void stop(int failureCode) {
        State state = mCurrentSession.getState();
        if (state != null) {
            state.onExit();
        }
        stopTimer();

        // SUCCESS and USER_CANCELED never retry, and any other code is offered to canRetry along
        // with the retries so far. Example: a first failure with code 31 where canRetry(0, 31) is
        // true sets retries to 1 and calls onRetry.
        boolean needTryAgain = failureCode != FailureCode.SUCCESS && failureCode != FailureCode.USER_CANCELED;
        int retries = mCurrentSession.getRetries();
        if (!needTryAgain || !canRetry(retries, failureCode)) {
            // A pending delay is removed only on the final end; on the retry path it stays queued.
            mHandler.removeMessages(MSG_DELAY);
            mCurrentSession.setEndTime((int) (System.currentTimeMillis() / 1000));
            mCurrentSession.setFailureCode(failureCode);
            boolean success = failureCode == FailureCode.SUCCESS;
            if (!success) {
                // A code equal to the last one recorded is skipped, so the same failure repeated
                // across retries adds a single entry.
                int lastFailureCode = mCurrentSession.getLastFailureCode();
                if (lastFailureCode != failureCode) {
                    mCurrentSession.addFailureCode(failureCode);
                }
            }
            onStop(failureCode);

            if (success) {
                log("SUCCESS");
            } else {
                log("FAIL: " + failureCode);
            }
            if (mResultCallback != null) {
                mResultCallback.onResult(failureCode);
                mResultCallback = null;
            }

            if (shouldUploadLog()) {
                mCurrentSession.uploadLog();
            } else {
                MLog.i(TAG, "Should not upload log for this communicator");
            }
            // Runs last, so onStop, the callback and the log upload can all still see the session;
            // the default implementation then clears it.
            onPostStop(failureCode);
        } else {
            // On this path the session is kept, so the communicator stays busy until a later stop
            // ends it.
            retries++;
            mCurrentSession.setRetries(retries);
            log("RETRY " + retries);
            onRetry(mCurrentSession.getStartParams());
        }
    }

    protected void onStop(int failureCode) {
    }

    protected void onPostStop(int failureCode) {
        mCurrentSession = null;
    }

    public boolean isBusy() {
        return mCurrentSession != null;
    }

    public boolean isCurrentState(ST state) {
        return mCurrentSession != null && mCurrentSession.getState() == state;
    }

    /**
     * stopTimer never removes MSG_DELAY. A pending delay survives state changes and goes to
     * whichever state is current when it fires; the session's end removes it.
     */
    protected void delay(int delayInMs) {
        mHandler.sendEmptyMessageDelayed(MSG_DELAY, delayInMs);
    }

    /**
     * Passes the delay to the current state's handler and returns false when no session exists.
     */
    protected boolean handleDelay() {
        boolean handled = false;
        if (mCurrentSession == null) {
            logNoCurrentSession("handleDelay");
        } else {
            State state = mCurrentSession.getState();
            handled = state.handleDelay();
        }
        return handled;
    }

    protected void startTimer(int timeOutInMs) {
        mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, timeOutInMs);
    }

    /**
     * Unlike startTimer, this clears any pending timeout first, so at most one timeout is queued.
     */
    protected void restartTimer(int timeoutInMs) {
        mHandler.removeMessages(MSG_TIMEOUT);
        mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, timeoutInMs);
    }

    protected void stopTimer() {
        mHandler.removeMessages(MSG_TIMEOUT);
    }

    /**
     * The timeout is written to the session log before the current state decides how to react to
     * it.
     */
    protected boolean handleTimeout() {
        boolean handled = false;
        if (mCurrentSession == null) {
            logNoCurrentSession("handleTimeout");
        } else {
            logTimerMessage("timeout");
            State state = mCurrentSession.getState();
            handled = state.handleTimeout();
        }
        return handled;
    }

    protected void logNoCurrentSession(String timerType) {
        MLog.i(TAG, "No running session to " + timerType);
    }

    private void logTimerMessage(String timerMessage) {
        log("[TIMER] " + timerMessage);
    }

    /**
     * While a session exists, messages go to its log, which stop can upload; otherwise they go to
     * MLog under TAG.
     */
    protected final void log(String message) {
        if (mCurrentSession != null) {
            mCurrentSession.log(message);
        } else {
            MLog.i(TAG, message);
        }
    }

    /**
     * Defaults to false, so stop only writes an MLog line instead of uploading the session log.
     */
    protected boolean shouldUploadLog() {
        return false;
    }

    /**
     * Called by start before onStart, with the same params. It must return a non-null session,
     * because start sets fields on it immediately.
     */
    protected abstract SS createSession(Object... params);

    /**
     * Return true once the flow is under way. False makes start drop the session, and the callback
     * overload then reports UNKNOWN_ERROR.
     */
    protected abstract boolean onStart(Object... params);
}
