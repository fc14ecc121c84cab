/*
 * Runs a request/reply protocol with an MCU over a serial link. Frames leave through a one-thread
 * executor, and replies enter MMAgreement, which dispatches them to read or write. Each reply
 * handler usually sends the next queued request. A full sync runs in this order: 02A1, then device
 * info (9C), then 2000, then the 2001 ID-list pages, then batched value reads stored through
 * EEP2DBHelper. Per-area flags are raised during the reads and delivered to SynchronizationListen
 * once the read queue empties. A 2007 poll reads only the changed IDs and then writes them back
 * under 2007. A coroutine repeats the last unanswered frame, while sendSetIng, is2007ing and
 * syncOver decide which new request may start.
 */
package com.bellebex.mei_utils.command.mcu

import android.content.Context
import android.util.Log

import com.bellebex.mei_utils.Data.EEP
import com.bellebex.mei_utils.Data.Parameter
import com.bellebex.mei_utils.EEPUtil
import com.bratara.adas_dms_controller.Util.HexUtil
import com.bellebex.mei_utils.MyApp
import com.bellebex.mei_utils.SerialTool
import com.bellebex.mei_utils.StringUtil
import com.bratara.adas_dms_controller.Util.ThreadUtils
import com.bratara.eep2idhelper.ByteUtilPlus
import com.bratara.eep2idhelper.CommandType
import com.bratara.eep2idhelper.EEP2CommHelper
import com.bratara.eep2idhelper.EEP2DBHelper
import com.bratara.eep2idhelper.EEP2ID

import java.util.LinkedHashMap
import java.util.LinkedList
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext

/**
 * Built from the serial link and context; the init block at the end, not initAgreement, fetches
 * the database helper and starts the resend coroutine.
 */
class MCUAgreementMM(serialTool: SerialTool, context: Context) : MCUAgreementBase(serialTool, context) {
    /**
     * Assigned in initResend, which runs from the init block and again from doWakeUp; read, write,
     * sendSetParam and getEEPData all go through it.
     */
    private lateinit var eeP2DBHelper: EEP2DBHelper
    /**
     * True from send2007 until the 2007 cycle ends: an empty 2007 reply, a drained write queue in
     * write(), or the resend loop giving up. While true, send2007 refuses to start another poll.
     */
    var is2007ing = false
    /**
     * The resend coroutine; doSleep cancels it, and its completion closes the dedicated thread
     * context.
     */
    var job: Job? = null
    /**
     * Loop tick in milliseconds. Frames are re-written only on even counts, so a resend goes out
     * every 9000 ms. The loop abandons the frame on the tenth tick, 45 s after the last send with
     * no reply.
     */
    val resendTime = 4500L
    /**
     * Full frame last handed to the serial link. MMAgreement clears it on any reply; non-null
     * means the resend loop is still waiting for an answer.
     */
    private var repeatbytes: ByteArray? = null
    private var resendCount = 0
    val resendMaxCount = 10
    /**
     * Batch limit for read and write payloads. Each entry costs maxlen + 4 bytes, and a batch
     * closes when adding the next entry would reach 1015. Example: with 1000 bytes used, an entry
     * with maxlen 11 gives 11 + 1000 + 4 = 1015, so it starts a new batch.
     */
    val dataMaxSize = 1015
    private var first02A1 = true
    private var first9c = true
    /**
     * Condition of the resend loop; doSleep clears it and doWakeUp sets it before restarting the
     * loop.
     */
    private var resendState = true

    /**
     * Pending GetParam payloads. Each EEP data reply sends the next one, and an empty queue means
     * the read phase is finished.
     */
    var getEEPDataList = LinkedList<ByteArray>()

    /**
     * False while a full sync runs. It is set back to true when the sync's read queue drains and a
     * listener is set, or when the resend loop gives up. send2007 only starts while it is true.
     */
    var syncOver = true
    private var TGA = "kkkkl_mcu_mm"

    /**
     * First two payload bytes of the device-info reply.
     */
    private var deviceType = 0

    /**
     * Index of the next 2001 ID-list page to request; idlistpage is the page count from the 2000
     * reply.
     */
    private var idlistindex = 0
    private var idlistpage = 0

    /**
     * ID to EEP entry holding the listed maximum length and no data; LinkedHashMap keeps the
     * device's listing order, so getAllEEPData requests IDs in that order.
     */
    private var eepmap: MutableMap<Int, EEP> = LinkedHashMap()

    /**
     * Pending SetParam payloads, both value writes and 2007 clears; one is sent at a time, and
     * only while sendSetIng is false.
     */
    private var setEEPDataList = LinkedList<ByteArray>()

    /**
     * Set when a 2007 reply lists EEP2_SYS_APP_VER; that poll then becomes a full sync instead of
     * a partial read.
     */
    private var VerIsUpdata = false
    /**
     * Set by a non-empty 2007 reply; when the read queue empties, read() calls clear2007 instead
     * of sending the next queued write.
     */
    private var needclear2007 = false

