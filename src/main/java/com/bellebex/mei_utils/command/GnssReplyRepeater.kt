/*
 * Resends the last GNSS string about once a second while isSendGNSS stays true and the seconds
 * since nowTime do not pass getTimeLong, then clears isSendGNSS. Another thread clearing the flag
 * stops the loop after the current sleep.
 */
package com.bellebex.mei_utils.command

import android.util.Log
import com.bellebex.mei_utils.GpsUtil
import kotlin.jvm.internal.Ref

internal class GnssReplyRepeater(
    private val instructionType: Ref.ObjectRef<*>,
    private val outer: ReceiveDataRunnable
) : Runnable {

    override fun run() {
        var l = 0L
        // The check uses l from the previous pass, so with getTimeLong 10 a send still happens
        // when l reads 11, about twelve sends in all.
        while (outer.baseCommandUtil.isSendGNSS && l <= outer.baseCommandUtil.getTimeLong) {
            l = (System.currentTimeMillis() - outer.baseCommandUtil.nowTime) / 1000

            Log.e("Server get GNSS", outer.baseCommandUtil.isSendGNSS.toString() + "   已发送：" + l + "总发送时间" + outer.baseCommandUtil.getTimeLong)
            outer.baseCommandUtil.sendGPRSOrder(
                outer.str,
                instructionType.element as String,
                GpsUtil.instance.lastGNSSStr,
                outer.linkNO
            )
            Thread.sleep(1000)
        }
        outer.baseCommandUtil.isSendGNSS = false
    }
}
