/*
 * Parses one text command received from a server connection and carries it out on the device,
 * usually answering through baseCommandUtil.sendGPRSOrder on the same link. run() first cuts the
 * three-character command code and its payload out of str. It then either forwards the raw bytes
 * to an attached MCU, when baseCommandUtil.withMcu is set and checkTOSendMCU accepts the code, or
 * dispatches on the code in one large when block. The branches read and write shared state held in
 * Parameter, GpsUtil, MyApp, the EEP store behind baseCommandUtil and RebroadcastController, and
 * several pass longer work to other threads through a main-dispatcher coroutine, ThreadUtils
 * sub-threads and the FTP and upload helpers. An exception thrown directly inside run() is logged
 * and swallowed, so a malformed command usually gets no reply at all.
 */
package com.bellebex.mei_utils.command

import android.content.Context
import android.util.Log
import com.bellebex.mei_utils.Agreement.BaseAgreement
import com.bellebex.mei_utils.Data.FtpInfo
import com.bellebex.mei_utils.Data.Parameter
import com.bellebex.mei_utils.DeviceUtil
import com.bellebex.mei_utils.FileUtils2
import com.bellebex.mei_utils.GpsUtil
import com.bratara.adas_dms_controller.Util.HexUtil
import com.bellebex.mei_utils.KLogUtil
import com.bellebex.mei_utils.LogUtil
import com.bellebex.mei_utils.MyApp
import com.bellebex.mei_utils.StringUtil
import com.bratara.adas_dms_controller.Util.ThreadUtils
import com.bellebex.mei_utils.Updata.UpdataFileUtils
import com.bellebex.mei_utils.VideoFileSearchUtil
import com.bellebex.mei_utils.core.UploadUtil
import com.bellebex.mei_utils.ftp.FTPUtil
import com.bellebex.mei_utils.rtmp.RebroadcastController
import com.example.trackergps.Util.DateUtil
import com.bratara.eep2idhelper.ByteUtilPlus
import com.bratara.eep2idhelper.EEP2ID
import com.bratara.eep2idhelper.model.ADASCalibrationConfigInfo
import com.bratara.eep2idhelper.model.MdvrFTPUploadInfo
import com.bratara.eep2idhelper.model.TermUploadSrcList
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/**
 * Built for one received command: str is its text form and byteArray the same packet as raw bytes,
 * linkNO names the connection it arrived on and is passed to every reply, and context may be null,
 * in which case branches that need it either fall back (A9F) or throw into the catch in run().
 */
