/*
 * Secondary-microphone production test: prompts the operator, records MIC2 into the order's audio2
 * recorder for about five seconds, then loads the result into the speech helper as TYPE_MIC2 and
 * calls playBeep on the UI thread.
 */
package com.bellebex.mei_utils.command.mcu

import com.bellebex.mei_utils.KLogUtil
import com.bratara.adas_dms_controller.Util.ThreadUtils
import com.bellebex.mei_utils.production.AudioRecorderUtils2

class SubMicTestRunnable(private val order: MCUAgreementOrder) : Runnable {
    override fun run() {
        Thread.sleep(500)
        order.printToProductionTest("进入副MIC测试，请对着副MIC说话，然后听喇叭是否有声音，测试完成后请点击<开始测试>")
        KLogUtil.get().e("productiontest", "开始录音2")
        order.audio2 = AudioRecorderUtils2("ProductionDetection", "2")
        Thread.sleep(500)
        order.audio2!!.startRecord(5, "MIC2")
        // Runs on a separate thread, so run returns right after recording starts; an empty string
        // from stopRecord skips loading and playback.
        ThreadUtils.runOnSubThreads {
            Thread.sleep(5000)
            val micstr: String = order.audio2!!.stopRecord()
            KLogUtil.get().e("productiontest", "MIC2 micstr：$micstr")

            if (micstr != "") {
                order.speech!!.addMICload(order.speech!!.TYPE_MIC2, micstr)
                Thread.sleep(500)
                ThreadUtils.runOnUiThread(Runnable() {
                    order.speech!!.playBeep(order.speech!!.TYPE_MIC2)
                })
            }
        }
    }

}
