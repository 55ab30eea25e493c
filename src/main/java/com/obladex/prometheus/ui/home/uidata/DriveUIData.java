package com.obladex.prometheus.ui.home.uidata;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.utils.TimeUtils;
import com.obladex.prometheus.model.DriveSession;

import java.util.Locale;

/**
 * A drive for the g-force card: its start time, top and average g-force, and the g-force chart
 * with one point per sample, labelled with the sample's time of day and the average as threshold
 * line.
 */
public class DriveUIData {

    /**
     * Labels shown under the chart, the first and last sample included.
     */
    private static final int SHOWN_LABELS = 5;

    private DriveSession mDriveSession;
    private int mTimezoneOffset;
    private String[] mSummaryStrings;
    private String[] mDriveLabels;

    public DriveUIData(DriveSession driveSession, int timezoneOffset) {
        mDriveSession = driveSession;
        mTimezoneOffset = timezoneOffset;
        mSummaryStrings = new String[]{formatGravity(driveSession.getTopGravity()),
                formatGravity(driveSession.getAvgGravity())};
        float[] gravities = driveSession.getGravityDataArray();
        if (gravities != null) {
            mDriveLabels = new String[gravities.length];
            for (int i = 0; i < gravities.length; i++) {
                mDriveLabels[i] = DateUtil.convertTimestampToHourAndMinuteFormat(
                        driveSession.getTimestamp() + (long) i * driveSession.getTimeInterval(), timezoneOffset);
            }
        }
    }

    public String getTimeString() {
        return TimeUtils.convertNormalTime(mDriveSession.getTimestamp(), mTimezoneOffset);
    }

    /**
     * Top and average g-force, without unit.
     */
    public String[] getSummaryString() {
        return mSummaryStrings;
    }

    public int getDriveUnitResId() {
        return R.string.drive_g_force_unit;
    }

    /**
     * Null while the session has no samples.
     */
    public String[] getDriveLabels() {
        return mDriveLabels;
    }

    public int getLabelInterval() {
        return Math.max(1, (mDriveLabels.length - 1) / (SHOWN_LABELS - 1));
    }

    public float[] getLineValues() {
        return mDriveSession.getGravityDataArray();
    }

    public float getThresholdValue() {
        return mDriveSession.getAvgGravity();
    }

    /**
     * A third above the top g-force, so the highest point stays below the chart's top.
     */
    public float getTopValue() {
        return mDriveSession.getTopGravity() * 4 / 3;
    }

    public int getLabelColorResId() {
        return R.color.white;
    }

    public int getLineColorResId() {
        return R.color.gradient_color_blue1;
    }

    public int getThresholdLineColorResId() {
        return R.color.light_grey;
    }

    private static String formatGravity(float gravity) {
        return String.format(Locale.US, "%.1f", gravity);
    }
}
