// A stand-in for the chart library the app was written against (a modified williamchart, not
// served): where the y labels go; the app shows none.
package com.db.chart.view;

public class YController {

    public enum LabelPosition {
        NONE
    }
}
