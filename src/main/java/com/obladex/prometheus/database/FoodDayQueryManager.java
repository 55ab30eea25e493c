/*
 * Reads food days in a date range and replaces stored food days by date.
 */
package com.obladex.prometheus.database;

import com.obladex.prometheus.model.FoodDay;

import java.util.List;

public class FoodDayQueryManager extends QueryManager {
    private static FoodDayQueryManager sInstance;

    public static synchronized FoodDayQueryManager getInstance() {
        if (sInstance == null) {
            sInstance = new FoodDayQueryManager();
        }
        return sInstance;
    }

    public List<FoodDay> findFoodDay(String start, String end) {
        return findDays(FoodDay.class, start, end);
    }

    /**
     * Each day replaces the stored day of its date.
     */
    public void batchSaveFoodDayToLocal(List<FoodDay> days) {
        if (days == null) {
            return;
        }
        for (FoodDay day : days) {
            // Only the day row is matched and removed by its DATE column; food days here are saved
            // with no separate session rows.
            deleteEq(FoodDay.class, DATE, day.getDate());
            save(day);
        }
    }
}
