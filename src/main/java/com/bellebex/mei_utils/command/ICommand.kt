/*
 * Contract shared by the plain and MCU command senders: two ways to send a framed GPRS order,
 * building SMS text, and handling received data.
 */
package com.bellebex.mei_utils.command

import android.content.Context
import com.bellebex.mei_utils.socket.Listen
import com.bratara.eep2idhelper.GpsBeen

interface ICommand {
    fun sendGPRSOrder(
        str: String,
        type: String,
        content: String,
        linNo: Int,
        ls: Listen.WriteListener? = null
    )

    /**
     * A call with four arguments resolves to this overload, because Kotlin prefers the candidate
     * that needs no default value for ls.
     */
    fun sendGPRSOrder(str: String, type: String, content: String, linNo: Int)

    fun sendSMSData(header:String,gps: GpsBeen):String

    fun receiveData(str: String,byteArray: ByteArray,context: Context,linNo: Int)
}
