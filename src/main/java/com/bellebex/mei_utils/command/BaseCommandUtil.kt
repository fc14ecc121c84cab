/*
 * Handles device commands that arrive from server links and from the MCU serial port, and runs the
 * over-the-air update flow. receiveData puts each incoming command on a 10-thread pool, and
 * replies go out through sendGPRSOrder, which this class calls but does not define. An update runs
 * in this order: OTASetServer downloads and checks the package, sets flags in UpdataSP, and calls
 * startUpdata. startUpdata asks the MCU for permission, and the MCU listener callbacks in init
 * then send the Android update or MCU file and answer the server with FC3 or FC4 on the saved mark
 * and link. The class also builds paged search replies of 30-byte media or log records, writes
 * EEP2 records, parses FTP request blocks, and stops or restarts its worker pool on sleep and
 * wake-up.
 */
package com.bellebex.mei_utils.command

import android.content.Context
import android.util.Log

import com.bellebex.mei_utils.Agreement.jsalt.IJsaltUpdataListener
import com.bellebex.mei_utils.Data.FtpInfo
import com.bellebex.mei_utils.Data.Parameter
import com.bellebex.mei_utils.FileUtils2
import com.bratara.adas_dms_controller.Util.HexUtil
import com.bellebex.mei_utils.FtpUtil
import com.bellebex.mei_utils.KLogUtil
import com.bellebex.mei_utils.MyApp
import com.bellebex.mei_utils.SerialTool
import com.bellebex.mei_utils.StringUtil
import com.bellebex.mei_utils.Updata.UpdataAndroid
import com.bellebex.mei_utils.Updata.UpdataFileUtils
import com.bellebex.mei_utils.Updata.UpdataSP
import com.bellebex.mei_utils.VideoFileSearchUtil
import com.bellebex.mei_utils.command.mcu.MCUAgreementOrder
import com.bellebex.mei_utils.command.mcu.MCUOrderCommunication
import com.bellebex.mei_utils.core.UploadUtil
import com.bellebex.mei_utils.socket.SocketUtil
import com.example.trackergps.Util.DateUtil
import com.bratara.eep2idhelper.ByteUtilPlus
import com.bratara.eep2idhelper.EEP2
import com.bratara.eep2idhelper.EEP2DBHelper
import com.bratara.eep2idhelper.EEP2ID
import com.bratara.eep2idhelper.EEP2CommHelper
import com.bratara.eep2idhelper.GenCommandType
import com.bellebex.mei_utils.LogUtil

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlin.math.ceil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.apache.commons.net.ftp.FTPFile

/**
 * withMcu is read only in init: when true it opens the serial port and wires the MCU update
 * callbacks; when false mcuOrderCommunication stays null and serialTool stays uninitialized.
 */
abstract class BaseCommandUtil(var withMcu: Boolean) : ICommand {
    /**
     * The EEP2 store is fetched once per instance; updata reads and writes records through it.
     */
    var eep2DBHelper = EEP2DBHelper.getEep2DBHelper()

    var listener: CommandListener? = null
    /**
     * OTASetServer matches this name exactly against the FTP listing. It must contain a dot,
     * because the local file name is cut at the last '.'; without one, substring throws and the
     * catch replies Err.
     */
    var OTAFileName:String=""

    companion object {
        /**
         * Lives in the companion, so every instance shares one flag; sendGPRS clears it together
         * with the "eepisupdata" setting.
         */
        var EEPisUpdata = false
    }

    val uploadCallback: UploadUtil.FtpUploadListener = object : UploadUtil.FtpUploadListener {
        override fun process(value: Long, fileName: String, linkNO: Int) {
            val dfd = ByteArray(129)
            dfd[0] = value.toInt().toByte()
            val bytes = fileName.toByteArray()
            val result: ByteArray = ByteUtilPlus.replaceBytes(dfd, bytes, 1)
            val data: String = StringUtil.ByteArray2String(result)
            sendGPRSOrder("@dd", "AA2", data, linkNO)
        }
    }

    /**
     * Same payload as uploadCallback, but it replies with the caller's command code in place of
     * AA2, and it returns a new listener on each call.
     */
    fun getUploadCallback(cmd: String): UploadUtil.FtpUploadListener {
        return object : UploadUtil.FtpUploadListener {
            override fun process(value: Long, fileName: String, linkNO: Int) {
                val dfd = ByteArray(129)
                dfd[0] = value.toInt().toByte()
                val bytes = fileName.toByteArray()
                val result: ByteArray = ByteUtilPlus.replaceBytes(dfd, bytes, 1)
                val data: String = StringUtil.ByteArray2String(result)
                sendGPRSOrder("@dd", cmd, "$data", linkNO)
            }
        }
    }

    interface CommandListener {
        @Throws(InterruptedException::class)
        fun doCommand(
            result: Boolean,
            cmd: String,
            content: String
        )

        fun doAdasCommand(cmd: String, code: Int, content: String): Boolean
    }

    /**
     * doSleep cancels all three jobs. updata stores its write in job2 and OTASetServer its
     * download in job3, so each new call overwrites the reference to the previous job.
     */
    var job1: Job? = null
    var job2: Job? = null
    var job3: Job? = null

    /**
     * This must be set through setIJsaltUpdataListener before an MCU callback runs with
     * isJsaltUpdata true. It is lateinit, so the ?. calls below do not guard it, and reading it
     * unset throws UninitializedPropertyAccessException.
     */
    lateinit var ijsaltUpdataListener: IJsaltUpdataListener

    override fun receiveData(
        str: String,
        byteArray: ByteArray,
        context: Context,
        linkNO: Int
    ) {
        // Returns at once and processes the data on the pool. Up to 10 commands run at the same
        // time, so they may finish out of arrival order. Between doSleep and doWakeUp the pool is
        // null, and the safe call drops the data without running it.
        getDataThreadExecutorSoctet?.execute(ReceiveDataRunnable(this, str, byteArray, linkNO, context))
    }

