/*
 * Contract with start, destroy, wake and sleep hooks, plus two numeric getters.
 */
package com.bellebex.mei_utils.core

interface ICommunication {
    fun getJounry(): Int
    fun getRuntime(): Long
    fun onStart()
    fun onDestory()
    fun doWakeup()
    fun doSleep()
}
