/*
 * Fix transitions reported by EventMonitoring; none means no change.
 */
package com.bellebex.mei_utils.Data

/**
 * GPS状态
 */
enum class GpsState {
    positioning,
    NotLocate,
    none,
}
