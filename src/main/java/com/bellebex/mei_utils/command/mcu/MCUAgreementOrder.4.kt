package com.bellebex.mei_utils.command.mcu

import com.bellebex.mei_utils.ApManager
import com.bellebex.mei_utils.Data.Parameter
import com.bellebex.mei_utils.DeviceUtil
import com.bellebex.mei_utils.FileUtils2
import com.bellebex.mei_utils.GSMUtil
import com.bellebex.mei_utils.KLogUtil
import com.bellebex.mei_utils.MyApp
import com.bellebex.mei_utils.StringUtil
import com.bellebex.mei_utils.Updata.UpdataAndroid
import com.bellebex.mei_utils.Updata.UpdataFileUtils
import com.bratara.eep2idhelper.ByteUtilPlus
import com.bratara.eep2idhelper.EEP2ID
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext

class MCUAgreementOrder:MCUAgreementBase() {
  // Reports network, GSM and Wi-Fi state to the MCU (command 3132)
  fun getNetwork(){
    try {
      // Network status is coded as 0 becomes 2, 1 to 3 become 1, and anything else becomes 0.
      var netkong= byteArrayOf(ByteUtilPlus.getByte(when(DeviceUtil.getInstance().getNetStatus()){
        0->2
        1,2,3->1
        else->0
      }))
      // The payload is 1 status byte, then 53 GSM bytes, 212 Wi-Fi bytes and 82 zero bytes, for
      // 348 bytes in all.
      var gsmbs=ByteUtilPlus.get00Bytes(53)
      var wifibs=ByteUtilPlus.get00Bytes(212)
      var sdcardbs=ByteUtilPlus.get00Bytes(82)
      var gsmstate= DeviceUtil.getInstance().getGSMNetworkState()
      when(gsmstate){
        0-> gsmbs[0]=0
        in 1..3->gsmbs[0]=1
        else->gsmbs[0]=2
      }
      // If the IMSI is empty, byte 1 stays 0.
      if(DeviceUtil.getInstance().getIMSI()!="")
        gsmbs[1]=1
      // The GSM block layout is SIM number at 2..17, IMSI at 18..33, raw state at 34, signal at
      // 35, IMEI at 36..51, and socket status at 52.
      gsmbs=ByteUtilPlus.upbyte(gsmbs,2, ByteUtilPlus.getBytes(DeviceUtil.getInstance().getSimNo(),16))
      gsmbs=ByteUtilPlus.upbyte(gsmbs,18, ByteUtilPlus.getBytes(DeviceUtil.getInstance().getIMSI(),16))
      gsmbs[34]=ByteUtilPlus.getByte(gsmstate)
      // signal is capped at 31
      var signaltemp=GSMUtil.getgsmSignal(mContext)
      gsmbs[35]=ByteUtilPlus.getByte((if(signaltemp>31) 31 else signaltemp))
      gsmbs=ByteUtilPlus.upbyte(gsmbs,36, ByteUtilPlus.getBytes(DeviceUtil.getInstance().getIMEI(mContext),16))

      // Socket byte values are 0 for no sockets, 2 when the first socket is connected and 3 when
      // it is not.
      if(MyApp.socketUtilmap==null||MyApp.socketUtilmap.size==0)
      {
        gsmbs[52]=0
      }else{
        // only the first socket is checked
        for(v in MyApp.socketUtilmap.values) {
          if(v.isConnect())
            gsmbs[52]=2
          else     gsmbs[52]=3
          break
        }

      }





      wifibs[0] = ByteUtilPlus.getByte(DeviceUtil.getInstance().getwifistate())

      if(ApManager.isApOn(mContext))
      {
        wifibs[1]=0
        var wificongig= ApManager.getAPWIFI(mContext)
        if(wificongig!=null){
          wifibs=ByteUtilPlus.upbyte(wifibs,2, StringUtil.UnicodeString2BigBytes(wificongig.SSID))
          var ip= ApManager.getHotspotLocalIpAddress(mContext)
          if(ip!=null){
            wifibs=ByteUtilPlus.upbyte(wifibs,131, StringUtil.wifiiptobyte(ip))
          }
        }
      }else{
        wifibs[1]=1
        var wifiinfo= DeviceUtil.getInstance().getwifi()

        if(wifiinfo!=null){
          // maps rssi -100..-50 to 0..100
          var value = 0
          // For example, rssi -70 gives (−70+100)*2 = 60. Below -100 gives 0 and above -50 gives
          // 100.
          if (wifiinfo!!.getRssi() >= -100 && wifiinfo!!.getRssi() <= -50) {
            value = (wifiinfo!!.getRssi() + 100) * 2
          } else if(wifiinfo!!.getRssi() <= -50){
            value = 0
          } else {
            value = 100
          }


          KLogUtil.get().e("kkkkl_mcu_order", "CC:c3c wifi.ssid:"+wifiinfo!!.getSSID()+  " wifi.rssi:"+wifiinfo!!.getRssi()+"  计算后："+value)


          wifibs=ByteUtilPlus.upbyte(wifibs,2, StringUtil.UnicodeString2BigBytes(wifiinfo!!.getSSID()))
          wifibs[130]=ByteUtilPlus.getByte(value)
          var temp=wifiinfo!!.getMacAddress()
          var temp2= DeviceUtil.getInstance().getdhcpinfo()
          if(temp2!=null){
            wifibs=ByteUtilPlus.upbyte(wifibs,131, StringUtil.wifiiptobyte(temp2!!.ipAddress))
            wifibs=ByteUtilPlus.upbyte(wifibs,152, StringUtil.wifiiptobyte(DeviceUtil.getInstance().newMask))
            wifibs=ByteUtilPlus.upbyte(wifibs,167, StringUtil.wifiiptobyte(temp2!!.gateway))
            wifibs=ByteUtilPlus.upbyte(wifibs,182, StringUtil.wifiiptobyte(temp2!!.dns1))
            wifibs=ByteUtilPlus.upbyte(wifibs,197, StringUtil.wifiiptobyte(temp2!!.dns2))
          }
        }else{
          KLogUtil.get().e("kkkkl_mcu_order", "CC:c3c wifi 为null")


        }

      }


      // The MAC is written at Wi-Fi offset 146 after both the hotspot and station branches, so it
      // is always sent.
      var type=ByteUtilPlus.bytesContact(netkong,gsmbs,ByteUtilPlus.upbyte(wifibs,146, StringUtil.Mac2Byte(DeviceUtil.getInstance().getwifiMAC())),sdcardbs)
      sendDatatoMCU(3132,type)
    }catch (e:Exception){
      KLogUtil.get().e("getNetwork",e.toString())
    }

  }





















