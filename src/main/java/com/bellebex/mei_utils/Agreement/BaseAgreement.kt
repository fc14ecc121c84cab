/*
 * Picks a protocol implementation from type on first use and forwards both conversions to it.
 */
package com.bellebex.mei_utils.Agreement

import com.bratara.eep2idhelper.GpsBeen

/**
 * 传输各种数据的协议
 */
object BaseAgreement {

    val CCE: Int = 2
    val AAA: Int = 1
    var type: Int = 2

    var agreement: Agreement? = null

    /**
     * 转成协议数据
     */
    fun sendBrataraData(autoflag: Char, id: String, gps: GpsBeen): ByteArray {
        // type is read only while agreement is null, so a later change to type takes effect only
        // after agreement is reset. A type that is neither CCE nor AAA leaves agreement null, and
        // the !! below then throws.
        if (agreement == null) {
            if (type == CCE) {
                agreement = AgreementCCE()
            } else if (type == AAA) {
                agreement = AgreementAAA()
            }
        }

        return agreement!!.sendBrataraData(autoflag, id, gps)
    }

    fun sendBrataraData(autoflag: Char, id: String, bytes: ByteArray): ByteArray {
        if (agreement == null) {
            if (type == CCE) {
                agreement = AgreementCCE()
            } else if (type == AAA) {
                agreement = AgreementAAA()
            }
        }

        return agreement!!.sendBrataraData(autoflag, id, bytes)
    }

}
