package com.solvevio.components.log;

/**
 * Short logging entry points; a Throwable message is logged with its stack trace.
 */
public class Z {

    public static void d(String tag, Object msg) {
        ZLog.d(tag, msg);
    }

    public static void i(String tag, Object msg) {
        ZLog.i(tag, msg);
    }

    public static void e(String tag, Object msg) {
        ZLog.e(tag, msg);
    }

    /**
     * For exceptions that are caught and deliberately not handled further.
     */
    public static void catchException(Throwable e) {
        ZLog.e("catchException", e);
    }
}
