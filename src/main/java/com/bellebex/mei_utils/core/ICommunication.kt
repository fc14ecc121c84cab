package com.bellebex.mei_utils.core

/**
 * Lifecycle contract for a communication component: start and destroy, plus wake and sleep hooks.
 */
interface ICommunication {
    val jounry: Int
    val runtime: Long
    fun onStart()
    fun onDestory()
    fun doWakeup()
    fun doSleep()
}