class ReceiveDataRunnable(internal val baseCommandUtil:BaseCommandUtil ,
                          internal val str: String,
                          private val byteArray: ByteArray,
                          internal val linkNO:Int, private val context: Context?):Runnable {


    //处理服务器下发的命令
    override fun run() {
        // Every branch below runs inside this try, so a failed index, number parse or !! ends the
        // command with one log line and, unless the branch replied earlier, no answer to the
        // server.
        try {
            Log.e("kkbkb","需要处理的命令数据:$str")
            // data is only read by the E01 branch, which indexes it with positions found in str;
            // that works only while str and byteArray line up element for element.
            val data = StringUtil.ByteArray2ShortArray(byteArray, byteArray.size)
            val temp = str.substring(str.indexOf(",") + 1);
            // The code is the three characters after the second comma of str. For
            // "@@Xnn,123456,A11,30*AB", temp is "123456,A11,30*AB" and orderStrType is "A11".
            val orderStrType = temp.substring(
                temp.indexOf(",") + 1,
                temp.indexOf(",") + 4
            )
            // This is the character right after "@@" ('X' in the example above). A01 passes it
            // back to sendBrataraData.
            val code = str[str.indexOf("@@") + 2]
            Log.e("kkbkb", "接收到的命令:$orderStrType")
            var orderStr = ""
            try {
                // The payload runs from four characters past the code, which skips the code and
                // its comma, up to the last '*'. In the A11 example the code starts at index 13,
                // so the payload starts at 17 and ends before the '*' at 19, giving "30". indexOf
                // finds the first match, so the code must not also appear earlier in str.
                orderStr = str.substring(str.indexOf(orderStrType) + 4, str.lastIndexOf("*"))
            } catch (ex: StringIndexOutOfBoundsException) {
                // A packet with no '*', or with the '*' before the payload start, lands here;
                // orderStr stays empty and the command is still dispatched, so branches that cut
                // str themselves can still throw later.
                Log.e("kkbkb", "无DATA${ex.message}");
            }
            // isSuccess stays true unless an MCU is attached, in which case it takes the result of
            // saving the command (true when serialTool is null). Most branches only use it to
            // choose between "OK" and "Error" in the reply.
            var isSuccess = true
            val OK = "OK";
            val error = "Error"
            //当连接mcu后 优先处理mcu设备发来的包
            if (baseCommandUtil.withMcu) {
                isSuccess = baseCommandUtil.serialTool?.saveCommand() ?: true

                // Codes the MCU handles are passed on as the untouched raw packet and run()
                // returns at once, so none of the local branches run and no reply is produced
                // here.
                if (baseCommandUtil.checkTOSendMCU(orderStrType)) {

                    // 检测到 cmd = "E01"
                    if (orderStrType == "E01") {
                        Log.e("kkbkb","E01    byte :"+StringUtil.ByteArray2HexString(byteArray))
                        // The checksum is recomputed over everything except the last four bytes
                        // and only logged, so it can be compared with the packet's trailer;
                        // byteArray itself is forwarded unchanged.
                        val checkOder = ByteUtilPlus.subBytes(byteArray, 0, byteArray.size - 4)
                        val newChecknum = StringUtil.checknum(checkOder)
                        val crcbytes = ByteUtilPlus.getBytes(newChecknum)
                        Log.e("kkbkb","E01    crcbytes :"+StringUtil.ByteArray2HexString(crcbytes))
                    }

                    // The !! throws when mcuOrderCommunication is null; the outer catch then logs
                    // it and the command is dropped.
                    baseCommandUtil.mcuOrderCommunication!!.mcuAgreementOrder.sendGPRStoMCU(
                        linkNO,
                        byteArray
                    )
                    return
                }
            }

            when (orderStrType) {
                "AAC" -> {
                    Log.e("SocketUtil", "已收到 AAC ：$str")
                    // The character right after "@@" decides the AAC result; only 'z' changes
                    // anything, setting this link's entry in MyApp.sendAACResults to 2. No reply
                    // is sent for AAC.
                    val start = str.indexOf("@@") + 2
                    val end = str.indexOf("@@") + 3
                    val acc =
                        str.substring(start, end)
                    if (acc == "z") {
                        MyApp.sendAACResults[linkNO] = 2
                    }
                }

                //打包发送数据
                "A01" -> {
                    // With no GPS fix object yet, A01 does nothing and sends no answer.
                    if (GpsUtil.instance.mGpsbeen != null) {
                        // code is echoed back with the fix, so the packet carries the same
                        // character after "@@" as the request.
                        val sendBytes = BaseAgreement.sendBrataraData(
                            code,
                            "34",
                            GpsUtil.instance.mGpsbeen!!
                        )
                        if (sendBytes != null && sendBytes.isNotEmpty()) {
                            Log.e("heheda",HexUtil.bytesToHexString(sendBytes))
                            // This sends on MyApp.LastLinkNO, not on this command's linkNO. The !!
                            // throws if no socket exists for that link.
                            MyApp.socketUtilmap[MyApp.LastLinkNO]!!.writeData(sendBytes, null)
                        }
                    }
                }

                "A11" -> {
                    // The heartbeat value is cut straight from str; a non-numeric value makes
                    // toInt throw and the command ends in the outer catch before updata or the
                    // reply.
                    val heartbeatTimer = str.substring(str.indexOf("A11") + 4, str.lastIndexOf("*"))

                    LogUtil.d("接收数据$heartbeatTimer")
                    Parameter.HeartbeatTime = heartbeatTimer.toInt()
                    // The new interval is stored twice: in Parameter for the running process and
                    // through updata as a two-byte value. toShort keeps only the low 16 bits, so
                    // 40000 is written as -25536 while Parameter keeps 40000.
                    baseCommandUtil!!.updata(
                        "3007".toInt(16),
                        ByteUtilPlus.getBytes(Parameter.HeartbeatTime.toShort())
                    )
                    baseCommandUtil!!.sendGPRSOrder(
                        str,
                        orderStrType,
                        if (isSuccess) OK else error,
                        linkNO
                    )
                }

                //定时间隔时间
                "A12" -> {
                    // Unlike its neighbours, the value ends at the last comma, not at '*', so the
                    // command needs a field after it: "...A12,6,0*" yields "6", while in
                    // "...A12,6*" the end falls before the start and substring throws.
                    val timerTrack = str.substring(str.indexOf("A12") + 4, str.lastIndexOf(","))
                    LogUtil.d("接收数据$timerTrack")

                    // The received value is multiplied by ten before storing, so "6" becomes a
                    // TimeTracking of 60.
                    Parameter.TimeTracking = timerTrack.toInt() * 10
                    baseCommandUtil.updata(
                        EEP2ID.EEP2_GPRS_INTERVAL_ON_ENGINE.value, ByteUtilPlus.getBytes(
                            Parameter.TimeTracking.toShort()
                        )
                    )
                    baseCommandUtil.sendGPRSOrder(
                        str,
                        orderStrType,
                        if (isSuccess) OK else error,
                        linkNO
                    )
                }

                //拐点上报角度
                "A13" -> {
                    // Same pattern as A11: parse, keep in Parameter, write a two-byte value
                    // through updata, then reply.
                    val roundTheCorner = str.substring(str.indexOf("A13") + 4, str.lastIndexOf("*"))
                    LogUtil.d("接收数据$roundTheCorner")
                    Parameter.RoundTheCorner = roundTheCorner.toInt()
                    baseCommandUtil.updata(
                        "3004".toInt(16),
                        ByteUtilPlus.getBytes(Parameter.RoundTheCorner.toShort())
                    )
                    baseCommandUtil.sendGPRSOrder(
                        str,
                        orderStrType,
                        if (isSuccess) OK else error,
                        linkNO
                    )
                }

                //距离追踪
                "A14" -> {
                    val distanceTracking = str.substring(str.indexOf("A14") + 4, str.lastIndexOf("*"))
                    LogUtil.d("接收数据$distanceTracking")
                    Parameter.DistanceTracking = distanceTracking.toInt()
                    // The Int itself goes to getBytes here, not a Short as in A11 and A13, so a
                    // different getBytes overload builds the stored bytes.
                    baseCommandUtil.updata(
                        "3003".toInt(16),
                        ByteUtilPlus.getBytes(Parameter.DistanceTracking)
                    )
                    baseCommandUtil.sendGPRSOrder(
                        str,
                        orderStrType,
                        if (isSuccess) OK else error,
                        linkNO
                    )
                }

                //停车上报间隔
                "A15" -> {
                    val stoptuCar = str.substring(str.indexOf("A15") + 4, str.lastIndexOf("*"))
                    LogUtil.d("接收数据$stoptuCar")

                    // The stop interval is only set in Parameter; unlike A11 to A14 no updata call
                    // is made for it.
                    Parameter.stopcartime = stoptuCar.toInt()
                    baseCommandUtil.sendGPRSOrder(
                        str,
                        orderStrType,
                        if (isSuccess) OK else error,
                        linkNO
                    )
                }

                "A9A" -> {
                    // orderStr goes to the listener unparsed; the reply is sent afterwards whether
                    // or not a listener exists.
                    if (baseCommandUtil!!.listener != null) {
                        baseCommandUtil!!.listener!!.doCommand(isSuccess, "A9A", orderStr)
                    }
                    baseCommandUtil!!.sendGPRSOrder(str, orderStrType, if (isSuccess) OK else error,linkNO)
                }

                "A9B" -> {
                    if (baseCommandUtil!!.listener != null) {
                        baseCommandUtil!!.listener!!.doCommand(isSuccess, "A9B", orderStr)
                    }
                    baseCommandUtil!!.sendGPRSOrder(str, orderStrType, if (isSuccess) OK else error,linkNO)
                }

                "A9D" -> {
                    // Payload after hex decoding: one length byte, that many bytes of host text, a
                    // TCP port, a UDP port, six single-byte settings, then two six-byte times.
                    // With a 7-byte host the TCP port sits at bytes 8-9, UDP at 10-11, the
                    // settings at 12-17, the start at 18-23 and the end at 24-29, 30 bytes in all.
                    val hex = StringUtil.String2ByteArray(orderStr)
                    // ipLeng is a signed Byte, so a length above 127 reads as negative.
                    val ipLeng = hex[0]
                    val subBytes = ByteUtilPlus.subBytes(hex, 1, ipLeng.toInt())
                    val ipArr = String(subBytes, Charsets.UTF_8)
                    // Byte plus Int gives an Int, so index becomes the offset of the TCP port.
                    var index = 1 + ipLeng
                    val tcpPort = ByteUtilPlus.getShortBig(ByteUtilPlus.subBytes(hex, index, 2))
                    index+=2
                    // The UDP port is read with getShort, while the TCP port above uses
                    // getShortBig.
                    val udpPort =
                        ByteUtilPlus.getShort(ByteUtilPlus.subBytes(hex, index, 2))
                    index+=2
                    // The settings follow in the order channel, avType, streamType, capType,
                    // reviewStyle, viewRank; each is a signed Byte and is widened with toInt when
                    // handed to the controller.
                    val channel = hex[index];index++
                    val avType = hex[index];index++
                    val streamType = hex[index];index++
                    val capType = hex[index];index++
                    val reviewStyle = hex[index];index++
                    val viewRank = hex[index];index++

                    val byteArray2HexString =
                        StringUtil.ByteArray2HexString(
                            ByteUtilPlus.subBytes(
                                hex,
                                index,
                                6
                            )
                        ).replace(" ", "")
                    index+=6
                    // Each six-byte time becomes a hex digit string with its spaces removed, the
                    // form StringToDate22 is given below.
                    val byteArray2HexString2 =
                        StringUtil.ByteArray2HexString(
                            ByteUtilPlus.subBytes(
                                hex,
                                index,
                                6
                            )
                        ).replace(" ", "")
                    // After logging, the shared RebroadcastController is set up in non-RTMP mode
                    // with the host and TCP port, the settings, the IMEI left-padded with "0" to
                    // 16 characters and the channel, and playOne starts playback of the time
                    // window.
                    Log.e(
                        "ssndnbbd",
                        "ipLeng=$ipLeng,ipArr=$ipArr,tcpPort=$tcpPort,udpPort=$udpPort,streamType=$streamType" +
                                ",channel=$channel,avType=$avType,capType=$capType,reviewStyle=$reviewStyle" +
                                ",viewRank=$viewRank,startDate=$byteArray2HexString,endDate=$byteArray2HexString2"
                    )
                    (RebroadcastController.getInstance().init(context).setHost(ipArr, tcpPort))
                        .setCapType(capType.toInt())
                        .setReviewStyle(reviewStyle.toInt())
                        .setStreamType(streamType.toInt())
                        .setViewRank(viewRank.toInt())
                        .isRTMP(false)
                        .setImei(StringUtil.StringPadLeft(Parameter.IMEI, 16, "0"))
                        .setChannel(channel.toInt())
                        .playOne(
                            DateUtil.instance.StringToDate22(byteArray2HexString),
                            DateUtil.instance.StringToDate22(byteArray2HexString2)
                        )
                    // The reply is sent only after playOne returns; if any step above throws, the
                    // outer catch drops the command without an answer.
                    baseCommandUtil!!.sendGPRSOrder(str,
                        orderStrType,  if (isSuccess) OK else error,linkNO)
                }

                "A9E" -> {
                    // A9E payload: channel, a control byte and a rank byte, then a six-byte time
                    // from offset 3 that is only written to the log.
                    val hex = StringUtil.String2ByteArray(orderStr)
                    val channel = hex[0]
                    val reviewControl = hex[1]
                    val viewRank = hex[2]
                    val substring =
                        StringUtil.ByteArray2HexString(ByteUtilPlus.subBytes(hex, 3, 6)).replace(" ", "")
                    // The reply goes out before the control is applied, so the server sees OK even
                    // if the controller call fails afterwards.
                    baseCommandUtil!!.sendGPRSOrder(str, orderStrType, if(isSuccess) OK else error,linkNO)
                    Log.e("RebroadcastController", "stop8899")
                    // Control values outside 0x00-0x04 match no branch and change nothing.
                    when (reviewControl) {
                        0x00.toByte() -> {//0x00：开始
                            RebroadcastController.getInstance().start(0)
                        }

                        0x01.toByte() -> {//0x01：暂停
                            RebroadcastController.getInstance().pause()
                        }

                        0x02.toByte() -> {//0x02：停止
                            RebroadcastController.getInstance().stop77()
                        }

                        0x03.toByte() -> {//0x03：快放
                            RebroadcastController.getInstance().doFast(0)
                        }

                        0x04.toByte() -> {//0x04：慢放
                            RebroadcastController.getInstance().doSlow(0)
                        }
                    }
                    Log.e(
                        "ssndnbbd",
                        "通道号=$channel,reviewControl=$reviewControl,viewRank=$viewRank,startDarte=${substring}"
                    )
                }

                "A9F" -> {
                    // uploadResult and isUpload together pick the reply: "OK" when isSuccess holds
                    // and an upload was started, otherwise "1" or "0". A null context answers "1",
                    // no matching video answers "0", and a started upload with isSuccess false
                    // answers "1".
                    var uploadResult = true
                    var isUpload = false
                    val hex = StringUtil.String2ByteArray(orderStr)
                    // getFtpInfo turns the decoded payload into the server, account, remote path,
                    // channel and time window that every step below uses.
                    val ftpInfo: FtpInfo = baseCommandUtil.getFtpInfo(hex)
                    if (context != null) {
                        //搜索视频文件，夹在传入的时间范围内的
                        val fileSearchUtil = VideoFileSearchUtil(context)
                        // The empty HashSet and true are passed to getVideos as they are; only the
                        // list it returns matters here.
                        val hasVideos: List<File> = fileSearchUtil.getVideos(
                            ftpInfo.channel,
                            DateUtil.instance.StringToDate22(ftpInfo.startDate),
                            DateUtil.instance.StringToDate22(ftpInfo.endDate),
                            HashSet<String>(),
                            true
                        )
                        // Only the first video in the list is uploaded. and 0xFFFF maps the port
                        // into 0..65535, so a port held as -1 becomes 65535. The reply below is
                        // sent as soon as uploadFileForA9F returns; later progress goes to
                        // baseCommandUtil.uploadCallback.
                        if (hasVideos.size > 0) {
                            //上传文件
                            UploadUtil.instance.uploadFileForA9F(
                                ftpInfo.address,
                                ftpInfo.port.toInt() and 0xFFFF,
                                ftpInfo.username,
                                ftpInfo.password,
                                ftpInfo.filePath,
                                hasVideos[0].absolutePath,
                                baseCommandUtil.uploadCallback,
                                linkNO
                            )
                            isUpload = true
                        } else {
                            uploadResult = false
                            isUpload = false
                        }
                    } else {
                        uploadResult = true
                        isUpload = false
                    }

                    baseCommandUtil!!.sendGPRSOrder(
                        str,
                        orderStrType,
                        (if (isSuccess && isUpload) "OK" else (if (uploadResult) 1 else 0).toString()),
                        linkNO
                    )
                }

                //取消上传文件
                 "AA0", "WA2"->{
                     // The first byte is a control code and the rest the file name; only control 2
                     // cancels the named upload, and the reply is always "OK", even when nothing
                     // was cancelled. WA2 is also the code W9F gives its upload callback.
                     val hex = StringUtil.String2ByteArray(orderStr)
                     val control = hex[0]
                     val filename = ByteUtilPlus.getString(ByteUtilPlus.subBytes(hex, 1))
                     if(control.toInt() == 2){
                       UploadUtil.instance.cancelUploadFile(filename)
                     }
                     Log.e("AA0","filename=$filename,control=$control")
                     baseCommandUtil!!.sendGPRSOrder(str, orderStrType, OK,linkNO)
                 }
                //上报wifi列表
                "AA1" -> {
                    // Reply payload: one count byte followed by each network's WifiInfo bytes back
                    // to back; a null or empty list answers a single zero byte. The bytes are sent
                    // as a string built by ByteUtilPlus.getString.
                    val list = DeviceUtil.instance.getwifiList()
                    var bytes: ByteArray?
                    val byteString: String
                    if (list == null || list.isEmpty()) {
                        bytes = ByteUtilPlus.get1Bytes(0)
                        byteString = ByteUtilPlus.getString(bytes)
                        baseCommandUtil!!.sendGPRSOrder(str, orderStrType, byteString,linkNO)
                    } else {
                        val count = list.size
                        val validList: MutableList<ByteArray?> = ArrayList()
                        validList.clear()
                        var valid = ByteArray(0)
                        // Each scan result is wrapped in a fresh TermUploadSrcList and appended in
                        // list order.
                        for (result in list) {
                            val temp = TermUploadSrcList()
                            val str_byte = temp.WifiInfo(result).toBytes()
                            valid = ByteUtilPlus.bytesAdd(valid, str_byte)
                        }
                        bytes = ByteUtilPlus.bytesContact(ByteUtilPlus.get1Bytes(count), valid)
                        byteString = ByteUtilPlus.getString(bytes)
                        baseCommandUtil!!.sendGPRSOrder(str, orderStrType, byteString,linkNO)
                    }
                }

                "AA4" -> {
                    // eepstr is the raw payload; its bytes are written as two hex digits each and
                    // the result is parsed as yyMM, so the first byte is read as the two-digit
                    // year and the second as the month.
                    val eepstr = str.substring(str.indexOf("AA4") + 4, str.lastIndexOf("*"))
                    val searchTime = HexUtil.bytesToHexString(ByteUtilPlus.getBytes(eepstr))
                    val sdf = SimpleDateFormat("yyMM")
                    // A ParseException from parse ends the command in the outer catch without a
                    // reply.
                    val startD = sdf.parse(searchTime)
                    val date1 = Date(startD.getTime())
                    // date2 is one month after date1; Date normalises the month, so month 11
                    // (December) plus one becomes January of the next year.
                    startD.month += 1
                    val date2 = Date(startD.getTime())
                    // context!! throws when no Context was supplied; the command then ends without
                    // a reply.
                    val fileSearchUtil =
                        VideoFileSearchUtil(context!!)
                    //获取 int型份值 1-31
                    var dvrList = fileSearchUtil.getHasVideoDate(date1, date2, 0)
                    // getHasVideoDate is asked once with 0 and once with 1 for the same month; the
                    // two day lists become the DVR and TF masks.
                    var tfList = fileSearchUtil.getHasVideoDate(date1, date2, 1)
                    // Day d sets bit d-1, so days 1 and 3 give 1 + 4 = 5, and days 1-31 use bits
                    // 0-30, which stay positive as an Int. The bits are added, not ORed, so the
                    // list must hold each day only once.
                    var maskDVR: Long = 0
                    var i = 0
                    val len = dvrList.size
                    while (i < len) {
                        maskDVR = maskDVR + (1 shl dvrList[i] - 1).toLong()
                        ++i
                    }
                    var maskTF: Long = 0
                    i = 0
                    val mlen = tfList.size
                    while (i < mlen) {
                        maskTF = maskTF + (1 shl tfList[i] - 1).toLong()
                        ++i
                    }
                    // Each mask is packed into four bytes and turned into a string; the reply is
                    // the echoed payload followed by the DVR mask and then the TF mask.
                    val DVR = ByteUtilPlus.get4Bytes(maskDVR)
                    val dvrString = StringUtil.ByteArray2String(DVR)
                    val TF = ByteUtilPlus.get4Bytes(maskTF)
                    val tfString = StringUtil.ByteArray2String(TF)
                    KLogUtil.get().e("KKKKK111", "reuslt=$eepstr$dvrString$tfString")
                    baseCommandUtil!!.sendGPRSOrder(str, orderStrType, if(isSuccess) eepstr+dvrString+tfString else error,linkNO)
                }

                //视频搜索
                "AB8" -> {
                    // AB8 layout after hex decoding: byte 0 channel, 1-6 start time, 7-12 end
                    // time, 13-20 media type, 21 stream type, 22 movement mode, 23 storage type,
                    // 24-25 entry count, then that many pairs of two-byte values and an optional
                    // two-byte route ID.
                    val eepstr1 = str.substring(str.indexOf(orderStrType) + 4, str.lastIndexOf("*"))
                    val substring = StringUtil.String2ByteArray(eepstr1)
                    val dd = StringUtil.ByteArray2HexString(substring)
                    val channelNo = substring[0]
                    val byteArray2HexString =
                        StringUtil.ByteArray2HexString(ByteUtilPlus.subBytes(substring, 1, 6))
                            .replace(" ", "")

                    val byteArray2HexString2 =
                        StringUtil.ByteArray2HexString(ByteUtilPlus.subBytes(substring, 7, 6))
                            .replace(" ", "")
                    val mediaType = ByteUtilPlus.getLong(ByteUtilPlus.subBytes(substring, 13, 8))
                    val streamType = substring[13 + 8]
                    val movementMode = substring[13 + 8 + 1]
                    val storageType = substring[13 + 8 + 2]
                    val dataLength =
                        ByteUtilPlus.getShort(ByteUtilPlus.subBytes(substring, 13 + 8 + 3, 2))
                    var index = 13 + 8 + 3 + 2
                    val set = HashSet<String>()
                    // Each entry becomes "channel|mode" in set, so repeated pairs collapse into
                    // one; with a count of 2, index moves from 26 to 34. A negative count gives an
                    // empty range and no entries.
                    for (j in 0 until dataLength) {
                        val onChannel = ByteUtilPlus.getShort(ByteUtilPlus.subBytes(substring, index, 2))
                        index += 2
                        val storeMode = ByteUtilPlus.getShort(ByteUtilPlus.subBytes(substring, index, 2))
                        index += 2
                        set.add("$onChannel|$storeMode")
                    }
                    var routeID: Short = 0
                    // A route ID is read only when bytes remain after the entries, otherwise it
                    // stays 0; with count 2 and 36 bytes it comes from bytes 34-35.
                    if (index != substring.size) {
                        routeID = ByteUtilPlus.getShort(ByteUtilPlus.subBytes(substring, index, 2))
                    }
                    // These times go through String2Date, not the StringToDate22 used by the
                    // playback branches.
                    var startTime: Date =
                        DateUtil.instance.String2Date(byteArray2HexString)
                    var endTime: Date = DateUtil.instance.String2Date(byteArray2HexString2)
                    KLogUtil.get().e(
                        "AB8_Command", " dd=$dd, channelNo=" + channelNo +
                                ",startDate=" + startTime + ",endDate=" + endTime
                    )
                    // No reply is sent here; str and orderStrType go to searchMediaRes along with
                    // the fixed values 1 and 1 and the channel/mode set.
                    baseCommandUtil.searchMediaRes(
                        context,
                        channelNo.toInt(),
                        startTime,
                        endTime,
                        streamType.toInt(),
                        1,
                        1,
                        set,
                        routeID.toInt(),
                        str, orderStrType
                    )
                }

                "AB3" ->{
                    // AB3 and AB2 reply before calling the listener, the reverse of the order in
                    // A9A and A9B.
                    baseCommandUtil!!.sendGPRSOrder(str, orderStrType, if(isSuccess) OK else error,linkNO)
                    if (baseCommandUtil!!.listener != null) {
                        baseCommandUtil!!.listener!!.doCommand(isSuccess, "AB3", orderStr)
                    }
                }
                "AB2" ->{
                    baseCommandUtil!!.sendGPRSOrder(str, orderStrType, if(isSuccess) OK else error,linkNO)
                    if (baseCommandUtil!!.listener != null) {
                        baseCommandUtil!!.listener!!.doCommand(isSuccess, "AB2", orderStr)
                    }
                }
                //RTMP请求
                "AB4" -> {
                    // AB4 has the A9D layout without the ports: length byte, that many bytes of
                    // RTMP URL, the same six single-byte settings, then two six-byte times.
                    val hex = StringUtil.String2ByteArray(orderStr)
                    val ipLeng = hex[0];var index = 1
                    val subBytes = ByteUtilPlus.subBytes(hex, 1, ipLeng.toInt())
                    val ipArr = String(subBytes, Charsets.UTF_8)
                    // index += ipLeng adds the signed length byte, so index ends at the first
                    // setting byte.
                    index += ipLeng
                    val channel = hex[index];index++
                    val avType = hex[index];index++
                    val streamType = hex[index];index++
                    val capType = hex[index];index++
                    val reviewStyle = hex[index];index++
                    var byteArray2HexString = ""
                    var byteArray2HexString2 = ""

                    val viewRank = hex[index];index++
                    try {
                        // Only the time parsing, the playback setup and the reply sit in this
                        // inner try; a failure here is logged with the same message as the outer
                        // catch and no reply is sent.
                        byteArray2HexString =
                            StringUtil.ByteArray2HexString(ByteUtilPlus.subBytes(hex, index, 6)).replace(" ", "")
                        index+=6
                        byteArray2HexString2 =
                            StringUtil.ByteArray2HexString(ByteUtilPlus.subBytes(hex, index, 6)).replace(" ", "")
                        Log.e(
                            "RTMP_Log",
                            "RTMP_PLAYBACK_REQUEST ipLeng=$ipLeng,ipArr=$ipArr,streamType=$streamType" +
                                    ",channel=$channel,avType=$avType,capType=$capType,reviewStyle=$reviewStyle" +
                                    ",viewRank=$viewRank,startDate=$byteArray2HexString,endDate=$byteArray2HexString2"
                        )

                        // Set up like A9D but with isRTMP(true) and the URL in place of host and
                        // port.
                        RebroadcastController.getInstance().init(context)
                            .isRTMP(true)
                            .setRtmpUrl(ipArr)
                            .setCapType(capType.toInt())
                            .setReviewStyle(reviewStyle.toInt())
                            .setStreamType(streamType.toInt())
                            .setViewRank(viewRank.toInt())
                            .setChannel(channel.toInt())
                            .setImei(StringUtil.StringPadLeft(Parameter.IMEI, 16, "0"))
                            .playOne(
                                DateUtil.instance.StringToDate22(byteArray2HexString),
                                DateUtil.instance.StringToDate22(byteArray2HexString2)
                            )
                        baseCommandUtil!!.sendGPRSOrder(str, orderStrType, if(isSuccess) OK else error,linkNO)
                    } catch (ex: Exception) {
                        Log.e("BaseCommandUtil", "received commamnd error:" + ex.message)
                    }
                }

                //视频流控制
                "AB5" -> {
                    // Same control bytes as A9E, plus 0x05 for a jump: the six bytes from offset 3
                    // are read only in that case and turned into epoch milliseconds for jumpTo.
                    // The reply again goes out before the control runs.
                    val hex = StringUtil.String2ByteArray(orderStr)
                    val channel = hex[0]
                    val reviewControl = hex[1]
                    val viewRank = hex[2]
                    var dragPoint = ""
                    baseCommandUtil!!.sendGPRSOrder(str, orderStrType, if(isSuccess) OK else error,linkNO)
                    Log.e("RebroadcastController", "stop7788")
                    when (reviewControl) {
                        0x00.toByte() -> {//0x00：开始
                            RebroadcastController.getInstance().start(0)
                        }

                        0x01.toByte() -> {//0x01：暂停
                            RebroadcastController.getInstance().pause()
                        }

                        0x02.toByte() -> {//0x02：停止
                            RebroadcastController.getInstance().stop77()
                        }

                        0x03.toByte() -> {//0x03：快放
                            RebroadcastController.getInstance().doFast(0)
                        }

                        0x04.toByte() -> {//0x04：慢放
                            RebroadcastController.getInstance().doSlow(0)
                        }

                        0x05.toByte() -> {//0x05：拖动
                            dragPoint =
                                StringUtil.ByteArray2HexString(ByteUtilPlus.subBytes(hex, 3, 6))
                                    .replace(" ", "")
                            RebroadcastController.getInstance().jumpTo(
                                DateUtil.instance.StringToDate22(dragPoint)
                                    .time
                            )

                        }
                    }
                    Log.e("RTMP_Log", "RTMP_PLAYBACK_CONTROL channel=$channel,reviewControl=$reviewControl,viewRank=$viewRank,dragPoint=$dragPoint")
                }

                "AD8" -> {
                    // The payload starts three characters after the code so that a lone comma can
                    // be stripped; both "...AD8*" and "...AD8,*" give an empty para.
                    var para = str.substring(str.indexOf(orderStrType) + 3, str.lastIndexOf("*"))
                    if(para.isNotEmpty() && para.first()==','){
                        para = para.substring(1)
                    }

                    var can_it_be_find = false
                    var paras: List<String>
                    // Two comma-separated values set one calibration item, an empty para reads the
                    // current calibration back, and any other shape answers "error".
                    if ((para.split(",").also { paras = it }).size == 2) {
                        // The second value is divided by 100 and its sign dropped: "3,-150" sends
                        // item 3 with "1.5". listener!! throws when no listener is set, ending the
                        // command without a reply.
                        var p2 = Math.abs(paras[1].toFloat()/100f).toString()
                        can_it_be_find = baseCommandUtil!!.listener!!.doAdasCommand(orderStrType, paras[0].toInt(), p2)
                        baseCommandUtil!!.sendGPRSOrder(str, orderStrType, if(can_it_be_find) "OK" else "error",linkNO)
                    } else if (para.isEmpty()) {
                        // When no calibration record is stored yet, a default config with version
                        // 1 is reported instead.
                        val eep = baseCommandUtil.eep2DBHelper.searchEEP2(
                            EEP2ID.ADAS_CALIBRATION_CONFIG.value
                        )
                        var config: ADASCalibrationConfigInfo?
                        if (eep != null) {
                            val eepData = eep.eepData;
                            config = ADASCalibrationConfigInfo(eepData)
                        }else{
                            config = ADASCalibrationConfigInfo()
                            config.version  = ByteUtilPlus.getByte(1)
                        }

                        // Each field is stored in tenths, so a stored camera height of 125 is
                        // reported as "0=12.5".
                        val result = "0=${config.adas_camera_height/10f}" +
                                ",1=${config.adas_camera_horizon/10f}" +
                                ",2=${config.adas_camera_left/10f}" +
                                ",3=${config.adas_car_back_axle/10f}" +
                                ",4=${config.adas_car_wheel_base/10f}" +
                                ",5=${config.adas_car_width/10f}"
                        baseCommandUtil!!.sendGPRSOrder(str, orderStrType, result,linkNO)
                    } else {
                        baseCommandUtil!!.sendGPRSOrder(str, orderStrType, "error",linkNO)
                    }
                }

                //限速
                "B07" -> {
                    // speed.toShort() parses the text again, so a value outside -32768..32767
                    // throws after Parameter.SpeedLimit is already set, and no reply goes out.
                    val speed = str.substring(str.indexOf("B07") + 4, str.lastIndexOf("*"))
                    LogUtil.d("接收数据$speed")
                    Parameter.SpeedLimit = speed.toInt()
                    baseCommandUtil.updata(
                        "3005".toInt(16),
                        ByteUtilPlus.getBytes(speed.toShort())
                    )
                    baseCommandUtil!!.sendGPRSOrder(
                        str,
                        orderStrType,
                        if (!isSuccess) error else OK,linkNO
                    )
                }

                "C41" -> {
                    Log.e("Kkaidxndb", "来自服务器c41命令")
                    // C41, C43 and C44 pass a fixed "@@dd" or "@@cc" in place of the received
                    // text, with fixed content when isSuccess holds.
                    baseCommandUtil!!.sendGPRSOrder(
                        "@@dd",
                        orderStrType,
                        if (isSuccess) "01,1,02,1" else error,
                        linkNO
                    )
                    Log.e("bbbbbb", "发送成功41")
                }
                "C43" -> {
                    Log.e("Kkaidxndb", "来自服务器c43命令")
                    baseCommandUtil!!.sendGPRSOrder(
                        "@@dd",
                        orderStrType,
                        if (isSuccess) StringUtil.ByteArray2String(
                            HexUtil.hexStringToBytes("01010201")
                        ) else error,linkNO
                    )
                    Log.e("bbbbbb", "发送成功43")
                }
                "C44" -> {
                    Log.e("Kkaidxndb", "来自服务器c44命令")
                    // Needs an IMEI of at least seven characters, and only its last six are used;
                    // with a shorter IMEI nothing is sent.
                    if (Parameter.IMEI.length >= 7) {
                        val IMEI = Parameter.IMEI.substring(
                            Parameter.IMEI.length - 6,
                            Parameter.IMEI.length
                        )
                        val dvr = StringUtil.ByteArray2HexString(
                            StringUtil.String2ByteArray(
                                IMEI
                            )
                        ) + "01"
                        val movDir = StringUtil.ByteArray2HexString(
                            StringUtil.String2ByteArray(
                                IMEI
                            )
                        ) + "02"
                        // The payload is assembled as a hex string: a fixed prefix, the IMEI hex
                        // with "01" and fixed bytes, then the IMEI hex with "02" and fixed bytes;
                        // it is turned back into bytes for the reply.
                        val parameter = "01" +
                                "28" +
                                dvr + "0000000000006370752074656D7000000000000000230228" +
                                movDir + "000000000000637075207573656167650000000000230228"

                        baseCommandUtil!!.sendGPRSOrder(
                            "@@cc",
                            orderStrType,
                            if (!isSuccess) error else StringUtil.ByteArray2String(
                                HexUtil.hexStringToBytes(parameter)
                            ),
                            linkNO
                        )
                        Log.e("bbbbbb", "发送C44成功")
                    }
                }
                //上传GPSLog目录下的日志文件
                "D9D" -> {
                    // The file name comes from the payload and is joined under the GPSLog
                    // directory of the storage path.
                    val logDir = FileUtils2.getStoragePath(context, true) + File.separator + "GPSLog"
                    val filePath = logDir + File.separator + orderStr
                    // isInsideDir turns away names that resolve outside GPSLog, such as "../x",
                    // and an empty name, which resolves to GPSLog itself. No reply is sent here;
                    // the FTP listener receives the code.
                    if (isInsideDir(logDir, filePath)) {
                        val ftpUtil = FTPUtil()
                        ftpUtil.initnew(
                            false, ftpNewListener(orderStrType,this@ReceiveDataRunnable)
                        )
                        // initnew is called first so the listener is in place before the upload
                        // starts.
                        ftpUtil.ftpUploadNew(filePath)
                    } else {
                        Log.e("D9D", "file not in GPSLog directory: $orderStr")
                    }
                    Log.e("D9D", orderStr)
                }

                "E01" -> {
                    // last points just past "E01,". data[last] is a flag and data[last+1],
                    // data[last+2] two further fields; bytes1 holds data[last+3] up to, but not
                    // including, the final five elements. With data.size 30 and last 15,
                    // lengthCount is 10 and bytes1 is data[18..24].
                    val last = str.lastIndexOf("E01,") + 4
                    val lengthCount = data.size - last - 5
                    // A packet too short for the three header elements makes this size negative
                    // and throws; the outer catch handles it.
                    val bytes1 = ByteArray(lengthCount - 3)
                    for (i in 0..lengthCount - 4) {
                        bytes1[i] = data[last + i + 3].toByte()
                    }
                    LogUtil.d(
                        "接受E01内容数据：（十六进制）" + StringUtil.Shrot2String(data[last]) +
                                StringUtil.Shrot2String(data[last + 1]) +
                                StringUtil.Shrot2String(data[last + 2]) +
                                StringUtil.ByteArray2HexString(bytes1)
                    )
                    // The flag is cleared both in memory and in preferences, and commit writes the
                    // preferences synchronously.
                    if (data[last].toByte() == 0.toByte() && bytes1[0] == 0x20.toByte() && bytes1[1] == 7.toByte()) {
                        BaseCommandUtil.EEPisUpdata = false
                        val editor = MyApp.getspSetting()
                        editor.putBoolean("eepisupdata", false)
                        editor.commit()
                    }
                    // eepstr is a copy of bytes1, so the checksum and receiveGPRSOrder see the
                    // command's own first two bytes (its first tag). The block runs later on the
                    // main dispatcher, so its exceptions are not caught by the try around run(). A
                    // bytes1 shorter than 2 bytes fails there.
                    baseCommandUtil.job1 = GlobalScope.launch(Dispatchers.Main) {
                        // temp is true only when isSuccess holds and the flag element is 0; it
                        // picks which EEP2 ID receiveGPRSOrder is given. job1 keeps only the
                        // latest E01 job, so each E01 overwrites the previous reference.
                        val temp = if(isSuccess) data[last].toByte() == 0.toByte() else false
                        val eepstr = bytes1.copyOf()
                        eepstr[0] = 0x40.toByte();eepstr[1] = 0x3.toByte();
                        val checksum = StringUtil.checknum(bytes1)
                        val checkbytes = ByteUtilPlus.getBytes(checksum)
                        // The checksum is taken over bytes1, and the buffer from receiveGPRSOrder
                        // is sent with data[1] as a further field; buffer!! throws inside the
                        // coroutine when receiveGPRSOrder returns null.
                        val buffer = baseCommandUtil!!.receiveGPRSOrder(str ,orderStrType, (if(temp) EEP2ID.EEP2_LAST_COMMAND_PARAM.value else EEP2ID.EEP2_LAST_COMMAND_NOPARAM.value)!!, byteArray = bytes1, true, checkByte = checkbytes)
                        baseCommandUtil!!.sendGPRS(str, "E01", EEP2ID.EEP2_LAST_COMMAND_PARAM.value, StringUtil.Shrot2byte(data[1].toShort()),buffer!!)
                    }

                }

                "E91" -> {
                    // The reply is the version and serial number joined by a comma.
                    baseCommandUtil.sendGPRSOrder(
                        str,
                        orderStrType,
                        if (isSuccess) Parameter.VersionNumber + "," + Parameter.SNNumber else error,
                        linkNO
                    )
                }

                "F08" ->  {

                    Log.e("kkbkb","runtime:"+GpsUtil.instance.runtime+"      journey:"+GpsUtil.instance.journey+"   startdate: "+GpsUtil.instance.startdate)
                    // F08 carries two numbers: the text between the code and the last comma is the
                    // runtime, the text after it the journey, so "...F08,3600,12*" sets runtime
                    // 3600 and journey 12.
                    val airplan = str.substring(str.indexOf(orderStrType) + 4, str.lastIndexOf(","))

                    val reboot = str.substring(str.lastIndexOf(",") + 1, str.lastIndexOf("*"))
                    Log.e("kkbkb","接收数据runtime:"+airplan+"      journey:"+reboot)
                    // journey is assigned before runtime is parsed, so a bad runtime leaves the
                    // new journey in memory but not saved.
                    GpsUtil.instance.journey = reboot.toInt()

                    GpsUtil.instance.runtime = airplan.toLong()
                    val editor = MyApp.getspSetting()
                    editor.putLong("runtime", GpsUtil.instance.runtime)
                    editor.putInt("journey", GpsUtil.instance.journey)
                    // Both values are saved with commit, then startdate is reset to now; F08 sends
                    // no reply.
                    editor.commit()

                    GpsUtil.instance.startdate = System.currentTimeMillis()
                    Log.e(
                        "kkbkb",
                        "runtime:" + GpsUtil.instance.runtime + "      journey:" + GpsUtil.instance.journey + "   startdate: " + GpsUtil.instance.startdate
                    )
                }

                //上报资源类型
                "FA1" -> {
                    // Only 0, 1 and 2 are accepted; they update MyApp.ftpResourceType and the
                    // upload_mode of the stored FTP upload record, which is read, changed and
                    // written back whole.
                    val param = str.substring(str.indexOf(orderStrType) + 4, str.lastIndexOf("*"))
                    val resourceType = param.toInt()
                    KLogUtil.get().e("SmsReceiver", "ftp_resource_gprs type=$resourceType")
                    if (resourceType>=0 && resourceType<=2) {
                        MyApp.ftpResourceType = resourceType
                        val bytesFrom =
                            baseCommandUtil.eep2DBHelper.getBytesFrom(EEP2ID.EEP2_CUSTOM_SET_FTP_UPLOAD.value)
                        val mdvrftpUploadInfo = MdvrFTPUploadInfo(bytesFrom)
                        mdvrftpUploadInfo.upload_mode = resourceType
                        baseCommandUtil.eep2DBHelper.updateEEP2(EEP2ID.EEP2_CUSTOM_SET_FTP_UPLOAD.value,mdvrftpUploadInfo.toBytes());
                        baseCommandUtil!!.sendGPRSOrder(str, orderStrType, OK,linkNO)
                    } else {
                        // Out-of-range values answer "Parameter range error"; non-numeric text
                        // throws in toInt and gets no reply.
                        baseCommandUtil!!.sendGPRSOrder(str, orderStrType, "Parameter range error",linkNO)
                    }
                }

                "FC0" -> baseCommandUtil.sendGPRSOrder(str, orderStrType, OK, linkNO)

                "W10" -> {
                    Log.e(baseCommandUtil.TAG, "Log_coomand  received W10")
                    // Only "1" enables logging; any other value, including an empty one, disables
                    // it. No reply is sent for W10.
                    val enable = str.substring(str.indexOf("W10") + 4, str.lastIndexOf("*")) //"1" or "0"
                    Log.e(baseCommandUtil.TAG, "Log_coomand W10 value=$enable")
                    val excuteCode = FileUtils2.switchLogEnableFile(context, enable == "1")
                    Log.e(baseCommandUtil.TAG, "Log_coomand W10 excute result=$excuteCode")
                }

                //打包并上传指定时间段的日志文件
                "W9F" -> {
                    Log.e(baseCommandUtil.TAG, "Log_coomand  received W9F")
                    var uploadResult = true
                    var isUpload = false
                    val hex = StringUtil.String2ByteArray(orderStr)
                    val ftpInfo: FtpInfo = baseCommandUtil.getFtpInfo(hex)
                    // The key is the start and end times in epoch milliseconds joined by "_";
                    // files are found only if hashMapLogPath already holds a list under exactly
                    // that key, and this branch only reads it.
                    val keyName = DateUtil.instance.StringToDate22(ftpInfo.startDate).time.toString() +
                            "_" + DateUtil.instance.StringToDate22(ftpInfo.endDate).time
                    // With no entry the reply is "1" (uploadResult stays true), a failed zip
                    // answers "0", and a started upload answers "OK" when isSuccess holds.
                    if (baseCommandUtil.hashMapLogPath.containsKey(keyName)) {
                        val logFiles = baseCommandUtil.hashMapLogPath[keyName]!!
                        val zipPath = FileUtils2.zipFiles(
                            context,
                            logFiles.map { it.absolutePath }.toTypedArray(),
                            keyName
                        )
                        if (zipPath != null) {
                            // The zip is uploaded with a callback built for "WA2", the code the
                            // cancel branch above also accepts.
                            UploadUtil.instance.uploadFileForA9F(
                                ftpInfo.address,
                                ftpInfo.port.toInt() and 0xFFFF,
                                ftpInfo.username,
                                ftpInfo.password,
                                ftpInfo.filePath,
                                zipPath,
                                baseCommandUtil.getUploadCallback("WA2"),
                                linkNO
                            )
                            isUpload = true
                        } else {
                            uploadResult = false
                            isUpload = false
                        }
                    }
                    baseCommandUtil.sendGPRSOrder(
                        str,
                        orderStrType,
                        (if (isSuccess && isUpload) "OK" else (if (uploadResult) 1 else 0).toString()),
                        linkNO
                    )
                }

                "WB8" -> {
                    Log.e(baseCommandUtil.TAG, "Log_coomand  received WB8")
                    // WB8 payload: byte 0 channel, 1-6 start, 7-12 end, then a two-byte route ID
                    // at 13-14 whenever the payload is not exactly 13 bytes long.
                    val eepstr1 = str.substring(str.indexOf(orderStrType) + 4, str.lastIndexOf("*"))
                    val substring = StringUtil.String2ByteArray(eepstr1)
                    val dd = StringUtil.ByteArray2HexString(substring)
                    val channelNo = substring[0]
                    val byteArray2HexString =
                        StringUtil.ByteArray2HexString(ByteUtilPlus.subBytes(substring, 1, 6))
                            .replace(" ", "")
                    val byteArray2HexString2 =
                        StringUtil.ByteArray2HexString(ByteUtilPlus.subBytes(substring, 7, 6))
                            .replace(" ", "")
                    Log.e(
                        baseCommandUtil.TAG, "Log_coomand hexTr=" + dd + " received WB8 s="
                                + byteArray2HexString +
                                ",e=" + byteArray2HexString2
                    )
                    var routeID: Short = 0
                    if (13 != substring.size) {
                        routeID = ByteUtilPlus.getShort(ByteUtilPlus.subBytes(substring, 13, 2))
                    }
                    var startTime: Date =
                        DateUtil.instance.String2Date(byteArray2HexString)
                    var endTime: Date = DateUtil.instance.String2Date(byteArray2HexString2)
                    KLogUtil.get().e(
                        "WB8_Command",
                        "startDate=" + startTime + ",endDate=" + endTime
                    )
                    // As with AB8, no reply is sent here; searchLogRes gets str and orderStrType.
                    baseCommandUtil.searchLogRes(
                        context,
                        startTime,
                        endTime,
                        routeID.toInt(),
                        str, orderStrType
                    )
                }

                "WA4" -> {
                    Log.e(baseCommandUtil.TAG, "Log_coomand  received WA4")
                    // Same month decoding as AA4, but the first mask comes from the days
                    // FileUtils2.getHasLogFileDate reports and the second four bytes are always
                    // zero.
                    val eepstr = str.substring(str.indexOf("WA4") + 4, str.lastIndexOf("*"))
                    val searchTime = HexUtil.bytesToHexString(ByteUtilPlus.getBytes(eepstr))
                    val sdf = SimpleDateFormat("yyMM")
                    val startD = sdf.parse(searchTime)
                    val date1 = Date(startD.getTime())
                    startD.month += 1
                    val date2 = Date(startD.getTime())
                    //获取 int型份值 1-31
                    var hasLogList = FileUtils2.getHasLogFileDate(context, date1, date2)
                    var maskLog: Long = 0
                    var i = 0
                    val len = hasLogList.size
                    while (i < len) {
                        maskLog = maskLog + (1 shl hasLogList[i] - 1).toLong()
                        ++i
                    }
                    val DVR = ByteUtilPlus.get4Bytes(maskLog)
                    val dvrString = StringUtil.ByteArray2String(DVR)
                    val TF = ByteUtilPlus.get4Bytes(0)
                    val tfString = StringUtil.ByteArray2String(TF)
                    KLogUtil.get().e("KKKKK", "reuslt=$eepstr$dvrString$tfString")
                    baseCommandUtil.sendGPRSOrder(
                        str,
                        orderStrType,
                        if (isSuccess) eepstr + dvrString + tfString else error,
                        linkNO
                    )
                }

                //固件升级
                "FC3" -> {
                    // startUpdata receives the whole command text and the link; no reply is sent
                    // here.
                    baseCommandUtil!!.startUpdata(str, linkNO)
                }

                //终止发送文件
                "FC4" -> {
                    baseCommandUtil!!.updataSP.putBoolean(baseCommandUtil.updataSP.IS_CANCEL_Updata, true);
                    baseCommandUtil!!.updataSP.clearFC3()
                    baseCommandUtil!!.isDownloadFTP = false
                    baseCommandUtil!!.cancelDownlod = true
                    baseCommandUtil!!.sendGPRSOrder(
                        str,
                        orderStrType,
                        OK, linkNO
                    )
                }

                "FC5" -> baseCommandUtil!!.sendGPRSOrder(
                    str,
                    orderStrType,
                    ByteUtilPlus.getString(Parameter.DeviceCode, 2), linkNO
                )

                //升级文件名检测
                "FC6" -> {
                    try {
                        // The payload file name is checked against the app version stored in the
                        // EEP record; any exception answers "NOT".
                        val versionNumer = Parameter.eep2DBHelper.getStringFrom(EEP2ID.EEP2_SYS_APP_VER.value)
                        val fileNameVerify = UpdataFileUtils.checkFileNameIsCanUpgrade(orderStr, versionNumer)
                        // Result to reply: FILE_NO_ZIP gives "NOT", DEVICE_MODEL_MISMATCHING "2",
                        // DEVICE_VVERSION_IDENTICAL "1", and FILE_NAME_CHECK_OK stores the name in
                        // OTAFileName and answers OK. Any other result sends nothing.
                        if (fileNameVerify == UpdataFileUtils.FILE_NO_ZIP) {
                            baseCommandUtil!!.sendGPRSOrder(
                                str,
                                orderStrType,
                                "NOT", linkNO
                            )
                        } else if (fileNameVerify == UpdataFileUtils.DEVICE_MODEL_MISMATCHING) {
                            baseCommandUtil!!.sendGPRSOrder(
                                str,
                                orderStrType,
                                "2", linkNO
                            )
                        } else if (fileNameVerify == UpdataFileUtils.DEVICE_VVERSION_IDENTICAL) {
                            baseCommandUtil!!.sendGPRSOrder(
                                str,
                                orderStrType,
                                "1", linkNO
                            )
                        } else if (fileNameVerify == UpdataFileUtils.FILE_NAME_CHECK_OK) {
                            baseCommandUtil!!.OTAFileName = orderStr
                            baseCommandUtil!!.sendGPRSOrder(
                                str,
                                orderStrType,
                                OK, linkNO
                            )
                        }
                    } catch (e: Exception) {
                        Log.e(
                            "kkbkb",
                            "Updata 文件名异常，无法解析" + e.message
                        )
                        baseCommandUtil!!.sendGPRSOrder(
                            str,
                            orderStrType,
                            "NOT", linkNO
                        )
                    }
                }

                "FC7" -> {
                    // cancelDownlod is cleared before OTASetServer, so a cancel set by an earlier
                    // FC4 does not stop the new transfer.
                    baseCommandUtil.cancelDownlod = false
                    baseCommandUtil.OTASetServer(str, orderStrType, orderStr, linkNO)
                }

                //位置同传 (Server Get GYNSS)
                "DDC" -> {
                    Log.e("Server get GNSS", "" + str)
                    // An empty payload, the '*' right after the code and its comma as in
                    // "...DDC,*", asks how many seconds of reporting remain; anything else sets a
                    // new duration.
                    if(str.indexOf(orderStrType)+4 == str.lastIndexOf("*")){
                        // Remaining equals getTimeLong minus whole seconds since nowTime, floored
                        // at 0: with 60 and 25,000 ms elapsed it answers 35. Before any DDC has
                        // set a duration, nowTime is 0 and the answer is 0.
                        val count = if(baseCommandUtil!!.nowTime!=0L){
                            val t = (baseCommandUtil!!.getTimeLong - (System.currentTimeMillis() - baseCommandUtil!!.nowTime)/1000).toInt()
                            if(t<0) 0 else t
                        }else{
                            0
                        }
                        baseCommandUtil!!.sendGPRSOrder(str,orderStrType,""+count, linkNO)
                    }else{
                        // The duration is parsed as a Long, and nowTime marks when it was set,
                        // which the query above measures from. This path sends no reply itself.
                        baseCommandUtil!!.getTimeLong = str.substring(str.indexOf(orderStrType)+4,str.lastIndexOf("*")).toLong()
                        baseCommandUtil.nowTime = System.currentTimeMillis()
                        // isSendGNSS is set before the task is queued, so a DDC arriving while it
                        // runs only updates getTimeLong and nowTime instead of starting a second
                        // task. A duration of 0 or less starts nothing.
                        if(!baseCommandUtil!!.isSendGNSS && baseCommandUtil!!.getTimeLong>0){
                            baseCommandUtil!!.isSendGNSS = true
                            ThreadUtils.runOnSubThreads(gnssTask(orderStrType, this))
                        }
                    }
                }

            }

        }catch (ex:Exception){
            // Any exception from parsing, indexing, !! or the called helpers lands here; it is
            // logged and the command is not answered unless its branch already replied.
            Log.e("BaseCommandUtil", "received commamnd error:" + ex.message)
        }


    }

    /**
     * Boxes the command code in a Ref.ObjectRef and hands it, with this runnable, to the
     * GnssReplyRepeater that DDC runs on a sub-thread.
     */
    private fun gnssTask(type: String, outer: ReceiveDataRunnable): Runnable =
        GnssReplyRepeater(Ref.ObjectRef<String>().also { it.element = type }, outer)

    /**
     * Same boxing for D9D: the code and this runnable go to the FtpResultReply that FTPUtil is
     * initialised with.
     */
    private fun ftpNewListener(type: String, outer: ReceiveDataRunnable): FTPUtil.FtpNewListeners =
        FtpResultReply(Ref.ObjectRef<String>().also { it.element = type }, outer)

    /**
     * Both paths are made canonical first, so "..", "." and symbolic links are resolved before
     * comparing. The target must start with the base path plus a separator, so the base itself and
     * a sibling fail: "/s/GPSLog2/a" does not start with "/s/GPSLog/". canonicalFile can throw
     * IOException, which the catch in run() handles.
     */
    private fun isInsideDir(baseDir: String, path: String): Boolean {
        val base = File(baseDir).canonicalFile
        val target = File(path).canonicalFile
        return target.path.startsWith(base.path + File.separator)
    }
}
