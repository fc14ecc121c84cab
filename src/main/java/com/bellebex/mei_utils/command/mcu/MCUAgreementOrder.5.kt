package com.bellebex.mei_utils.command.mcu

import android.os.Build
import com.bellebex.mei_utils.CSVUtil
import com.bellebex.mei_utils.CommonUtil
import com.bellebex.mei_utils.Data.GPSLogInfo
import com.bellebex.mei_utils.Data.Parameter
import com.bellebex.mei_utils.FileUtils2
import com.bellebex.mei_utils.KLogUtil
import com.bellebex.mei_utils.LEDTool
import com.bellebex.mei_utils.MyApp
import com.bellebex.mei_utils.ftp.FTPUtil
import com.bellebex.mei_utils.web.WebSeeting
import com.example.trackergps.Util.DateUtil
import com.bratara.eep2idhelper.ByteUtilPlus
import com.bratara.eep2idhelper.ByteUtilPlus.bytesAdd
import com.bratara.eep2idhelper.ByteUtilPlus.bytesContact
import com.bratara.eep2idhelper.ByteUtilPlus.get00Bytes
import com.bratara.eep2idhelper.ByteUtilPlus.get1Bytes
import com.bratara.eep2idhelper.ByteUtilPlus.get4Long
import com.bratara.eep2idhelper.ByteUtilPlus.getBoolean
import com.bratara.eep2idhelper.ByteUtilPlus.getByte
import com.bratara.eep2idhelper.ByteUtilPlus.getBytes
import com.bratara.eep2idhelper.ByteUtilPlus.getInt
import com.bratara.eep2idhelper.ByteUtilPlus.getShort2Int
import com.bratara.eep2idhelper.ByteUtilPlus.getString
import com.bratara.eep2idhelper.ByteUtilPlus.subBytes
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext

// Handlers that build and send MCU replies for media, FTP, date, ring, LED, key,
// version and GPS log commands.
class MCUAgreementOrder : MCUAgreementBase(){
  val GET_INFORMATION_AUTHORIZATION:kotlin.Byte
  val GET_INFORMATION_HARDWARE:kotlin.Byte
   private val TGA: String
   private val SUCCESS: Byte
   private var FAILURE: Byte
  interface MCUControlListen{
   fun ATCMD(type:Int, result:Array<String>): Int;
   fun FormatSD(i:Int): Boolean;
   fun controlRing(b: Boolean)
   fun startCalibration();
  }
   private var mcuControlListen: MCUControlListen? = null
   private val MAX_NUM: Int
   fun mdvrNoticeMcu(b:Byte, res:ByteArray){
    val bytess = ByteUtilPlus.bytesContact(byteArrayOf(b), res)
    sendDatatoMCU(0x0C42, bytess)
  }
   fun getInformation(b:Byte){
    // With no payload given, 32 zero bytes are sent after the type byte.
    val bub:ByteArray = ByteUtilPlus.get00Bytes(32)
    return getInformation(b, bub)
  }
    fun getInformation(b:Byte, res:ByteArray){

    val bytess = ByteUtilPlus.bytesContact(byteArrayOf(b), res)
    sendDatatoMCU(0x0C43, bytess)
  }
   fun getCameraAccess(){
    val cameraStatemap = MyApp.cameraStatemap
    // Payload is a count byte followed by one flag per channel. A channel missing from the map is
    // sent as false.
    var bytes:ByteArray = byteArrayOf(getByte(MAX_NUM))
    for (i in 0..MAX_NUM-1) {
      if (cameraStatemap.containsKey(i)){
        bytes = bytesAdd(bytes, getByte(cameraStatemap[i]!!))
      }else{
        bytes = bytesAdd(bytes, getByte(false))
      }
    }

    sendDatatoMCU(0x0C44, bytes)
  }

   fun mdvrSendFTP( data:ByteArray){
    // 4	DWORD	Channel
    val channel = get4Long(data, (0))
    // 64	CHAR	FileName
    val fileName: String = getString(subBytes(data, (4), (64)))
    // Names that File would shorten, ".", "..", or any with a slash or backslash are refused with
    // FAILURE before anything is written, so a chunk cannot land outside the per-channel file.
    if (!isPlainFileName(fileName)) {
      sendDatatoMCU(0x0C46, byteArrayOf(FAILURE))
      return
    }
    // 2	WORD	SumNumber
    val SumNumber = getShort2Int(data, (4 + 64 ))
    // 2	WORD	NowNumber
    val NowNumber = getShort2Int(data, (4 + 64 + 2 ))
    // 4	DWORD	PartDataLenth
    val PartDataLenth = get4Long(data, ( 4 + 64 + 2 +2))
    // 2	WORD	CheckDataLen
    val CheckDataLen = getShort2Int(data, (4 + 64 + 2 +2 + 4 ))
    // n	CHAR	CheckData
    val CheckData = subBytes(data, (4 + 64 + 2 + 2 + 4 + 2), (CheckDataLen))
    if (FileUtils2.writebytestoFile(mContext,fileName, channel, PartDataLenth, CheckData)) {
      sendDatatoMCU(0x0C46, byteArrayOf(SUCCESS))
      // NowNumber counts from zero, so with SumNumber 3 the chunks are 0, 1 and 2, and the upload
      // starts after chunk 2 is written.
      if (SumNumber==(NowNumber+1)){
        val fileFullPath = FileUtils2.checkfile(mContext,fileName, channel)
        // An empty path from checkfile records state 1 for the file instead of uploading.
        if (fileFullPath == ""){
          FTPUtil.getInstance().getFileSendState().put(fileName, 1)
        }else{
          FTPUtil.getInstance().ftpUpload(fileFullPath)
        }
      }
    } else
      sendDatatoMCU(0x0C46, byteArrayOf(FAILURE))

    // State 3 is set on chunk 0, or when the file has no entry yet. Later chunks keep the recorded
    // state, including the 1 set above. This runs whether or not the write succeeded.
    if (NowNumber != 0 && FTPUtil.getInstance().getFileSendState().containsKey(fileName)){
      // do nothing
    }else{
      FTPUtil.getInstance().getFileSendState().put(fileName, 3)
    }
  }