  var jobUpdataFileLsit: Job?=null
  var filemap: Map<String, String> = HashMap()
  var jobSelectUpdateFile: Job?=null

  fun getUpdataFileLsit(){
    // Each call launches on a newly created single-thread context.
    jobUpdataFileLsit=GlobalScope.launch(newSingleThreadContext("44444")) {
      var starttime=System.currentTimeMillis()
      KLogUtil.get().e("Updata","开始搜索升级文件")
      FileUtils2.searchKeyWord(mContext,filemap,Parameter.deviceModel,".zip")
      KLogUtil.get().e("Updata","searchKeyWord:"+(System.currentTimeMillis()-starttime)+"ms   size:"+filemap.size)
      if( filemap.size>0)
      {
        for(k in filemap.keys){
          KLogUtil.get().e("Updata","key"+k+"   path"+filemap[k])
        }
        // names longer than 64 characters are skipped
        var beans= ByteArray(0)
        var count=0
        for(i in filemap.keys){
          // Each name is sent as a length byte followed by its bytes, after one leading count
          // byte. For example, "a.zip" gives 1, 5, 'a','.','z','i','p'.
          if(i.length<=64){
            count++
          beans=ByteUtilPlus.bytesContact(beans,ByteUtilPlus.get1Bytes(i.length), ByteUtilPlus.getBytes(i))
          }
        }

        val temp =ByteUtilPlus.bytesContact(ByteUtilPlus.get1Bytes(count),beans)
        sendDatatoMCU(3133,temp)

      }else{

        // With no matches the reply is a single zero count byte.
        var temp =ByteUtilPlus.get1Bytes(0)
        sendDatatoMCU(3133,temp)
      }

    }
  }