    /**
     * Per-area change flags raised while parsing EEP data replies; each one is reset and delivered
     * on a worker thread once the read queue is empty.
     */
    private var MDVRUpdata = false
    private var MDVRENCODINGUpdata = false
    private var MDVRRECODEUpdata = false
    private var OSDUpdate = false

    private var netParUpdate = false
    private var ftpParUpdate = false
    private var sysEventUpdate = false
    private var sysParUpdate = false
    private var TakePhotoUpdate = false
    private var DMSUpdata = false
    private var DMSCalibrationUpdata = false
    private var SoundUpdata = false//声音
    private var TimeOutUpdate = false//延时更新
    private var APNParUpdate = false//apn参数
    private var get6111EEP = false //获取6111 EEP
    private var CameraRotateUpdate = false//视频旋转


    /**
     * Channel offsets from CH1; after delivery the list is replaced with a new one, so the
     * listener keeps the list it was given.
     */
    private var EncodeingCHList = ArrayList<Int>()// 编码设定通道更新 list
    private var RecodeCHList = ArrayList<Int>()// 录像设定通道更新 list

    /**
     * True only after every ID-list page has arrived; only then does finishing a sync clear
     * needsynchronous and call deleteEEP2Bystr.
     */
    private var eepidStrIsOver = false// 是否是完整的更新列表
    /**
     * Every listed ID is appended as "|" plus its decimal value during a sync. Example: IDs 0x4801
     * and 0x4802 give "|18433|18434".
     */
    private var eepidString = StringBuffer()//ID列表
    /**
     * Changed IDs from the latest 2007 reply; they are read first and then written back by
     * clear2007.
     */
    private var idlistby2007 = CopyOnWriteArrayList<Int>()
    /**
     * True from sendSetdata until the SetParam reply, or until the read queue drains.
     * startSynchronization and a failed write also set it. While true, queued writes wait and
     * send2007 refuses to start.
     */
    private var sendSetIng = false// 是否正在设置数据
    /**
     * A single thread keeps frames in submission order; doSleep shuts it down and nulls it, and
     * sendDatatoMCUMM recreates it.
     */
    var MMSendExecutor: ExecutorService? = Executors.newFixedThreadPool(1)

    /**
     * Entry point for a complete reply frame. Byte 4 is the command ID, and analyseFullCommand
     * yields the payload. Any reply clears repeatbytes and resendCount, whichever request it
     * answers, so the resend loop stops repeating.
     */
    fun MMAgreement(bytes: ByteArray) {
        Log.e("kkkkl_mcu", "MMAgreement")
        val cmdID = ByteUtilPlus.getInt(bytes[4])
        val instruction = EEP2CommHelper.analyseFullCommand(bytes)
        Log.e("kkkkl_mcu", "MMAgreement:  " + StringUtil.ByteArray2HexString(instruction))
        repeatbytes = null
        resendCount = 0
        Log.e(TGA, "MM接收:${cmdID.toString(16)}    ${StringUtil.ByteArray2HexString(bytes)}")
        when {
            cmdID == CommandType.GetParam.value -> read(instruction)         //读数据
            cmdID == CommandType.SetParam.value -> write(instruction)       //写设置
            cmdID == CommandType.GetDeviceInfo.value -> {
                // Text from offset 27 is comma-separated: field one is the version, field three
                // the serial, and everything after the third comma the logo. Example: "V1,X,SN9,L"
                // gives "V1", "SN9" and "L". The text needs at least three commas.
                deviceType = ByteUtilPlus.getShortBig2Int(instruction, 0)  // 设备型号
                var VersionNumber = HexUtil.bytesToString(
                    ByteUtilPlus.subByte(
                        instruction,
                        27,
                        instruction.size - 27
                    )
                )
                Parameter.VersionNumber = VersionNumber.substring(0, VersionNumber.indexOf(","));



                VersionNumber = VersionNumber.substring(VersionNumber.indexOf(',') + 1);
                VersionNumber =
                    VersionNumber.substring(VersionNumber.indexOf(',') + 1);
                Parameter.SNNumber = VersionNumber.substring(0, VersionNumber.indexOf(','));

                VersionNumber =
                    VersionNumber.substring(VersionNumber.indexOf(',') + 1);

                Parameter.logo = VersionNumber;
                Log.e(TGA, "hehedatest 9C: Parameter.VersionNumber:"+Parameter.VersionNumber+"   Parameter.SNNumber:"+Parameter.SNNumber+"   Parameter.logo:"+Parameter.logo)
                // The leading 32, 0 are 0x20 0x00, the 2000 ID that read() matches; its reply
                // begins the ID-list walk.
                val make2000 = ByteUtilPlus.intsContact(32, 0, 0, 4);
                sendGetdata(make2000)
            }
        }
    }