  private fun isPlainFileName(name: String): Boolean {
    return name != "." && name != ".." && name.indexOf('/') < 0 &&
      name.indexOf('\\') < 0 && File(name).name == name
  }

  fun querySendFTPProgress(filename:String){
    // A file with no recorded state reports progress 1.
    var progress: Byte = 1
    FTPUtil.getInstance().getFileSendState().let {
      if (it.containsKey(filename)){
        progress = getByte(FTPUtil.getInstance().getFileSendState().get(filename)!!)
      }
    }
    sendDatatoMCU(0x0C47, byteArrayOf(progress))
  }

   fun setSystemdate(data:ByteArray){
    // Byte 0 is not read. The year comes as an offset from 2000, and the string passed on has the
    // form yyyyMMdd.HHmmss.
    val y = (2000+getInt(data[1]))
    val m = getInt(data[2])
    val d = getInt(data[3])
    val H = getInt(data[4])
    val M = getInt(data[5])
    val S = getInt(data[6])
    val da = String.format("%04d%02d%02d.%02d%02d%02d", y,m,d,H,M,S)
    val isOk = DateUtil.getInstance().setSystemDate(da)
    if (isOk){
      sendDatatoMCU(0x0C48, byteArrayOf(0x00.toByte(),SUCCESS))
    }else{
      sendDatatoMCU(0x0C48, byteArrayOf(0x00.toByte(),FAILURE))
    }
  }
   fun getSystemdate(){
    val sdf =  SimpleDateFormat("yyyyMMddHHmmss")
    val da2 = Date(System.currentTimeMillis())
    val format = sdf.format(da2)
    // Same command as the set reply, told apart by the leading byte: 0x01 here, 0x00 for set. The
    // year is sent as an offset from 2000.
    var bytes:ByteArray = byteArrayOf(0x01.toByte())
    bytes = bytesAdd(bytes, getByte(format.substring(0..3).toInt()-2000))
      bytes = bytesAdd(bytes, getByte(format.substring(4..5).toInt()))
      bytes = bytesAdd(bytes, getByte(format.substring(6..7).toInt()))
      bytes = bytesAdd(bytes, getByte(format.substring(8..9).toInt()))
      bytes = bytesAdd(bytes, getByte(format.substring(10..11).toInt()))
      bytes = bytesAdd(bytes, getByte(format.substring(12).toInt()))
    sendDatatoMCU(0x0C48, bytes)
  }
   fun controlRing(data: ByteArray){
    try {
      if (getBoolean(data.get(0)))
        mcuControlListen?.controlRing(true)
      else
        mcuControlListen?.controlRing(false)

      // Acknowledges 1 even when no listener is attached. Only an exception gives 0.
      sendDatatoMCU(0x0CAF, get1Bytes(1))
    }catch (e:Exception){
      KLogUtil.get().e(TGA, "CONTROL_PHONE_RING 0CAF"+ e.toString())
      sendDatatoMCU(0x0CAF, get1Bytes(0))
    }
  }

