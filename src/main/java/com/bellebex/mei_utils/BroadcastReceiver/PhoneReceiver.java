/*
 * Turns phone-state broadcasts into a call-state code on the DeviceUtil singleton and reports
 * ringing and hang-up to the MCU through the app's communication chain. On IDLE it stores NO_CALL
 * and sends an empty number with flag 1. On RINGING it stores CALLING and sends the caller's
 * number with flag 0. On OFFHOOK it stores CALL_SUCCESS and raises MyApp's calling flag without
 * sending anything to the MCU. Any exception in the handler stores CALL_ERROR instead.
 */
package com.bellebex.mei_utils.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.bellebex.mei_utils.DeviceUtil;
import com.bellebex.mei_utils.MyApp;
import com.bellebex.mei_utils.command.mcu.MCUAgreementOrder;

/**
 * 监听电话广播的处理
 */

public class PhoneReceiver extends BroadcastReceiver {

    /**
     * These codes are written to DeviceUtil's call state: 0 means no call, 1 ringing, 2 answered,
     * 3 the handler failed.
     */
    private final static int CALLING = 1;
    private final static int CALL_SUCCESS = 2;
    private final static int CALL_ERROR = 3;
    private final static int NO_CALL = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            System.out.println("Receive Begin Test");

            //获得现在的电话状态，TelephonyManager为我们提供的电话管理器
            //RINGING振铃   IDEL什么都没做    OFFHOOK接电话
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            //获得来电电话号码
            String phone_number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

            // Each state is checked separately. An unrecognised state leaves the stored code
            // unchanged.
            // the call state goes back to the MCU: ring and hang-up reported (0x0C92), off-hook
            // read by DeviceUtil.callPhone's wait
            MCUAgreementOrder mcu = MyApp.Companion.getCommunication().getMyCommand().getMcuOrderCommunication().getMcuAgreementOrder();
            // If the state extra is absent, state.equals throws, and the catch block turns that
            // into CALL_ERROR.
            if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                DeviceUtil.Companion.getInstance().setCallPhoneState(NO_CALL);
                mcu.sendPhoneStateToMCU("", 1);
            }
            if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                DeviceUtil.Companion.getInstance().setCallPhoneState(CALLING);
                mcu.sendPhoneStateToMCU(phone_number == null ? "" : phone_number, 0);
            }
            if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                DeviceUtil.Companion.getInstance().setCallPhoneState(CALL_SUCCESS);
                // Only this branch sets the calling flag; none of the branches in this receiver
                // clears it.
                MyApp.Companion.setCallPhoneIng(true);

            }

        } catch (Exception e) {
            e.printStackTrace();
            DeviceUtil.Companion.getInstance().setCallPhoneState(CALL_ERROR);
        }
    }
}
