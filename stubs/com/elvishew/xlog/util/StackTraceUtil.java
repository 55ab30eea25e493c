// A stand-in for xlog's StackTraceUtil (com.elvishew:xlog), missing from the served version.
package com.elvishew.xlog.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StackTraceUtil {

    public static String getStackTraceString(Throwable tr) {
        StringWriter sw = new StringWriter();
        tr.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