    /**
     * 写设置
     */
    fun write(instruction: ByteArray) {
        // This is the SetParam reply, so the write in flight is finished. Each 6-byte record is a
        // 2-byte ID, two bytes not read here, and a 2-byte result where zero means success.
        sendSetIng = false
        try {
            val s = instruction.size / 6

            // A payload shorter than 6 bytes fails every pending write, but the queue handling
            // below still runs.
            if (s == 0) {
                setListen?.errorAll()//如果长度不够 直接 失败
            }

            for (w in 0 until s) {
                // A 3017 record answers sendReset; on a zero result, the 2000 read rebuilds the ID
                // list from the start.
                if (instruction[w * 6 + 0] == 0x30.toByte() && instruction[w * 6 + 1] == 0x17.toByte()) {//复位
                    if (instruction[w * 6 + 4] == 0x00.toByte()&&instruction[w * 6 + 5] == 0x00.toByte()) {//复位成功
                        val make2000 = ByteUtilPlus.intsContact(32, 0, 0, 4);
                        sendGetdata(make2000);// 读2000
                    }
                } else if (instruction[w * 6 + 0] == 0x20.toByte() && instruction[w * 6 + 1] == 0x07.toByte()) {// 写2007
                    // 2007 的写入结果无需处理
                } else {
                    val eepID = ByteUtilPlus.getShortBig2Int(instruction, w * 6 + 0)
                    // On success the listener is told and clearUpdateEEP2 is called for that ID.
                    if (instruction[w * 6 + 4] == 0x00.toByte()&&instruction[w * 6 + 5] == 0x00.toByte()) {//成功
                        setListen?.success(eepID)
                        eeP2DBHelper.clearUpdateEEP2(eepID)
                    } else {//失败
                        // The error code is the record's last two bytes. The record's first four
                        // bytes are then re-sent as a GetParam, so the read reply stores the
                        // device's current value. read() clears sendSetIng once its queue is
                        // empty.
                        val eepID = ByteUtilPlus.getShortBig2Int(instruction, w * 6 + 0)
                        val errorcode = ByteUtilPlus.getShortBig2Int(instruction, w * 6 + 4)// 错误码
                        setListen?.error(eepID, errorcode)

                        val instruction = ByteUtilPlus.subByte(instruction, w * 6 + 0, 4)
                        sendGetdata(instruction)
                        // The next queued write waits for the re-read reply.
                        sendSetIng = true
                    }

                }
            }

        } catch (e: Exception) {
            // A parse exception fails every pending write; the queue handling below still runs.
            Log.e(TGA, "SetParam写参数，返回数据异常${e.message}")
            setListen?.errorAll()
        }
        Log.e(TGA, "setEEPDataList   ${setEEPDataList.isEmpty()}   sendSetIng  $sendSetIng")

        // The next write goes only if no failure re-read is pending. An empty queue during a 2007
        // cycle means every clear frame was acknowledged, which ends the cycle.
        if (!setEEPDataList.isEmpty()&&!sendSetIng) {//设定有其他的，直接发
            val instruction = setEEPDataList.removeFirst()
            sendSetdata(instruction)
        }else if (setEEPDataList.isEmpty()&&is2007ing) {//如果没有了，且在2007状态，2007命令完成
            Log.e(TGA, "没有未发送的94数据 且在2007状态，2007命令完成")
            is2007ing = false
            idlistby2007.clear()
            needclear2007 = false
            Log.e(TGA, "没有未发送的94数据 且在2007状态，2007命令完成，清除状态  is2007ing：${is2007ing}   needclear2007${needclear2007}")
        }
    }

