/*
 * Static factories that build the launch Intents for adding or editing activity, sleep and weight
 * sessions, and log a user event for each Intent built. The `SESSION_TYPE` extra selects the kind:
 * 0 for activity, which opens `SelectActivityTypeActivity`, while 1 (sleep) and 2 (weight) open
 * `SessionDetailsEditorActivity`. Add Intents carry the timezone offset, a date and the initial
 * times, plus a weight for weight entries. Edit Intents instead set `EDIT_TYPE` to 1 and carry the
 * existing session object with the offset. The event is logged when the Intent is created, not
 * when any activity starts.
 */
package com.obladex.prometheus.ui.home.tagging;

import android.content.Context;
import android.content.Intent;

import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.model.ActivitySession;
import com.obladex.prometheus.model.SleepSession;
import com.obladex.prometheus.model.Weight;
import com.obladex.prometheus.model.WeightSession;

public class EditionIntentCreator {
    public static Intent createTagActivityIntent(Context context, int timezoneOffset, long dateTimeStamp, long startTime, long endTime) {
        // startActivity for add exercise
        Intent intent = new Intent(context, SelectActivityTypeActivity.class);
        // Session type 0 marks an activity; the add variant leaves `EDIT_TYPE` unset, which
        // distinguishes it from `createEditActivityIntent`.
        intent.putExtra("prometheus.intent.extra.SESSION_TYPE", 0);
        intent.putExtra("prometheus.intent.extra.TIMEZONE_OFFSET", timezoneOffset);
        // Both a day timestamp and start and end times are passed, letting the receiver preset the
        // date and the time range separately.
        intent.putExtra("prometheus.intent.extra.DATE_TIME", dateTimeStamp);
        intent.putExtra("prometheus.intent.extra.START_TIME", startTime);
        intent.putExtra("prometheus.intent.extra.END_TIME", endTime);

        UserEventManager.sharedInstance().logEvent("m_evlaria_add_activity");

        return intent;
    }

    public static Intent createEditActivityIntent(Context context, int timezoneOffset, ActivitySession activitySession) {
        // startActivity for edit exercise
        Intent intent = new Intent(context, SelectActivityTypeActivity.class);
        // `EDIT_TYPE` 1 marks editing an existing session, and every edit factory here sets it.
        intent.putExtra("prometheus.intent.extra.EDIT_TYPE", 1);
        intent.putExtra("prometheus.intent.extra.SESSION_TYPE", 0);
        // The whole session travels as an extra, which requires `ActivitySession` to be a type
        // that `Intent.putExtra` accepts, such as Parcelable or Serializable.
        intent.putExtra("prometheus.intent.extra.SESSION", activitySession);
        intent.putExtra("prometheus.intent.extra.TIMEZONE_OFFSET", timezoneOffset);

        UserEventManager.sharedInstance().logEvent("m_evlaria_tag_activity");

        return intent;
    }

    public static Intent createTagSleepIntent(Context context, int timezoneOffset, long dateTimeStamp, long startTime, long endTime) {
        // startActivity for tag sleep
        Intent intent = new Intent(context, SessionDetailsEditorActivity.class);
        // Sleep shares the keys used for adding an activity, but targets the details editor with
        // type 1.
        intent.putExtra("prometheus.intent.extra.SESSION_TYPE", 1);
        intent.putExtra("prometheus.intent.extra.TIMEZONE_OFFSET", timezoneOffset);
        intent.putExtra("prometheus.intent.extra.DATE_TIME", dateTimeStamp);
        intent.putExtra("prometheus.intent.extra.START_TIME", startTime);
        intent.putExtra("prometheus.intent.extra.END_TIME", endTime);

        UserEventManager.sharedInstance().logEvent("m_evlaria_add_sleep");

        return intent;
    }

    public static Intent createEditSleepIntent(Context context, int timezoneOffset, SleepSession sleepSession) {
        Intent intent = new Intent(context, SessionDetailsEditorActivity.class);
        intent.putExtra("prometheus.intent.extra.EDIT_TYPE", 1);
        intent.putExtra("prometheus.intent.extra.SESSION_TYPE", 1);
        // No date or times are passed; the receiver takes them from the sleep session itself.
        intent.putExtra("prometheus.intent.extra.SESSION", sleepSession);
        intent.putExtra("prometheus.intent.extra.TIMEZONE_OFFSET", timezoneOffset);

        UserEventManager.sharedInstance().logEvent("m_evlaria_edit_sleep");

        return intent;
    }

    public static Intent createTagWeightIntent(Context context, int timezoneOffset, long dateTimeStamp, long time, Weight weight) {
        // startActivity for add weight
        Intent intent = new Intent(context, SessionDetailsEditorActivity.class);
        // Type 2 is weight. Instead of a start/end range it carries a single `TIME` and an initial
        // `WEIGHT` value.
        intent.putExtra("prometheus.intent.extra.SESSION_TYPE", 2);
        intent.putExtra("prometheus.intent.extra.TIMEZONE_OFFSET", timezoneOffset);
        intent.putExtra("prometheus.intent.extra.DATE_TIME", dateTimeStamp);
        intent.putExtra("prometheus.intent.extra.TIME", time);
        intent.putExtra("prometheus.intent.extra.WEIGHT", weight);

        UserEventManager.sharedInstance().logEvent("m_evlaria_add_weight");

        return intent;
    }

    public static Intent createEditWeightIntent(Context context, int timezoneOffset, WeightSession weightSession) {
        Intent intent = new Intent(context, SessionDetailsEditorActivity.class);
        intent.putExtra("prometheus.intent.extra.EDIT_TYPE", 1);
        intent.putExtra("prometheus.intent.extra.SESSION_TYPE", 2);
        // Same extras as the sleep edit Intent apart from the type, so the receiving activity
        // tells the two apart only by `SESSION_TYPE`.
        intent.putExtra("prometheus.intent.extra.SESSION", weightSession);
        intent.putExtra("prometheus.intent.extra.TIMEZONE_OFFSET", timezoneOffset);

        UserEventManager.sharedInstance().logEvent("m_evlaria_edit_weight");

        return intent;
    }
}
