// A stand-in for the chart library the app was written against (a modified williamchart, not
// served): where the x labels go.
package com.db.chart.view;

public class XController {

    public enum LabelPosition {
        /**
         * Below the chart area.
         */
        OUTSIDE
    }
}
