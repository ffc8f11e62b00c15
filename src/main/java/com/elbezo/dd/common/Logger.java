/*
 * Static pass-throughs to android.util.Log at info and error level, keeping the caller's tag
 * unchanged.
 */
package com.elbezo.dd.common;

import android.util.Log;

public class Logger {

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void error(String tag, String exception_message) {
        Log.e(tag, exception_message);
    }
}