    /**
     * 读取
     */
    fun read(instruction: ByteArray) {

        // The 02A1 reply marks needsynchronous in preferences and asks for device info; that reply
        // in turn sends 2000.
        if (instruction[0] == 0x02.toByte() && instruction[1] == 0xA1.toByte()) {
            MyApp.getspSetting().putBoolean("needsynchronous", true)
            MyApp.getspSetting().commit()
            send9c()
        } else if (instruction[0] == 0x20.toByte() && instruction[1] == 0x00.toByte()) {        //读idlist
            // Page count from offset 6. Page 0 is requested here and the index post-increments.
            // Example: with 3 pages, the replies to pages 0 and 1 request pages 1 and 2, and the
            // third reply finds index 3 >= 3 and starts getAllEEPData.
            idlistpage = ByteUtilPlus.getShortBig2Int(instruction, 6)
            idlistindex = 0

            Log.e(TGA, "2000命令，ID列表包数$idlistpage")
            synchronizationListen?.startSynchronization()
            val idlist = ByteUtilPlus.intsContact(32, 1, 0, 2, 0, idlistindex++);
            sendGetdata(idlist)
            return
        } else if (instruction[0] == 0x20.toByte() && instruction[1] == 0x01.toByte()) {        //读idlist
            // The first 6-byte record is skipped. Each later record gives an ID and its maximum
            // length, which go to eepmap with empty data and into the database.
            val s = instruction.size / 6
            for (w in 1 until s) {
                val eepID = ByteUtilPlus.getShortBig2Int(instruction, w * 6 + 0)
                val eepLEN = ByteUtilPlus.getShortBig2Int(instruction, w * 6 + 2)// LEN
                val nullBytes = ByteUtilPlus.get00Bytes(0)
                eepmap[eepID] = EEP(eepID, eepLEN, nullBytes)
                eeP2DBHelper.updateEEP2MaxLen(eepID, eepLEN)

                // Only a full sync collects IDs for deleteEEP2Bystr.
                if (!syncOver) {
                    eepidString.append("|$eepID")
                }
            }

            if (idlistindex >= idlistpage) {
                Log.e(TGA, "读ID列表完成，开始读取EEP数据")
                eepidStrIsOver = true//完整的列表
                getAllEEPData()
            } else {
                val instruction = ByteUtilPlus.intsContact(32, 1, 0, 2, 0, idlistindex++);
                sendGetdata(instruction)
            }
            return
        } else if (instruction[0] == 0x20.toByte() && instruction[1] == 0x07.toByte()) {        //2007返回的包
            // After a 4-byte header, the payload is a run of 2-byte changed IDs.
            idlistby2007.clear()
            var i = 4
            while (i < instruction.size) {
                val eepID = ByteUtilPlus.getShortBig2Int(instruction, i)
                i += 2
                if (eepID == EEP2ID.EEP2_SYS_APP_VER.value) {
                    VerIsUpdata = true
                }

                idlistby2007.add(eepID)
            }

            Log.e(
                TGA,
                "2007读取有更新的EEPID idlistby2007.size:${idlistby2007.size}  is2007ing:$is2007ing  VerIsUpdata:$VerIsUpdata"
            )
            // A version change turns the poll into a full sync. needclear2007 stays set, so the
            // changed IDs are still cleared after the sync's reads.
            if (idlistby2007.size > 0) {
                needclear2007 = true
                if (VerIsUpdata) {
                    VerIsUpdata = false
                    Log.e(TGA, "版本号有更新，需要同步数据")
                    startSynchronization()
                } else {
                    getEEPData(idlistby2007)
                }
            } else {
                // An empty reply to a running poll ends the 2007 cycle without any write.
                if (is2007ing) {
                    Log.e(TGA, "没有需要更新的ID信息，2007命令完成")
                    is2007ing = false
                    idlistby2007.clear()
                    needclear2007 = false
                }
            }
            return
        } else {        //读EEPdata
            // Records are ID(2), LEN(2) and LEN data bytes. Example: 48 01 00 02 AA BB stores AA
            // BB under 0x4801, moves i by 6, and falls in the system event range below.
            Log.e("instruction.size", "instruction.size=${instruction.size}")
            var i = 0
            while (i < instruction.size) {
                val eepID = ByteUtilPlus.getShortBig2Int(instruction, i)
                i += 2
                val eepLEN = ByteUtilPlus.getShortBig2Int(instruction, i)
                i += 2
                val eepdata = ByteUtilPlus.subBytes(instruction, i, eepLEN)
                i += eepLEN

                eeP2DBHelper.updateEEP2(eepID, eepdata, false)

                if (eepID == EEP2ID.EEP2_SYSTEM_HISI_FW_VERSION.value) {
                    get6111EEP = true//6111
                }

                // Only the first matching branch runs. An ID two above ENCODING_CH1 adds channel
                // 2.
                if (eepID >= EEP2ID.EEP2_MDVR_PARA_V01_ENCODING_CH1.value//mdvr图像设置
                    && eepID <= EEP2ID.EEP2_MDVR_PARA_V01_ENCODING_CH4.value
                ) {
                    MDVRUpdata = true
                    MDVRENCODINGUpdata = true
                    EncodeingCHList.add(eepID - EEP2ID.EEP2_MDVR_PARA_V01_ENCODING_CH1.value)// 设置 通道
                } else if (eepID == EEP2ID.EEP2_MDVR_OSD_PARAM.value     //MDVR OSD设置
                    || eepID == EEP2ID.EEP2_SYS_DEVICE_NAME.value
                ) {
                    OSDUpdate = true

                } else if (eepID >= EEP2ID.EEP2_MDVR_PARA_NEW_RECODE_CH1.value//mdvr录像设置
                    && eepID <= EEP2ID.EEP2_MDVR_PARA_NEW_RECODE_CH4.value
                ) {
                    MDVRUpdata = true
                    MDVRRECODEUpdata = true
                    RecodeCHList.add(eepID - EEP2ID.EEP2_MDVR_PARA_NEW_RECODE_CH1.value)// 设置 通道
                } else if (eepID > 0x4800 && eepID < 0x4B00 || eepID >= 0x8200 && eepID < 0x821F
                ) {// 系统事件
                    Log.e(TGA, "initEEPEventCFG")
                    sysEventUpdate = true
                } else if (eepID == EEP2ID.EEP2_MDVR_PARA_BASIC_CFG.value) {//基本信息
                    MDVRUpdata = true
                } else if (eepID == EEP2ID.EEP2_MDVR_PARA_WIFI_SET.value// 网络参数
                    || eepID == EEP2ID.EEP2_MDVR_PARA_WIFI_SET.value
                    || eepID == EEP2ID.EEP2_MDVR_PARA_ROUTE_SET.value
                    || eepID == EEP2ID.EEP2_MDVR_PARA_AP_CONFIG.value
                    || eepID == EEP2ID.EEP2_MDVR_PARA_WIFI_LIST.value
                ) {
                    netParUpdate = true
                } else if (eepID == EEP2ID.EEP2_SYSTEM_FTP_SET.value// ftp
                    || eepID == EEP2ID.EEP2_CUSTOM_SET_FTP_UPLOAD.value
                ) {
                    ftpParUpdate = true
                } else if (eepID == EEP2ID.ADAS_CALIBRATION_CONFIG.value// adas,dms calibration List
                    || eepID == EEP2ID.ADAS_ALARM_CONFIG.value
                    || eepID == EEP2ID.DMS_ALARM_CONFIG.value
                ) {
                    DMSUpdata = true
                } else if (eepID == EEP2ID.ADAS_DMS_SYS_CONFIG.value) {//sound  sound_voice  sound_alarm_type sound voice alarm_type
                    SoundUpdata = true
                } else if (eepID == EEP2ID.EEP2_MDVR_SYSTEM_AUTO_MAINTAIN.value) {
                    sysParUpdate = true
                } else if (eepID == EEP2ID.EEP2_CUSTOM_TAKE_PHOTO_INT.value) {
                    TakePhotoUpdate = true
                } else if (eepID == EEP2ID.EEP2_SYS_DMS_PARA.value) {
                    DMSCalibrationUpdata = true
                } else if (eepID == EEP2ID.EEP2_SMS_TIMEZONE.value) {//延时更新时区
                    TimeOutUpdate = true
                } else if (eepID == EEP2ID.EEP2_MDVR_PARA_PPPOE_SET.value) {//apn
                    APNParUpdate = true
                } else if (eepID == EEP2ID.EEP2_CUSTOM_CAMERA_ROTATE_SET.value) {//视频旋转
                    CameraRotateUpdate = true
                }

            }
            Log.e(
                TGA,
                "读取完一包，继续下一包${if (getEEPDataList.isEmpty()) 0 else getEEPDataList.size}"
            )
            // Reads chain one batch per reply; an empty queue means this read phase is finished.
            if (!getEEPDataList.isEmpty()) {
                val instruction = getEEPDataList.removeFirst()
                sendGetdata(instruction)
            } else {
                Log.e(TGA, "EEP数据读取完成  syncOver:$syncOver")
                // Ends a full sync. Without a listener this block is skipped and syncOver stays
                // false.
                if (!syncOver) {
                    synchronizationListen?.let {
                        it.stopSynchronization()
                        syncOver = true
                        if (eepidStrIsOver) {//同步完成，请求都是完整的
                            MyApp.getspSetting().putBoolean("needsynchronous", false)
                            MyApp.getspSetting().commit()
                            eeP2DBHelper.deleteEEP2Bystr(eepidString.toString())
                        }
                    }
                }
                Log.e(
                    TGA,
                    "needclear2007:$needclear2007" +
                            "    sendSetIng:${sendSetIng}   is2007ing：${is2007ing}"
                )
                // Releases writes held back during the sync or during a failure re-read.
                sendSetIng = false
                Log.e(TGA, "sendSetIng:${sendSetIng}   is2007ing：${is2007ing}")
                // Flags are delivered off the reply thread in this fixed order, each reset before
                // its callback runs.
                ThreadUtils.runOnSubThreads {
                    if (get6111EEP) {
                        get6111EEP = false
                        synchronizationListen?.get6111EEP()
                    }
                    if (TimeOutUpdate) {
                        TimeOutUpdate = false
                        synchronizationListen?.syncTimeOutUpdate()
                    }
                    if (MDVRUpdata) {
                        MDVRUpdata = false
                        synchronizationListen?.syncMDVRUpdate()
                    }
                    if (MDVRENCODINGUpdata) {
                        MDVRENCODINGUpdata = false
                        synchronizationListen?.syncMDVRRencodeUpdate(EncodeingCHList, true)
                        EncodeingCHList = ArrayList()
                    }
                    if (MDVRRECODEUpdata) {
                        MDVRRECODEUpdata = false
                        synchronizationListen?.syncMDVRRencodeUpdate(RecodeCHList, false)
                        RecodeCHList = ArrayList()
                    }
                    if (OSDUpdate) {
                        OSDUpdate = false
                        synchronizationListen?.syncOSDUpdate()
                    }

                    if (sysEventUpdate) {
                        sysEventUpdate = false
                        EEPUtil.initEEPEventCFG()
                    }
                    if (sysParUpdate) {
                        sysParUpdate = false
                        synchronizationListen?.syncSystemUpdate()
                    }
                    if (netParUpdate) {
                        netParUpdate = false
                        synchronizationListen?.syncNetUpdate()
                    }
                    if (ftpParUpdate) {
                        ftpParUpdate = false
                        synchronizationListen?.syncFTPUpdate()
                    }
                    if (TakePhotoUpdate) {
                        TakePhotoUpdate = false
                        synchronizationListen?.syncTakePhotoUpdate()
                    }
                    if (DMSUpdata) {
                        DMSUpdata = false
                        synchronizationListen?.syncDMSUpdate()
                    }
                    if (DMSCalibrationUpdata) {
                        DMSCalibrationUpdata = false
                        synchronizationListen?.syncDMSCalibrationUpdate()
                    }
                    if (SoundUpdata) {
                        SoundUpdata = false
                        synchronizationListen?.syncSoundUpdata()
                    }
                    if (APNParUpdate) {
                        APNParUpdate = false
                        synchronizationListen?.syncAPNUpdata()
                    }
                    if (CameraRotateUpdate) {
                        CameraRotateUpdate = false
                        synchronizationListen?.syncCameraRotateUpdata()
                    }
                }

                // clear2007 appends its frames to the write queue and starts it; otherwise any
                // pending write goes next.
                if (needclear2007) {
                    clear2007()
                } else if (!setEEPDataList.isEmpty()) {//设定有其他的，直接发
                    val instruction = setEEPDataList.removeFirst()
                    sendSetdata(instruction)
                }
            }
        }
    }

