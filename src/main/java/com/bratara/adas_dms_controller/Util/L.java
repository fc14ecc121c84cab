/*
 * Logs messages to logcat at five levels, gated by a shared static level, and splits long messages
 * into pieces of at most 3 * 1024 characters. Debug and error messages are also appended to the
 * daily file through FileWhite before they reach logcat. All methods share the static TAG, which
 * setTGA changes for every later call.
 */
package com.bratara.adas_dms_controller.Util;

import android.util.Log;

//日志工具
public class L {
    public static final int VERBISE = 1;
    public static final int DEBUG = 2;
    public static final int INFO = 3;
    public static final int WARN = 4;
    public static final int ERROR = 5;
    public static final int NOTHING = 6;

    /**
     * This is the number of characters per logcat piece; longer text is split so no piece exceeds
     * it.
     */
    private static int LOG_MAXLENGTH = 3*1024;
    /**
     * A call logs only when level is at or below the method's own level. The default DEBUG
     * therefore drops verbose output, and NOTHING (6) silences every method.
     */
    public static int level = DEBUG;
    public static String DETAG = "bratara_DMS";
    public static String TAG = DETAG;
    public static String getTGA(){
        return TAG;
    }
    public static void setTGA(String tga){
        // Appends to the base tag instead of replacing it, so setTGA("Main") gives
        // "bratara_DMSMain".
        TAG =DETAG+tga;
    }

    public static void v(String msg) {
        if (level <= VERBISE) {
            int strlength = msg.length();
            int start = 0;
            int end = LOG_MAXLENGTH;
            // At most 100 pieces are written, which covers up to 307,200 characters. Each piece's
            // tag is TAG plus its number, so a 7,000-character message goes out as TAG0 with
            // 0–3072, TAG1 with 3072–6144 and TAG2 with 6144–7000.
            for (int i = 0; i < 100; i++) {
                if (strlength > end) {
                    // Each line starts with the thread name, the total length and the current end
                    // offset, followed by the text piece and "||".
                    Log.v(TAG + i, Thread.currentThread().getName() + ":s（" + strlength + ")e(" + end + ")" + msg.substring(start, end) + "||");
                    start = end;
                    end = end + LOG_MAXLENGTH;
                } else {
                    Log.v(TAG + i, Thread.currentThread().getName() + ":s（" + strlength + ")e(" + end + ")" + msg.substring(start, strlength) + "||");
                    break;
                }
            }
        }
    }

    public static void d(String msg) {
        if (level <= DEBUG) {

            // The file write comes first and takes the whole message in one piece, even though
            // logcat receives it split.
            FileWhite.getFile().writeTxtToFile(msg);

            int strlength = msg.length();
            int start = 0;
            int end = LOG_MAXLENGTH;
            for (int i = 0; i < 100; i++) {
                if (strlength > end) {
                    Log.d(TAG + i, Thread.currentThread().getName() + ":s（" + strlength + ")e(" + end + ")" + msg.substring(start, end) + "||");
                    start = end;
                    end = end + LOG_MAXLENGTH;
                } else {
                    Log.d(TAG + i, Thread.currentThread().getName() + ":s（" + strlength + ")e(" + end + ")" + msg.substring(start, strlength) + "||");
                    break;
                }
            }
        }
    }

    public static void i(String msg) {
        if (level <= INFO) {
            int strlength = msg.length();
            int start = 0;
            int end = LOG_MAXLENGTH;
            for (int i = 0; i < 100; i++) {
                if (strlength > end) {
                    Log.i(TAG + i, Thread.currentThread().getName() + ":s（" + strlength + ")e(" + end + ")" + msg.substring(start, end) + "||");
                    start = end;
                    end = end + LOG_MAXLENGTH;
                } else {
                    Log.i(TAG + i, Thread.currentThread().getName() + ":s（" + strlength + ")e(" + end + ")" + msg.substring(start, strlength) + "||");
                    break;
                }
            }
        }
    }

    public static void w(String msg) {
        if (level <= WARN) {
            int strlength = msg.length();
            int start = 0;
            int end = LOG_MAXLENGTH;
            for (int i = 0; i < 100; i++) {
                if (strlength > end) {
                    Log.w(TAG + i, Thread.currentThread().getName() + ":s（" + strlength + ")e(" + end + ")" + msg.substring(start, end) + "||");
                    start = end;
                    end = end + LOG_MAXLENGTH;
                } else {
                    Log.w(TAG + i, Thread.currentThread().getName() + ":s（" + strlength + ")e(" + end + ")" + msg.substring(start, strlength) + "||");
                    break;
                }
            }
        }
    }

    public static void e(String msg) {
        if (level <= ERROR) {

            // As in d, error text is also written to the file.
            FileWhite.getFile().writeTxtToFile(msg);

            int strlength = msg.length();
            int start = 0;
            int end = LOG_MAXLENGTH;
            for (int i = 0; i < 100; i++) {
                if (strlength > end) {
                    Log.e(TAG + i, Thread.currentThread().getName() + ":s（" + strlength + ")e(" + end + ")" + msg.substring(start, end) + "||");
                    start = end;
                    end = end + LOG_MAXLENGTH;
                } else {
                    Log.e(TAG + i, Thread.currentThread().getName() + ":s（" + strlength + ")e(" + end + ")" + msg.substring(start, strlength) + "||");
                    break;
                }
            }
        }
    }
}
