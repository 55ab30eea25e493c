package com.obladex.prometheus.service;

import com.obladex.prometheus.api.APIClient;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.api.request.fitness.SettingsRequest;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.database.DatabaseHelper;
import com.obladex.prometheus.model.Settings;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * The user's goal and tracking settings. Each change is a row stamped with the time it took
 * effect, so the settings of any moment can be looked up.
 */
public class SettingsService {
    private static final String TAG = SettingsService.class.getSimpleName();
    private static SettingsService sInstance;

    private SettingsService() {
    }

    public static synchronized SettingsService getInstance() {
        if (sInstance == null) {
            sInstance = new SettingsService();
        }
        return sInstance;
    }

    /**
     * The latest settings; defaults are stored first when there are none.
     */
    public Settings getLastSettings() {
        return Settings.currentSettings();
    }

    public void saveOrUpdate(Settings settings) {
        DatabaseHelper.getHelper().save(settings);
    }

    public void putChangedValueToServer(RequestListener<SettingsRequest> listener, Map<String, Object> changedValues) {
        APIClient.FitnessApi.updateUserSettings(changedValues, listener);
    }

    /**
     * The settings in effect at the given time: the last change at or before it. When there is
     * none, the earliest change is used, and with no change at all defaults stamped with that
     * time are stored.
     */
    public Settings getLastSettingChangeCreateDefaultIfNotExist(long timestamp) {
        try {
            List<Settings> before = DatabaseHelper.getHelper().getDao(Settings.class).queryBuilder()
                    .orderBy("timestamp", false).limit(1L).where().le("timestamp", timestamp).query();
            if (!before.isEmpty()) {
                return before.get(0);
            }
            List<Settings> after = DatabaseHelper.getHelper().getDao(Settings.class).queryBuilder()
                    .orderBy("timestamp", true).limit(1L).query();
            if (!after.isEmpty()) {
                return after.get(0);
            }
        } catch (SQLException e) {
            MLog.e(TAG, "SQL QUERY ERROR", e);
        }
        Settings settings = Settings.defaultSettings();
        settings.setTimestamp(timestamp);
        saveOrUpdate(settings);
        return settings;
    }
}
