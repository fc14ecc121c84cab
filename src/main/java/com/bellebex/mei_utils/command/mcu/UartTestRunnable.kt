/*
 * Loopback test for a serial port: opens /dev/ttyHS2 at 115200, writes the integer 12345, and sets
 * the shared result to true when the listener decodes 12345 back. After polling for up to ten
 * seconds, it closes the port and reports the result under the given index.
 */
package com.bellebex.mei_utils.command.mcu

import com.bellebex.mei_utils.KLogUtil
import com.bellebex.mei_utils.SerialTool
import com.bratara.eep2idhelper.ByteUtilPlus

import kotlin.jvm.internal.Ref

/**
 * uart5测试接线测试
 * uart5的tx和rx短接时可测试通过
 */

class UartTestRunnable(private val order: MCUAgreementOrder, private val results: Ref.BooleanRef, private val index: Ref.IntRef) : Runnable {
    override fun run() {
        val testSt = SerialTool(
            "/dev/ttyHS2",
            115200,
            0,
            true,
            "Serial_uart5"
        )
        testSt.setMcuListenerCall(object : SerialTool.MCUListenerCall {
            override fun onDataReceive(bytes: ByteArray, size: Int) {
                KLogUtil.get().e("productiontest", "uart5收到数据:" + ByteUtilPlus.getInt(bytes))
                if (ByteUtilPlus.getInt(bytes) == 12345) {
                    results.element = true
                }
            }
        })
        testSt.writedata(ByteUtilPlus.getBytes(12345))
        val st = System.currentTimeMillis()
        // Checked once a second, so a success is seen up to a second late and a failure takes
        // about ten seconds.
        while (System.currentTimeMillis() - st < 10000 && !results.element) {
            Thread.sleep(1000)
        }
        testSt.close()

        order.sendProductionTestResult(index.element, results.element)
    }
}
