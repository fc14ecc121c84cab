/*
 * Motion transitions reported by EventMonitoring; none means no change.
 */
package com.bellebex.mei_utils.Data

// 移动状态枚举
enum class MovementState {
    move,
    static_,
    none
}
