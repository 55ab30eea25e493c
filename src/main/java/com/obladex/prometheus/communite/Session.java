/*
 * Holds the per-run bookkeeping for a communicator. enterState runs the old state's onExit before
 * the new state's onEnter and logs each change. log both prints and appends a time-stamped line to
 * an in-memory buffer. At the end, uploadLog fills a SyncLog from the times, retries and failure
 * codes through onBuildLog, adds the buffered text and saves it. Subclasses can add fields to the
 * record by overriding onBuildLog.
 */
package com.obladex.prometheus.communite;

import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.model.SyncLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One run of a communicator: its current state, times, retries, failure codes and the log that is
 * kept as a SyncLog when the run ends.
 */
public class Session<ST extends State> {
    private static final String TAG = Session.class.getSimpleName();

    protected SyncLog mSessionLog = new SyncLog();
    protected StringBuilder mSessionLogStr = new StringBuilder();

    private final CommunicateMode mCommunicateMode;
    private ST mState;
    private int mStartTime;
    private int mEndTime;
    private Object[] mStartParams;
    private int mRetries;
    /**
     * The outcome code that decides success in the saved log. It is separate from mFailureCodes,
     * which keeps every code added during the run.
     */
    private int mFailureCode;
    private List<Integer> mFailureCodes = new ArrayList<>();
    /**
     * Formats the time of day with milliseconds for each log line, so "08:05:09.042 [STATE] …" is
     * one entry.
     */
    private SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);

    public Session(CommunicateMode communicateMode) {
        mCommunicateMode = communicateMode;
    }

    public CommunicateMode getCommunicateMode() {
        return mCommunicateMode;
    }

    /**
     * Leaves the current state, then enters the new one. Returns what the new state's onEnter
     * returns.
     */
    public boolean enterState(ST state) {
        // The null check covers the first state of a run, when nothing needs to be exited.
        if (mState != null) {
            mState.onExit();
        }
        // The field is set before onEnter runs, so code called from onEnter sees the new state
        // through getState.
        mState = state;
        log("[STATE] " + state);
        return state.onEnter();
    }

    public ST getState() {
        return mState;
    }

    public int getStartTime() {
        return mStartTime;
    }

    public void setStartTime(int startTime) {
        mStartTime = startTime;
    }

    public void setEndTime(int endTime) {
        mEndTime = endTime;
    }

    public Object[] getStartParams() {
        return mStartParams;
    }

    public void setStartParams(Object[] startParams) {
        mStartParams = startParams;
    }

    public int getRetries() {
        return mRetries;
    }

    public void setRetries(int retries) {
        mRetries = retries;
    }

    public int getFailureCode() {
        return mFailureCode;
    }

    public void setFailureCode(int failureCode) {
        mFailureCode = failureCode;
    }

    public void addFailureCode(int failureCode) {
        log("[FAILURE] " + failureCode);
        mFailureCodes.add(failureCode);
    }

    /**
     * 0 when no failure code was added yet.
     */
    public int getLastFailureCode() {
        // Returns the most recent code; after adding 3 and then 7 it returns 7.
        return mFailureCodes.isEmpty() ? 0 : mFailureCodes.get(mFailureCodes.size() - 1);
    }

    public void log(String message) {
        MLog.i(TAG, mCommunicateMode + ": " + message);
        mSessionLogStr.append(mTimeFormat.format(new Date())).append(' ').append(message).append('\n');
    }

    protected void onBuildLog() {
        mSessionLog.setStartTime(mStartTime);
        mSessionLog.setEndTime(mEndTime);
        // Stored as 1 only when the final code equals FailureCode.SUCCESS; the codes in the list
        // do not affect it.
        mSessionLog.setIsSuccessful(mFailureCode == FailureCode.SUCCESS ? 1 : 0);
        mSessionLog.addData("mode", mCommunicateMode.getValue());
        mSessionLog.addData("retries", mRetries);
        // A new list is passed, so codes added after building do not change the stored data.
        mSessionLog.addData("failureCodes", new ArrayList<>(mFailureCodes));
        if (mFailureCode != FailureCode.SUCCESS) {
            // A failure reason is only recorded for a run that did not succeed.
            mSessionLog.setFailureReason(mFailureCode);
        }
    }

    /**
     * Builds the log of the ended session and keeps it in the sync_log table.
     */
    public void uploadLog() {
        // onBuildLog runs first so that subclass additions are in the record before the text and
        // the save.
        onBuildLog();
        mSessionLog.setLog(mSessionLogStr.toString());
        mSessionLog.saveToLocal();
    }
}
