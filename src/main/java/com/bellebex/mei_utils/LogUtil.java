/*
 * Writes Android log messages at five levels, filtered by a shared static level and split into
 * chunks so long text is not cut off. Each of v, d, i, w and e checks level first. It then prints
 * the message in pieces of LOG_MAXLENGTH characters, each under TAG plus its chunk index and
 * prefixed with the thread name, the total length and the chunk's end index. TAG and level are
 * public static fields, so a change affects every caller.
 */
package com.bellebex.mei_utils;

import android.util.Log;

public class LogUtil {

    /**
     * Severity order: a method prints only when level is at most its own constant. With level
     * WARN, only w and e print. NOTHING is above every method's constant, so it silences all of
     * them.
     */
    public final static int VERBISE = 0x1;
    public final static int DEBUG = 0x2;
    public final static int INFO = 0x3;
    public final static int WARN = 0x4;
    public final static int ERROR = 0x5;
    public final static int NOTHING = 0x6;

    /**
     * Defaults to DEBUG, so v prints nothing until level is lowered to VERBISE.
     */
    public static int level = DEBUG;
    public static String TAG = "bratara";

    /*
    **增加标签
     */
    public static void setTGA(String tag){
        // Appends rather than replaces, so two calls give "bratara_a_b".
        TAG += "_"+tag;
    }

    /**
     * Chunk size in characters; each logged line carries at most this much of the message plus its
     * prefix.
     */
    private static int LOG_MAXLENGTH = 3 * 1024;

    public static void v(String msg)
    {
        if(level <= VERBISE)
        {
            int strLength = msg.length();
            int start = 0;
            int end = LOG_MAXLENGTH;
            // Capped at 100 chunks, i.e. 307200 characters; the rest is not printed. Example: 7000
            // characters print 0-3071, 3072-6143 and 6144-6999 under tags bratara0, bratara1 and
            // bratara2. d, i, w and e work the same way. A null msg throws at length().
            for (int i = 0; i < 100; i++)
            {
                //剩下的文本还是大于规定长度则继续重复截取并输出 ，
                if (strLength > end)
                {
                    Log.v(TAG + i, Thread.currentThread().getName() +":s（"+strLength+")e("+end+")" + msg.substring(start, end)+"||");
                    start = end;
                    end = end + LOG_MAXLENGTH;
                }
                else
                {
                    // The last chunk's header shows end, which can exceed the length. An empty
                    // message still prints one chunk with no text, under TAG followed by 0.
                    Log.v(TAG + i, Thread.currentThread().getName() +":s（"+strLength+")e("+end+")" + msg.substring(start, strLength)+"||");
                    break;
                }
            }
        }
    }
    public static void d(String msg)
    {
        // Same chunking as v; prints while level is DEBUG or lower, which includes the default.
        if(level <= DEBUG)
        {
            int strLength = msg.length();
            int start = 0;
            int end = LOG_MAXLENGTH;
            for (int i = 0; i < 100; i++)
            {
                //剩下的文本还是大于规定长度则继续重复截取并输出 ，
                if (strLength > end)
                {
                    Log.d(TAG + i,  Thread.currentThread().getName() + ":s（"+strLength+")e("+end+")" + msg.substring(start, end)+"||");
                    start = end;
                    end = end + LOG_MAXLENGTH;
                }
                else
                {
                    Log.d(TAG + i,Thread.currentThread().getName() + ":s（"+strLength+")e("+end+")" + msg.substring(start, strLength)+"||");
                    break;
                }
            }
        }
    }
    public static void i(String msg)
    {
        // Prints while level is INFO or lower.
        if(level <= INFO)
        {
            int strLength = msg.length();
            int start = 0;
            int end = LOG_MAXLENGTH;
            for (int i = 0; i < 100; i++)
            {
                //剩下的文本还是大于规定长度则继续重复截取并输出 ，
                if (strLength > end)
                {
                    Log.i(TAG + i, Thread.currentThread().getName() + ":s（"+strLength+")e("+end+")" + msg.substring(start, end)+"||");
                    start = end;
                    end = end + LOG_MAXLENGTH;
                }
                else
                {
                    Log.i(TAG + i,Thread.currentThread().getName() + ":s（"+strLength+")e("+end+")" + msg.substring(start, strLength)+"||");
                    break;
                }
            }
        }
    }
    /**
     * Prints while level is WARN or lower.
     */
    public static void w(String msg)
    {
        if(level <= WARN)
        {
            int strLength = msg.length();
            int start = 0;
            int end = LOG_MAXLENGTH;
            for (int i = 0; i < 100; i++)
            {
                //剩下的文本还是大于规定长度则继续重复截取并输出 ，
                if (strLength > end)
                {
                    Log.w(TAG + i, Thread.currentThread().getName() + ":s（"+strLength+")e("+end+")" + msg.substring(start, end)+"||");
                    start = end;
                    end = end + LOG_MAXLENGTH;
                }
                else
                {
                    Log.w(TAG + i, Thread.currentThread().getName() + ":s（"+strLength+")e("+end+")" + msg.substring(start, strLength)+"||");
                    break;
                }
            }
        }
    }
    public static void e(String msg)
    {
        // Prints at every level except NOTHING.
        if(level <= ERROR)
        {
            int strLength = msg.length();
            int start = 0;
            int end = LOG_MAXLENGTH;
            for (int i = 0; i < 100; i++)
            {
                //剩下的文本还是大于规定长度则继续重复截取并输出 ，
                if (strLength > end)
                {
                    Log.e(TAG + i, Thread.currentThread().getName() + ":s（"+strLength+")e("+end+")" + msg.substring(start, end)+"||");
                    start = end;
                    end = end + LOG_MAXLENGTH;
                }
                else
                {
                    Log.e(TAG + i, Thread.currentThread().getName() + ":s（"+strLength+")e("+end+")" + msg.substring(start, strLength)+"||");
                    break;
                }
            }
        }
    }
}
