/*
 * Provides static conversions between imperial and metric units, plus display helpers. The helpers
 * read the current profile's displayed distance unit to choose between miles and kilometres. Each
 * multiplier is written as a float literal and widened to double, so it holds only float
 * precision.
 */
package com.obladex.prometheus.common;

import android.content.Context;

import com.obladex.prometheus.R;
import com.obladex.prometheus.app.Constants;
import com.obladex.prometheus.model.Profile;
import com.obladex.prometheus.service.ProfileService;

public final class UnitConverter {

    public static final double INCH_TO_METER_MULTIPLIER = 0.0254f;

    public static final double POUND_TO_KG_MULTIPLIER = 0.45359236f;

    public static final double FEET_TO_MILE_MULTIPLIER = 0.00018939400615636f;

    public static final double MILE_TO_KM_MULTIPLIER = 1.609344f;

    public static final double HOUR_TO_SECOND_MULTIPLIER = 3600.0f;

    /**
     * The divide-based methods below use the same constants. For example, 10 miles give about
     * 16.09 km, and 16.09 km converts back to about 10 miles.
     */
    public static double convertInchToMeter(double inch) {
        return inch * INCH_TO_METER_MULTIPLIER;
    }

    public static double convertMeterToInch(double meter) {
        return meter / INCH_TO_METER_MULTIPLIER;
    }

    public static double convertPoundToKg(double pound) {
        return pound * POUND_TO_KG_MULTIPLIER;
    }

    public static double convertKgToPound(double kg) {
        return kg / POUND_TO_KG_MULTIPLIER;
    }

    public static double convertFeetToMile(double feet) {
        return feet * FEET_TO_MILE_MULTIPLIER;
    }

    public static double convertKmToMile(double km) {
        return km / MILE_TO_KM_MULTIPLIER;
    }

    public static double convertMileToKm(double mile) {
        return mile * MILE_TO_KM_MULTIPLIER;
    }

    /**
     * The divisor is a double, so the long input is not integer-divided: 5400 seconds give 1.5
     * hours.
     */
    public static double convertSecondToHour(long second) {
        return second / HOUR_TO_SECOND_MULTIPLIER;
    }

    public static double convertSecondToHour(double second) {
        return second / HOUR_TO_SECOND_MULTIPLIER;
    }

    /**
     * The US unit system shows the miles string. Every other unit value shows the kilometre string
     * in lower case.
     */
    public static String getDistanceUnitStringByProfile(Context context) {
        Profile curUserProfile = ProfileService.getInstance().getCurrentProfile();
        if (curUserProfile.getDisplayedDistanceUnit() == Constants.UNIT_SYSTEM_US) {
            return context.getResources().getString(R.string.miles);
        } else {
            return context.getResources().getString(R.string.kilomiters).toLowerCase();
        }
    }

    /**
     * The input must be in miles. It is returned unchanged for the US unit system and converted
     * otherwise, so 3 miles become about 4.83 km.
     */
    public static double getDistanceByUnit(double miles) {
        Profile curUserProfile = ProfileService.getInstance().getCurrentProfile();
        if (curUserProfile.getDisplayedDistanceUnit() == Constants.UNIT_SYSTEM_US) {
            return miles;
        } else {
            return UnitConverter.convertMileToKm(miles);
        }
    }
}
