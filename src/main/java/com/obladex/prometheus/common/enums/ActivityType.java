/*
 * Defines integer activity codes and maps them to display text, large icons and a recommended
 * wearing position. getString and getLargeIcon accept the same set of types and show UNKNOWN as
 * walking. getStringOfActivityType instead resolves UNKNOWN by intensity level.
 * getRecommendedWearingPosition never throws.
 */
package com.obladex.prometheus.common.enums;

import android.content.Context;

import com.obladex.prometheus.R;

public class ActivityType {
    public static final int UNKNOWN = 0;
    public static final int RUNNING = 1;
    public static final int CYCLING = 2;
    public static final int SWIMMING = 3;
    public static final int WALKING = 4;
    public static final int TENNIS = 5;
    public static final int BASKETBALL = 6;
    public static final int FOOTBALL = 7;
    public static final int YOGA = 8;
    public static final int DANCING = 9;
    public static final int WEIGHT = 10;
    public static final int DRIVE = 11;
    /**
     * Values jump from 11 to 100, 1000 and 2000. None of these three, nor WEIGHT or DRIVE, is
     * handled by getString, getStringOfActivityType or getLargeIcon, which throw for them.
     */
    public static final int SLEEPING = 100;
    public static final int GAP = 1000;
    public static final int OTHER = 2000;

    /**
     * Returns a string resource id rather than text, so callers still resolve it through a
     * Context.
     */
    public static int getString(int type) {
        switch (type) {
            case RUNNING:
                return R.string.running;
            case CYCLING:
                return R.string.cycling;
            case SWIMMING:
                return R.string.swimming;
            // UNKNOWN falls through to walking, so an untagged activity is labelled as walking.
            case UNKNOWN:
            case WALKING:
                return R.string.walking;
            case TENNIS:
                return R.string.tennis;
            case BASKETBALL:
                return R.string.basketball;
            case FOOTBALL:
                return R.string.soccer;
            case YOGA:
                return R.string.yoga;
            case DANCING:
                return R.string.dancing;
            // Reached for WEIGHT, DRIVE, SLEEPING, GAP, OTHER and any unlisted number.
            default:
                throw new IllegalArgumentException("Undefined activity type " + type);
        }
    }

    /**
     * The intensity argument is read only when type is UNKNOWN and is ignored for every other
     * type.
     */
    public static String getStringOfActivityType(Context context, int type, int intensity) {
        switch (type) {
            case RUNNING:
                return context.getString(R.string.running);
            case CYCLING:
                return context.getString(R.string.cycling);
            case SWIMMING:
                return context.getString(R.string.swimming);
            case WALKING:
                return context.getString(R.string.walking);
            case TENNIS:
                return context.getString(R.string.tennis);
            case BASKETBALL:
                return context.getString(R.string.basketball);
            case FOOTBALL:
                return context.getString(R.string.soccer);
            case YOGA:
                return context.getString(R.string.yoga);
            case DANCING:
                return context.getString(R.string.dancing);
            case UNKNOWN:
                // Intensity levels 1 and 2 share the mild label, and 0, 5 or negative values
                // throw. Example: type UNKNOWN with intensity 3 returns the moderate text.
                switch (intensity) {
                    case 1:
                    case 2:
                        return context.getString(R.string.intentity_mild);
                    case 3:
                        return context.getString(R.string.intentity_moderate);
                    case 4:
                        return context.getString(R.string.intentity_active);
                    default:
                        throw new IllegalArgumentException("Undefined intensity " + intensity);
                }
            default:
                throw new IllegalArgumentException("Undefined activity type " + type);
        }
    }

    /**
     * Covers the same types as getString, so an activity that has a label also has a large icon.
     */
    public static int getLargeIcon(int type) {
        switch (type) {
            case RUNNING:
                return R.drawable.ic_tagging_running_large;
            case CYCLING:
                return R.drawable.ic_tagging_cycling_large;
            case SWIMMING:
                return R.drawable.ic_tagging_swimming_large;
            case UNKNOWN:
            case WALKING:
                return R.drawable.ic_tagging_walking_large;
            case TENNIS:
                return R.drawable.ic_tagging_tennis_large;
            case BASKETBALL:
                return R.drawable.ic_tagging_basketball_large;
            case FOOTBALL:
                return R.drawable.ic_tagging_soccer_large;
            case YOGA:
                return R.drawable.ic_tagging_yoga_large;
            case DANCING:
                return R.drawable.ic_tagging_dancing_large;
            default:
                throw new IllegalArgumentException("Undefined activity type " + type);
        }
    }

    /**
     * Any type not listed, including UNKNOWN, SLEEPING and unrecognised numbers, falls to the
     * wrist position. Football, running and walking allow wrist or shoe, while cycling is shoe
     * only.
     */
    public static int getRecommendedWearingPosition(int activity) {
        switch (activity) {
            case FOOTBALL:
            case RUNNING:
            case WALKING:
                return R.string.recommended_wearing_position_wrist_or_shoe;
            case CYCLING:
                return R.string.recommended_wearing_position_shoe;
            default:
                return R.string.recommended_wearing_position_wrist;
        }
    }
}
