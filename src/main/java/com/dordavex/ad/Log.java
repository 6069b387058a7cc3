/*
 * Forwards messages to android.util.Log and does nothing unless WLND.sTestMode is set. Each
 * message is tagged with the caller's file name and carries the caller's method and line. Each
 * public method passes a level constant to debug, which reads the stack of a new Exception to find
 * that caller.
 */
package com.dordavex.ad;

/**
 * Debug logging helper. <br/>
 * Only writes to the log while {@link WLND#sTestMode} is set.
 */
public final class Log {
    public final static int DEBUG = 0;
    public final static int INFO = 1;
    public final static int WARN = 2;
    public final static int VERBOSE = 3;
    public final static int ERROR = 4;

    public static void d(String msg) {
        debug(DEBUG, msg);
    }

    public static void i(String msg) {
        debug(INFO, msg);
    }

    public static void w(String msg) {
        debug(WARN, msg);
    }

    public static void v(String msg) {
        debug(INFO, msg);
    }

    public static void e(String msg) {
        debug(ERROR, msg);
    }

    public static void debug(int type, String msg) {
        if (WLND.sTestMode) {
            // Index 0 is debug itself, 1 is a level wrapper such as d, and 2 is the code that
            // called it; calling debug directly shifts this by one, so the tag then names the
            // caller's caller.
            StackTraceElement[] stackTrace = new Exception().getStackTrace();
            if (stackTrace.length >= 3) {
                String tag = stackTrace[2].getFileName();
                // Drops the five characters of ".java", so "IconLoader.java" becomes the tag
                // "IconLoader".
                tag = tag.substring(0, tag.length() - 5);
                String methodName = stackTrace[2].getMethodName();
                int lineNumber = stackTrace[2].getLineNumber();

                switch (type) {
                    case DEBUG:
                        // For example, this writes "loadPhoto() [line:62] --> hello"; a null msg,
                        // as in the activity's Log.d(null) calls, leaves only the method and the
                        // line.
                        android.util.Log.d(tag, methodName + "() [line:" + lineNumber + "]"
                                + (msg == null ? "" : " --> " + msg));
                        break;
                    case INFO:
                        android.util.Log.i(tag, methodName + "() [line:" + lineNumber + "]"
                                + (msg == null ? "" : " --> " + msg));
                        break;
                    case WARN:
                        android.util.Log.w(tag, methodName + "() [line:" + lineNumber + "]"
                                + (msg == null ? "" : " --> " + msg));
                        break;
                    case VERBOSE:
                        android.util.Log.v(tag, methodName + "() [line:" + lineNumber + "]"
                                + (msg == null ? "" : " --> " + msg));
                        break;
                    case ERROR:
                        android.util.Log.e(tag, methodName + "() [line:" + lineNumber + "]"
                                + (msg == null ? "" : " --> " + msg));
                        break;
                    // Any type other than the five constants is logged at debug level.
                    default:
                        android.util.Log.d(tag, methodName + "() [line:" + lineNumber + "]"
                                + (msg == null ? "" : " --> " + msg));
                        break;
                }

            }
        }
    }
}
