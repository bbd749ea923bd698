/*
 * Thin wrapper over android.util.Log: each level method logs only while the static enabled flag is
 * true, and the flag defaults to false. Every message gets the thread name plus the calling class,
 * method, file and line appended.
 */
package com.rensanix.labeltrace.util;

import android.util.Log;

public class Logger {
    public static boolean enabled;

    private static String getCallerInfo() {
        StackTraceElement[] myStackTraceElements;
        myStackTraceElements = Thread.currentThread().getStackTrace();
        // Frames from the thread's getStackTrace call and from this class come first, so skipping
        // Thread, Logger and native frames leaves the code that called a Logger method.
        if (myStackTraceElements != null) {
            for (StackTraceElement st : myStackTraceElements) {
                if (st.isNativeMethod()) {
                    continue;
                }
                if (st.getClassName().equals(Thread.class.getName())) {
                    continue;
                }
                if (st.getClassName().equals(Logger.class.getName())) {
                    continue;
                }

                return "[ Thread:" + Thread.currentThread().getName() + ", at " + st.getClassName() + "." + st.getMethodName() + "(" + st.getFileName()
                        + ":" + st.getLineNumber() + ") ]";
            }
        }
        // If no frame remains, null is returned and formatMessage appends the text null.
        return null;
    }

    private static String formatMessage(String message) {
        return message + " ;" + getCallerInfo();
    }

    public static void logDebug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, formatMessage(msg));
        }
    }

    public static void logException(String tag, String msg, Throwable tr) {
        if (enabled) {
            Log.e(tag, formatMessage(msg), tr);
        }
    }

    public static void logInfo(String tag, String msg) {
        if (enabled) {
            Log.i(tag, formatMessage(msg));
        }
    }

    public static void logError(String tag, String msg) {
        if (enabled) {
            Log.e(tag, formatMessage(msg));
        }
    }

}