    /**
     * doSleep resets this to false.
     */
    var isSendGNSS = false
    var getTimeLong: Long = 0
    var nowTime: Long = 0

    val TAG = "BaseCommandUtil"
    /**
     * FC3str is the mark of the server command that started the update, and FC3linkNO is the link
     * to answer on, with -1 meaning none. upOTAupdataSP saves both, and init restores them while
     * IS_GPRS_UPDATA is set.
     */
    var FC3str = ""
    var FC3linkNO = -1
    var imei = ""
    lateinit var updataSP: UpdataSP
    /**
     * isgprsupdata is true while a server-started update runs, and it selects the FC3/FC4 replies.
     * isJsaltUpdata is read only in init and selects the listener notifications.
     */
    var isgprsupdata: Boolean = false
    var isJsaltUpdata: Boolean = false
    lateinit var serialTool: SerialTool

    var mcuOrderCommunication: MCUOrderCommunication? = null

    val sdfFull = SimpleDateFormat("yyyyMMddHHmmss")

    /**
     * The update state is read back from UpdataSP. This lets MCU result callbacks reaching a new
     * instance still find the mark, link and IMEI of the update that was started earlier.
     */
    init {
        updataSP = UpdataSP(MyApp.getAppContext())
        isgprsupdata = updataSP.getBoolean(updataSP.IS_GPRS_UPDATA)
        isJsaltUpdata = updataSP.getBoolean(updataSP.IS_JSALT_UPDATA)
        if (isgprsupdata) {
            imei = updataSP.getString(updataSP.IMEI)
            FC3str = updataSP.getString(updataSP.FC3_MARK)
            FC3linkNO = updataSP.getInt(updataSP.FC3_LINKNO, -1)
            Log.e("Updata", "init imei:" + imei)
        }
        if (withMcu) {
            // Opens the command serial port at 115200 baud. Every MCU frame then arrives through
            // the listener set below.
            serialTool = SerialTool(
                "/dev/ttyHS0", 115200, 0,
                isInt = true, name = "Serial_Cmd"
            )
            mcuOrderCommunication = MCUOrderCommunication(serialTool)
            serialTool.setMcuListenerCall(object : SerialTool.MCUListenerCall {
                // Appends each received chunk to the MCU byte queue. If the reader job had been
                // cancelled, it restarts that job first when the chunk is non-empty. isGetIng is
                // true only while the append runs. Any exception is logged and swallowed, so one
                // bad chunk does not stop the serial listener.
                override fun onDataReceive(buffer: ByteArray, size: Int) {
                    try {
                        val sysCurrentTime1 = System.currentTimeMillis()
                        if (size > 0) {
                            if (mcuOrderCommunication!!.jobGetData != null && mcuOrderCommunication!!.jobGetData!!.isCancelled) {
                                Log.e("MCUOrder", "xxxxxx")
                                mcuOrderCommunication!!.initgetData()
                            }
                        }
                        mcuOrderCommunication!!.isGetIng = true
                        // A full buffer is added as is; otherwise only its first size bytes are
                        // queued.
                        if(buffer != null && buffer.size == size){
                            mcuOrderCommunication!!.bytelinked.addbyteslist(buffer)
                        }else{
                            mcuOrderCommunication!!.bytelinked.addbyteslist(buffer, size)
                        }
                        mcuOrderCommunication!!.isGetIng = false
                        Log.e(
                            mcuOrderCommunication!!.TGA,
                            Thread.currentThread().name + "time=" + (sysCurrentTime1 - System.currentTimeMillis()) + " ms   bytelinked.size" + mcuOrderCommunication!!.bytelinked.size + "    buffersize" + buffer!!.size
                        )
                    } catch (e: Exception) {
                        Log.e(
                            mcuOrderCommunication!!.TGA,
                            "serialTool.onDataReceive" + e.message
                        )
                    }
                }
            })
            mcuOrderCommunication!!.mcuAgreementOrder.setMCUUpdataListen(object :
                MCUAgreementOrder.MCUUpdataListen {

                // Handles the MCU's answer to checkallowUpdataMcu. Values 2 and 3 mean refused and
                // 1 means allowed; any other value is ignored. On refusal the server gets FC4 with
                // an empty body and the saved update state is cleared.
                override fun allowResults(allow: Int) {
                    if (allow == 2 || allow == 3) {
                        Log.e(
                            "Updata",
                            "MCU不允许升级" + isgprsupdata
                        )
                        if (isgprsupdata) {
                            sendGPRSOrder(FC3str, "FC4", "", FC3linkNO)
                            // Passing an empty mark with false also deletes the update file
                            // through clearFile, so the next update starts clean.
                            upOTAupdataSP("", false, MyApp.LastLinkNO)
                        }
                        if (isJsaltUpdata) {
                            ijsaltUpdataListener?.UpdataFailure();
                        }
                    } else if (allow == 1) {
                        // When allowed and an Android update is flagged, the Android update is
                        // started and no MCU file is sent from this branch. Otherwise the MCU file
                        // at FILE_PATH/FILE_MCU_NAME is sent.
                        val fileNameNOSUFFIX =
                            updataSP.updataSPRead.getString(updataSP.FILE_PATH_NOSUFFIX, "")
                        fileNameNoSUFFIX = fileNameNOSUFFIX
                        val file =
                            updataSP.getString(updataSP.FILE_PATH) + File.separator + updataSP.getString(
                                updataSP.FILE_MCU_NAME
                            )
                        Log.e("Updata", "MCU允许升级 " + isgprsupdata + "   " + file)
                        if (updataSP.getBoolean(updataSP.IS_UP_ANDROID)) {
                            UpdataAndroid.startUpdataAndroid(MyApp.getAppContext())
                        } else {
                            mcuOrderCommunication!!.mcuAgreementOrder.sendUpdataMcuFile(file)
                        }
                    }
                }

                // Result of the MCU's check of the sent file. On failure it clears the in-progress
                // flag and answers FC3 with body "3". On success it only tells the MCU to start
                // upgrading, and the outcome arrives later in MCUUpdataResults.
                override fun checkUpdataMCUFile(result: Boolean) {
                    //发送升级文件校验结果 true成功  false失败
                    if (!result) {
                        Log.e(
                            "Updata",
                            "MCU文件校验失败，不允许升级 " + isgprsupdata
                        )
                        updataSP.putBoolean(updataSP.IS_UP_MCU_Ing, false)
                        if (isgprsupdata) {
                            sendGPRSOrder(FC3str, "FC3", "3", FC3linkNO)
                            upOTAupdataSP("", false, MyApp.LastLinkNO)
                        }
                        if (isJsaltUpdata) {
                            ijsaltUpdataListener?.UpdataFailure();
                        }
                    } else {
                        val isNeedAndroid = updataSP.getBoolean(updataSP.IS_UP_ANDROID)
                        Log.e(
                            "Updata",
                            "MCU文件校验成功，开始升级 isgprsupdata" + isgprsupdata + "    need android :" + isNeedAndroid
                        )

                        mcuOrderCommunication!!.mcuAgreementOrder.startUpgradeMCU()
                    }
                }

                // syncNow writes the in-progress flag out immediately instead of waiting for a
                // later save.
                override fun MCUUpgrade(result: Boolean) {
                    //记录MCU是否正在升级
                    if (result) {
                        updataSP.putBoolean(updataSP.IS_UP_MCU_Ing, true)
                    } else {
                        updataSP.putBoolean(updataSP.IS_UP_MCU_Ing, false)
                    }
                    updataSP.syncNow()
                }

                // Final MCU result. The IMEI is filled in from the saved copy if it is still
                // empty. On success the server gets FC3 "2", and on failure FC4. UpdataSP is
                // always cleared at the end.
                override fun MCUUpdataResults(result: Boolean) {
                    Log.e(
                        "Updata",
                        "MCUUpdataResults1111 Parameter imei:" + Parameter.IMEI + "  imei:" + imei
                    )

                    if (Parameter.IMEI.equals("")) {
                        Parameter.IMEI = imei
                    }
                    Log.e("Updata", "MCUUpdataResults2222 imei:" + Parameter.IMEI)
                    if (result) {
                        Log.e(
                            "Updata",
                            "MCU升级成功 isgprsupdata:" + isgprsupdata + "   " + isJsaltUpdata + "    METCH_OTA_START:" + "FC3" + "     FC3linkNO:" + FC3linkNO
                        )
                        if (isgprsupdata) {
                            var socketUtil = MyApp.socketUtilmap[FC3linkNO]
                            // containsKey is tested first, and because || stops early, the cast to
                            // SocketUtil only runs on an entry that exists.
                            if (!MyApp.socketUtilmap.containsKey(FC3linkNO) || !(socketUtil as SocketUtil).isConnect) {
                                Log.e("Updata", "socket不存在")
                                // With no connected link, the result is not sent. Instead the
                                // mark, link and outcome are stored in MyApp for other code to
                                // use.
                                MyApp.fc3str = FC3str
                                MyApp.fc3link = FC3linkNO
                                MyApp.fc3reult = true
                            } else {
                                Log.e(
                                    "Updata",
                                    "socket" + (MyApp.socketUtilmap[FC3linkNO] as SocketUtil).isConnect
                                )
                                sendGPRSOrder(FC3str, "FC3", "2", FC3linkNO)
                            }
                            upOTAupdataSP("", false, MyApp.LastLinkNO)
                        }
                        if (isJsaltUpdata) {
                            ijsaltUpdataListener?.UpdataSuccess();
                        }
                    } else {
                        Log.e(
                            "Updata",
                            "MCU升级失败" + isgprsupdata + "   " + isJsaltUpdata
                        )
                        if (isgprsupdata) {
                            var socketUtil = MyApp.socketUtilmap[FC3linkNO]
                            if (!MyApp.socketUtilmap.containsKey(FC3linkNO) || !(socketUtil as SocketUtil).isConnect) {
                                Log.e("Updata", "socket不存在")
                                MyApp.fc3str = FC3str
                                MyApp.fc3link = FC3linkNO
                                MyApp.fc3reult = false
                            } else {
                                Log.e(
                                    "Updata",
                                    "socket" + (MyApp.socketUtilmap[FC3linkNO] as SocketUtil).isConnect
                                )
                                sendGPRSOrder(FC3str, "FC4", "", FC3linkNO)
                            }
                            upOTAupdataSP("", false, MyApp.LastLinkNO)
                        }
                        if (isJsaltUpdata) {
                            ijsaltUpdataListener?.UpdataFailure();
                        }
                    }
                    updataSP.cleatAllByFinish()
                }
            })
        }
    }

