/*
 * Runs an Android service that records accelerometer samples overnight in the foreground,
 * periodically turns them into per-minute data with a native sleep algorithm, and, when stopped,
 * turns the accumulated minutes into sleep sessions saved per day. Intents carrying one of four
 * actions drive it: start shows the ongoing notification, registers a screen-off receiver and
 * begins sampling; snooze and set-alarm reschedule the alarm runnable; stop ends sampling, shuts
 * the service down and launches an AsyncTask that finishes the calculation. Sensor callbacks push
 * samples into a concurrent queue. A five-minute poll drains that queue on a background
 * HandlerThread, which also runs the per-second movement broadcast, the alarm and the log writes.
 * The mIsSleepTracking flag makes repeated start or stop requests no-ops.
 */
package com.obladex.prometheus.ui.sleep;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.evlaria.cloud.algorithm.algos.StandAloneSleepAlgorithm;
import com.evlaria.cloud.algorithm.models.SAAcceleSample;
import com.evlaria.cloud.algorithm.models.SAAcceleSampleVect;
import com.evlaria.cloud.algorithm.models.SAMinuteData;
import com.evlaria.cloud.algorithm.models.SAMinuteDataVect;
import com.evlaria.cloud.algorithm.models.SleepSessionShineVect;
import com.obladex.prometheus.R;
import com.obladex.prometheus.algorithm.DailyUserDataBuilder;
import com.obladex.prometheus.algorithm.SleepSessionBuilder;
import com.obladex.prometheus.common.event.PrometheusBus;
import com.obladex.prometheus.common.event.SyncDataFinishedEvent;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.common.utils.SharedPreferencesUtils;
import com.obladex.prometheus.common.utils.WakeLockManager;
import com.obladex.prometheus.model.DayRange;
import com.obladex.prometheus.model.SleepSession;
import com.obladex.prometheus.model.SleepSessionRequest;
import com.obladex.prometheus.service.HomeDataLoader;
import com.obladex.prometheus.service.SleepLogger;
import com.obladex.prometheus.service.SummaryService;
import com.obladex.prometheus.ui.HomeStoryActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Not bindable, since onBind returns null; it is driven only by start intents built with the
 * static factory methods below, and one instance owns all tracking state for a night.
 */
public class SleepTrackingService extends Service {
    private static final String TAG = "SleepTrackingService";
    public static final String START_SLEEP_TRACKING_ACTION = "com.evlaria.action.standalone.sleep.start";
    public static final String SNOOZE_SLEEP_TRACKING_ACTION = "com.evlaria.action.standalone.sleep.snooze";
    public static final String STOP_SLEEP_TRACKING_ACTION = "com.evlaria.action.standalone.sleep.stop";
    public static final String SET_ALARM_SLEEP_TRACKING_ACTION = "com.evlaria.action.standalone.sleep.alarm";
    /**
     * Requested sensor delay in microseconds: 10000 us is 10 ms, a hint of about 100 samples per
     * second.
     */
    public static final int SAMPLING_PERIOD_US = 10000;
    /**
     * Used both as the snooze delay (5 * 60 * 1000 = 300000 ms) and to compute the alarm time
     * saved by snooze.
     */
    public static final int SNOOZE_MINUTES = 5;

    static{
        // Runs once when the class loads, before the field initializer constructs the algorithm
        // object whose native methods depend on this library.
        System.loadLibrary("EvlariaAlgorithmLib");
    }

    /**
     * Each factory returns an explicit intent for this service with one action set; onStartCommand
     * dispatches on that action.
     */
    public static Intent startSleepTrackingIntent(Context context){
        Intent intent = new Intent(context, SleepTrackingService.class);
        intent.setAction(START_SLEEP_TRACKING_ACTION);
        return intent;
    }

    public static Intent snoozeIntent(Context context){
        Intent intent = new Intent(context, SleepTrackingService.class);
        intent.setAction(SNOOZE_SLEEP_TRACKING_ACTION);
        return intent;
    }

    public static Intent stopSleepTrackingIntent(Context context){
        Intent intent = new Intent(context, SleepTrackingService.class);
        intent.setAction(STOP_SLEEP_TRACKING_ACTION);
        return intent;
    }

