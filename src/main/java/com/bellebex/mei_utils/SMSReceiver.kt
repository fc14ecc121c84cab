/*
 * Handles SMS broadcasts and reports them to the MCU command object reached through
 * MyApp.communication. A send report sets an SMS success or failure state for MyApp.SMSNubber, a
 * delivery report decodes its PDUs and logs their text, and a received SMS is passed on with its
 * sender and full body. registerReceived hooks the shared EEPUtil.mSMSReceiver instance up to
 * incoming messages.
 */
package com.bellebex.mei_utils

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.provider.Telephony
import android.telephony.SmsManager
import android.telephony.SmsMessage
import android.util.Log

import java.text.SimpleDateFormat
import java.util.Date

class SMSReceiver : BroadcastReceiver() {
    companion object {
        /** Received SMS come to the receiver EEPUtil registers for the sent and delivered reports. */
        fun registerReceived(context: Context) {
            context.registerReceiver(EEPUtil.mSMSReceiver, IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION))
        }
    }

    /**
     * Only intents whose action equals these strings exactly are treated as send or delivery
     * reports.
     */
    var SENT_SMS_ACTION = "SENT_SMS_ACTION"
    var DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION"

    //处理短信发送和接收
    override fun onReceive(context: Context, intent: Intent?) {
        if (intent?.action == null) return
        // These non-null assertions run for every intent with an action, before the action is
        // checked, so the whole communication chain must already be set up.
        val c = MyApp.communication!!.myCommand.mcuOrderCommunication!!.mcuAgreementOrder
        if (intent.action == SENT_SMS_ACTION) {

            // resultCode is the code the broadcaster set; only RESULT_OK counts as success, and
            // the listed errors and any other code give the same failure state.
            when (resultCode) {
                Activity.RESULT_OK -> {


                    Log.d("vendor123", "短信发送成功")

                    c.setState(c.TYPE_SMS, c.SMS_SEND_SUCCESS, MyApp.SMSNubber)
                }

                SmsManager.RESULT_ERROR_RADIO_OFF, SmsManager.RESULT_ERROR_NO_SERVICE, SmsManager.RESULT_ERROR_NULL_PDU, SmsManager.RESULT_ERROR_GENERIC_FAILURE -> {

                    Log.d("sdfsdfsdfsdsdfsdf", "短信发送失败")
                    c.setState(c.TYPE_SMS, c.SMS_SEND_FAILURE, MyApp.SMSNubber)
                }
                else -> {


                    Log.d("sdfsdfsdfsdsdfsdf", "短信发送失败")
                    c.setState(c.TYPE_SMS, c.SMS_SEND_FAILURE, MyApp.SMSNubber)
                }
            }
        } else if (intent.action == DELIVERED_SMS_ACTION) {

            Log.d("sdfsdfsdfsdsdfsdf", "收信人已经成功接收")


            val bundle = intent.extras
            if (null != bundle) {

                // a delivery report carries its one PDU under "pdu" (received SMS: "pdus")
                val mobileMessage: Array<Any> = (bundle.get("pdus") ?: arrayOf(bundle.get("pdu"))) as Array<Any>
                var sends = ""
                for (mobileMes in mobileMessage) {
                    val sms: SmsMessage = SmsMessage.createFromPdu(mobileMes as ByteArray)
                    val time: Long = sms.timestampMillis

                    val date = Date(time)
                    val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    format.format(date)
                    // The bodies of all PDUs are joined in order and logged once after the loop.
                    sends += sms.displayMessageBody
                    if (sms.originatingAddress == "10086") {
                    }
                }
                Log.e("sdfsdfsdfsdsdfsdf", " body:$sends")
            }

        } else if (intent.action == Telephony.Sms.Intents.SMS_RECEIVED_ACTION) {
            // a received SMS goes on to the MCU (0x0C90): its sender and the text of all its parts
            val parts = Telephony.Sms.Intents.getMessagesFromIntent(intent)
            // The sender comes from the first part only, with a null address sent as an empty
            // string, while the bodies of all parts are joined with no separator.
            c.sendSMSToMCU(parts[0].originatingAddress ?: "", parts.joinToString("") { it.displayMessageBody })
        }
    }
}