    /**
     * Saves the mark and link first so that the MCU callbacks can answer on them, then replies FC3
     * "1". Next it takes one path: MCU permission check, Android update, or FC3 "NOT" when neither
     * is flagged.
     */
    fun startUpdata(str: String, linkNO: Int) {
        upOTAupdataSP(str, true, linkNO)
        sendGPRSOrder(str, "FC3", "1", linkNO)
        if (updataSP.getBoolean(updataSP.IS_UP_MCU)) {
            val file =
                updataSP.getString(updataSP.FILE_PATH) + File.separator + updataSP.getString(
                    updataSP.FILE_MCU_NAME
                )
            val file2 = File(file)
            // The version is parsed from the MCU file name and the length from the file on disk.
            // The MCU's answer comes back through allowResults.
            mcuOrderCommunication!!.mcuAgreementOrder.checkallowUpdataMcu(
                UpdataFileUtils.getVersion(
                    updataSP.getString(updataSP.FILE_MCU_NAME)
                ), file2.length()
            ) //升级，发送校验升级文件和版本信息
        } else {
            if (updataSP.getBoolean(updataSP.IS_UP_ANDROID)) {
                UpdataAndroid.startUpdataAndroid(MyApp.getAppContext())
            } else {
                sendGPRSOrder(str, "FC3", "NOT", linkNO)
            }
        }
    }

