// A stand-in for xlog's XLog (com.elvishew:xlog), whose served version lacks method(): the members
// the code calls, written to logcat.
package com.elvishew.xlog;

import android.util.Log;

import java.util.Arrays;

public class XLog {

    private static final String TAG = "XLog";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * Logs the calling method with the given arguments.
     */
    public static void method(Object... args) {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        Log.d(TAG, caller.getClassName() + "." + caller.getMethodName() + Arrays.toString(args));
    }
}
