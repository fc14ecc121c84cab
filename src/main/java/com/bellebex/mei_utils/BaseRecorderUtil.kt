/*
 * Base for per-channel recorders: construction builds the output file path from the channel, the
 * pre-record and duration spans and the creation time, and subclasses supply the video, audio and
 * GPS writers plus init, release and track setup. supportType and setStartRecord configure and arm
 * recording, and jugeNeedWriteData gates frame writing. The first write error sets writeError once
 * and reports an alarm, which then blocks writing. saveFtpInfo records a finished file as an FTP
 * evidence entry on a background pool.
 */
package com.bellebex.mei_utils

import android.content.Context
import android.media.MediaFormat
import android.util.Log

import com.bellebex.mei_utils.Data.FrameData
import com.example.trackergps.Util.DateUtil
import com.bratara.eep2idhelper.FtpEvidenceBean
import com.bratara.eep2idhelper.FtpEvidenceHelper

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

abstract class BaseRecorderUtil(
    var context: Context?,
    var channel:Int,
    var folderName: String,
    var otherFolder: String,
    var recordPre:Int,
    var recoderDuration:Int,//收录时长
    var frameRate:Int,
    var rWidth:Int,
    var rHeight:Int,
    var fileName:String="",
    var needFtp:Boolean=false
) {

    private val sdf1 = SimpleDateFormat("yyMMddHHmmss")

    private val dateFormat1 = SimpleDateFormat("yy-MM-dd-HH-mm-ss")
    private val dateFormat2 = SimpleDateFormat("yyMMddHHmmss")


    abstract fun writeGPSData(data:ByteArray)

    abstract fun writeVideoData(frameData: FrameData)

    abstract fun writeAudioData(frameData: FrameData):ByteArray

    abstract fun doInit()

    abstract fun release()

    abstract fun addTrackIndex(track: String, format: MediaFormat?)

    open var writeError = AtomicBoolean(false)

    val TAG = "BaseRecorderUtil"

    var path = ""

    private val esPool = Executors.newCachedThreadPool()

    //ftp_evidence
    protected fun saveFtpInfo(path: String, mime: String, needUpload: Boolean) {
        // Builds an unfinished evidence record for path and adds it to the FTP database on esPool,
        // so the caller is not blocked; factory-test instances record nothing, and a missing file
        // stores nothing.
        if(isForFacTest){
            return
        }
        esPool.execute {
            Log.e("saveFtpInfo","save ftp info path=$path,mime=$mime")
            val bean = FtpEvidenceBean()
            bean.isFinish = false
            bean.createDate = Date(System.currentTimeMillis())
            bean.fileName = path
            bean.uploadIndex = 0
            bean.fileType = mime
            bean.autoUpload = needUpload

            val f = File(path)
            if (f.exists()) {
                val mFileName = f.name
                try {
                    //{}_xx_xx_sxxx_xxxx
                    if (mime == "VIDEO") {
                        // For a name such as CH1_<start>_<end>_E0S0_1_0_1_1_DMS.mp4 from
                        // createVideoPath, temp[1] and temp[2] are the times and temp[3] is E0S0,
                        // giving alarmType 0 (between E and S) and extAlarmType 0 (after S);
                        // channnel becomes channel+1 to match the CH prefix.
                        val temp = mFileName.split("_")
                        if(temp.size>4){
                            bean.startDate = sdf1.parse(temp[1])
                            bean.endDate = sdf1.parse(temp[2])
                            bean.alarmType = temp[3].substring(1, temp[3].indexOf("S")).toInt()
                            bean.extAlarmType =
                                temp[3].substring(temp[3].indexOf("S") + 1, temp[3].length)
                                    .toInt()
                            bean.channnel = channel + 1
                        }

                    }
                } catch (ex: Exception) {
                    // A parse failure only drops the name-derived fields; the record is still
                    // saved with its size.
                    Log.e("Save_Ftp", "Error:" + ex.message)
                }
                bean.fileSize = f.length()
                FtpEvidenceHelper.getFtpdbHelper().add(bean)
            }
        }

    }

    // 文件名格式: CH{通道+1}_{开始时间}_{结束时间}_E0S0_1_0_1_1_{通道名}.{mp4|avmsg}
    private fun createVideoPath() {

        val FName: String
        val fFolder: String
        // Only an instance whose runtime class is exactly Mp4Util gets the mp4 extension; every
        // other subclass writes avmsg.
        if (javaClass.canonicalName == "com.bellebex.mei_utils.Mp4Util") {
            FName = "mp4"
        } else {
            FName = "avmsg"
        }
        initTime = System.currentTimeMillis()

        // The name spans the buffered pre-record time before tt and the recording time after it:
        // with recordPre 5 and recoderDuration 60 the start is 5 s before tt and the end 60 s
        // after.
        val start_time = tt - recordPre * 1000

        val s_Date = Date(start_time)

        val startTime = DateUtil.instance.DateToString22(s_Date)

        val allTime = tt+recoderDuration*1000
        val s_endDate = Date(allTime)

        val endTime = DateUtil.instance.DateToString22(s_endDate)

        //DMS ADAS
        val folder: String = channelName(channel)
        // Test recordings get a random suffix such as DMS(417), so repeated test files on one
        // channel usually get different names.
        fFolder = if(otherFolder=="Video_Test"){
            folder+"("+(0..999).random()+")"
        }else{
            folder
        }
        var p = String.format("CH%s_%s_%s_E0S%s_%s_0_1_1_%s.$FName",
            channel+1,
            startTime,
            endTime,
            0,
            1,
            fFolder,)

        // A fileName passed to the constructor is kept as is; only an empty one is replaced by the
        // generated name.
        if (fileName.length==0){
            fileName = p
        }

        if (fileName.length == 0) {
            //recorder_pre init
            val name = FileUtils2.createVideoFileName("" + channel)
            val df = FileUtils2.createVideoDiskFile(context, name, folderName, otherFolder)
            path = df.absolutePath
        } else {
            //init with param
            val df = FileUtils2.createVideoDiskFile(context, fileName, folderName, otherFolder)
            path = df.absolutePath
        }

        Log.e(TAG, "create_path=${path}")
    }

    protected fun doErrorHandle(error: String) {
        // compareAndSet lets only the first error of this instance report the alarm and log; later
        // calls return at once, and the set flag makes jugeNeedWriteData return false.
        if (writeError.compareAndSet(false, true)) {
            MyApp.communication!!.myCommand.mcuOrderCommunication!!.mcuAgreementOrder
                .reportAlarmToMCU(111225, 0, "")
            try {
                Thread.sleep(100)
            }catch (ex:Exception){}
            Log.e(TAG, "error=$error")
        }
    }

    open var pts: Long = 0

    //应该写数据
    open fun jugeNeedWriteData():Boolean{
        // Writing starts only (recorderPreMax - recorderPre) seconds after initTime, e.g. 6 s for
        // 10 and 4; with the defaults 0 and 99999 the bound is negative, so this is true at once
        // unless writeError is set.
        return System.currentTimeMillis()-initTime>(recorderPreMax-recorderPre)*1000&&writeError.get()==false
    }


    protected var printIndex = 0

    fun getDiffTime():Long{
        // Negative until setStartRecord stamps recordStartTime, which starts at 0.
        return recordStartTime-initTime
    }

    protected var supportVideo = false
    protected var supportAudio = false

    fun supportType(video: Boolean, audio: Boolean) {
        supportAudio = audio
        supportVideo = video
    }

    //修正开始时间
    var initTime = System.currentTimeMillis()

    //将buffer缓存到时间点
    val tt = System.currentTimeMillis()

    //录制开始的时间戳
    open var recordStartTime = 0L

    open var recorderPre = 99999

    open var recorderPreMax = 0

    protected var readyKK = true

    open var alreadyWriteIframe = false

    fun setStartRecord(ready: Boolean) {
        readyKK = ready
        recordStartTime = System.currentTimeMillis()
    }

    open var delay = 20

    fun isReadyStart(): Boolean {
        return readyKK
    }

    open var sps: ByteArray? = null
    open var pps: ByteArray? = null
    open var vps: ByteArray? = null

    var isForFacTest = false

    companion object {
        /** The name a channel's (0-3) files end with. */
        fun channelName(channel: Int): String = when (channel) {
            0 ->   "DMS"
            1 ->   "ADAS"
            2 ->   "Video3"
            3 ->   "Video4"
            else ->   ""
        }
    }

    /**
     * Runs after every property initializer above, so createVideoPath can read tt, channel and
     * fileName; it resets initTime, and subclass properties are not yet initialized at this point.
     */
    init {
        Log.e(TAG, "init ${this.javaClass}")
        createVideoPath()
    }

}
