// A stand-in for the chart library the app was written against (a modified williamchart, not
// served): told which point of which set a tap hit, with the point's area in the chart.
package com.db.chart.listener;

import android.graphics.Rect;

public interface OnEntryClickListener {

    void onClick(int setIndex, int entryIndex, Rect rect);
}
