/*
 * Main-microphone production test: prompts the operator, records MIC1 into the order's audio
 * recorder for about five seconds, then loads the result into the speech helper as TYPE_MIC1 and
 * calls playBeep on the UI thread.
 */
package com.bellebex.mei_utils.command.mcu

import com.bellebex.mei_utils.KLogUtil
import com.bratara.adas_dms_controller.Util.ThreadUtils
import com.bellebex.mei_utils.production.AudioRecorderUtils2

class MainMicTestRunnable(private val order: MCUAgreementOrder) : Runnable {
    override fun run() {
        Thread.sleep(500)
        order.printToProductionTest("进入主MIC测试，请对着主MIC说话，然后听喇叭是否有声音，测试完成后请点击<开始测试>")
        KLogUtil.get().e("productiontest", "开始录音1")
        order.audio = AudioRecorderUtils2("ProductionDetection", "1")
        Thread.sleep(500)
        order.audio!!.startRecord(1, "MIC1")
        // Runs on a separate thread, so run returns right after recording starts; an empty string
        // from stopRecord skips loading and playback.
        ThreadUtils.runOnSubThreads {
            Thread.sleep(5000)
            val micstr: String = order.audio!!.stopRecord()
            KLogUtil.get().e("productiontest", "MIC1 micstr：$micstr")

            if (micstr != "") {
                order.speech!!.addMICload(order.speech!!.TYPE_MIC1, micstr)
                Thread.sleep(500)
                ThreadUtils.runOnUiThread(Runnable() {
                    order.speech!!.playBeep(order.speech!!.TYPE_MIC1)
                })
            }
        }
    }

}
