/*
 * Base for MCU protocol handlers: stores the serial tool and context, builds an UpdataSP, then
 * lets subclasses set themselves up through initAgreement.
 */
package com.bellebex.mei_utils.command.mcu

import android.content.Context

import com.bellebex.mei_utils.MyApp
import com.bellebex.mei_utils.SerialTool
import com.bellebex.mei_utils.Updata.UpdataSP

abstract class MCUAgreementBase(serialTool: SerialTool, context: Context) {
    lateinit var serialTool: SerialTool;
    lateinit var mContext: Context;
    lateinit var updataSP: UpdataSP


    init {
        this.serialTool = serialTool
        mContext = context
        updataSP = UpdataSP(MyApp.getAppContext())
        // Called during base construction, before any subclass property initializers have run.
        initAgreement()
    }

    abstract fun initAgreement();


    abstract fun doWakeUp();

    abstract fun doSleep();
}