    /**
     * IDs missing from MyApp.supportEEP or the database are skipped, and the rest are packed with
     * EEP2Bytes. Example: three entries with maxlen 500 give 504, then 1008; the third would reach
     * 1512, so a second batch starts. Further batches go out one per SetParam reply.
     */
    fun sendSetParam(idlist: List<Int>) {
        var eepArray = ByteArray(0)
        var lenght = 0
        for (d in idlist) {
            if (!MyApp.supportEEP.containsKey(d)) {
                continue
            }
            val searchEEP2 = eeP2DBHelper.searchEEP2(d)
            if (searchEEP2 != null) {
                val eep = EEP(searchEEP2.getintEEPId(), searchEEP2.maxlen, searchEEP2.eepData)
                if (eep.maxlen + lenght + 4 >= dataMaxSize) {
                    Log.e(TGA, "sendSetParam1${lenght}")
                    setEEPDataList.add(eepArray)
                    eepArray = ByteArray(0)
                    lenght = 0
                }

                eepArray = ByteUtilPlus.bytesAdd(eepArray, eep.EEP2Bytes())
                lenght += eep.maxlen + 4
            }
        }
        if (eepArray.size != 0) {
            Log.e(TGA, "sendSetParam2${lenght}")
            setEEPDataList.add(eepArray)//在加一个包
        }
        if (!sendSetIng&&!setEEPDataList.isEmpty()) {

            val instruction = setEEPDataList.removeFirst()
            sendSetdata(instruction)
        }
    }