    /**
     * 写入或更新EEP2记录
     */
    fun updata(id: Int, byteArray: ByteArray) {
        // Runs on the main dispatcher. It adds a new record when the id is absent and overwrites
        // its bytes otherwise. Only the latest job is kept in job2.
        job2 = GlobalScope.launch(Dispatchers.Main) {
            when (eep2DBHelper.searchEEP2(id)) {
                null -> eep2DBHelper.addEEP2(EEP2(id, byteArray.size, byteArray))
                else -> eep2DBHelper.updateEEP2(id, byteArray)
            }
        }
    }

    /**
     * The paging code treats each record as 30 bytes. The fields besides the dates take 18 bytes
     * (1+6+2+2+1+1+1+4), which leaves 6 BCD bytes for each date string.
     */
    data class VideoRes(
        var channel: Int,
        var startDate: Date,
        var endDate: Date,
        var alarmCode: Int,
        var alarmCodeExt: Int,
        var avType: Int,
        var streamType: Int,
        var capType: Int,
        var fileLength: Long
    ) {
        val brataraCommand: ByteArray
            get() = ByteUtilPlus.bytesContact(
                ByteUtilPlus.get1Bytes(channel),
                HexUtil.str2Bcd(DateUtil.instance.DateToString22(startDate)),
                HexUtil.str2Bcd(DateUtil.instance.DateToString22(endDate)),
                byteArrayOf(0, 0, 0, 0, 0, 0),
                ByteUtilPlus.get2lenBigEnd(alarmCode),
                ByteUtilPlus.get2lenBigEnd(alarmCodeExt),
                ByteUtilPlus.get1Bytes(avType),
                ByteUtilPlus.get1Bytes(streamType),
                ByteUtilPlus.get1Bytes(capType),
                ByteUtilPlus.get4Bytes(fileLength)
            )
    }

    /**
     * Uses the VideoRes layout with channel fixed at 1, the alarm and type fields at 0, and the
     * length field taken from fileLengthTotal.
     */
    data class LogRes(var startDate: Date, var endDate: Date, var fileLengthTotal: Long) {
        val brataraCommand: ByteArray
            get() = ByteUtilPlus.bytesContact(
                ByteUtilPlus.get1Bytes(1),
                HexUtil.str2Bcd(DateUtil.instance.DateToString22(startDate)),
                HexUtil.str2Bcd(DateUtil.instance.DateToString22(endDate)),
                byteArrayOf(0, 0, 0, 0, 0, 0),
                ByteUtilPlus.get2lenBigEnd(0),
                ByteUtilPlus.get2lenBigEnd(0),
                ByteUtilPlus.get1Bytes(0),
                ByteUtilPlus.get1Bytes(0),
                ByteUtilPlus.get1Bytes(0),
                ByteUtilPlus.get4Bytes(fileLengthTotal)
            )
    }

    val UPLOADCOUNT = 10 //每次回复的条数
    /**
     * 10 records of 30 bytes, so each page carries up to 300 bytes of records.
     */
    val BUFFER_SIZE = UPLOADCOUNT * 30//每次回复的字节数

    /**
     * Both caches are keyed by "start_end" date strings and hold every record of one search. A
     * search's later pages reuse the cache, and it is removed once the last page is sent.
     */
    val mapVideoRes =
        HashMap<String, ByteArray>()
    val mapLogRes =
        HashMap<String, ByteArray>()

    //log分割时长
    val SAMMARY_MIN = 15
    /**
     * Maps "firstModified_lastModified" in milliseconds to the files of one log summary. It is
     * rebuilt on each uncached log search.
     */
    val hashMapLogPath: HashMap<String, ArrayList<File>> = HashMap()

