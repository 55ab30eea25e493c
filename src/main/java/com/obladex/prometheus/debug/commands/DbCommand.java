/*
 * The first word chooses the action; with no words the action is empty and, like any unknown word,
 * ends in an IllegalArgumentException carrying the usage text.
 */
package com.obladex.prometheus.debug.commands;

import android.content.Context;

import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.database.DatabaseHelper;
import com.obladex.prometheus.service.FileLogService;

/**
 * "db export" copies the database where it can be pulled from the phone; "db reset" empties every
 * table.
 */
public class DbCommand implements Command {
    private static final String TAG = DbCommand.class.getSimpleName();

    @Override
    public void execute(Context context, String[] parameters) throws Exception {
        String action = parameters.length > 0 ? parameters[0] : "";
        if ("export".equals(action)) {
            // The log line carries the path that createDbFile returns.
            MLog.i(TAG, "Database exported to " + FileLogService.getInstance().createDbFile());
        } else if ("reset".equals(action)) {
            DatabaseHelper.getHelper().resetDatabase();
            MLog.i(TAG, "Database reset");
        } else {
            throw new IllegalArgumentException("Usage: db export|reset");
        }
    }
}
