/*
 * Blinks one LED in a coroutine, either forever or for a bounded time; each step re-reads the Ref
 * holders, so callers can retune the pattern mid-run.
 */
package com.bellebex.mei_utils.command.mcu

import com.bellebex.mei_utils.LEDTool

import kotlinx.coroutines.delay

import kotlin.jvm.internal.Ref

suspend fun blinkLedForever(led: Ref.IntRef, lightUpTime: Ref.LongRef, cycle: Ref.LongRef) {
    LEDTool.instance.controlLED(led.element, true)
    delay(lightUpTime.element)
    while (true) {
        LEDTool.instance.controlLED(led.element, false)
        delay(cycle.element - lightUpTime.element)
        LEDTool.instance.controlLED(led.element, true)
        delay(lightUpTime.element)
    }
}

suspend fun blinkLedTimes(
    led: Ref.IntRef,
    lightUpTime: Ref.LongRef,
    cycle: Ref.LongRef,
    duration: Ref.LongRef
) {
    var timer = 0
    LEDTool.instance.controlLED(led.element, true)
    delay(lightUpTime.element)
    while (true) {
        LEDTool.instance.controlLED(led.element, false)
        delay(cycle.element - lightUpTime.element)
        // With cycle 1000 and duration 3000, the break fires at timer 4 (4000 > 3000), after four
        // on periods, leaving the LED off.
        timer++
        if (cycle.element * timer > duration.element) break
        LEDTool.instance.controlLED(led.element, true)
        delay(lightUpTime.element)
    }
}
