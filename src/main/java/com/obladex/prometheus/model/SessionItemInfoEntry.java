/*
 * Plain public-field record of one day's session counts and their text forms, printed by toString.
 */
package com.obladex.prometheus.model;

public class SessionItemInfoEntry {
    public String date;
    public int nActivitySessionSize;
    public int nGraphItemSize;
    public int nSleepSessionSize;
    public String sleepSessionString;
    public String graphItemStrings;
    public String activitySessionStrings;

    public SessionItemInfoEntry () {
    }

    @Override
    public String toString() {

        StringBuffer sb = new StringBuffer();

        // Each insert goes to index 0, so the printed order is reversed: Sleep Sessions first and
        // Date last, and the result starts with a newline; null strings print as null.
        sb.insert(0, "\nDate - " + date);
        sb.insert(0, "\nActivitySession size - " + nActivitySessionSize);
        sb.insert(0, "\nSleepSession size - " + nSleepSessionSize);
        sb.insert(0, "\nGraphItem size - " + nGraphItemSize);
        sb.insert(0, "\nActivity Sessions - " + activitySessionStrings);
        sb.insert(0, "\nGraph Items - " + graphItemStrings);
        sb.insert(0, "\nSleep Sessions - " + sleepSessionString);

        return sb.toString();
    }
}
