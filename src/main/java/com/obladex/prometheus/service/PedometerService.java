/*
 * Keeps the locally stored pedometers in the ORM database and forwards device changes to the
 * server through APIClient.DeviceApi. Queries filter the Pedometer table by the isCurrent flag,
 * the serverId and the serial number, and they log SQL errors instead of throwing them.
 * getCurrentDevice picks one row from the current devices and can insert an unlinked placeholder,
 * so several methods that read the current device also write to the database.
 * saveDevicesFromServer reconciles the local table and each device's alarms against a server list,
 * then notifies AlarmManager.
 */
package com.obladex.prometheus.service;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.j256.ormlite.stmt.QueryBuilder;
import com.obladex.prometheus.api.APIClient;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.api.request.device.DevicesRequest;
import com.obladex.prometheus.api.request.device.PedometerRequest;
import com.obladex.prometheus.common.utils.CollectionUtils;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.database.QueryManager;
import com.obladex.prometheus.database.AlarmQueryManager;
import com.obladex.prometheus.database.DatabaseHelper;
import com.obladex.prometheus.model.Alarm;
import com.obladex.prometheus.model.Pedometer;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class PedometerService {

    /**
     * Declared volatile so the double-checked locking in getInstance cannot hand another thread a
     * reference to a partly built instance.
     */
    private volatile static PedometerService sInstance;

    private DatabaseHelper helper = DatabaseHelper.getHelper();

    private PedometerService() {
    }

    public static PedometerService getInstance() {
        if (sInstance == null) {
            synchronized (PedometerService.class) {
                // The second check under the lock stops two threads that both passed the first
                // check from each creating an instance.
                if (sInstance == null) {
                    sInstance = new PedometerService();
                }
            }
        }
        return sInstance;
    }

    @NonNull
    public Pedometer getCurrentDevice() {
        return getCurrentDevice(true);
    }

    /**
     * Searches only rows flagged current: first for one that is valid and exists on the server,
     * then for any whose server id is not mocked. With createIfNotExist false it returns null when
     * neither pass matches; with true it builds an unlinked current device and saves it before
     * returning it.
     */
    public Pedometer getCurrentDevice(boolean createIfNotExist) {
        List<Pedometer> devices = getDevices(true);
        Pedometer device = null;
        if (devices != null && devices.size() != 0) {
            for (Pedometer temp : devices) {
                if (temp.isValid() && temp.existsInServer()) {
                    return temp;
                }
            }
            // Fallback pass, reached only when no current row met both conditions above.
            for (Pedometer temp : devices) {
                if (!temp.isServerIdMocked()) {
                    return temp;
                }
            }
        }
        if (createIfNotExist) {
            device = Pedometer.createUnlinkedCurrentDevice();
            saveOrUpdateDevice(device);
        }
        return device;
    }

    @NonNull
    public List<Pedometer> getAllValidDevicesExistsInServer() {
        List<Pedometer> devices = null;
        try {
            QueryBuilder<Pedometer, Integer> queryBuilder = helper.getDao(Pedometer.class).queryBuilder();
            // Keeps rows that have a server id and whose serial is not the unlinked placeholder
            // value; a query error yields an empty list, never null.
            queryBuilder.where().isNotNull("serverId").and().ne("serialNumberString", "UNLINKED-UUID");
            devices = queryBuilder.query();
        } catch (SQLException e) {
            MLog.e(getClass().getName(), "Query database error!", e);
            e.printStackTrace();
        }
        if (devices == null) {
            devices = new ArrayList<>();
        }
        return devices;
    }

    /**
     * Unlike getDevices and getAllValidDevicesExistsInServer, this returns null rather than an
     * empty list when the query throws, so callers must check for null.
     */
    public List<Pedometer> getAllRealDevices() {
        List<Pedometer> devices = null;
        try {
            QueryBuilder<Pedometer, Integer> queryBuilder = helper.getDao(Pedometer.class).queryBuilder();
            queryBuilder.where().ne("serialNumberString", "UNLINKED-UUID");
            devices = queryBuilder.query();
        } catch (SQLException e) {
            MLog.e(getClass().getName(), "Query database error!", e);
            e.printStackTrace();
        }
        return devices;
    }

    /**
     * Returns every row regardless of flags, or null on a query error.
     */
    public List<Pedometer> getAllDevices() {
        List<Pedometer> veloPlayers = null;
        try {
            QueryBuilder<Pedometer, Integer> queryBuilder = helper.getDao(Pedometer.class).queryBuilder();
            veloPlayers = queryBuilder.query();
        } catch (SQLException e) {
            MLog.e(getClass().getName(), "Query database error!", e);
            e.printStackTrace();
        }
        return veloPlayers;
    }

    public List<Pedometer> getDevices(boolean isCurrent) {
        List<Pedometer> devices = null;
        try {
            QueryBuilder<Pedometer, Integer> queryBuilder = helper.getDao(Pedometer.class).queryBuilder();
            queryBuilder.where().eq("isCurrent", isCurrent);
            devices = queryBuilder.query();
        } catch (SQLException e) {
            MLog.e(getClass().getName(), "Query database error!", e);
            e.printStackTrace();
        }
        if (devices == null) {
            devices = new ArrayList<>();
        }
        return devices;
    }

    /**
     * Returns the first row whose serial matches; with duplicate serials the row picked depends on
     * the query's order, and a query error gives null just as no match does.
     */
    @Nullable
    public Pedometer getDevice(String deviceSerialNumber) {
        List<Pedometer> devices = null;
        try {
            QueryBuilder<Pedometer, Integer> queryBuilder = helper.getDao(Pedometer.class).queryBuilder();
            queryBuilder.where().eq("serialNumberString", deviceSerialNumber);
            devices = queryBuilder.query();
        } catch (SQLException e) {
            MLog.e(getClass().getName(), "Query database error!", e);
            e.printStackTrace();
        }
        if (devices != null && devices.size() > 0) {
            return devices.get(0);
        }
        return null;
    }

    /**
     * Goes through getCurrentDevice(), so asking this can insert a placeholder device as a side
     * effect.
     */
    public boolean isCurrentDeviceValid() {
        return getCurrentDevice().isValid();
    }

    public void updateDeviceToServer(RequestListener<PedometerRequest> pedometerListener, Map<String, Object> changedValue) {
        APIClient.DeviceApi.updatePedometer(pedometerListener, changedValue);
    }

    public void createOrUpdateCurrentDeviceToServer(RequestListener<PedometerRequest> pedometerListener) {
        // May create and save a placeholder first, which is then what gets sent to the server.
        Pedometer pedometer = getCurrentDevice();
        APIClient.DeviceApi.createOrUpdatePedometer(pedometer, pedometerListener);
    }

    public void createDeviceToServer(Pedometer pedometer, RequestListener<PedometerRequest> pedometerListener) {
        APIClient.DeviceApi.createOrUpdatePedometer(pedometer, pedometerListener);
    }

    public void changeCurrentDeviceToServer(Pedometer newDevice, RequestListener<DevicesRequest> devicesListener) throws JSONException {
        APIClient.DeviceApi.changeDeviceStatus(newDevice, devicesListener);
    }

    /**
     * Writes the revision onto whatever getCurrentDevice returns, possibly a placeholder created
     * by this very call.
     */
    public void saveFirmwareVersionOfCurrentDevice(String firmwareVersion) {
        Pedometer currentDevice = getCurrentDevice();
        currentDevice.setFirmwareRevisionString(firmwareVersion);
        saveOrUpdateDevice(currentDevice);
    }

    /**
     * After sign in, saves the pedometers from the server locally, together with their alarms.
     */
    public void saveDeviceAfterSignIn(List<Pedometer> serverPedometers) {
        // Saves each server pedometer as given, with its alarms, without deleting or comparing
        // local rows.
        for (Pedometer pedometer : serverPedometers) {
            helper.save(pedometer);
            List<Alarm> serverAlarms = pedometer.getAlarms();
            if (serverAlarms != null) {
                AlarmQueryManager.getInstance().batchSaveAlarms(serverAlarms);
            }
        }
    }

    /**
     * Syncs local pedometers with the server list: local ones missing on the server are deleted
     * with their alarms, matching ones are updated and their alarms reloaded, and the remaining
     * server ones are saved as new.
     */
    public void saveDevicesFromServer(List<Pedometer> serverPedometers) {
        List<Pedometer> pedometers = (List<Pedometer>) QueryManager.getInstance().queryAllDataWithType(Pedometer.class);
        if (pedometers != null) {
            for (Pedometer pedometer : pedometers) {
                // Matching uses List.indexOf, so Pedometer.equals decides which local and server
                // devices count as the same.
                int i = serverPedometers.indexOf(pedometer);
                if (i < 0) {
                    deleteDevice(pedometer);
                    if (!TextUtils.isEmpty(pedometer.getServerId())) {
                        AlarmQueryManager.getInstance().deleteAlarmsByPedometerServerId(pedometer.getServerId());
                    }
                } else {
                    // Copies the server values onto the local instance so the existing local row
                    // is saved with the new data.
                    pedometer.updatePedometerValuesFromPedometer(serverPedometers.get(i));
                    helper.save(pedometer);
                    // Reload alarm
                    AlarmQueryManager.getInstance().deleteAlarmsByPedometerServerId(pedometer.getServerId());
                    List<Alarm> serverAlarms = pedometer.getAlarms();
                    if (serverAlarms != null) {
                        AlarmQueryManager.getInstance().batchSaveAlarms(serverAlarms);
                    }
                    // Removing the match leaves only server devices without a local row, which the
                    // final loop saves as new; this changes the caller's list.
                    serverPedometers.remove(i);
                }
                // Runs once for every local pedometer, whether it was deleted or updated.
                AlarmManager.getInstance().notifyAlarmChanged();
            }
        }
        for (Pedometer pedometer : serverPedometers) {
            helper.save(pedometer);
            List<Alarm> serverAlarms = pedometer.getAlarms();
            if (serverAlarms != null) {
                AlarmQueryManager.getInstance().batchSaveAlarms(serverAlarms);
            }
        }
    }

    public void saveOrUpdateDevice(Pedometer pedometer) {
        helper.save(pedometer);
    }

    public void deleteDevice(Pedometer device) {
        helper.delete(device);
    }

    /**
     * True when there are no rows or no row has a non-empty server id; for example, a single
     * placeholder without a server id still counts as never linked.
     */
    public boolean hasNeverLinkDevice() {
        List<Pedometer> pedometers = this.getAllDevices();
        if (CollectionUtils.isEmpty(pedometers)) {
            return true;
        }

        for (Pedometer pedometer : pedometers) {
            if (!TextUtils.isEmpty(pedometer.getServerId())) {
                return false;
            }
        }

        return true;
    }
}