    public static Intent setAlarmIntent(Context context){
        Intent intent = new Intent(context, SleepTrackingService.class);
        intent.setAction(SET_ALARM_SLEEP_TRACKING_ACTION);
        return intent;
    }

    /**
     * Notification id shared by startForeground and the later notify calls, so those updates
     * replace the foreground notification instead of adding a second one.
     */
    public static int STANDALONE_SERVICE = 101;

    private StandAloneSleepAlgorithm mStandAloneSleepAlgorithm = new StandAloneSleepAlgorithm();

    /**
     * Filled by the algorithm's buildSleepSession from the night's minute data; cleared at each
     * start.
     */
    private SleepSessionShineVect sleepSessionShineVect = new SleepSessionShineVect();
    /**
     * Minute data accumulated over the whole session; each five-minute poll appends to it, and it
     * is cleared only when tracking starts.
     */
    private SAMinuteDataVect mTotalMinuteDataVect = new SAMinuteDataVect();

    /**
     * A concurrent queue because sensor callbacks add samples on one thread while the handler
     * thread drains them.
     */
    private ConcurrentLinkedQueue<SAAcceleSample> mXyzDataArray = new ConcurrentLinkedQueue<SAAcceleSample>();
    /**
     * Latest sample, read each second by the movement task; stays null until the first reading
     * arrives.
     */
    private SAAcceleSample currentSample;

