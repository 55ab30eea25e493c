/*
 * Reads graph days in a date range, tells which server days need no refresh by comparing last item
 * timestamps, and replaces stored graph days by date.
 */
package com.obladex.prometheus.database;

import com.obladex.prometheus.model.GraphDay;
import com.obladex.prometheus.model.GraphItem;

import java.util.ArrayList;
import java.util.List;

public class GraphDayQueryManager extends QueryManager {
    private static GraphDayQueryManager sInstance;

    public static synchronized GraphDayQueryManager getInstance() {
        if (sInstance == null) {
            sInstance = new GraphDayQueryManager();
        }
        return sInstance;
    }

    public List<GraphDay> findGraphDay(String start, String end) {
        return findDays(GraphDay.class, start, end);
    }

    /**
     * The dates of the server days whose stored graph already reaches as far: its last item is no
     * earlier than the server's last item.
     */
    public List<String> findGraphDaysNoNeedToRefresh(List<GraphDay> serverDays) {
        List<String> dates = new ArrayList<String>();
        for (GraphDay serverDay : serverDays) {
            GraphDay localDay = findDay(GraphDay.class, serverDay.getDate());
            // A date is kept only when stored and reaching as far; e.g. a stored last item at 3600
            // against a server one at 3000 keeps the date, while 3000 against 3600 drops it.
            if (localDay != null && lastItemTime(localDay) >= lastItemTime(serverDay)) {
                dates.add(serverDay.getDate());
            }
        }
        return dates;
    }

    private static int lastItemTime(GraphDay day) {
        List<GraphItem> items = day.getItems();
        // A day with no items counts as 0, so a stored empty day matches only a server day that is
        // also empty or ends at 0 or below.
        return items == null || items.isEmpty() ? 0 : items.get(items.size() - 1).getTimestamp();
    }

    public void batchSaveGraphDayToLocal(List<GraphDay> days) {
        if (days == null) {
            return;
        }
        for (GraphDay day : days) {
            deleteEq(GraphDay.class, DATE, day.getDate());
            save(day);
        }
    }
}
