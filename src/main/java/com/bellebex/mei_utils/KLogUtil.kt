/*
 * Process-wide logger, created lazily as a single instance, that forwards to android.util.Log only
 * when logLevel is at least the message's level. With the default logLevel of 1, only
 * LEVEL_RELEASE_IMPORTANT messages such as those from e_IN are printed; setting LEVEL_DEBUG (10)
 * lets all levels through.
 */
package com.bellebex.mei_utils

import android.util.Log

class KLogUtil private constructor() {
    companion object {
        //线上环境
        const val LEVEL_RELEASE_IMPORTANT = 1
        const val LEVEL_RELEASE_NORMAL = 2

        //开发环境
        const val LEVEL_DEBUG = 10
        val instance by lazy {
            KLogUtil()
        }

        fun  get(): KLogUtil {
            return instance
        }
    }

    private val TAG = "KLogUtil"

    var logLevel = LEVEL_RELEASE_IMPORTANT

    fun e(tag: String = TAG, msg: String) {
        // Two-argument calls resolve to this overload and log at level 2, which is hidden at the
        // default logLevel.
        e("" + tag, "" + msg,LEVEL_RELEASE_NORMAL)
    }

    fun e_IN(tag: String = TAG, msg: String) {
        e("" + tag, "" + msg,LEVEL_RELEASE_IMPORTANT)
    }
    fun e(tag: String = TAG, msg: String,level:Int = LEVEL_RELEASE_NORMAL) {
        if (logLevel >= level) {
            Log.e("" + tag, "" + msg)
        }
    }

    fun d(tag: String = TAG, msg: String,level: Int = LEVEL_RELEASE_NORMAL) {
        if (logLevel >= level) {
            Log.d("" + tag, "" + msg)
        }
    }

    fun v(tag: String = TAG, msg: String,level: Int = LEVEL_RELEASE_NORMAL) {
        if (logLevel >= level) {
            Log.v("" + tag, "" + msg)
        }
    }

}