    /**
     * 搜索报警多媒体列表
     */
    fun searchMediaRes(
        context: Context?,
        channel: Int,
        startDate: Date,
        endDate: Date,
        avType: Int,
        streamType: Int,
        capType: Int,
        alarmSelect: HashSet<String>,
        index: Int,
        str: String,
        InstructionType: String,
    ) {
        // Each page has a 12-byte header (2-byte page count, 2-byte page index, 4-byte total,
        // 4-byte records in this page) followed by the records. Example: 23 files give 690 bytes
        // and ceil(690/300) = 3 pages; pages 0 and 1 carry 10 records and page 2 carries
        // (690-600)/30 = 3.
        var byteReturn = ByteArray(0)
        val key =
            DateUtil.instance.DateToString22(startDate) + "_" + DateUtil.instance
                .DateToString22(
                    endDate
                )
        val fileList: List<File>?
        KLogUtil.get().e("BaseCommandUtil", "ab8 key=$key")
        var count: Int = 0
        if (mapVideoRes.containsKey(key)) {
            byteReturn = mapVideoRes[key] as ByteArray
            // A cached result gets its record count back from its length, 30 bytes per record.
            count = byteReturn.size / 30
        } else {
            fileList = VideoFileSearchUtil(context!!).getVideos(
                channel,
                startDate,
                endDate,
                alarmSelect
            )
            count = fileList.size
            for (f in fileList) {
                KLogUtil.get().e("BaseCommandUtil", "ab8_filename=" + f.path)

                val fileName = f.name
                val fArray = fileName.split("_")
                // The file name is split on '_': field 0 is "CH<n>", fields 1 and 2 are the dates,
                // and field 3 skips its first character, then holds alarm digits, 'S', and
                // extension digits. For example "X12S3" gives 12 and 3. A name not in this shape
                // throws out of this method.
                val alarmCode = fArray[3].substring(1, fArray[3].indexOf("S")).toInt()
                val alarmCodeExt =
                    fArray[3].substring(fArray[3].indexOf("S") + 1, fArray[3].length).toInt()
                val channel = fArray[0].replace("CH", "").toInt()
                val startDate = DateUtil.instance.String2Date(fArray[1])
                val endDate = DateUtil.instance.String2Date(fArray[2])
                val fileLength = f.length()
                // avType, streamType and capType come from the request rather than the file, so
                // every record repeats them.
                byteReturn = ByteUtilPlus.bytesAdd(byteReturn, VideoRes(
                    channel,
                    startDate,
                    endDate,
                    alarmCode,
                    alarmCodeExt,
                    avType,
                    streamType,
                    capType,
                    fileLength
                ).brataraCommand)
            }
            // Empty results are not cached, so a later request for the same range scans again.
            if (byteReturn.size > 0) {
                mapVideoRes.put(key, byteReturn)
            }
        }
        var countByte = ceil(byteReturn.size / BUFFER_SIZE.toDouble()).toInt()
        // With no records, a single empty page is sent: page count 1, index 0, and zero totals.
        if (count == 0) {
            val bytesReturn = ByteUtilPlus.bytesAdd(
                ByteUtilPlus.bytesAdd(
                    ByteUtilPlus.bytesAdd(
                        ByteUtilPlus.getBytes(1.toShort()),
                        ByteUtilPlus.getBytes(0.toShort())
                    ), ByteUtilPlus.get4Bytes(0L)
                ), ByteUtilPlus.get4Bytes(0L)
            )
            sendGPRSOrder(str, InstructionType, StringUtil.ByteArray2String(bytesReturn), MyApp.LastLinkNO)
            return
        }
        // An index past the last page sends nothing.
        if (index >= countByte) {
            return
        }
        var countRes = 0
        // The last page removes the cache entry, so the next request for the same range scans
        // again.
        if (index == countByte - 1) {
            countRes = (byteReturn.size - BUFFER_SIZE * index) / 30
            val key =
                DateUtil.instance.DateToString22(startDate) + "_" + DateUtil.instance
                    .DateToString22(
                        endDate
                    )
            mapVideoRes.remove(key)
        } else {
            countRes = UPLOADCOUNT
        }
        val byteSubTemp = ByteUtilPlus.subByte(byteReturn, BUFFER_SIZE * index, countRes * 30)
        byteReturn = ByteUtilPlus.bytesAdd(
            ByteUtilPlus.bytesAdd(
                ByteUtilPlus.bytesAdd(
                    ByteUtilPlus.bytesAdd(ByteUtilPlus.getBytes(countByte.toShort()), ByteUtilPlus.getBytes(index.toShort())),
                    ByteUtilPlus.get4Bytes(count.toLong())
                ), ByteUtilPlus.get4Bytes(countRes.toLong())
            ), byteSubTemp
        )
        sendGPRSOrder(str, InstructionType, StringUtil.ByteArray2String(byteReturn), MyApp.LastLinkNO)
        // Each call sends one page and then recurses with the next index, so a request from index
        // 0 sends every page in turn. With 3 pages that makes 3 nested calls.
        if (index < countByte - 1) {
            searchMediaRes(
                context,
                channel,
                startDate,
                endDate,
                avType,
                streamType,
                capType,
                alarmSelect,
                index + 1,
                str,
                InstructionType
            )
        }
    }