    /**
     * One entry per frame, with no batching. An ID missing from the database still lets an
     * already-queued write start.
     */
    fun sendSetParam(id: Int) {
        if (!MyApp.supportEEP.containsKey(id)) {
            return
        }
        val searchEEP2 = eeP2DBHelper.searchEEP2(id)
        if (searchEEP2 != null) {
            val eep = EEP(searchEEP2.getintEEPId(), searchEEP2.maxlen, searchEEP2.eepData)
            setEEPDataList.add(eep.EEP2Bytes())//在加一个包
        }
        if (!sendSetIng && !setEEPDataList.isEmpty()) {
            val instruction = setEEPDataList.removeFirst()
            sendSetdata(instruction)
        }
    }

    /**
     * The flag is set before the frame is queued, so callers that check it right after see the
     * write as in flight.
     */
    fun sendSetdata(data: ByteArray) {
        sendSetIng = true
        sendDatatoMCUMM(CommandType.SetParam, data)
    }

    /**
     * Discards any pending reads and then batches every listed ID with EEP2BytesGet under the same
     * limit as sendSetParam.
     */
    fun getAllEEPData() {
        getEEPDataList.clear()
        var eepArray = ByteArray(0)
        var lenght = 0
        var count = 0
        if (eepmap.size >= 0) {
            for (d in eepmap.values) {
                if (d.maxlen + lenght + 4 >= dataMaxSize) {
                    Log.e(TGA, "getAllEEPData1:${lenght}" + "count$count")
                    getEEPDataList.add(eepArray)
                    count++
                    eepArray = ByteArray(0)
                    lenght = 0
                }

                eepArray = ByteUtilPlus.bytesAdd(eepArray, d.EEP2BytesGet())
                lenght += d.maxlen + 4

            }
            if (eepArray.size != 0) {
                Log.e(TGA, "getAllEEPData2:${lenght}")
                getEEPDataList.add(eepArray)//在加一个包
                count++
            }
            Log.e(TGA, "getAllEEPData3:${count}")
            if (!getEEPDataList.isEmpty()) {

                val instruction = getEEPDataList.removeFirst()
                sendGetdata(instruction)
            }
        }
    }

