/*
 * Declares the two ways of turning either a GPS record or raw bytes into an outgoing packet.
 */
package com.bellebex.mei_utils.Agreement

import com.bratara.eep2idhelper.GpsBeen

interface Agreement {

    fun sendBrataraData(autoflag: Char, id: String, gps: GpsBeen): ByteArray
    fun sendBrataraData(autoflag: Char, id: String, bytes: ByteArray): ByteArray
}
