/*
 * Wraps android.util.Log debug output so nothing is logged unless the application reports debug
 * mode. The check runs on every call, and the overloads without a tag use FMT_LOG.
 */
package com.dorrero.FangMengTong.Util;

import android.util.Log;

import com.dorrero.FangMengTong.FmtApplication;

public class FmtLog {
    public static final String DEFAULT_LOG_TAG = "FMT_LOG";

    public static void debug(String tag, String msg, Throwable t) {
        if (FmtApplication.getInstance().isDebug())
            Log.d(tag, msg, t);
    }

    public static void debug(String tag, String msg) {
        if (FmtApplication.getInstance().isDebug())
            Log.d(tag, msg);
    }

    public static void debug(String msg) {
        if (FmtApplication.getInstance().isDebug())
            Log.d(DEFAULT_LOG_TAG, msg);
    }

    public static void debug(String msg, Throwable t) {
        if (FmtApplication.getInstance().isDebug())
            Log.d(DEFAULT_LOG_TAG, msg, t);
    }
}
