/*
 * Enumerates three event kinds, NONE, SMS and Service, with no extra data.
 */
package com.bellebex.mei_utils.Data

enum class EEP_EVENT {
    NONE,
    SMS,
    Service
}