   private var job: Job? = null
   var ledmap: HashMap<Int, Job> = HashMap<Int, Job>()
   fun controlLED(data: ByteArray) {
    try {
      // Each record is 10 bytes: type, brightness, a 4-byte on-time and a 4-byte duration.
      // Trailing bytes short of a full record are ignored. Both times are in 10 ms units, so a raw
      // 50 gives 500 ms.
      var n:Int = data.size.div(10)
      for (j in 0 until n) {
        val led_type = getInt(data.get(0 + j * 10))
        val brightness = getInt(data.get(1 + j * 10))
        val ontime2 = get4Long(data, (2 + j * 10)) * 10
        val frequency = 10 * get4Long(data, (6 + j * 10))
        val offTime = ontime2 * (brightness / 100)

        if (led_type > 1 && led_type < 0) {
          sendDatatoMCU(0x0C49, byteArrayOf(FAILURE))
          return
        }

        // Cancels the running job for this LED first, so two jobs never toggle the same LED.
        if (ledmap.containsKey(led_type)) {
          try{
            if(ledmap[led_type]!=null)
              ledmap[led_type]!!.cancel()
          }catch (e:Exception){
            KLogUtil.get().e(TGA, e.toString())
          }
        }
        if (brightness > 0){
          // A duration of 0 means one on/off cycle only.
          if (frequency==0.toLong()) {
            // single on/off cycle
            val ledjob = GlobalScope.launch(newSingleThreadContext("666666")) {
              LEDTool.getInstance().controlLED(led_type, true)
              delay(offTime)
              LEDTool.getInstance().controlLED(led_type, false)
              delay(ontime2 - offTime)
            }
            ledmap.put(led_type, ledjob)
          }else{
            // repeated on/off cycles for the given duration
            val ledjob = GlobalScope.launch(newSingleThreadContext("777777")) {
              val end = System.currentTimeMillis() + frequency
              // The isActive check lets a later command for the same LED stop this loop.
              while (isActive && System.currentTimeMillis() < end) {
                LEDTool.getInstance().controlLED(led_type, true)
                delay(offTime)
                LEDTool.getInstance().controlLED(led_type, false)
                delay(ontime2 - offTime)
              }
            }
            ledmap.put(led_type, ledjob)
          }
        }else{
          // Brightness 0 switches the LED off right away, after any earlier job was cancelled.
          LEDTool.getInstance().controlLED(led_type, false)
        }
      }

      // One reply covers all records. Any exception replies FAILURE instead.
      sendDatatoMCU(0x0C49, byteArrayOf(SUCCESS))
    }catch (e:Exception){
      sendDatatoMCU(0x0C49, byteArrayOf(FAILURE))
    }
  }


  // Reads the key entries and acknowledges them to the MCU
   fun inputKey(data: ByteArray){
    try {
      // Key records are 6 bytes each.
      var n:Int = data.size.div(6)
      for (j in 0 until n) {
        val key = getInt(data.get(j * 6 + 0))
        val state = getInt(data.get(j * 6 + 1))
      }
    }catch (e: Exception){
      sendDatatoMCU(0x0C49, byteArrayOf(FAILURE))
      return
    }
    sendDatatoMCU(0x0C49, byteArrayOf(SUCCESS))
  }

  //读取硬件和系统版本号
   fun readVersionInformation() {
    val systemHisiVersion = MyApp.systemHisiVersion
    if (systemHisiVersion != null){
      KLogUtil.get().e(TGA, "hehedatest " + systemHisiVersion.toString())
        val bytes = systemHisiVersion.toBytes()
        sendDatatoMCU(0x0C53, bytes)
    }else{
      val webVersion = WebSeeting.getWebVersion()
      val dataUtcVersion = Build.ID
      var system = ""
      // Takes the part of Build.ID after the first underscore. If there is no underscore, an empty
      // string is sent.
      if(dataUtcVersion.indexOf("_")>=0)
        system = dataUtcVersion.substring(dataUtcVersion.indexOf("_")+1).toString()
      val app = Parameter.deviceModel+"-"+CommonUtil.getMetadataString(mContext)
      KLogUtil.get().e(TGA, "hehedatest readVersionInformation  app:"+app +"   web:"+webVersion + "  kernel:"+system)

      // Five 64-byte fields, 320 bytes in all. The first and third fields are always zero.
      val bytes = bytesContact(
        get00Bytes(64), getBytes(system, 64),
        get00Bytes(64), getBytes(app, 64),
        getBytes(webVersion, 64)
      )
      sendDatatoMCU(0x0C53, bytes)
    }
  }




  private var csvUtil :CSVUtil? = null
  var gpsLogList :ArrayList<String> = ArrayList<String>()
  var lastSendGpsTime = 0L
  fun saveGPSLOG(data: ByteArray) {
      val gpsLogInfo = GPSLogInfo(data)


      KLogUtil.get().e(TGA, "SEND_GPSLOG_MDVR,存GPSLOG：" + gpsLogInfo.toCsvString())

      gpsLogList.add(gpsLogInfo.toCsvString())

      // Entries pile up in gpsLogList and are flushed at most once a second. One that arrives
      // inside the window waits for the next call after it.
      if (System.currentTimeMillis() - lastSendGpsTime < 1000) return

      lastSendGpsTime = System.currentTimeMillis()

      // On the first flush, existing CSV files are deleted once.
      if (csvUtil == null) {
          csvUtil = CSVUtil(Parameter.IMEI, mContext)
          csvUtil!!.deleteCsvFiles()
      }

      csvUtil?.imei = Parameter.IMEI

      var gpsLog00001: ByteArray = getBytes(csvUtil!!.exportGpsLog2Csv(gpsLogList, gpsLogInfo.gpsTime))
      sendDatatoMCU(0x0C56, gpsLog00001)
      gpsLogList.clear()
  }
}
