/*
 * Opens the app's single SQLite database through ORMLite. On first open it creates each table
 * listed in TABLES; when the version changes it drops and recreates all of them. getHelper lazily
 * builds the one instance on the application context. save and delete pick the DAO from the row's
 * class and turn SQL failures into a logged false. resetDatabase clears each table's rows but
 * keeps the tables.
 */
package com.obladex.prometheus.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.obladex.prometheus.app.PrometheusApplication;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.model.ActivityDay;
import com.obladex.prometheus.model.ActivitySession;
import com.obladex.prometheus.model.ActivitySessionRequest;
import com.obladex.prometheus.model.Alarm;
import com.obladex.prometheus.model.DailySummary;
import com.obladex.prometheus.model.DataRequestModel;
import com.obladex.prometheus.model.DriveDay;
import com.obladex.prometheus.model.DriveSession;
import com.obladex.prometheus.model.FoodDay;
import com.obladex.prometheus.model.FoodSessionRequest;
import com.obladex.prometheus.model.Friend;
import com.obladex.prometheus.model.GlobalStats;
import com.obladex.prometheus.model.GraphDay;
import com.obladex.prometheus.model.GraphSessionRequest;
import com.obladex.prometheus.model.HeartRateDay;
import com.obladex.prometheus.model.HeartRateSession;
import com.obladex.prometheus.model.MonthlySummary;
import com.obladex.prometheus.model.NotableEvent;
import com.obladex.prometheus.model.Pedometer;
import com.obladex.prometheus.model.Profile;
import com.obladex.prometheus.model.Settings;
import com.obladex.prometheus.model.SleepDay;
import com.obladex.prometheus.model.SleepSession;
import com.obladex.prometheus.model.SleepSessionRequest;
import com.obladex.prometheus.model.SocialProfile;
import com.obladex.prometheus.model.SyncLog;
import com.obladex.prometheus.model.TimelineDay;
import com.obladex.prometheus.model.TimelineSession;
import com.obladex.prometheus.model.TimezoneChange;
import com.obladex.prometheus.model.User;
import com.obladex.prometheus.model.WeeklySummary;
import com.obladex.prometheus.model.WeightDay;
import com.obladex.prometheus.model.WeightSession;
import com.obladex.prometheus.model.WorldFeedItem;

import java.sql.SQLException;

/**
 * The app's SQLite database, one table per stored model. A schema change drops and recreates
 * every table, since the server holds the data again.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String TAG = "DatabaseHelper";
    private static final String DATABASE_NAME = "prometheus.db";
    /**
     * Raising this number makes Android call onUpgrade on the next open, which wipes and recreates
     * every table.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Creating, dropping and clearing all walk this array in order, so a model class missing here
     * gets no table and is left out of upgrades and resets.
     */
    private static final Class<?>[] TABLES = {
            User.class, Profile.class, SocialProfile.class, Pedometer.class, Alarm.class,
            Settings.class, SyncLog.class, Friend.class, WorldFeedItem.class, GlobalStats.class,
            ActivityDay.class, ActivitySession.class, SleepDay.class, SleepSession.class,
            WeightDay.class, WeightSession.class, DriveDay.class, DriveSession.class,
            HeartRateDay.class, HeartRateSession.class, TimelineDay.class, TimelineSession.class,
            GraphDay.class, FoodDay.class, TimezoneChange.class, NotableEvent.class,
            DailySummary.class, WeeklySummary.class, MonthlySummary.class, DataRequestModel.class,
            ActivitySessionRequest.class, SleepSessionRequest.class, GraphSessionRequest.class,
            FoodSessionRequest.class};

    private static DatabaseHelper sHelper;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so concurrent first calls still build only one helper; it takes the application
     * context, so no activity is held.
     */
    public static synchronized DatabaseHelper getHelper() {
        if (sHelper == null) {
            sHelper = new DatabaseHelper(PrometheusApplication.getContext());
        }
        return sHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // createTableIfNotExists skips tables already present, so running this again over an
            // existing schema does not fail.
            for (Class<?> table : TABLES) {
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            // A table that cannot be created stops the open with an unchecked exception, and the
            // tables after it in TABLES are not attempted.
            throw new IllegalStateException("Can not create the tables", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                // With ignoreErrors true, a table that cannot be dropped, such as one that does
                // not exist yet, is passed over rather than aborting the upgrade.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Can not drop the tables", e);
        }
        onCreate(database, connectionSource);
    }

    /**
     * The DAO of a table keyed by its int id, so callers can take its builders as
     * QueryBuilder&lt;T, Integer&gt;.
     */
    @Override
    @SuppressWarnings("rawtypes")
    public Dao getDao(Class clazz) throws SQLException {
        return super.getDao(clazz);
    }

    /**
     * Inserts the row, or updates the row with the same id. False when SQL fails, which is
     * logged.
     */
    @SuppressWarnings("unchecked")
    public boolean save(Object row) {
        try {
            // createOrUpdate chooses between insert and update by the row's id, so a row whose id
            // is not yet stored is inserted.
            getDao(row.getClass()).createOrUpdate(row);
            return true;
        } catch (SQLException e) {
            MLog.e(TAG, "SQL SAVE ERROR", e);
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    public boolean delete(Object row) {
        try {
            // True only when at least one row was deleted; a row whose id is not stored gives
            // false, the same as an SQL error.
            return getDao(row.getClass()).delete(row) > 0;
        } catch (SQLException e) {
            MLog.e(TAG, "SQL DELETE ERROR", e);
            return false;
        }
    }

    /**
     * Empties every table, so nothing of a previous user stays.
     */
    public void resetDatabase() {
        try {
            // clearTable empties a table without dropping it, so the schema and version stay as
            // they were.
            for (Class<?> table : TABLES) {
                TableUtils.clearTable(getConnectionSource(), table);
            }
        } catch (SQLException e) {
            // The first failing table ends the loop, so the tables after it keep their rows; the
            // error is only logged.
            MLog.e(TAG, "SQL CLEAR ERROR", e);
        }
    }
}
