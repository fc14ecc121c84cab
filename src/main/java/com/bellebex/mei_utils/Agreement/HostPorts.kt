package com.bellebex.mei_utils.Agreement

import android.content.Context
import com.bellebex.mei_utils.Agreement.jsalt.JsaltNetworkPort
import com.bellebex.mei_utils.Agreement.peripherals.SerialPort
import com.bellebex.mei_utils.MyApp

/**
 * The device start's links to the host recorder: the peripheral protocol on /dev/ttyHS2
 * (MyApp.basePerCommander, where the MCU's production passthrough 0x0CA5 writes), and the JSALT
 * ADAS/DMS protocol over the network (MyApp.baseJsaltAgreement), ttyHS2 being the peripheral one's.
 */
object HostPorts {
    fun open(context: Context) {
        MyApp.basePerCommander = SerialPort(context).apply { doOpen() }
        MyApp.baseJsaltAgreement = JsaltNetworkPort(context).apply { doOpen() }
    }
}
