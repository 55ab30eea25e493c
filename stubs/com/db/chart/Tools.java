// A stand-in for the chart library the app was written against (a modified williamchart, not
// served): its unit helper.
package com.db.chart;

import android.content.res.Resources;

public class Tools {

    public static float fromDpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
