/*
 * Writes encoded video frames, AAC audio and GPS payloads as tagged records into one file, which
 * begins with a 16-byte header starting with VERSION. Each write method checks jugeNeedWriteData
 * and the support flags, then builds its record from a 4-byte type word, a few field bytes, a
 * length and the payload. It offers the record to bufferQueue and calls writeBuffer2File. Once the
 * queue is at least half full, writeBuffer2File drains it and hands the batch to a single-thread
 * executor, which writes through bos. release must come last: it forces a final drain that closes
 * the streams and then clears the flags that gate every write.
 */
package com.bellebex.mei_utils

import android.content.Context
import android.media.MediaCodec
import android.media.MediaFormat
import android.util.Log
import com.bellebex.mei_utils.Data.FrameData
import com.example.trackergps.Util.DateUtil
import com.bratara.eep2idhelper.ByteUtilPlus
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The primary constructor passes the recording settings to BaseRecorderUtil; headerI becomes the
 * type word of every key-frame record.
 */
class AvmsgUtil(
    context: Context?,
    channel: Int,
    folderName: String,
    otherFolder: String,
    recordPre: Int,
    recoderDuration: Int,
    frameRate: Int,
    rWidth: Int,
    rHeight: Int,
    fileName: String = "",
    needFtp: Boolean = false,
    headerI: Long
) : BaseRecorderUtil(context, channel, folderName, otherFolder, recordPre, recoderDuration,
    frameRate, rWidth, rHeight, fileName, needFtp) {
    /**
     * The pattern must keep six dash-separated numeric fields in this order, because
     * getByteArrryByTime splits on '-' and shifts the fields by position.
     */
    private val sdf = SimpleDateFormat("yy-MM-dd-HH-mm-ss")

    /**
     * A single thread runs the submitted batches one after another, so records reach bos in queue
     * order. release shuts it down and nulls it, and writeBuffer2File creates a new one if it
     * finds null.
     */
    private var esPoolWrite:ExecutorService? = Executors.newSingleThreadExecutor()
    private var headerIFrame = H264CODE
    /**
     * offer returns false and drops the record when all 200 slots are full. The caller is never
     * blocked.
     */
    private var bufferQueue = ArrayBlockingQueue<ByteArray>(200)
    var createTime:Long = System.currentTimeMillis()
    var name = "AvmsgUtil"
    var isRelease = false

    private val file: File
    var fos: FileOutputStream? = null
    private var bos: BufferedOutputStream?=null
    /**
     * init sets this to -1, so the first key frame never logs a gap, because the check needs a
     * positive value.
     */
    var timePrintIFrame:Long = 0
    var newPath: String? = null
        private set
    constructor(
        context: Context?,
        channel: Int,
        folderName: String,
        otherFolder: String,
        fileName: String,
        recordPre:Int,
        recoderDuration:Int, needFtp:Boolean, frameRate:Int, width:Int, height:Int, headerI:Long)
        :this(context, channel, folderName, otherFolder,recordPre,recoderDuration,
        frameRate, width,height,fileName,needFtp=needFtp, headerI = headerI)
    {
        // These reassign values the primary constructor already passed to the base class.
        this.folderName = folderName
        this.context = context
        this.channel = channel
        this.fileName = fileName
        this.otherFolder = otherFolder
        this.headerIFrame = headerI
    }


    override fun doInit() {

    }


    init {
        this.headerIFrame = headerI
            // Any existing file at path is deleted, so each instance starts a fresh file.
            file = File(path)
        try {
            if (file.exists())file.delete()
            Log.e(TAG, "creat thread=" + Thread.currentThread().name)
            Log.e("ffsssssffs","sdpath1:"+ FileUtils2.getStoragePath(context,true))
            file.createNewFile()
            Log.e(TAG,"avmsg file path="+file.path)
            fos = FileOutputStream(file)
            bos = BufferedOutputStream(fos!!)
            // 16-byte file header starting with the version string
            var h =ByteArray(16)
            val bytes = VERSION.toByteArray()
            val bs = ByteUtilPlus.replaceBytes(h, bytes, 0)
            bos?.write(bs)
            bos?.flush()
            // The absolute path is registered with type "VIDEO" and the needFtp flag.
            saveFtpInfo(file.absolutePath, "VIDEO",needFtp)
        }catch (e:Exception){
            val sdpath1 = FileUtils2.getStoragePath(context, true)
            Log.e("AvmsgUtil","error sdpath1:$sdpath1")
            Log.e("AvmsgUtil","初始化 AVmsg文件出错,error:${e.message}")
            // If setup fails, release still runs. bos stays null or is nulled, so
            // jugeNeedWriteData rejects every later write.
            release()
        }
        timePrintIFrame = -1
    }

    override fun writeVideoData(data: FrameData) {
        writeVideoDataDirect(data.byteArray, data.flag, data.presentationTimeUs)
    }

    override fun writeGPSData(data: ByteArray) {
        writeGpsDataDirect(data)
    }

    /**
     * The ADTS-framed chunk is both written and returned, so the caller gets exactly the bytes
     * placed in the file.
     */
    override fun writeAudioData(data: FrameData): ByteArray {
        changeAAC(data.bufferInfo, data.byteBuffer)
        writeAudioDataDirect(chunkAudio)
        return chunkAudio
    }

    override fun addTrackIndex(track: String, format: MediaFormat?) {
        KLogUtil.get().e(TAG, "addTrackIndex $track")
    }

    /**
     * A key-frame record is the type word, then 0x02, frameRate, width/8 and height/8, then the
     * packed wall-clock time and a 4-byte length, followed by vps, sps, pps and the frame. A
     * P-frame record is HEADER_P_FRAME, a length carrying the frame index, and the frame.
     */
    fun writeVideoDataDirect(data: ByteArray,flags:Int,time:Long){
        try {
            if(!jugeNeedWriteData())
            {
                Log.e("TTTTTT","不再预录时间内")
                return
            }
            var byteNeed = ByteArray(0)
            var byteNeed1 = ByteArray(0)
            val nowTimeMillis = System.currentTimeMillis()
            // Only flags exactly equal to BUFFER_FLAG_KEY_FRAME count as a key frame; a value with
            // any other bit set takes the P-frame branch.
            if(flags == MediaCodec.BUFFER_FLAG_KEY_FRAME){
                // Example: with the last key frame at 10,000 ms and now 13,500 ms, the interval is
                // 3 s, which is above 2, so the gap is logged.
                var intervalSecond = (System.currentTimeMillis() - timePrintIFrame)/1000
                if(timePrintIFrame>0&&intervalSecond>2){
                    KLogUtil.get().e("${TAG}_i_second","iFrmae_channel ${channel} print second=${intervalSecond}")
                }
                timePrintIFrame = System.currentTimeMillis()

                alreadyWriteIframe = true
                Log.e(TAG,"camid:$channel, Iframe Time="+
                        DateUtil.instance.DateToString22(java.util.Date(nowTimeMillis)))
                val head = ByteUtilPlus.get4Bytes(headerIFrame)
                // The length covers the parameter sets too: data 5000, vps 24, sps 20, pps 4 gives
                // 5048. A null set throws here, and the catch below hands the error to
                // doErrorHandle.
                val lenVideo = ByteUtilPlus.toBigEnd(ByteUtilPlus.get4Bytes(data.size.toLong() + pps!!.size + sps!!.size + vps!!.size))
                // P frames after this key frame are numbered 1, 2, and so on. index.toByte() keeps
                // only the low 8 bits, so 256 is written as 0.
                index = 0
                byteNeed = ByteUtilPlus.bytesAdd(byteNeed,head)
                //baseLine\videoFrameSpeed\width\height
                val tByte = byteArrayOf(0x02.toByte(),frameRate.toByte(), (rWidth / 8).toByte(), (rHeight / 8).toByte())
                byteNeed = ByteUtilPlus.bytesAdd(byteNeed,tByte)
                byteNeed = ByteUtilPlus.bytesAdd(byteNeed,getByteArrryByTime(nowTimeMillis))
                byteNeed1 = lenVideo
                kk += 2
            }else
            {
                index++
                val head = ByteUtilPlus.get4Bytes(HEADER_P_FRAME)
                // the frame index goes into the last byte of the length field. Frame lengths are
                // stored low byte first (ByteUtilPlus is big-endian, hence toBigEnd, which
                // reverses), so byte 3 is the length's top byte, free for the index.
                val lenVideo = ByteUtilPlus.toBigEnd(ByteUtilPlus.get4Bytes(data.size.toLong()))
                // Example: size 300 gives 2C 01 00 00, and with index 5 it becomes 2C 01 00 05. A
                // frame of 2^24 bytes or more would lose its top length byte.
                byteNeed1 = ByteUtilPlus.replaceBytes(lenVideo, byteArrayOf(index.toByte()), 3)
                byteNeed = ByteUtilPlus.bytesAdd(byteNeed,head)
            }
            val byteNeedHeader = ByteUtilPlus.bytesAdd(byteNeed,byteNeed1)

            // The header is built either way, but a record is queued only when video is supported
            // and readyKK is set.
            if(supportVideo){
                if(!readyKK)return
                var writeFream:ByteArray = byteArrayOf()
                if(flags== MediaCodec.BUFFER_FLAG_KEY_FRAME){
                    val tempI = ByteUtilPlus.bytesAdd(vps, sps)
                    val tempI1= ByteUtilPlus.bytesAdd(tempI,pps)
                    StringUtil.ByteArray2HexString(tempI1)
                    val writeFream2 = ByteUtilPlus.bytesAdd(tempI1, data)
                    writeFream = ByteUtilPlus.bytesAdd(byteNeedHeader, writeFream2)
                } else {
                    writeFream = ByteUtilPlus.bytesAdd(byteNeedHeader, data)
                }
                bufferQueue.offer(writeFream)
                writeBuffer2File(false)
            }
        }catch (e:Exception){
            KLogUtil.get().e(TAG,"error_avmsg_error:"+e.message+" in thread ："+ Thread.currentThread().name)
            doErrorHandle(e.message ?: e.toString())
        }

    }

    /**
     * Builds the same records as writeVideoDataDirect, but packs the caller's time instead of the
     * clock. It does not log key-frame gaps or touch alreadyWriteIframe and kk.
     */
    fun writeVideoDataDirectS(data: ByteArray,flags:Int,time:Long){
        try {
            if(!jugeNeedWriteData())return
            var byteNeed = ByteArray(0)
            var byteNeed1 = ByteArray(0)

            if(flags==MediaCodec.BUFFER_FLAG_KEY_FRAME){
                Log.e("${TAG}_776_alarm","Time="+time)
                val head = ByteUtilPlus.get4Bytes(headerIFrame)
                val lenVideo = ByteUtilPlus.toBigEnd(ByteUtilPlus.get4Bytes(data.size.toLong() + pps!!.size + sps!!.size + vps!!.size))
                index = 0
                byteNeed = ByteUtilPlus.bytesAdd(byteNeed,head)
                //baseLine\videoFrameSpeed\width\height
                val tByte = byteArrayOf(0x02.toByte(),frameRate.toByte(), (rWidth / 8).toByte(), (rHeight / 8).toByte())
                byteNeed = ByteUtilPlus.bytesAdd(byteNeed,tByte)
                byteNeed = ByteUtilPlus.bytesAdd(byteNeed,getByteArrryByTime(time))
                byteNeed1 = lenVideo
            }else
            {
                index++
                val head = ByteUtilPlus.get4Bytes(HEADER_P_FRAME)
                // the frame index goes into the last byte of the length field
                val lenVideo = ByteUtilPlus.toBigEnd(ByteUtilPlus.get4Bytes(data.size.toLong()))
                byteNeed1 = ByteUtilPlus.replaceBytes(lenVideo, byteArrayOf(index.toByte()), 3)
                byteNeed = ByteUtilPlus.bytesAdd(byteNeed,head)
            }
            val byteNeedHeader = ByteUtilPlus.bytesAdd(byteNeed,byteNeed1)

            if(supportVideo){
                if(!readyKK)return
                var writeFream:ByteArray = ByteArray(0)
                if(flags==MediaCodec.BUFFER_FLAG_KEY_FRAME){
                    val tempI = ByteUtilPlus.bytesAdd(vps, sps)
                    val tempI1= ByteUtilPlus.bytesAdd(tempI,pps)
                    val writeFream2 = ByteUtilPlus.bytesAdd(tempI1, data)
                    writeFream = ByteUtilPlus.bytesAdd(byteNeedHeader, writeFream2)
                } else {
                    writeFream = ByteUtilPlus.bytesAdd(byteNeedHeader, data)
                }
                bufferQueue.offer(writeFream)
                writeBuffer2File(false)
            }
        }catch (e:Exception){
            doErrorHandle(e.message ?: e.toString())
        }

    }




    /**
     * The lock on bufferQueue keeps the drain, which records go into the batch and the batch's
     * submission together. The file writes themselves happen later on the executor thread.
     */
    private fun writeBuffer2File(isFinish:Boolean){
        try {
            synchronized(bufferQueue){
                val sizeBufferd = bufferQueue!!.size
                val remain = bufferQueue!!.remainingCapacity()
                // flush once the queue is at least half full, or when finishing
                if(sizeBufferd<remain&&!isFinish){
                    if(sizeBufferd>remain){
                        Log.e("AvmsgUtil","sizeBufferd=$sizeBufferd,remain=$remain,channel=${channel}")
                    }
                }else {
                    // drainTo removes each record as it copies it, so the worker thread writes its
                    // own list.
                    val writeFreams = ArrayList<ByteArray>()
                    // drainTo empties the queue into a private list, so producers can keep
                    // offering while the worker writes.
                    bufferQueue!!.drainTo(writeFreams)
                    Log.e("TTTTTT","takeBufferList size="+writeFreams.size+",bufferQueue remain="+bufferQueue!!.remainingCapacity())
                    if(esPoolWrite==null){
                        Log.e("TTTTTT","esPoolWrite is null")
                        esPoolWrite = Executors.newSingleThreadExecutor()
                    }
                    esPoolWrite!!.execute {
                        try {
                            Log.e("TTTTTT","ready write,path=${path}")
                            for (byteArray in writeFreams)
                            {
                                bos?.write(byteArray)
                            }
                            bos?.flush()
                            writeFreams.clear()
                            Log.e("TTTTTT","finish write ,path=${path}")
                            // Only the final batch from release closes the streams. Setting bos to
                            // null makes jugeNeedWriteData reject all later writes.
                            if(isFinish){
                                Log.e("TTTTTT","finish all file")
                                fos?.close()
                                bos?.close()
                                bufferQueue!!.clear()
                                bos = null
                            }
                        }catch (e:Exception){
                            Log.e(TAG, "writeBuffer2File error=" + e.message)
                            // After a write failure both streams are closed and bos is nulled, so
                            // later records are rejected instead of written.
                            runCatching { fos?.close() }
                            runCatching { bos?.close() }
                            bos = null
                        }
                    }
                }
            }

        }catch (e:Exception){
            Log.e(TAG,"writeBuffer2File error111="+e.message)
        }
    }


    /**
     * kk grows by 2 per key frame in writeVideoDataDirect; index is the running P-frame counter
     * reset by every key frame.
     */
    var kk = 0
    var index = 0
    /**
     * The two-byte length limits the payload to 65535 bytes. A 371-byte ADTS chunk gives a length
     * of 371, followed by the chunk.
     */
    fun writeAudioDataDirect(data: ByteArray){
        try {
            if(!jugeNeedWriteData())return
            // header, two type bytes, two-byte length, then the AAC data
            val head = ByteUtilPlus.get4Bytes(HEADER_A_FRAME)
            val ll = ByteUtilPlus.get2lenBigEnd(data.size)
            val byteArray = byteArrayOf(0x0f.toByte(),0x02.toByte())
            var writeFream:ByteArray = ByteUtilPlus.bytesAdd(head,byteArray)
            writeFream = ByteUtilPlus.bytesAdd(writeFream,ll)

            if(supportAudio){
                if(!readyKK)return
                writeFream = ByteUtilPlus.bytesAdd(writeFream, data)
                bufferQueue.offer(writeFream)
                writeBuffer2File(false)
            }
        }catch (e:Exception){
            doErrorHandle(e.message ?: e.toString())
        }
    }


    /**
     * Unlike the audio and video paths, GPS has no support flag; it needs only the write check and
     * readyKK.
     */
    fun writeGpsDataDirect(cceData:ByteArray){
        try {
            if(!jugeNeedWriteData())return
            if(!readyKK)return
            Log.e("AvmsgUtil777","writeGpsData,data length="+cceData.size)
            var writeFream:ByteArray
            // header, two zero bytes, two-byte length, then the data
            val head = ByteUtilPlus.get4Bytes(HEADER_G_FRAME)
            val byteArray = byteArrayOf(0x00.toByte(),0x00.toByte())
            writeFream = ByteUtilPlus.bytesAdd(head,byteArray)
            writeFream = ByteUtilPlus.bytesAdd(writeFream,ByteUtilPlus.get2lenBigEnd(cceData.size))
            writeFream = ByteUtilPlus.bytesAdd(writeFream, cceData)
            bufferQueue.offer(writeFream)
            writeBuffer2File(false)
        }catch (e:Exception){
            doErrorHandle(e.message ?: e.toString())
        }
    }


    /**
     * The fields need 6+4+5+5+6+6 = 32 bits, so yy is at most 63. Month 12 fills bits 22–25, and
     * seconds 59 fills bits 0–5.
     */
    fun getByteArrryByTime(time:Long):ByteArray{
        val nowTime = Date(time)
        val format = sdf.format(nowTime)
        val split = format.split("-")
        val h1:Long = split[0].toLong()
        val h2:Long = split[1].toLong()
        val h3:Long = split[2].toLong()
        val h4:Long = split[3].toLong()
        val h5:Long = split[4].toLong()
        val h6:Long = split[5].toLong()
        // packs yy/MM/dd/HH/mm/ss into 6/4/5/5/6/6 bits
        var result = (h1 shl 26) or (h2 shl 22) or (h3 shl 17) or (h4 shl 12) or (h5 shl 6) or h6
        ByteUtilPlus.get4Bytes(result)
        val bytes = ByteUtilPlus.get4Bytes(result)
        return bytes
    }

    /**
     * The base class condition is kept, and writes also stop once bos is gone, whether after a
     * failed init, a write error or the final flush.
     */
    override fun jugeNeedWriteData(): Boolean {
        return super.jugeNeedWriteData()&&bos!=null
    }

    /**
     * writeBuffer2File(true) drains the queue whatever its size and submits the closing task.
     * shutdown lets that already-submitted task finish. The clear in finally only discards records
     * offered after the drain.
     */
    override fun release() {
        Log.e("AvcEncoder","start close avmsg")
        try {
            writeBuffer2File(true)
            esPoolWrite?.shutdown()
            esPoolWrite = null
        }catch (e:Exception){
            Log.e("AvcEncoder","e:"+e.message)
        }finally {
            Log.e("AvcEncoder","CLOSE AVMSG name="+fileName)
            readyKK = false
            supportAudio = false
            supportVideo = false
            isRelease = true
            bufferQueue!!.clear()
        }
    }

    /**
     * This is replaced on every changeAAC call and read by writeAudioData right afterwards.
     */
    var chunkAudio = ByteArray(0)

    var outBitSize = 0
    var outPacketSize = 0
    /**
     * 添加ADTS头
     *
     */
    fun changeAAC(audioBufferInfo: MediaCodec.BufferInfo,byteBuffer: ByteBuffer) {
        // Example: a 364-byte AAC frame becomes a 371-byte packet.
        outBitSize = audioBufferInfo.size
        outPacketSize = outBitSize + 7 // 7 is ADTS size

        // Position and limit restrict the read to this frame. The bulk get copies outBitSize bytes
        // to index 7, then position is reset to the offset; the limit stays where it was set.
        byteBuffer.position(audioBufferInfo.offset)
        byteBuffer.limit(audioBufferInfo.offset + outBitSize)

        chunkAudio = ByteArray(outPacketSize)
        addADTStoPacket(chunkAudio, outPacketSize)
        byteBuffer[chunkAudio, 7, outBitSize]
        byteBuffer.position(audioBufferInfo.offset)
    }

    /**
     * packetLen is spread over bytes 3–5. For 371, byte 3 is 0x40, byte 4 is (371 and 0x7FF) shr 3
     * = 0x2E, and byte 5 is ((371 and 7) shl 5) + 0x1F = 0x7F.
     */
    private fun addADTStoPacket(packet: ByteArray, packetLen: Int) {
        packet[0] = 0xFF.toByte()
        packet[1] = 0xF9.toByte()
        packet[2] = 0x4C.toByte() // AAC LC
        packet[3] = (0x40 + (packetLen shr 11)).toByte()
        packet[4] = ((packetLen and 0x7FF) shr 3).toByte()
        packet[5] = ((packetLen and 7 shl 5) + 0x1F).toByte()
        packet[6] = 0xFC.toByte()
    }
    companion object{
        val VERSION="MLG04"
        val H265CODE = 0xF8010000
        val H264CODE = 0xFC010000
        val HEADER_P_FRAME = 0xFD010000
        val HEADER_A_FRAME = 0xFA010000
        val HEADER_G_FRAME = 0xF9010000
        /**
         * This is parsed in the default time zone, as is the Date built in getTimeUs, so the zone
         * cancels out in the subtraction.
         */
        var year2000s: Date = SimpleDateFormat("yyyyMMddHHmmss").parse("20000101000000")

        /**
         * Reverses the packing of getByteArrryByTime. The year is offset by 100 because Date
         * counts years from 1900, and the month is reduced by 1 because Date months start at 0.
         * The result is a millisecond difference, since Date.time is in milliseconds. Only the
         * listed fields are set, so the current time's millisecond part stays in the result.
         */
        fun getTimeUs(bs: ByteArray): Long {
            val longBy4Bytes = ByteUtilPlus.getLongBy4Bytes(bs)
            val calendar = Calendar.getInstance()
            val date = Date()
            date.year = ((longBy4Bytes shr 26) and 0x3f).toInt() + 100
            date.month = ((longBy4Bytes shr 22) and 0xf).toInt() - 1
            date.date = ((longBy4Bytes shr 17) and 0x1f).toInt()
            date.hours = ((longBy4Bytes shr 12) and 0x1f).toInt()
            date.minutes = ((longBy4Bytes shr 6) and 0x3f).toInt()
            date.seconds = (longBy4Bytes and 0x3f).toInt()
            return date.time - year2000s.time - 1000
        }
    }

}
