/*
 * Wraps BToast in six helpers that each pick a style (success, error or info) and a short or long
 * duration. Each helper takes the context from MyApplication, so callers pass only the message
 * text.
 */
package com.bratara.adas_dms_controller.Util

import com.bravin.btoast.BToast
import com.bratara.adas_dms_controller.MyApplication

/**
 * Keeps no state: each call builds a new toast and shows it at once.
 */
object MyToastUtil {
    fun ShortCentreSuccessToast(str: String){
        BToast.success(MyApplication.getAppContext())
            .text(str)
            .duration(BToast.DURATION_SHORT)
            .show()
    }
    fun ShortCentreErrorToast(str: String){
        BToast.error(MyApplication.getAppContext())
            .duration(BToast.DURATION_SHORT)
            .text(str)
            .show()
    }
    fun ShortCentreInfoToast(str: String){
        BToast.info(MyApplication.getAppContext())
            .text(str)
            .duration(BToast.DURATION_SHORT)
            .show()
    }
    /**
     * The long helpers match their short counterparts except for BToast.DURATION_LONG.
     */
    fun LongCentreErrorToast(str: String){
        BToast.error(MyApplication.getAppContext())
            .duration(BToast.DURATION_LONG)
            .text(str)
            .show()
    }
    fun LongCentreSuccessToast(str: String){
        BToast.success(MyApplication.getAppContext())
            .text(str)
            .duration(BToast.DURATION_LONG)
            .show()
    }
    fun LongCentreInfoToast(str: String){
        BToast.info(MyApplication.getAppContext())
            .text(str)
            .duration(BToast.DURATION_LONG)
            .show()
    }
}