    /**
     * 搜索log列表
     */
    fun searchLogRes(
        context: Context?,
        startDate: Date,
        endDate: Date,
        index: Int,
        str: String,
        InstructionType: String,
    ) {
        // Paged exactly like searchMediaRes. Here each record is one summary group of log files
        // split by SAMMARY_MIN minutes, and count is the number of groups.
        var byteReturn = ByteArray(0)
        val key =
            DateUtil.instance.DateToString22(startDate) + "_" + DateUtil.instance
                .DateToString22(
                    endDate
                )
        KLogUtil.get().e("BaseCommandUtil", "WB8 key=$key")
        var count:Int = 0
        if (mapLogRes.containsKey(key)) {
            byteReturn = mapLogRes[key] as ByteArray
            count = byteReturn.size / 30
        } else {
            val fileList =
                FileUtils2.getLogFileListSummary(context, startDate, endDate, SAMMARY_MIN);
            count = fileList.size
            //1、清空
            hashMapLogPath.clear()
            for (key in fileList.keys) {
                val files = fileList.get(key)
                if (files != null) {
                    // The group's start and end are the last-modified times of its first and last
                    // files, so each group needs at least one file.
                    val statrTime = files[0].lastModified()
                    val endTime = files[files.size - 1].lastModified()
                    val key = "" + statrTime + "_" + endTime
                    // The record's length field is the group's total byte size divided by 8.
                    val fileLength = files.map { file -> file.length() }.sum().toLong()

                    byteReturn = ByteUtilPlus.bytesAdd(
                        byteReturn, LogRes(
                            Date(statrTime),
                            Date(endTime),
                            fileLength / 8
                        ).brataraCommand
                    )
                    hashMapLogPath.put(key, files.toMutableList() as ArrayList<File>)
                }
            }
            if (byteReturn.size > 0) {
                mapLogRes.put(key, byteReturn)
            }
        }
        var countByte = ceil(byteReturn.size / BUFFER_SIZE.toDouble()).toInt()
        if (count == 0) {
            val bytesReturn = ByteUtilPlus.bytesAdd(
                ByteUtilPlus.bytesAdd(
                    ByteUtilPlus.bytesAdd(
                        ByteUtilPlus.getBytes(1.toShort()),
                        ByteUtilPlus.getBytes(0.toShort())
                    ), ByteUtilPlus.get4Bytes(0L)
                ), ByteUtilPlus.get4Bytes(0L)
            )
            sendGPRSOrder(str, InstructionType, StringUtil.ByteArray2String(bytesReturn), MyApp.LastLinkNO)
            return
        }
        if (index >= countByte) {
            return
        }
        var countRes = 0
        if (index == countByte - 1) {
            countRes = (byteReturn.size - BUFFER_SIZE * index) / 30
            val key =
                DateUtil.instance.DateToString22(startDate) + "_" + DateUtil.instance
                    .DateToString22(
                        endDate
                    )
            mapLogRes.remove(key)
        } else {
            countRes = UPLOADCOUNT
        }
        val byteSubTemp = ByteUtilPlus.subByte(byteReturn, BUFFER_SIZE * index, countRes * 30)
        byteReturn = ByteUtilPlus.bytesAdd(
            ByteUtilPlus.bytesAdd(
                ByteUtilPlus.bytesAdd(
                    ByteUtilPlus.bytesAdd(ByteUtilPlus.getBytes(countByte.toShort()), ByteUtilPlus.getBytes(index.toShort())),
                    ByteUtilPlus.get4Bytes(count.toLong())
                ), ByteUtilPlus.get4Bytes(countRes.toLong())
            ), byteSubTemp
        )
        // Paging, cache removal and recursion follow the same rules as in searchMediaRes.
        sendGPRSOrder(str, InstructionType, StringUtil.ByteArray2String(byteReturn), MyApp.LastLinkNO)
        Log.e("searchLogRes", "测试搜索Log资源")
        if (index < countByte - 1) {
            searchLogRes(context, startDate, endDate, index + 1, str, InstructionType)
        }
    }

    /**
     * allowResults sets fileNameNoSUFFIX from the saved settings. isDownloadFTP stops a second
     * OTASetServer from starting while a download runs. cancelDownlod is checked only after the
     * download, and when true it turns a finished download into an Err reply.
     */
    var fileNameNoSUFFIX = ""
    var isDownloadFTP = false
    var cancelDownlod = false

    /**
     * data is "ip,port,enable,user,password,path". A field missing or a non-numeric port throws
     * inside the try and is answered Err. An enable value other than "1" sends no reply.
     */
    fun OTASetServer(str: String, InstructionType: String, data: String,linkNO: Int) {
        if(isDownloadFTP){
            //正在执行下载，不能再次进行下载
            return;
        }
        // If the external cache directory is null, the !! throws here on the caller's thread,
        // before any job starts.
        Parameter.OTA_UPDATA_FILE_PATH = MyApp.getAppContext().externalCacheDir!!.path
        job3 =
            GlobalScope.launch(Dispatchers.IO){
                isDownloadFTP = true
                Log.e("kkbkb", "Updata METCH_OTA_SET_SERVER FC7 OTAFileName :" + OTAFileName)

                try {
                    val arrayList = data.split(",")
                    val ip = arrayList.get(0)
                    val port = arrayList.get(1)

                    val isFotaEnable = arrayList.get(2)
                    val username = arrayList.get(3)
                    val password = arrayList.get(4)
                    val filePath = arrayList.get(5)
                    var result = ""
                    //远程升级
                    if (isFotaEnable == "1") {
                        val ftpUtil =
                            FtpUtil(ip, port.toInt(), username, password)
                        val connect = ftpUtil.openConnection()
                        if (connect == 1) {
                            val list = ftpUtil.showFileList(filePath)
                            Log.e("Updata", "获取远程文件列表:" + list.size)
                            for (file in list) {
                                if ((file as FTPFile).name == OTAFileName) {
                                    Log.e("Updata", "准备下载:" + OTAFileName)
                                    // The server path is filePath followed directly by the name,
                                    // so filePath must end with a separator. The local copy swaps
                                    // the name's extension for OTA_UPDATA_FILE_SUFFIX.
                                    result = ftpUtil.downloadSingleFile(
                                        serverPath = filePath + OTAFileName,
                                        localPath = Parameter.OTA_UPDATA_FILE_PATH,
                                        fileName = OTAFileName.substring(
                                            0,
                                            OTAFileName.lastIndexOf('.')
                                        ) + Parameter.OTA_UPDATA_FILE_SUFFIX
                                    )
                                    Log.e("Updata", "从FTP下载文件完成" + result)
                                    break;
                                }
                            }
                            if (!cancelDownlod && result != "") {
                                // "OK" only confirms the download. The update decision and its own
                                // FC3 or FC4 replies follow.
                                sendGPRSOrder(str, InstructionType, "OK", linkNO)
                                //架构新建升级文件和文件类型
                                isDownloadFTP = false
                                val file = File(result)
                                // Earlier update flags are cleared before checkfile and the
                                // version checks set new ones.
                                updataSP.cleatAll()
                                var needUpdata = false
                                if (FileUtils2.checkfile(updataSP, file)) {
                                    Log.e("Updata", "M5D SUCCESS")
                                    //检查是否需要升级安卓
                                    val checkAndroidVersion = UpdataFileUtils.checkAndroidVersion()
                                    // An Android check result of 0 flags an Android update, and 2
                                    // forbids any update. Any other result keeps needUpdata true
                                    // without flagging Android, so the MCU check below decides.
                                    if (checkAndroidVersion == 0) {
                                        needUpdata = true
                                        updataSP.putBoolean(updataSP.IS_UP_ANDROID, true)
                                        Log.e("Updata", "需要升级安卓")
                                    } else if (checkAndroidVersion == 2) {
                                        Log.e("Updata", "定制要求不允许升级的")
                                        needUpdata = false
                                    } else {
                                        needUpdata = true
                                    }
                                    //检查是否需要升级MCU，和高于版本可升级
                                    //识别MCU版本号是否可以升级
                                    val mcuVersion =
                                        Parameter.eep2DBHelper.getStringFrom(EEP2ID.EEP2_SYS_APP_VER.getValue())
                                    val checkMCUVersion = UpdataFileUtils.checkMCUVersion(mcuVersion)
                                    if (checkMCUVersion) {
                                        updataSP.putBoolean(updataSP.IS_UP_MCU, true)
                                        Log.e("Updata", "需要升级MCU")
                                    }
                                    Log.e(
                                        "Updata",
                                        "是否不同版本能升级android:" + updataSP.getBoolean(updataSP.IS_UP_ANDROID) + "   mcu:" + updataSP.getBoolean(
                                            updataSP.IS_UP_MCU
                                        )
                                    )
                                    //安卓和MCU都无需升级时不升级
                                    if (needUpdata && !updataSP.getBoolean(updataSP.IS_UP_ANDROID)
                                        && !updataSP.getBoolean(updataSP.IS_UP_MCU)
                                    ) {
                                        needUpdata = false
                                    }
                                } else {
                                    Log.e("Updata", "M5D ERROR")
                                    needUpdata = false
                                }
                                if (needUpdata) {
                                    val getString = updataSP.getString(updataSP.FILE_MCU_NAME)
                                    val version = UpdataFileUtils.getVersion(getString)
                                    Log.e("Updata", version)
                                    startUpdata(str, linkNO)
                                } else {
                                    sendGPRSOrder(str, "FC4", "",linkNO)
                                }
                                // Leaves the coroutine early; isDownloadFTP was already cleared
                                // above.
                                return@launch
                            }
                            //判断是否用户取消了下载任务
                            Log.e("Updata", "没有成功下载或取消下载")
                            //失败的回复
                            sendGPRSOrder(str, InstructionType, "Err", linkNO)
                        } else {
                            //FTP错误的回复
                            sendGPRSOrder(str, InstructionType, "Err", linkNO)
                        }
                    }
                    isDownloadFTP = false
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    Log.e("Updata", "METCH_OTA_SET_SERVER" + e.message)
                    isDownloadFTP = false
                    //FTP错误的回复
                    sendGPRSOrder(str, InstructionType, "Err", linkNO)
                }
            }
    }

