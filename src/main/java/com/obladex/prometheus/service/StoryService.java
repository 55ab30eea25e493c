/*
 * Gathers several kinds of per-day health and activity records for a date range into one
 * DailyDataGroup. A range array comes from DateUtil, built from an anchor date and an item count.
 * buildGroupInRange queries eight query managers with range[0] and range[1], and
 * buildGroupFromData indexes each result by its date string. It then walks the day list that
 * DateUtil.buildDayRangeSet derives from the same range, filling days that have no record with
 * empty instances, so the nine lists in the group line up index by index. The class is a lazily
 * created singleton, and its query manager fields are fetched once, when that instance is built.
 */
package com.obladex.prometheus.service;

import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.database.ActivityDayQueryManager;
import com.obladex.prometheus.database.DriveDayQueryManager;
import com.obladex.prometheus.database.FoodDayQueryManager;
import com.obladex.prometheus.database.GraphDayQueryManager;
import com.obladex.prometheus.database.HeartRateDayQueryManager;
import com.obladex.prometheus.database.QueryManager;
import com.obladex.prometheus.database.SleepDayQueryManager;
import com.obladex.prometheus.database.WeightDayQueryManager;
import com.obladex.prometheus.model.ActivityDay;
import com.obladex.prometheus.model.DriveDay;
import com.obladex.prometheus.model.FoodDay;
import com.obladex.prometheus.model.GraphDay;
import com.obladex.prometheus.model.HeartRateDay;
import com.obladex.prometheus.model.SleepDay;
import com.obladex.prometheus.model.TimelineDay;
import com.obladex.prometheus.model.WeightDay;
import com.obladex.prometheus.ui.home.uidata.DailyDataGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoryService {

    /**
     * Created on the first getInstance call; since the constructor is private, getInstance is the
     * only way to reach it.
     */
    private static StoryService sharedInstance;

    /**
     * These field initializers run once, when the single StoryService is constructed, and every
     * later query reuses the same manager objects.
     */
    private ActivityDayQueryManager activityDayQueryManager = ActivityDayQueryManager.getInstance();
    private SleepDayQueryManager sleepDayQueryManager = SleepDayQueryManager.getInstance();
    private WeightDayQueryManager weightDayQueryManager = WeightDayQueryManager.getInstance();
    private DriveDayQueryManager driveDayQueryManager = DriveDayQueryManager.getInstance();
    private GraphDayQueryManager graphDayQueryManager = GraphDayQueryManager.getInstance();
    private QueryManager queryManager = QueryManager.getInstance();
    private FoodDayQueryManager foodDayQueryManager = FoodDayQueryManager.getInstance();
    private HeartRateDayQueryManager heartRateDayQueryManager = HeartRateDayQueryManager.getInstance();

    /**
     * Synchronized so that two threads making the first call cannot each see null and create
     * separate instances; every later call returns the same object.
     */
    public static synchronized StoryService getInstance() {

        if(sharedInstance == null){
            sharedInstance = new StoryService();
        }

        return sharedInstance;
    }

    private StoryService(){
        // just do nothing
    }

    /**
     * The range is anchored at the current date and time from Calendar.getInstance, and itemCount
     * is handed unchanged to DateUtil.getDayRangeByMonth, which decides what span of days the
     * returned range covers.
     */
    public DailyDataGroup searchActivityDayFromToday(int itemCount){

        Calendar cDay = Calendar.getInstance();

        String[] range = DateUtil.getDayRangeByMonth(cDay, itemCount);

        DailyDataGroup group = buildGroupInRange(range);

        return group;
    }


    /**
     * Works like searchActivityDayFromToday, except the anchor is endDate parsed by
     * DateUtil.toDate, so endDate must be in a format that toDate accepts.
     */
    public DailyDataGroup searchActivityDayFromSomeday(String endDate, int itemCount){

        Calendar cDay = Calendar.getInstance();

        // Calendar.setTime dereferences its argument, so a null Date from toDate throws a
        // NullPointerException here.
        cDay.setTime(DateUtil.toDate(endDate));

        String[] range = DateUtil.getDayRangeByMonth(cDay, itemCount);

        DailyDataGroup group = buildGroupInRange(range);

        return group;
    }



    /**
     * Does no database access, so it can be called with lists fetched elsewhere. Each list must be
     * non-null because the for-each loops dereference it, though an empty list is fine. Records
     * whose date is not among the range's days are dropped, and the group's lists always have one
     * entry per day.
     */
    public DailyDataGroup buildGroupFromData(String[] range,
                                             List<ActivityDay> activityInLocalDb,
                                             List<SleepDay> sleepInLocalDb,
                                             List<WeightDay> weightInLocalDb,
                                             List<DriveDay> driveInLocalDb,
                                             List<GraphDay> graphInLocalDb,
                                             List<TimelineDay> timelineInLocalDb,
                                             List<FoodDay> foodDayInLocalDb,
                                             List<HeartRateDay> heartRateDayInLocalDb){
        Map<String, ActivityDay> activityFullMap = new HashMap<String, ActivityDay>();
        Map<String, SleepDay> sleepFullMap = new HashMap<String, SleepDay>();
        Map<String, WeightDay> weightFullMap = new HashMap<String, WeightDay>();
        Map<String, DriveDay> driveFullMap = new HashMap<String, DriveDay>();
        Map<String, GraphDay> graphFullMap = new HashMap<String, GraphDay>();
        Map<String, TimelineDay> timelineFullMap = new HashMap<String, TimelineDay>();
        Map<String, FoodDay> foodFullMap = new HashMap<String, FoodDay>();
        Map<String, HeartRateDay> heartRateFullMap = new HashMap<String, HeartRateDay>();

        // When two records share a date, the later one in the list overwrites the earlier, so the
        // last one wins. Lookups below only hit if getDate returns strings in the same format that
        // buildDayRangeSet produces.
        for(ActivityDay activityDay : activityInLocalDb){
            activityFullMap.put(activityDay.getDate(), activityDay);
        }

        for(SleepDay sleepDay : sleepInLocalDb){
            sleepFullMap.put(sleepDay.getDate(), sleepDay);
        }

        for(WeightDay weightDay : weightInLocalDb){
            weightFullMap.put(weightDay.getDate(), weightDay);
        }

        for(DriveDay driveDay : driveInLocalDb){
            driveFullMap.put(driveDay.getDate(), driveDay);
        }

        for(GraphDay graph : graphInLocalDb){
            graphFullMap.put(graph.getDate(), graph);
        }

        for(TimelineDay t : timelineInLocalDb){
            timelineFullMap.put(t.getDate(), t);
        }

        for(FoodDay food : foodDayInLocalDb){
            foodFullMap.put(food.getDate(), food);
        }

        for (HeartRateDay heart : heartRateDayInLocalDb) {
            heartRateFullMap.put(heart.getDate(), heart);
        }


        List<ActivityDay> activityDays = new ArrayList<ActivityDay>();
        List<SleepDay> sleepDays = new ArrayList<SleepDay>();
        List<GraphDay> graphDays = new ArrayList<GraphDay>();
        List<WeightDay> weightDays = new ArrayList<WeightDay>();
        List<DriveDay> driveDays = new ArrayList<DriveDay>();
        List<TimelineDay> timelineDays = new ArrayList<TimelineDay>();
        List<FoodDay> foodDays = new ArrayList<FoodDay>();
        List<HeartRateDay> heartRateDays = new ArrayList<HeartRateDay>();
        List<String> dates = new ArrayList<String>();
        // This day list alone sets the length and order of every output list; the fetched data
        // never adds or reorders days.
        List<String> days = DateUtil.buildDayRangeSet(range);

        // For example, if days holds three dates and only the middle one has an activity record,
        // activityDays ends up as empty, record, empty, and the other seven lists follow the same
        // pattern by their own data.
        for(int i = 0, len = days.size(); i < len; i++){

            String dayStr = days.get(i);
            dates.add(dayStr);

            ActivityDay pickDay = activityFullMap.get(dayStr);

            // The placeholder keeps index i of every list pointing at the same date as dates[i],
            // which callers reading the lists side by side rely on.
            if(pickDay == null){
                pickDay = ActivityDay.createEmptyInstance();
            }
            activityDays.add(pickDay);

            WeightDay weightDay = weightFullMap.get(dayStr);
            if(weightDay == null){
                weightDay = WeightDay.createEmptyInstance();
            }
            weightDays.add(weightDay);

            DriveDay driveDay = driveFullMap.get(dayStr);
            if(driveDay == null){
                driveDay = DriveDay.createEmptyInstance();
            }
            driveDays.add(driveDay);

            SleepDay sleepDay = sleepFullMap.get(dayStr);
            if(sleepDay == null){
                sleepDay = SleepDay.createEmptyInstance();
            }
            sleepDays.add(sleepDay);

            GraphDay graphDay = graphFullMap.get(dayStr);
            if(graphDay == null){
                graphDay = GraphDay.createEmptyInstance();
            }
            graphDays.add(graphDay);

            TimelineDay timeDay = timelineFullMap.get(dayStr);
            if(timeDay == null){
                timeDay = TimelineDay.createEmptyInstance();
            }
            timelineDays.add(timeDay);

            FoodDay foodDay = foodFullMap.get(dayStr);
            if (foodDay == null) {
                foodDay = FoodDay.createEmptyInstance();
            }
            foodDays.add(foodDay);

            HeartRateDay heartDay = heartRateFullMap.get(dayStr);
            if (heartDay == null) {
                heartDay = HeartRateDay.createEmptyInstance();
            }
            heartRateDays.add(heartDay);
        }


        // The group is given the lists built above, one entry per day, all in the same date order.
        DailyDataGroup group = new DailyDataGroup();
        group.setDates(dates);
        group.setActivityDays(activityDays);
        group.setSleepDays(sleepDays);
        group.setGraphDays(graphDays);
        group.setWeightDays(weightDays);
        group.setDriveDays(driveDays);
        group.setTimelineDays(timelineDays);
        group.setFoodDays(foodDays);
        group.setHeartRateDays(heartRateDays);

        return group;
    }


    /**
     * range must hold at least two elements, or indexing range[1] throws
     * ArrayIndexOutOfBoundsException. The same two bounds go to every finder, and whether they are
     * inclusive is decided by each query manager.
     */
    public DailyDataGroup buildGroupInRange(String[] range){

        List<ActivityDay> activityInLocalDb = activityDayQueryManager.findActivityDay(range[0], range[1]);
        List<SleepDay> sleepInLocalDb = sleepDayQueryManager.findSleepDay(range[0], range[1]);
        List<WeightDay> weightInLocalDb = weightDayQueryManager.findWeightDay(range[0], range[1]);
        List<DriveDay> driveInLocalDb = driveDayQueryManager.findDriveDay(range[0], range[1]);
        List<GraphDay> graphInLocalDb = graphDayQueryManager.findGraphDay(range[0], range[1]);
        // Timeline days come from the general QueryManager rather than a dedicated day manager.
        List<TimelineDay> timelineInLocalDb = queryManager.findTimelineDay(range[0], range[1]);
        List<FoodDay> foodDayInLocalDb = foodDayQueryManager.findFoodDay(range[0], range[1]);
        List<HeartRateDay> heartRateDayInLocalDb = heartRateDayQueryManager.findDay(range[0], range[1]);

        // The whole range array is passed on, so the day list built there comes from the same
        // bounds used for the queries.
        return buildGroupFromData(range
                , activityInLocalDb
                , sleepInLocalDb
                , weightInLocalDb
                , driveInLocalDb
                , graphInLocalDb
                , timelineInLocalDb
                , foodDayInLocalDb
                , heartRateDayInLocalDb);
    }

}