    private boolean mIsSleepTracking = false;

    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotificationManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or action only logs; nothing is started or stopped.
        if( intent != null && intent.getAction() != null){
            if( intent.getAction().equals(START_SLEEP_TRACKING_ACTION) ){
                // A second start while tracking is ignored, so the notification and receiver are
                // not set up twice.
                if( !mIsSleepTracking ){
                    mBuilder = new NotificationCompat.Builder(this);
                    // The launcher icon is decoded and scaled to 128x128 for the notification's
                    // large icon.
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                    PendingIntent pendingIntent = getSleepObserverPendingIntent();
                    Notification notification = mBuilder
                            .setContentTitle(getString(R.string.app_name))
                            .setContentText(getString(R.string.tracking_sleep))
                            .setSmallIcon(getNotificationIcon())
                            .setLargeIcon(Bitmap.createScaledBitmap(bitmap, 128, 128, false))
                            .setContentIntent(pendingIntent)
                            .setOngoing(true)
                            .build();
                    // Going foreground with an ongoing notification comes before sampling starts,
                    // and the screen-off receiver is registered before tracking begins.
                    startForeground(STANDALONE_SERVICE, notification);
                    registerScreenOffBroadcast();
                    startSleepTracking();
                }
            }
            else if( intent.getAction().equals(SNOOZE_SLEEP_TRACKING_ACTION)){
                // Posted to the handler thread, so it runs after work already queued there; the
                // notification goes back to opening the sleep observer before the alarm is moved.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        displaySleepObserverNotification();
                        snooze();
                    }
                });
            }
            else if( intent.getAction().equals(SET_ALARM_SLEEP_TRACKING_ACTION) ){
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startAlarmSchedule();
                    }
                });
            }
            else if( intent.getAction().equals(STOP_SLEEP_TRACKING_ACTION)){
                // Order matters: stopping tracking cancels the runnables and launches the
                // calculation; only then are the receiver and the foreground notification removed.
                // The calculation runs on the AsyncTask pool, not on this service's handler.
                stopSleepTracking();
                unregisterScreenOffBroadcast();
                stopService();
            }
        }
        else{
            MLog.d(TAG,"Restart service");
        }
        // With START_NOT_STICKY the system does not recreate the service after killing it unless
        // new start intents are pending.
        return START_NOT_STICKY;
    }

    private int getNotificationIcon() {
        // Lollipop and later get the separate system notification icon; older versions reuse the
        // launcher icon.
        boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_system_notification_evlaria : R.drawable.ic_launcher;
    }

    /**
     * Tracks registration because unregisterReceiver throws for a receiver that is not registered;
     * register and unregister each act only once per cycle.
     */
    private boolean mScreenOffBroadcastRegister = false;

    private void registerScreenOffBroadcast(){
        if( !mScreenOffBroadcastRegister ){
            registerReceiver(mScreenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
            mScreenOffBroadcastRegister = true;
        }
    }

    private void unregisterScreenOffBroadcast(){
        if( mScreenOffBroadcastRegister ){
            unregisterReceiver(mScreenOffReceiver);
            mScreenOffBroadcastRegister = false;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting through a posted runnable lets work already queued run first, such as
        // closeStream posted during stop. Delayed runnables not yet due are dropped when the
        // looper quits.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mHandler.getLooper().quit();
            }
        });
        MLog.d(TAG,"Service is destroyed");
    }

    /**
     * Brings the sleep observer screen up whenever the screen turns off. NEW_TASK is required to
     * start an activity from a non-activity context; SINGLE_TOP reuses the screen if it is already
     * on top.
     */
    BroadcastReceiver mScreenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent goSleepObserver = SleepTimingActivity.getSleepObserverIntent(context);
            goSleepObserver.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(goSleepObserver);
        }
    };

    private Handler mHandler;
    private SensorManager sensorManager;
    private Sensor mAccelerometer;

    @Override
    public void onCreate() {
        super.onCreate();
        MLog.d(TAG, "Service is created");
        // All tracking runnables (polling, movement, alarm, log writes) share this single
        // looper, so they never run concurrently with each other.
        HandlerThread thread = new HandlerThread("SleepTracking", Process.THREAD_PRIORITY_BACKGROUND);
        // The thread must be started before getLooper, which waits until the looper exists.
        thread.start();
        mHandler = new Handler(thread.getLooper());
        initSensor();
        mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
    }

    private void initSensor(){
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public void startSleepTracking(){
        if( !mIsSleepTracking ){
            // The wake lock is held for the whole session and released in stopSleepTracking.
            WakeLockManager.getDefault(this).acquireWakeLock();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Opens a log file named after the current time in seconds. Because it is
                    // posted here, before the listener is registered, it is queued ahead of any
                    // writeLog posted by recordSleepData.
                    SleepLogger.getInstance().openStream(DateUtil.getCurrentTimeInSeconds() + ".log");
                }
            });
            // Clearing before the listener is registered keeps a new session from mixing with data
            // left from a previous one.
            mXyzDataArray.clear();
            mTotalMinuteDataVect.clear();
            sleepSessionShineVect.clear();
            sensorManager.registerListener(myAccelerometerListener, mAccelerometer, SAMPLING_PERIOD_US);
            startPollDataTask();
            startMovementDetectTask();
            // Set last, after the listener and both repeating runnables are in place.
            mIsSleepTracking = true;
            MLog.d(TAG, "Sleep Tracking is start");
        }
    }

    /**
     * Reposts itself every 1000 ms until stopMovementDetectTask removes it.
     */
    Runnable mMovementDetectTask = new Runnable() {
        @Override
        public void run() {
            notifyMovement();
            mHandler.postDelayed(mMovementDetectTask, 1000);
        }
    };

    private void startMovementDetectTask(){
        // Removing first keeps a repeated start from creating two self-reposting chains.
        stopMovementDetectTask();
        mHandler.postDelayed(mMovementDetectTask, 1000);
    }

    private void notifyMovement(){
        if( currentSample == null ){
            MLog.d(TAG, "Data set is empty, can not detect the movement");
        }
        else{
            // Euclidean magnitude of the latest sample in g units; a device lying still reads
            // about 1.0 because gravity is included, for example (0, 0, 1) gives 1.0.
            double movement = Math.sqrt( Math.pow( Math.abs(currentSample.getX()), 2) + Math.pow( Math.abs(currentSample.getY()), 2 ) + Math.pow( Math.abs(currentSample.getZ()), 2 ));
            Intent intent = new Intent();
            // Sent once a second while a sample exists, with the magnitude as a float extra named
            // "movement".
            intent.setAction("com.evlaria.broadcast.movement");
            intent.putExtra("movement", (float)movement);
            sendBroadcast(intent);
        }
    }

    private void stopMovementDetectTask(){
        mHandler.removeCallbacks(mMovementDetectTask);
        MLog.d(TAG, "Movement detect task is stop");
    }

    private void stopSleepTracking(){
        if( mIsSleepTracking ){
            // Sampling stops before the runnables are cancelled, so no new samples arrive while
            // the final drain runs.
            sensorManager.unregisterListener(myAccelerometerListener);
            stopAlarmSchedule();
            stopPollDataTask();
            stopMovementDetectTask();
            mIsSleepTracking = false;
            MLog.d(TAG, "Sleep Tracking is stop");

            WakeLockManager.getDefault(this).releaseWakeLock();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    SleepLogger.getInstance().closeStream();
                }
            });
            // Signals that calculation has started; RefreshDataTask posts the matching false when
            // it finishes.
            PrometheusBus.main.post(new SleepCalculating(true));
            // Runs on the thread pool rather than the default serial executor, so other AsyncTasks
            // do not delay it.
            new RefreshDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void startAlarmSchedule(){
        // Stored as minutes since midnight; the default 525 gives hour 525 / 60 = 8 and minute 525
        // % 60 = 45.
        int alarmTime = SharedPreferencesUtils.sharedInstance().getInt("shared_ref", "standalone_sleep_alarm", 525);
        int alarmHour = alarmTime / 60;
        int alarmMinute =  alarmTime % 60;
        Calendar targetCal = DateUtil.getSpecTimeWithHourAndMinute(alarmHour, alarmMinute);
        // If that time has already passed today it moves to tomorrow; at 23:00 with an 8:45 alarm,
        // the delay becomes 9 h 45 min.
        if( DateUtil.getCurrentMillionSeconds() > targetCal.getTimeInMillis() ){
            targetCal.add(Calendar.DAY_OF_YEAR, 1);
        }
        // Cancelling first keeps only one pending alarm on the handler.
        stopAlarmSchedule();
        mHandler.postDelayed(mAlarmTask, targetCal.getTimeInMillis() -  DateUtil.getCurrentMillionSeconds());
        MLog.d(TAG, "Alarm is rescheduled by manually");
    }

    public void stopAlarmSchedule(){
        mHandler.removeCallbacks(mAlarmTask);
        MLog.d(TAG, "Alarm task is stop");
    }

    /**
     * Fires once and does not repost itself: it switches the notification to open the
     * finished-sleep screen, then broadcasts the alarm intent.
     */
    Runnable mAlarmTask = new Runnable() {
        @Override
        public void run() {
            MLog.d(TAG, "Time task is triggered");
            displayOnTimeNotification();
            sendAlarmBroadcast();
        }
    };

    public void snooze(){
        stopAlarmSchedule();
        Calendar futureCal = DateUtil.getSpecTimeAfterMinutes(SNOOZE_MINUTES);
        // Saves the snoozed time in the same minutes-since-midnight form; 08:47 gives 8 * 60 + 47
        // = 527, so a later set-alarm request schedules from it.
        int futureTime = futureCal.get(Calendar.HOUR_OF_DAY) * 60 + futureCal.get(Calendar.MINUTE);
        SharedPreferencesUtils.sharedInstance().saveInt("shared_ref", "standalone_sleep_alarm", futureTime);
        // The delay is fixed at 300000 ms, not computed from the saved minute value.
        mHandler.postDelayed(mAlarmTask, SNOOZE_MINUTES * 60 * 1000);
        MLog.d(TAG, "Alarm is rescheduled by snooze");
    }

    private void displaySleepObserverNotification(){
        // mBuilder exists only after a start request was handled, so without it there is no
        // notification to update.
        if( mBuilder == null ){
            return;
        }
        PendingIntent pendingIntent = getSleepObserverPendingIntent();
        mBuilder.setContentIntent(pendingIntent);
        mNotificationManager.notify(STANDALONE_SERVICE, mBuilder.build());
    }

    private PendingIntent getSleepObserverPendingIntent(){
        Intent backIntent = new Intent(this, HomeStoryActivity.class);
        backIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent notificationIntent = SleepTimingActivity.getSleepObserverIntent(this);
        // Builds a back stack: the home activity sits under the target screen, so pressing back
        // from it returns home.
        return PendingIntent.getActivities(this, 0, new Intent[]{backIntent, notificationIntent}, 0);
    }

    private PendingIntent getSleepFinishedPendingIntent(){
        Intent backIntent = new Intent(this, HomeStoryActivity.class);
        backIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent notificationIntent = SleepTimingActivity.getSleepFinishedIntent(this);
        return PendingIntent.getActivities(this, 0, new Intent[]{backIntent, notificationIntent}, 0);
    }

    private void displayOnTimeNotification(){
        if( mBuilder == null ){
            return;
        }
        PendingIntent pendingIntent = getSleepFinishedPendingIntent();
        mBuilder.setContentIntent(pendingIntent);
        mNotificationManager.notify(STANDALONE_SERVICE, mBuilder.build());
    }

    private void sendAlarmBroadcast(){
        Intent sendIntent = SleepAlarmReceiver.getAlarmIntent();
        sendBroadcast(sendIntent);
    }

    private void stopService(){
        // Passing true also removes the ongoing notification.
        stopForeground(true);
        stopSelf();
    }

    //Called when the sleep tracking stops
    public void buildSleepSession(){
        // The algorithm reads every minute collected this session and fills sleepSessionShineVect.
        mStandAloneSleepAlgorithm.buildSleepSession(mTotalMinuteDataVect, sleepSessionShineVect);
        MLog.d(TAG, "Calculate MinuteData data to sleep shine vect, size: " + sleepSessionShineVect.size());
        // The current time in seconds is passed as the sync time to both the session builder and
        // the day requests.
        int syncStartTime = DateUtil.getCurrentTimeInSeconds();
        List<SleepSession> sleepSessions = SleepSessionBuilder.buildStandaloneSleepSessions(sleepSessionShineVect, syncStartTime, "standalone");
        // When no session is found, nothing is saved.
        if( sleepSessions.size() == 0 ){
            return;
        }
        SleepSession sleepSession = sleepSessions.get(0);
        MLog.d(TAG, "build " + sleepSessions.size() + " sleep session from raw data, the first one start from " + sleepSession.getRealStartTime() + " to " + sleepSession.getRealEndTime() + ", timestamp " + sleepSession.getTimestamp());

        List<List<SleepSession>> sleepsOfDays = groupSleepSessions(sleepSessions);
        for( List<SleepSession> sleepsOfDay : sleepsOfDays){
            // The day comes from the first session's real end time, the same key used for
            // grouping, so every session in the group falls on that day.
            DayRange dayRange = DateUtil.getSpecificDayRange(sleepsOfDay.get(0).getRealEndTime(), TimeZone.getDefault());
            SleepSessionRequest sleepSessionRequest = DailyUserDataBuilder.getInstance().buildSleepDayRequest(sleepsOfDay, syncStartTime, dayRange, "standalone");
            DailyUserDataBuilder.getInstance().buildAndSaveSleepDay(sleepSessionRequest);
        }
    }

    /**
     * Groups sessions by the day of their real end time in the default time zone, so a session
     * ending at 02:00 counts for the day it ends. Sessions ending at 02:00 and 07:00 on the same
     * date form one group. Group order follows HashMap iteration and is unspecified.
     */
    private List<List<SleepSession>> groupSleepSessions(List<SleepSession> sleepSessions){
        List<List<SleepSession>> sleepSessionGroups = new ArrayList<List<SleepSession>>();
        Map<String, List<SleepSession>> existDay = new HashMap<String, List<SleepSession>>();
        for( SleepSession sleepSession : sleepSessions ){
            DayRange dayRange = DateUtil.getSpecificDayRange(sleepSession.getRealEndTime(), TimeZone.getDefault());
            List<SleepSession> sleeps = existDay.get(dayRange.day);
            if( sleeps == null ){
                sleeps = new ArrayList<SleepSession>();
            }
            sleeps.add(sleepSession);
            existDay.put(dayRange.day, sleeps);
        }
        for( List<SleepSession> sleeps : existDay.values() ){
            sleepSessionGroups.add(sleeps);
        }
        return sleepSessionGroups;
    }

    //Call this method when received sampling data
    public void recordSleepData(double elapsedSecond, float aX, float aY, float aZ ){
        final SAAcceleSample saAcceleSample = new SAAcceleSample();
        saAcceleSample.setTimestamp(elapsedSecond);
        saAcceleSample.setX(aX);
        saAcceleSample.setY(aY);
        saAcceleSample.setZ(aZ);
        // Published for the movement task before queueing, so the once-a-second broadcast sees the
        // newest reading.
        currentSample = saAcceleSample;
        mXyzDataArray.offer(saAcceleSample);
        // The log write is posted so file I/O stays off the sensor callback thread and runs after
        // openStream in queue order.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                SleepLogger.getInstance().writeLog(saAcceleSample);
            }
        });
    }

    private SensorEventListener myAccelerometerListener = new SensorEventListener(){
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Readings are divided by 9.81 to express acceleration in g; the timestamp is
            // wall-clock seconds with millisecond fractions.
            if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // Event came from the accelerometer.
                recordSleepData(System.currentTimeMillis() / 1000.0, event.values[0] / 9.81f, event.values[1] / 9.81f, event.values[2] / 9.81f);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            MLog.d(TAG, "onAccuracyChanged");
        }
    };


    public void startPollDataTask(){
        stopPollDataTask();
        // The first poll runs five minutes after start (300000 ms) and then repeats at the same
        // interval.
        mHandler.postDelayed(mPollDataTask, 5 * 60 * 1000);
        MLog.d(TAG, "Polling data task is start");
    }

    Runnable mPollDataTask = new Runnable() {
        @Override
        public void run() {
            buildSleepSessionVect();
            mHandler.postDelayed(mPollDataTask, 5 * 60 * 1000);
        }
    };

    /**
     * Synchronized with calculateSleep, so the final drain after stop cannot interleave with a
     * poll already running on the handler thread. The size is read once; samples arriving later
     * stay queued for the next drain.
     */
    private synchronized void buildSleepSessionVect(){
        final int size = mXyzDataArray.size();
        if( size == 0 ){
            MLog.d(TAG, "Data set is empty, no sleep session vector can be created");
        }
        else{
            MLog.d(TAG, "Polling 5 minutes data, size: " + size);
            SAAcceleSampleVect sAcceleSampleVect = makeStanderSetWithoutFix(mXyzDataArray, size);
            MLog.d(TAG, "Polling 5 minutes data after adjusted, size: " +  sAcceleSampleVect.size() );
            SAMinuteDataVect saMinuteDataVect = new SAMinuteDataVect();
            mStandAloneSleepAlgorithm.getMinuteDataFromSamples(sAcceleSampleVect, saMinuteDataVect);
            MLog.d(TAG, "Calculate 5 minute sample data to minute data vect, size: " + saMinuteDataVect.size() + "thread:" + Thread.currentThread().getName());
            for( int i = 0; i < saMinuteDataVect.size(); i++ ){
                SAMinuteData saMinuteData = saMinuteDataVect.get(i);
                // Tilt is zeroed on each minute before it joins the session total.
                saMinuteData.setTilt(0);
                mTotalMinuteDataVect.add( saMinuteData );
            }
        }
    }

    /**
     * Takes size samples from the queue head in arrival order, with no resampling or padding.
     */
    private SAAcceleSampleVect makeStanderSetWithoutFix(final ConcurrentLinkedQueue<SAAcceleSample> sourceVect, final int size){
        SAAcceleSampleVect targetVect = new SAAcceleSampleVect();
        for(int i = 0; i < size; i++) {
            SAAcceleSample sample = sourceVect.poll();
            targetVect.add(sample);
        }
        return targetVect;
    }

    /**
     * Reshapes one window into exactly 5 * 60 * 100 = 30000 samples. It reads the head timestamp
     * with peek, so the queue must not be empty.
     */
    private SAAcceleSampleVect makeStanderSet(final ConcurrentLinkedQueue<SAAcceleSample> sourceVect, final int size){
        SAAcceleSampleVect targetVect = new SAAcceleSampleVect();
        final int FREQUENCY = 100;
        final int STANDER_SIZE = 5 * 60 * FREQUENCY;
        final double startTime = sourceVect.peek().getTimestamp();
        // With enough samples, it keeps the first sample at or past each 0.01 s grid point.
        // Because the top of the stack is the sample just pushed, that sample is the one kept, and
        // each accepted sample moves the grid one step.
        if( size >= STANDER_SIZE ) {
            double indexTime = startTime;
            int count = 0;
            Stack<SAAcceleSample> lifo = new Stack<SAAcceleSample>();
            for (int i = 0; i < size; i++) {
                SAAcceleSample sample = sourceVect.poll();
                lifo.push(sample);
                if (sample.getTimestamp() >= indexTime) {
                    SAAcceleSample adjustSample = lifo.pop();
                    targetVect.add(adjustSample);
                    lifo.clear();
                    indexTime += 0.01;
                    count++;
                }
                if (count == STANDER_SIZE) {
                    break;
                }
            }
            // A shortfall is padded with copies of the last kept sample, spaced evenly from its
            // timestamp to the window end at startTime + 300.
            if (count < STANDER_SIZE) {
                int less = STANDER_SIZE - count;
                SAAcceleSample lastSample = targetVect.get((int) (targetVect.size() - 1));
                double endTime = startTime + 5 * 60;
                double intervalTime = (endTime - lastSample.getTimestamp())/less;
                for (int j = 1; j <= less; j++) {
                    SAAcceleSample SAAcceleSample = new SAAcceleSample();
                    SAAcceleSample.setTimestamp(lastSample.getTimestamp() + j * intervalTime);
                    SAAcceleSample.setX(lastSample.getX());
                    SAAcceleSample.setY(lastSample.getY());
                    SAAcceleSample.setZ(lastSample.getZ());
                    targetVect.add(SAAcceleSample);
                }
            }
        }
        else{
            // With too few samples, each real sample is followed by up to ceil(deficit / size)
            // copies. For 7000 samples, the deficit of 23000 gives 4 copies each, spread across
            // the gap to the next sample, until the deficit is used up after 5750 samples.
            final long EXCEED_SIZE = STANDER_SIZE - size;
            long totalExceedSize = EXCEED_SIZE;
            long beyond = EXCEED_SIZE / size;
            if( EXCEED_SIZE % size > 0 ){
                beyond += 1;
            }
            for(int i = 0; i < size; i++){
                SAAcceleSample pSample = sourceVect.poll();
                double endTime = 0;
                if( i == size -1 ){
                    endTime = startTime + 5 * 60;
                }
                else{
                    SAAcceleSample nextMSample = sourceVect.peek();
                    endTime = nextMSample.getTimestamp();
                }
                targetVect.add(pSample);
                if( totalExceedSize > 0 ){
                    long goldenSize = beyond;
                    double intervalTime = (endTime - pSample.getTimestamp()) / beyond;
                    int k = 1;
                    while( goldenSize > 0 ){
                        SAAcceleSample SAAcceleSample = new SAAcceleSample();
                        SAAcceleSample.setTimestamp(pSample.getTimestamp() + k * intervalTime);
                        SAAcceleSample.setX(pSample.getX());
                        SAAcceleSample.setY(pSample.getY());
                        SAAcceleSample.setZ(pSample.getZ());
                        targetVect.add(SAAcceleSample);
                        goldenSize--;
                        totalExceedSize--;
                        if( totalExceedSize <= 0 ){
                            break;
                        }
                        k++;
                    }
                }
            }
        }
        return targetVect;
    }

    /**
     * The final drain and the session build run under the same lock as the poll, so the minute
     * total is complete before sessions are built.
     */
    public synchronized void calculateSleep(){
        MLog.d(TAG, "Start to calculate data");
        buildSleepSessionVect();
        MLog.d(TAG, "get sleep session raw data count:" + mTotalMinuteDataVect.size());
        printRawDataLogForDebug();
        buildSleepSession();
    }

    private void printRawDataLogForDebug(){
    }

    public void stopPollDataTask(){
        // Removes only the pending future run; a poll already running finishes first.
        mHandler.removeCallbacks(mPollDataTask);
        MLog.d(TAG, "Polling data task is stop");
    }

    /**
     * Does the end-of-night calculation and the local data refresh in the background.
     * onPostExecute runs on the main thread and posts sync-finished, then the calculating=false
     * event.
     */
    private class RefreshDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            calculateSleep();
            HomeDataLoader.getInstance().refreshFromLocal();
            SummaryService.getInstance().refreshFromLocal();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            SyncDataFinishedEvent syncDataFinishedEvent = new SyncDataFinishedEvent();
            PrometheusBus.main.post(syncDataFinishedEvent);
            PrometheusBus.main.post(new SleepCalculating(false));
        }
    }
}