    /**
     * Uses each ID's maximum length from the database rather than eepmap, skips IDs it lacks, and
     * appends to the queue without clearing it.
     */
    fun getEEPData(idlist: List<Int>) {
        var eepArray = ByteArray(0)
        var lenght = 0
        if (idlist.size >= 0) {
            for (d in idlist) {
                val searchEEP2 = eeP2DBHelper.searchEEP2(d)
                if (searchEEP2 != null) {
                    val eep = EEP(searchEEP2.getintEEPId(), searchEEP2.maxlen)
                    if (eep.maxlen + lenght + 4 >= dataMaxSize) {
                        Log.e(TGA, "getEEPData1${lenght}")
                        getEEPDataList.add(eepArray)
                        eepArray = ByteArray(0)
                        lenght = 0
                    }

                    eepArray = ByteUtilPlus.bytesAdd(eepArray, eep.EEP2BytesGet())
                    lenght += eep.maxlen + 4
                }
            }
            if (eepArray.size != 0) {
                Log.e(TGA, "getEEPData2${lenght}")
                getEEPDataList.add(eepArray)//在加一个包
            }
            if (!getEEPDataList.isEmpty()) {

                val instruction = getEEPDataList.removeFirst()
                sendGetdata(instruction)
            }
        }
    }

    /**
     * Synchronized so two callers cannot both pass the check. A poll starts only when no full
     * sync, 2007 cycle or write is in progress; 32, 7 is the 0x20 0x07 ID that read() matches.
     */
    @Synchronized
    fun send2007() {
        Log.e(TGA, "${Thread.currentThread().name}send2007:$is2007ing sendSetIng:$sendSetIng")
        if (syncOver && !is2007ing && !sendSetIng) {
            is2007ing = true
            Log.e(TGA, "syncOver$syncOver" + "is2007ing$is2007ing")
            val eep2007 = ByteUtilPlus.intsContact(32, 7, 0, 1);
            sendGetdata(eep2007)

        }
    }


    /**
     * Each frame is 0x20 0x07, get2len of the byte count, then the IDs. A frame closes once its ID
     * bytes exceed 1015 / 2 - 14 = 493 under integer division; write() ends the cycle when the
     * queue drains.
     */
    fun clear2007() {
        Log.e(TGA, "清除2007标志" + idlistby2007.size)
        if (idlistby2007.size > 0) {
            var eepArray = ByteArray(0)
            val affix = ByteUtilPlus.intsContact(32, 7)// 包头 发送参数命令字
            for (d in idlistby2007) {
                if (eepArray.size > dataMaxSize / 2 - 14) {
                    Log.e(TGA, "clear20071${eepArray.size}")
                    val multiPackSendPara =
                        ByteUtilPlus.bytesContact(affix, ByteUtilPlus.get2len(eepArray.size), eepArray)
                    setEEPDataList.add(multiPackSendPara)
                    eepArray = ByteArray(0)
                }

                eepArray = ByteUtilPlus.bytesAdd(eepArray, ByteUtilPlus.get2len(d))

            }
            if (eepArray.size != 0) {
                Log.e(TGA, "clear20072${eepArray.size}")
                val multiPackSendPara =
                    ByteUtilPlus.bytesContact(affix, ByteUtilPlus.get2len(eepArray.size), eepArray)
                setEEPDataList.add(multiPackSendPara)//在加一个包
            }
            if (!sendSetIng&&!setEEPDataList.isEmpty()) {

                val instruction = setEEPDataList.removeFirst()
                sendSetdata(instruction)

            }
        }
    }

    fun sendReset() {
        // 48, 23 are 0x30 0x17, the reset record write() checks; a zero result there restarts the
        // ID-list read.
        val makeRes = ByteUtilPlus.intsContact(48, 23, 0, 4, 0x00, 0x00, 0x00, 0x00);
        sendSetdata(makeRes)
    }

    fun sendGetdata(data: ByteArray) {
        // Leaves sendSetIng untouched, so reads can go out while a write is in flight.
        sendDatatoMCUMM(CommandType.GetParam, data)
    }

    fun startSynchronization() {
        // Clears the ID string and its completeness mark. Setting sendSetIng holds queued writes
        // until the reads end. needsynchronous is cleared only by a completed sync, so an
        // interrupted one leaves it set.
        eepidStrIsOver = false
        eepidString = StringBuffer()
        syncOver = false
        sendSetIng = true
        Log.e(TGA, "startSynchronization")
        MyApp.getspSetting().putBoolean("needsynchronous", true)
        MyApp.getspSetting().commit()
        sendDatatoMCUMM(CommandType.GetParam, ByteUtilPlus.intsContact(2, 0xA1, 0, 1))
    }

    fun send9c() {
        // Device info with an empty payload; MMAgreement parses the reply and sends 2000.
        sendDatatoMCUMM(CommandType.GetDeviceInfo, ByteArray(0))
    }


    fun restart() {
        sendDatatoMCUMM(CommandType.Restart, ByteArray(0))
    }

