package com.bratara.adas_dms_controller.ui

/**
 * Suspending function with an empty body; calling it returns at once.
 */
suspend fun sendReceiverOnReceive() {
}
