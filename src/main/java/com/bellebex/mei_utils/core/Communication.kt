/*
 * Keeps GPS records waiting for upload in step with the local database: it reloads the unsent
 * ones, sends each through EEPUtil, and marks each as sent once its callback runs.
 */
package com.bellebex.mei_utils.core

import android.content.Context
import com.bellebex.mei_utils.EEPUtil
import com.bellebex.mei_utils.socket.Listen
import com.bratara.eep2idhelper.GPSDBHelper
import com.bratara.eep2idhelper.GpsBeen

class Communication(context: Context) : BaseCommunication<GpsBeen>(context, false) {

    /**
     * 从数据库重新加载未发送的GPS数据
     */
    override fun loadUnsendList() {
        unSendList.clear()
        val bean = GPSDBHelper.getGpsdbHelper().searchUnSendGpsInfo()
        if (bean != null) {
            // A null query result leaves the list empty after the clear.
            unSendList = ArrayList(GPSDBHelper.getGpsdbHelper().searchUnSendGpsInfo())
        }
    }

    override fun sendData2Server(bean: GpsBeen, lis: Listen.WriteListener) {
        EEPUtil.sendEEPByIdPlus(bean.eepId, bean.eventCode.toString(), bean, lis)
    }

    override fun doSendCallback(been: GpsBeen, result: Int) {
        // It marks the record as sent whatever the result code is.
        been.setIsSend(true)
        GPSDBHelper.getGpsdbHelper().update(been)
    }

}