    /**
     * The frame is built on the executor thread and recorded for the resend loop before the write.
     * When the link is down, nothing is written, but repeatbytes is still set, so the loop retries
     * and eventually gives up.
     */
    fun sendDatatoMCUMM(CMD: CommandType, byteArray: ByteArray) {
        if (MMSendExecutor == null) {
            MMSendExecutor = Executors.newFixedThreadPool(1)
        }
        MMSendExecutor?.execute {
            repeatbytes = EEP2CommHelper.translateToFullCommand(CMD, byteArray)
            resendCount = 0
            Log.e(TGA, "${Thread.currentThread().name
            }  MM发送：${CMD.value.toString(16)}   ${StringUtil.ByteArray2HexString(byteArray)}")
            if(serialTool.isConnected){
                serialTool.writedata(repeatbytes);
            }
        }
    }

    // The base constructor calls initAgreement before job/resendState are initialised: the
    // resend loop starts from the trailing init block and from doWakeUp instead.
    override fun initAgreement() {}

    /**
     * Fetches the database helper and starts a loop on its own thread. Each tick bumps the count
     * while a frame waits; even counts re-write it, and the tenth abandons it. Abandoning releases
     * the gates and pending reads, but queued writes stay.
     */
    private fun initResend() {
        eeP2DBHelper = EEP2DBHelper.getEep2DBHelper()
        val resendContext = newSingleThreadContext("dsfsd212")
        job = GlobalScope.launch(resendContext) {// 重发线程
            while (resendState) {
                try {
                    delay(resendTime)
                    if (repeatbytes != null) {
                        resendCount++
                        if (resendCount >= resendMaxCount) {
                            resendCount = 0
                            repeatbytes = null
                            sendSetIng = false
                            is2007ing = false
                            syncOver = true
                            getEEPDataList.clear()
                        } else {
                            if (resendCount % 2 == 0) {
                                Log.e(TGA, "MM重发1：${StringUtil.ByteArray2HexString(repeatbytes!!)}")
                                if(serialTool.isConnected){
                                    serialTool.writedata(repeatbytes);
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    try {
                        Log.e(TGA, "MM重发出错1${e.message}  ${e}")
                    } catch (e: Exception) {
                        Log.e(TGA, "MM重发出错2")
                    }
                } catch (e: Error) {
                    Log.e(TGA, "MM重发出错3${e.message}    ${e.printStackTrace()}")
                }
            }

        }
        // Frees the dedicated thread once the loop ends.
        job?.invokeOnCompletion { resendContext.close() }
    }

    private var synchronizationListen: SynchronizationListen? = null

    fun setSynchronizationListen(listen: SynchronizationListen) {
        this.synchronizationListen = listen
    }

    /**
     * Throws if no listener was set, because of the non-null assertion.
     */
    fun getSynchronizationListen(): SynchronizationListen {
        return synchronizationListen!!
    }

    private var setListen: SetListen? = null


    fun setSetListen(listen: SetListen) {
        this.setListen = listen
    }

    private var mcuGPSListen: MCUGPSListen? = null

    fun setMCUGPSListen(listen: MCUGPSListen) {
        this.mcuGPSListen = listen
    }


    /**
     * Receives per-ID results from write(): success for a zero result, error with the device's
     * code, and errorAll for a short or unparseable reply.
     */
    interface SetListen {

        fun success(eepid: Int)// 单个成功
        fun error(eepid: Int, errorCode: Int)// 单个错误
        fun errorAll()// 全部失败

    }

    /**
     * startSynchronization fires on the 2000 reply and stopSynchronization when a sync's reads
     * drain; the rest run on a worker thread, one per raised flag.
     */
    interface SynchronizationListen {
        fun startSynchronization()
        fun stopSynchronization()
        fun get6111EEP()

        fun syncSoundUpdata()
        fun syncCameraRotateUpdata()
        fun syncTimeOutUpdate()
        fun syncDMSCalibrationUpdate()
        fun syncAPNUpdata()
        fun syncNetUpdate()
        fun syncFTPUpdate()
        fun syncTakePhotoUpdate()
        fun syncMDVRUpdate()
        fun syncMDVRRencodeUpdate(chs: List<Int>, needReset: Boolean)
        fun syncOSDUpdate()
        fun syncSystemUpdate()
        fun syncDMSUpdate()
    }

    interface MCUGPSListen {
        fun over2007()
    }

    /**
     * Stops the resend loop and drops any unsent frames. doWakeUp restarts both through
     * initResend.
     */
    override fun doSleep() {
        // Cleared before cancelling, because the loop's catch swallows the cancellation from
        // delay; the loop exits only through this condition.
        resendState = false
        job?.cancel()
        // shutdownNow drops frames not yet written, and the next send creates a fresh executor.
        MMSendExecutor?.let {
            it.shutdownNow()
            MMSendExecutor = null
        }

    }

    /**
     * Restarts the loop on a new thread context and fetches the database helper again.
     */
    override fun doWakeUp() {
        resendState = true
        initResend()

    }

    /**
     * Runs after every property initializer above.
     */
    init {
        initResend()
    }
}