  /**
   * The reply code is 0 for ready, 1 for nothing newer, 2 for a failed file check and 5 for an
   * Android upgrade that is not allowed. It is followed by a 2-byte big-endian time that is 600
   * only when ready.
   */
  fun selectUpdataFile(filename:String){

    jobSelectUpdateFile=GlobalScope.launch(newSingleThreadContext("55555")) {
      var file= File(filemap[filename])

      // Stored upgrade flags are cleared first so a previous selection cannot set IS_UP_ANDROID or
      // IS_UP_MCU.
      updataSP.cleatAllByFinish()


      var flag=true
      var temp=ByteArray(0)
      if(FileUtils2.checkfile(updataSP,file) ){
        KLogUtil.get().e("Updata","M5D SUCCESS")
        temp= ByteUtilPlus.get1Bytes(0)
        var checkandroid=UpdataFileUtils.checkAndroidVersion()
        if(checkandroid==0){
          updataSP.putBoolean(updataSP.IS_UP_ANDROID,true)
          KLogUtil.get().e("Updata","需要升级安卓")
        }else if(checkandroid==2){
          KLogUtil.get().e("Updata","定制要求不允许升级的")
          temp= ByteUtilPlus.get1Bytes(5)
          flag=false
        }
        var versionlist=Parameter.eep2DBHelper.getStringFrom(EEP2ID.EEP2_SYS_APP_VER.getValue())
        if(UpdataFileUtils.checkMCUVersion(versionlist)){
          updataSP.putBoolean(updataSP.IS_UP_MCU,true)
          KLogUtil.get().e("Updata","需要升级MCU")
        }
        KLogUtil.get().e("Updata","是否不同版本能升级android:"+updataSP.getBoolean(updataSP.IS_UP_ANDROID)+"   mcu:"+updataSP.getBoolean(updataSP.IS_UP_MCU))
        // When flag is already false, code 5 is kept instead of being replaced by 1.
        if(flag&&!updataSP.getBoolean(updataSP.IS_UP_ANDROID)&&!updataSP.getBoolean(updataSP.IS_UP_MCU))
        {
          flag=false
          temp= ByteUtilPlus.get1Bytes(1)
        }


      }else{
        KLogUtil.get().e("Updata","M5D ERROR")
        temp= ByteUtilPlus.get1Bytes(2)
        flag=false
      }
      var time=0;
      if(!flag)
      {
        // On any refusal all stored upgrade state is wiped.
        updataSP.cleatAll()
      }else{
        time=600
      }

      var temp1= ByteUtilPlus.bytesContact(temp,ByteUtilPlus.get2lenBigEnd(time))

      sendDatatoMCU(3134,temp1)
      // The 3134 reply is sent 200 ms before any upgrade begins.
      delay(200)
      if(flag){
        KLogUtil.get().e("Updata",UpdataFileUtils.getVersion(updataSP.getString(updataSP.FILE_MCU_NAME)))
        // An MCU upgrade takes precedence, and Android is started here only when no MCU upgrade is
        // flagged.
        if(updataSP.getBoolean(updataSP.IS_UP_MCU))
        {
          var filemcu= File(updataSP.getString(updataSP.FILE_PATH)+File.separator+updataSP.getString(updataSP.FILE_MCU_NAME))
          checkallowUpdataMcu(UpdataFileUtils.getVersion(updataSP.getString(updataSP.FILE_MCU_NAME)),filemcu.length())
        }
        else
          UpdataAndroid.startUpdataAndroid(MyApp.appContext)

      }
    }
  }

  fun reportVideoAlarm(eventID:Int){
    var temp=ByteUtilPlus.get2len(eventID)
    sendDatatoMCU(3130,temp)
  }
  // sends the notice with a 32-byte zero payload
  fun mdvrNoticeMcu(cmd:Byte){
    var tempbyte=ByteUtilPlus.get00Bytes(32)
    mdvrNoticeMcu(cmd,tempbyte)
  }

  companion object{
    private var NOTICE_RESTART_MDVR:Byte=0x0
    private var NOTICE_RESTART_ALL:Byte=0x1

    fun getNOTICE_RESTART_MDVR(): Byte {
      return NOTICE_RESTART_MDVR
    }

    fun getNOTICE_RESTART_ALL(): Byte {
      return NOTICE_RESTART_ALL
    }
  }}
