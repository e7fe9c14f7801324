/*
 * A single shared LogUtil whose debug call passes the message and throwable straight to
 * FmtLog.debug.
 */
package com.mitenia.util;

import com.dorrero.FangMengTong.Util.FmtLog;

/**
 * Framework logger; it writes through FmtLog, so it logs only in debug builds.
 */
public class LogUtil {
    private static final LogUtil instance = new LogUtil() ;

    public static LogUtil getInstance() {
        return instance ;
    }

    public void debug(String msg, Throwable t) {
        FmtLog.debug(msg, t);
    }
}
