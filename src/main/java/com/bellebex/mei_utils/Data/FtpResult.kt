/*
 * Outcome of an FTP transfer with preformatted time and size text.
 */
package com.bellebex.mei_utils.Data

data class FtpResult(
    val flag: Boolean,
    val formatTime: String,
    val formatSize: String
)
