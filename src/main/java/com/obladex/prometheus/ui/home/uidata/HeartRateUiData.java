/*
 * Display wrapper for one heart rate session that formats the session time once, at construction,
 * using the given timezone offset.
 */
package com.obladex.prometheus.ui.home.uidata;

import com.obladex.prometheus.common.utils.TimeUtils;
import com.obladex.prometheus.model.HeartRateSession;

public class HeartRateUiData
{
    private HeartRateSession mSession;

    private String mTimeString;

    public HeartRateUiData(HeartRateSession session, long timezoneOffset)
    {
        mSession = session;
        // The offset is narrowed to int before formatting; the string is not recomputed if the
        // session later changes.
        mTimeString = TimeUtils.convertNormalTime(session.getTime(), (int) timezoneOffset);
    }
    
    public float[] getEcgData()
    {
        return mSession.getEcgData();
    }

    public int getHeartRate()
    {
        // Truncates toward zero, so 72.9 becomes 72.
        return (int) mSession.getHeartRate();
    }

    public String getTimeString()
    {
        return mTimeString;
    }

    public HeartRateSession getSession()
    {
        return mSession;
    }
}
