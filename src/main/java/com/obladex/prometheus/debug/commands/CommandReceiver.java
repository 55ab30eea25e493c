/*
 * Runs developer debug commands sent by broadcast, only when the build is in developer mode. The
 * "command" extra is split on single spaces into a command name and its parameters. The name is
 * looked up in CLASSES_MAP to get a simple class name in the same package as Command. That class
 * is loaded by reflection, created with its no-argument constructor, and passed the context and
 * parameters through execute.
 */
package com.obladex.prometheus.debug.commands;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obladex.prometheus.app.PrometheusBuild;
import com.obladex.prometheus.common.utils.MLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class CommandReceiver extends BroadcastReceiver {

    /**
     * Log tag for every message this receiver writes.
     */
    private static final String TAG = CommandReceiver.class.getSimpleName();

    /* Extras. */
    private static final String EXTRA_COMMAND = "command";

    /* Commands. */
    private static final String COMMAND_DB = "db";
    private static final String COMMAND_SP = "sp";

    /**
     * Maps each command name to the simple class name of its implementation, for example "db" to
     * DbCommand; filled once in the static block.
     */
    private static final Map<String, String> CLASSES_MAP = new HashMap<String, String>();
    private static final String COMMANDS_PACKAGE;

    static {
        CLASSES_MAP.put(COMMAND_DB, DbCommand.class.getSimpleName());
        CLASSES_MAP.put(COMMAND_SP, SpCommand.class.getSimpleName());

        // Command's package is used as the package of every implementation, so each mapped class
        // must live next to Command.
        COMMANDS_PACKAGE = Command.class.getPackage().getName();
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String command = intent.getStringExtra(EXTRA_COMMAND);

        // Outside developer mode every broadcast is dropped silently, before any parsing or
        // logging.
        if (!PrometheusBuild.isDeveloperMode()) {
            return;
        }

        // A blank or whitespace-only command is rejected here, but the split below runs on the
        // untrimmed string.
        if (command == null || TextUtils.isEmpty(command.trim())) {
            MLog.i(TAG, "Command should not be null.");
            return;
        }

        // For "db clear all" the name is "db" and the parameters are ["clear", "all"]; a leading
        // space gives an empty first token, so " db" has the name "" and is not found.
        String[] commandNameAndParameters = command.split(" ");

        String commandName = commandNameAndParameters[0];
        String[] commandParameters = new String[commandNameAndParameters.length - 1];

        System.arraycopy(commandNameAndParameters, 1, commandParameters, 0, commandParameters.length);

        MLog.i(TAG, "Start to execute command." + "\n" + "Command name: " + commandName + "\n" + "Command parameters: " + Arrays.asList(commandParameters));

        // An unknown name maps to null, which gives a class name ending in ".null"; loading it
        // then fails and the not-found branch below runs.
        String commandClassName = COMMANDS_PACKAGE + "." + CLASSES_MAP.get(commandName);

        Command commandInstance = null;
        try {
            Class<?> commandClass = getClass().getClassLoader().loadClass(commandClassName);
            // Any reflection error, including a failed cast to Command or a missing no-argument
            // constructor, is swallowed, so commandInstance stays null.
            commandInstance = (Command) commandClass.newInstance();
        } catch (Exception e) {
            // Ignore
        }

        if (commandInstance != null) {
            try {
                commandInstance.execute(context, commandParameters);
                MLog.e(TAG, "Execute command succeeded.");
            } catch (Exception e) {
                MLog.e(TAG, "Execute command failed caused by: ", e);
            }
        } else {
            MLog.e(TAG, "Execute command failed: " + commandClassName + " not found.");
        }
    }
}
