/*
 * Builds the details editor for a session screen from the extras of an Intent. The session type
 * extra picks the activity, sleep or weight family. The edit type extra picks between tagging a
 * new session (0) and editing an existing one (any other value). Each combination then reads only
 * the extras its constructor needs. Each required extra goes through a helper that throws
 * IllegalArgumentException when the extra is absent, so a badly built Intent fails here, while the
 * editor is being created.
 */
package com.obladex.prometheus.ui.home.tagging;

import android.content.Context;
import android.content.Intent;

import com.obladex.prometheus.model.ActivitySession;
import com.obladex.prometheus.model.SleepSession;
import com.obladex.prometheus.model.Weight;
import com.obladex.prometheus.model.WeightSession;

import java.io.Serializable;

public class SessionDetailsEditorCreator {

    /**
     * Holds only static members, so it is never instantiated.
     */
    private SessionDetailsEditorCreator() {

    }

    /**
     * Reads session type, edit type and timezone offset before choosing a branch. The offset is
     * therefore required for every combination, and a missing session type is reported before a
     * missing offset.
     */
    public static SessionDetailsEditor createSessionDetailsEditor(Context context, Intent intent) {
        int sessionType = getSessionTypeOrThrow(intent);
        int editType = getEditType(intent);
        int timezoneOffset = getTimezoneOffsetOrThrow(intent);
        SessionDetailsEditor editor;
        switch (sessionType) {
            case 0:
                // Only 0 means tagging; an edit type of 1, 2 or any other value takes the edit
                // branch.
                if (editType == 0) {
                    editor = new TagActivityDetailsEditor(context, timezoneOffset,
                            getActivityTypeOrThrow(intent), getDateOrThrow(intent),
                            getStartTimeOrThrow(intent), getEndTimeOrThrow(intent));
                } else {
                    // The serializable session is cast to the concrete session class of this
                    // branch, so an extra of another class fails here with ClassCastException.
                    editor = new EditActivityDetailsEditor(context,
                            timezoneOffset, (ActivitySession) getSessionOrThrow(intent),
                            getActivityTypeOrThrow(intent));
                }
                break;
            case 1:
                if (editType == 0) {
                    editor = new TagSleepDetailsEditor(context, timezoneOffset,
                            getDateOrThrow(intent), getStartTimeOrThrow(intent),
                            getEndTimeOrThrow(intent));
                } else {
                    editor = new EditSleepDetailsEditor(context, timezoneOffset,
                            (SleepSession) getSessionOrThrow(intent));
                }
                break;
            case 2:
                if (editType == 0) {
                    // Weight tagging takes a single point in time from the TIME extra rather than
                    // a start and end.
                    editor = new TagWeightDetailsEditor(context, timezoneOffset,
                            getDateOrThrow(intent), getTimeOrThrow(intent),
                            getWeightOrThrow(intent));
                } else {
                    editor = new EditWeightDetailsEditor(context, timezoneOffset, (WeightSession) getSessionOrThrow(intent));
                }
                break;
            // A session type such as 3 lands here; -1 never does, because the getter already threw
            // for it.
            default:
                throw new IllegalArgumentException("Invalid session type " + sessionType);
        }

        return editor;
    }

    private static int getSessionTypeOrThrow(Intent intent) {
        // -1 is the absence sentinel, so -1 can never be passed as a real session type.
        int sessionType = intent.getIntExtra("prometheus.intent.extra.SESSION_TYPE", -1);
        if (sessionType == -1) {
            throw new IllegalArgumentException("Please pass the session type using PrometheusIntent.EXTRA_SESSION_TYPE?");
        }
        return sessionType;
    }

    private static int getEditType(Intent intent) {
        // Defaults to 0, so an Intent without this extra opens the tagging editor.
        int editType = intent.getIntExtra("prometheus.intent.extra.EDIT_TYPE", 0);
        return editType;
    }

    private static int getTimezoneOffsetOrThrow(Intent intent) {
        // An offset of exactly -1 is treated as missing and throws, like an absent extra.
        int timezoneOffset = intent.getIntExtra("prometheus.intent.extra.TIMEZONE_OFFSET", -1);
        if (timezoneOffset == -1) {
            throw new IllegalArgumentException("Please pass the timezone offset using PrometheusIntent.EXTRA_TIMEZONE_OFFSET.");
        }
        return timezoneOffset;
    }

    private static Object getSessionOrThrow(Intent intent) {
        Serializable session = intent.getSerializableExtra("prometheus.intent.extra.SESSION");
        if (session == null) {
            throw new IllegalArgumentException("Please pass the session using PrometheusIntent.EXTRA_ACTIVITY_TYPE.");
        }
        return session;
    }

    private static int getActivityTypeOrThrow(Intent intent) {
        int activityType = intent.getIntExtra("prometheus.intent.extra.ACTIVITY_TYPE", -1);
        if (activityType == -1) {
            throw new IllegalArgumentException("Please pass the activity type using PrometheusIntent.EXTRA_ACTIVITY_TYPE.");
        }
        return activityType;
    }

    private static long getDateOrThrow(Intent intent) {
        // The date is read from the DATE_TIME key; -1 means it was not supplied.
        long date = intent.getLongExtra("prometheus.intent.extra.DATE_TIME", -1);
        if (date == -1) {
            throw new IllegalArgumentException("Please pass the date time using PrometheusIntent.EXTRA_DATE_TIME.");
        }
        return date;
    }

    private static long getStartTimeOrThrow(Intent intent) {
        long startTime = intent.getLongExtra("prometheus.intent.extra.START_TIME", -1);
        if (startTime == -1) {
            throw new IllegalArgumentException("Please pass the start time using PrometheusIntent.EXTRA_START_TIME.");
        }
        return startTime;
    }

    private static long getEndTimeOrThrow(Intent intent) {
        long endTime = intent.getLongExtra("prometheus.intent.extra.END_TIME", -1);
        if (endTime == -1) {
            throw new IllegalArgumentException("Please pass the end time using PrometheusIntent.EXTRA_END_TIME.");
        }
        return endTime;
    }

    private static Weight getWeightOrThrow(Intent intent) {
        // A Parcelable extra; null means it was not supplied.
        Weight weight = intent.getParcelableExtra("prometheus.intent.extra.WEIGHT");
        if (weight == null) {
            throw new IllegalArgumentException("Please pass the weight using PrometheusIntent.EXTRA_WEIGHT.");
        }
        return weight;
    }

    private static long getTimeOrThrow(Intent intent) {
        long time = intent.getLongExtra("prometheus.intent.extra.TIME", -1);
        if (time == -1) {
            throw new IllegalArgumentException("Please pass the time using PrometheusIntent.EXTRA_TIME.");
        }
        return time;
    }
}