    /**
     * E01 from the server (str, type): runs the EEP GET/SET byteArray (tag, length[, value] items)
     * on the EEP store and returns the reply body (EEP2CommHelper). eepId EEP2_LAST_COMMAND_PARAM
     * is a SET, EEP2_LAST_COMMAND_NOPARAM a GET; the channel and serial bytes follow "E01," in str.
     * isGprs gives the E01 reply form, else the serial-port form. checkByte is byteArray's checksum.
     */
    fun receiveGPRSOrder(str: String, type: String, eepId: Int, byteArray: ByteArray, isGprs: Boolean, checkByte: ByteArray): ByteArray? {
        // lastIndexOf("$type,") + 4 points just past the comma when type has three characters.
        // With "E01," at index 0, last is 4, and the two bytes are read from indices 6 and 5, in
        // that order. Each character's code is cut to its low 8 bits.
        val last = str.lastIndexOf("$type,") + 4
        LogUtil.d("E01 " + StringUtil.ByteArray2HexString(byteArray) + " sum " + StringUtil.ByteArray2HexString(checkByte))
        return EEP2CommHelper.analyseGenCommand(str[last + 2].code.toByte(), str[last + 1].code.toByte(),
            eepId == EEP2ID.EEP2_LAST_COMMAND_PARAM.value, byteArray,
            if (isGprs) GenCommandType.GenGPRSE01Command else GenCommandType.GenSerialPortCommand)
    }

    /**
     * Sends buf as the type reply to the server command str on the last link, clears the EEP
     * update flag on the reply to a GET of the update marks (0x2007), and has the link re-read the
     * parameters. eepId and b (the frame's second byte) come as the caller passes them.
     */
    fun sendGPRS(str: String, type: String, eepId: Int, b: Byte, buf: ByteArray) {
        sendGPRSOrder(str, type, StringUtil.ByteArray2String(buf), MyApp.LastLinkNO)
        // The whole reply, as hex with its spaces removed, must match exactly; any other reply
        // leaves the flag set. commit writes the setting before returning.
        if (StringUtil.ByteArray2HexString(buf).replace(" ", "") == "01010020070000") {
            EEPisUpdata = false//改变eep配置更新状态
            MyApp.getspSetting().putBoolean("eepisupdata", false).commit()
        }
        // Safe calls make this do nothing when the last link has no socket or listener.
        MyApp.socketUtilmap[MyApp.LastLinkNO]?.listen?.changeParmters()
    }

    /**
     * @return 是否需要发送给MCU
     */
    fun checkTOSendMCU(type: String): Boolean {
        // The three lists are kept as separate groups but give the same result: any listed code
        // returns false. Every other code, unknown ones included, returns true; for example "FC5"
        // gives false and "E01" true.
        val deviceStop = listOf<String>("A9A", "A9B", "A9C", "A9D", "A9E", "A9F", "AA0", "AA1",
            "AA2", "AA4", "AAC", "AB8", "AD8",
            "D00", "D9D", "DDC", "FA1",
            "FC0", "W10", "W9F", "WA4", "WB8")
        val deviceSocket = listOf<String>("AB2", "AB3", "AB4", "AB5")
        val deviceFC3 = listOf<String>("FC3", "FC4", "FC5", "FC6", "FC7")
        when (type) {
            in deviceStop -> return false
            in deviceSocket -> return false
            in deviceFC3 -> return false

        }
        return true
    }

