/*
 * Reports an FTP transfer result on outer.linkNO under the stored instruction type. It sends
 * "Error" when the connection fails, "OK" once progress reaches 100, and nothing while connecting.
 */
package com.bellebex.mei_utils.command

import com.bellebex.mei_utils.ftp.FTPUtil
import kotlin.jvm.internal.Ref

internal class FtpResultReply(
    private val instructionType: Ref.ObjectRef<*>,
    private val outer: ReceiveDataRunnable
) : FTPUtil.FtpNewListeners {

    override  fun FtpConnecting() {

    }

    override fun FtpConnectFail() {
        outer.baseCommandUtil.sendGPRSOrder(
            outer.str,
            instructionType.element as String,
            "Error",
            outer.linkNO
        )
    }

    override fun process(progress: Long, name: String) {
        // Each call with progress of 100 or more sends another OK, and lower values send nothing.
        if (progress >= 100) {
            outer.baseCommandUtil.sendGPRSOrder(
                outer.str,
                instructionType.element as String,
                "OK",
                outer.linkNO
            )
        }
    }
}
