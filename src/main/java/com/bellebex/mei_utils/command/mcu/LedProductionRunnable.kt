/*
 * Production LED test: sets the production-test flag, calls startProduction with 1, waits 500 ms,
 * calls it with 10, then clears the flag.
 */
package com.bellebex.mei_utils.command.mcu

import com.bellebex.mei_utils.MyApp

object LedProductionRunnable: Runnable{
    override fun run() {
        MyApp.ledUtil.isProductionTest = true
        MyApp.ledUtil.startProduction(1, true)
        Thread.sleep(500)
        MyApp.ledUtil.startProduction(10, true)
        MyApp.ledUtil.isProductionTest = false
    }

}