    /**
     * Set to null by doSleep and recreated by doWakeUp; receiveData drops data while it is null.
     */
    var getDataThreadExecutorSoctet: ExecutorService? = Executors.newFixedThreadPool(10)

    /**
     * Saves the mark, update flag and link, and on an update start also clears the cancel flag.
     * commit writes them at once, and the fields are updated to match. Failure paths call it with
     * an empty mark and false, which also deletes the update file.
     */
    fun upOTAupdataSP(str: String, isgprsup: Boolean, linkNo: Int) {
        val updataSPWrite = updataSP.updataSPWrite
        updataSPWrite.putString(updataSP.FC3_MARK, str)
            .putBoolean(updataSP.IS_GPRS_UPDATA, isgprsup)
            .putInt(updataSP.FC3_LINKNO, linkNo)
        if (isgprsup) updataSPWrite
            .putBoolean(updataSP.IS_CANCEL_Updata, false)
        updataSPWrite.commit()
        FC3str = str
        FC3linkNO = linkNo
        this.isgprsupdata = isgprsup
        if ("".equals(str) && !isgprsup) updataSP.clearFile()
    }

    /**
     * 休眠事件方法
     */
    fun doSleep() {
        // shutdownNow interrupts running commands and drops queued ones. Setting the pool to null
        // makes receiveData discard data until doWakeUp.
        isSendGNSS = false
        if(job1!=null) job1!!.cancel()
        if(job2!=null) job2!!.cancel()
        if(job3!=null) job3!!.cancel()
        if (getDataThreadExecutorSoctet != null) {
            getDataThreadExecutorSoctet!!.shutdownNow()
            getDataThreadExecutorSoctet = null
        }
    }

    /**
     * 唤醒事件方法
     */
    fun doWakeUp() {
        // Replaces the pool reference with a new 10-thread pool each time it is called.
        getDataThreadExecutorSoctet = Executors.newFixedThreadPool(10)
    }

    /**
     * Layout: [ipLen][ip][port, 2 bytes,
     * big-endian][userLen][user][pwLen][pw][pathLen][path][channel][start 6][end 6][alarm
     * 8][avType][streamType][capType][excute]. For example, ipLen 9 puts the port at 10–11,
     * userLen at 12 and the user name from 13. An empty array returns FtpInfo untouched.
     */
    fun getFtpInfo(dd: ByteArray): FtpInfo {
        val ftpInfo = FtpInfo()
        //IP长度
        if (dd.size > 0) {
            // Length bytes are signed, so a value above 127 reads as negative. Fields are read by
            // direct indexing, so a shorter array throws.
            val iPLen = dd[0].toInt()
            //IP地址
            val iPAdress = ByteUtilPlus.subBytes(dd, 1, iPLen)
            ftpInfo.address = String(iPAdress, Charsets.UTF_8)
            //端口号
            val port = ByteUtilPlus.subBytes(dd, 1 + iPLen, 2)
            ftpInfo.port = ByteUtilPlus.getShortBig(port)
            //用户名长度
            val userNameLen = 1 + iPLen + 2
            var start = userNameLen + 1
            val userName = dd[userNameLen].toInt()
            val bUserName = ByteUtilPlus.subBytes(dd, start, userName)
            ftpInfo.username = String(bUserName, Charsets.UTF_8)
            //密码长度
            val passwordLen = start + userName
            start = passwordLen + 1
            val password = dd[passwordLen].toInt()
            val bPassword = ByteUtilPlus.subBytes(dd, start, password)
            ftpInfo.password = String(bPassword, Charsets.UTF_8)
            //路径长度
            val pathLen = start + password
            start = pathLen + 1
            val path = dd[pathLen].toInt()
            val bPath = ByteUtilPlus.subBytes(dd, start, path)
            ftpInfo.filePath = String(bPath, Charsets.UTF_8)
            //通道
            val channel = start + path
            start = channel + 1
            ftpInfo.channel = dd[channel].toInt()
            //开始时间
            val bStartDate = ByteUtilPlus.subBytes(dd, start, 6)
            // The six date bytes are stored as their hex text with spaces removed, not converted
            // to a Date.
            val startDate = StringUtil.ByteArray2HexString(bStartDate).replace(" ", "")
            //结束时间
            start += 6
            val bEndDate = ByteUtilPlus.subBytes(dd, start, 6)
            val endDate = StringUtil.ByteArray2HexString(bEndDate).replace(" ", "")
            //报警标志
            start += 6
            ftpInfo.startDate = startDate
            ftpInfo.endDate = endDate
            ftpInfo.alarmFlags = ByteUtilPlus.getLong(ByteUtilPlus.subBytes(dd, start, 8))
            //媒体类型
            start += 8
            ftpInfo.avType = dd[start++].toInt()
            //码流存储类型
            ftpInfo.streamType = dd[start++].toInt()
            //存储位置
            ftpInfo.capType = dd[start++].toInt()
            //执行命令
            ftpInfo.excute = dd[start].toInt()
        }
        return ftpInfo
    }

    /**
     * Must be called before an MCU callback can reach ijsaltUpdataListener while isJsaltUpdata is
     * true.
     */
    fun setIJsaltUpdataListener(listen: IJsaltUpdataListener) {
        ijsaltUpdataListener = listen
    }

}
