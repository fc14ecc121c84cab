/*
 * Answers an E01 request. Two header values from the received short array and the payload in
 * newArray go through EEP2CommHelper.analyseGenCommand. The resulting bytes are sent back on
 * outer.linkNO, or "Error" is sent when myResult is false. The Ref parameters are the caller's
 * mutable boxes, so their current contents are read here.
 */
package com.bellebex.mei_utils.command

import com.bellebex.mei_utils.LogUtil
import com.bellebex.mei_utils.MyApp
import com.bellebex.mei_utils.StringUtil
import com.bratara.eep2idhelper.EEP2CommHelper
import com.bratara.eep2idhelper.GenCommandType
import kotlin.jvm.internal.Ref

internal suspend 	fun sendE01Reply(
	shortArray: Ref.ObjectRef<*>,
	start: Ref.IntRef,
	b: Ref.BooleanRef,
	newArray: Ref.ObjectRef<ByteArray?>,
	instructionType: Ref.ObjectRef<*>,
	myResult: Ref.BooleanRef,
	outer: ReceiveDataRunnable
) {
	// toByte keeps only the low 8 bits, so a short 0x0120 becomes 0x20. The value at start+2 is
	// passed before the one at start+1.
	val bs = EEP2CommHelper.analyseGenCommand(
		(shortArray.element as ShortArray)[start.element + 2].toByte(),
		(shortArray.element as ShortArray)[start.element + 1].toByte(),
		b.element,
		newArray.element,
		GenCommandType.GenGPRSE01Command
	)
	outer.baseCommandUtil.sendGPRSOrder(
		outer.str,
		instructionType.element as String,
		if (myResult.element)
			StringUtil.ByteArray2String(bs)
		else
			"Error",
		outer.linkNO
	)
	val s = StringUtil.ByteArray2HexString(bs)
	LogUtil.d("发送E01内容数据：（十六进制）$s")
	// After the reply is sent, a match on this exact hex text, with spaces removed, clears the EEP
	// update flag both in memory and in saved settings.
	if (s.replace(" ", "") == "01010020070000") {
		BaseCommandUtil.EEPisUpdata = false//改变eep配置更新状态
		MyApp.getspSetting().putBoolean("eepisupdata", false).commit()
	}
	(MyApp.socketUtilmap[MyApp.LastLinkNO]!!).listen?.changeParmters()
}
