/*
 * Gathers phone and network facts (IMEI, IMSI, SIM data, mobile and Wi-Fi state, MAC, netmask),
 * places calls and SMS, pings hosts, and drives the Android audio streams for an MCU-controlled
 * call mode. init must run first: it sets mcontext and telephonyManager, and many methods read
 * mcontext. Volume setters move a stream one adjustStreamVolume step at a time from its current
 * value to a computed target. The MCU-driven setSPKAudio/setMICAudio pair snapshots the earlier
 * volumes into lastSPK/lastMIC under isgetlast, and setAudioNODENORMAL later restores them and
 * clears the snapshot.
 */
package com.bellebex.mei_utils

import android.Manifest
import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.DhcpInfo
import android.net.NetworkInfo
import android.net.Uri
import android.net.wifi.ScanResult
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.telecom.TelecomManager
import android.telephony.SmsManager
import android.telephony.TelephonyManager
import android.util.Log
import androidx.core.app.ActivityCompat
import com.bratara.adas_dms_controller.Util.PermissionUtil
import com.bratara.adas_dms_controller.Util.ThreadUtils
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException
import java.net.Inet4Address
import java.net.InetAddress
import java.net.InterfaceAddress
import java.net.NetworkInterface
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Collections
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.LazyThreadSafetyMode

/**
 * 设备相关各种方法
 *
 */
class DeviceUtil {

    /**
     * Log tag used by the IMSI, line-number and ICCID getters when a read throws.
     */
    val TGA = "DeviceUtil"
    /**
     * Set by init; as a lateinit property it throws UninitializedPropertyAccessException if read
     * earlier, for example by getAudioManage on its first call.
     */
    lateinit var mcontext: Context
    /**
     * Filled by init from TELEPHONY_SERVICE; getIMEI and getGSMNetworkState fetch their own
     * TelephonyManager instead of using this one.
     */
    var telephonyManager: TelephonyManager? = null
    /**
     * Top of the MCU volume scale: a level nub maps to nub * streamMax / 10 with integer division,
     * so with a 7-step stream level 5 gives 35 / 10 = 3 and level 1 gives 0.
     */
    val VideoMAXLever = 10// Max 音量等级
    /**
     * Voice-call stream volume captured before the first MCU-driven change; -1 means no snapshot,
     * and setAudioNODENORMAL restores it only when it is not -1, then puts it back to -1.
     */
    var lastSPK = -1//上一个手机设置(非MCU设置的值)
    /**
     * STREAM_MUSIC volume, captured together with lastSPK and restored the same way.
     */
    var lastMIC = -1
    /**
     * Claimed with compareAndSet(false, true) by whichever MCU-driven setSPKAudio or setMICAudio
     * call comes first, so both snapshots are taken once until setAudioNODENORMAL sets this back
     * to false after restoring.
     */
    var isgetlast = AtomicBoolean(false)//是否能取last值(防止被同事先取了，-1没还原)
    var isCalling = AtomicBoolean(false)// 是否开始通话

    // mic 对应 STREAM_MUSIC，spk 对应 STREAM_VOICE_CALL，铃声对应 STREAM_RING

    var isgetCallLogStatejobword = false

    /**
     * Single lazily built DeviceUtil; the SYNCHRONIZED mode means concurrent first accesses still
     * create exactly one object.
     */
    companion object {
        val instance: DeviceUtil by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            DeviceUtil()
        }
    }

    /**
     * Must run before methods that read mcontext or the AudioManager. level100 is computed on the
     * first call only, because it starts at -1f; later calls replace the context and
     * TelephonyManager but keep the existing level100.
     */
    fun init(context: Context){
        mcontext = context
        telephonyManager =
            context.getSystemService(Context.TELEPHONY_SERVICE)as TelephonyManager
        // setLevel100 goes through getAudioManage, which reads mcontext, so this check has to come
        // after the assignment above.
        if(level100==-1f){
            setLevel100(100)
        }


    }

    /**获取设备标识IMEI(Android/Java) */
    fun getIMEI(context: Context): String {
        // Starts as an empty string, so a denied READ_PHONE_STATE permission, or an exception
        // thrown before any assignment, returns "".
        var imei: String? = ""

        try {
            //实例化TelephonyManager对象
            val telephonyManager =
                context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            //获取IMEI号
            val checkPermission = PermissionUtil.checkPermission(context, Manifest.permission.READ_PHONE_STATE)
            if (checkPermission) {
                // Picks the IMEI call by API level: 26 and up read slot 0 with getImei(0), 23 to
                // 25 use the imei property, 21 and 22 call getDeviceId(int) by reflection with
                // index 1, and anything older uses deviceId.
                imei = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //android 8.0 及以上版本
                    telephonyManager.getImei(0)
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) { //6.0 ~ 7.0
                    telephonyManager.imei
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {  //5.0 ~ 5.1
                    val c = telephonyManager.javaClass
                    val m0 = c.getMethod("getDeviceId", Integer.TYPE)
                    m0.invoke(telephonyManager, 1) as String
                } else {
                    telephonyManager.deviceId
                }
            } else {
                imei = ""
            }
            //未获取到IMEI时使用已保存的值
            if (imei == null) {
                // Reached only when the platform call returned null: the value saved under the
                // "imei" preference key is used instead, and a non-empty value is written back
                // under the same key.
                imei = PreferencesUtil.getInstance().getParam("imei", "").toString()
                if (imei.length != 0) {
                    PreferencesUtil.getInstance().saveParam("imei", imei)
                }
            }
        } catch (e: Exception) {
            // Failures, including a failing reflective invoke, are only logged; imei keeps the
            // value it had before the throw.
            Log.e("eviceUtil", e.message)
        }

        return imei!!
    }

    //获取网络状态
    fun getNetStatus(): Int {
        Log.e("cocos2d-x", "getNetStatus")
        // Result codes: -1 no connection or error, 0 Wi-Fi or an unrecognised mobile subtype, 1
        // 2G, 2 3G, 3 4G. -1 also stays when anything in the try throws before 0 is set.
        var netStatus = -1
        try {
            val connectivityManager =
                mcontext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            val networkInfo = connectivityManager.getActiveNetworkInfo() as NetworkInfo
            Log.e("cocos2d-x", "getNetStatus Network networkInfo : " + networkInfo)
            netStatus = 0// 未知
            if (networkInfo != null && networkInfo!!.isConnected()) {

                Log.e("cocos2d-x",
                    "getNetStatus Network isConnected : " + networkInfo!!.isConnected + "  getType:" + networkInfo!!.getType()
                )

                // Wi-Fi keeps the 0 set above, so callers cannot tell Wi-Fi from an unknown mobile
                // subtype by this value alone.
                if (networkInfo!!.getType() == ConnectivityManager.TYPE_WIFI) {
                    // wifi 时保持为 0
                } else if (networkInfo!!.getType() == ConnectivityManager.TYPE_MOBILE) {
                    val networkName = networkInfo!!.getSubtypeName()
                    Log.e("cocos2d-x", "getNetStatus Network getSubtypeName : " + networkName)
                    // Subtype groups: GPRS, EDGE, CDMA, 1xRTT and iDEN count as 2G; the EVDO, UMTS
                    // and HSPA family and eHRPD count as 3G; LTE counts as 4G; any other subtype
                    // keeps 0.
                    when (networkInfo!!.getSubtype()) {

                        TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN -> netStatus =
                            1// "2G"
                        TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP ->
                            netStatus = 2// "3G"
                        TelephonyManager.NETWORK_TYPE_LTE -> netStatus = 3// "4G"
                    }
                    // Checked after the subtype switch so the name wins: a subtype outside the
                    // table but named "WCDMA" in any letter case still ends as 2.
                    if (networkName.equals("TD-SCDMA", true) || networkName.equals("WCDMA", true)
                        || networkName.equals("CDMA2000", true)
                    ) {
                        netStatus = 2// "3G"
                    }
                    Log.e("cocos2d-x", "Network getSubtype : " + networkInfo!!.getSubtype())
                }
            } else {
                netStatus = -1// "无网络"
            }

            Log.e("cocos2d-x", "Network Type : " + netStatus)

        } catch (e: Exception) {

            e.printStackTrace()
            Log.e("cocos2d-x", "error " + e.toString())
        }

        return netStatus

    }

    // 获取移动网络类型 1 2G 2 3G 3 4G 0 未知 -1 出错
    fun getGSMNetworkState(): Int {
        return try {
            // The ConnectivityManager is fetched only to return -1 when the service is missing; it
            // is not used further.
            val manager =
                mcontext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                    ?: return -1
            val telephonyManager = mcontext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // Reads the telephony network type directly, without checking which network is active,
            // so it reports the mobile radio type even while Wi-Fi is connected. The mapping is
            // the getNetStatus table without the subtype-name override, and any exception gives
            // -1.
            val netWorkType = telephonyManager.networkType;
            Log.e("simState", "networkType"+netWorkType)

            var netStatus = 0// 未知
            when (netWorkType) {

                TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN -> netStatus =
                    1// "2G"
                TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP ->
                    netStatus = 2// "3G"
                TelephonyManager.NETWORK_TYPE_LTE -> netStatus = 3// "4G"
                else -> netStatus = 0// 未知
            }
            netStatus
        } catch ( e : Exception) {
            -1
        }
    }
    /**
     * 获取唯一标识码 IMSI
     */
    fun getIMSI():String {
        // Returns "" when READ_PHONE_STATE is not granted, when subscriberId is null, or when
        // reading it throws.
        var result = ""
        if (PermissionUtil.checkPermission(mcontext, Manifest.permission.READ_PHONE_STATE)) {
            try {
                // The null check keeps a platform null out of the non-null String result; the
                // property is read twice.
                if (telephonyManager!!.subscriberId != null) {
                    result = telephonyManager!!.subscriberId
                }
            } catch (e: Exception) {

                Log.e(TGA, "getIMSI" + e.message)
            }

        }
        return result
    }

    /**
     * SIM卡手机号码
     */
    fun getSimNo():String {
        // Same permission, null and exception handling as getIMSI, applied to line1Number.
        var result = ""
        if (PermissionUtil.checkPermission(mcontext, Manifest.permission.READ_PHONE_STATE)) {
            try {
                if (telephonyManager!!.line1Number != null) {
                    result = telephonyManager!!.line1Number
                }
            } catch (e: Exception) {

                Log.e(TGA, "getSimNo" + e.message)
            }

        }
        return result
    }
    /**
     * SIM卡序列号
     */
    fun getIccid():String {
        // Same pattern for simSerialNumber: each of the three failure cases returns "".
        var result = ""
        if (PermissionUtil.checkPermission(mcontext, Manifest.permission.READ_PHONE_STATE)) {
            try {
                if (telephonyManager!!.simSerialNumber != null) {
                    result = telephonyManager!!.simSerialNumber
                }
            } catch (e: Exception) {

                Log.e(TGA, "getIccid" + e.message)
            }

        }
        return result
    }


    fun getwifiList(): List<ScanResult>? {

        // Blocks the calling thread: 500 ms after each startScan, plus 5000 ms after trying to
        // enable Wi-Fi, so the slow path takes about 6 s in sleeps alone.
        val mWifi = mcontext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // The state is read before the scan starts; raw value 3 is WifiManager.WIFI_STATE_ENABLED.
        var wifistatus = mWifi.getWifiState()
        mWifi.startScan()
        Thread.sleep(500)
        if (wifistatus == 3) {
            val netWorkData = ArrayList<ScanResult>()
            // Entries with an empty SSID are dropped, then the list is sorted strongest signal
            // first by sortByLevel.
            for (net in mWifi.getScanResults()) {
                if (net.SSID != "") {

                    netWorkData.add(net)
                }
            }
            sortByLevel(netWorkData)
            return netWorkData
        } else {
            Log.e("wifi_sta", "openwifi111")

            // If Wi-Fi was not enabled, one enable attempt is made and the state is re-read after
            // 5 s; null is returned only when it is still not enabled.
            mWifi.setWifiEnabled(true)
            Thread.sleep(5000)
            wifistatus = mWifi.getWifiState()
            mWifi.startScan()
            Thread.sleep(500)

            if (wifistatus == 3) {
                val netWorkData = ArrayList<ScanResult>()
                for (net in mWifi.getScanResults()) {
                    if (net.SSID != "") {

                        netWorkData.add(net)
                    }
                }
                sortByLevel(netWorkData)
                return netWorkData
            }
            return null
        }


    }



    //wifi状态
    fun getwifistate(): Int {
        // Maps WifiManager states to 1 for enabled (3), 0 for disabled (1), and 2 for everything
        // else, such as enabling, disabling or unknown.
        val mWifi = mcontext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        var wifistatus = mWifi.getWifiState()
        if (wifistatus == 3) {
            return 1//1 已打开 0 已关闭 2 其他状态
        } else if (wifistatus == 1) {
            return 0
        } else {
            return 2
        }

    }

    //当前连接的wifi信息
    fun getwifi(): WifiInfo {
        // Returns connection info without checking whether Wi-Fi is on or connected; getwifiMAC
        // reads its MAC on releases below Android 6.0.
        val mWifi =  mcontext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        var wifistatus = mWifi.getConnectionInfo()
        return wifistatus
    }




    ///手机现在连接的wifi
    fun getNowWifiSSID(aActivity: Activity): String {


        // API levels above 26 except 28 take the SSID from the active network's extraInfo with
        // quotes removed; API 26 and below, and 28, read WifiInfo.getSSID further down.
        if(Build.VERSION.SDK_INT>26&&Build.VERSION.SDK_INT!=28){

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1){
                val connectivityManager:ConnectivityManager = aActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkInfo:NetworkInfo? = connectivityManager.getActiveNetworkInfo()
                //判断是否已连接并且extraInfo不为null
                if (networkInfo != null && networkInfo.isConnected() && networkInfo.getExtraInfo() != null){

                    return networkInfo.getExtraInfo().replace("\"", "")

                }

            }

            // A single space, not an empty string, marks "no SSID" on this path: no active
            // network, not connected, or no extraInfo.
            return " "

        }

        val wifiManager:WifiManager = aActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo:WifiInfo = wifiManager.getConnectionInfo()
        var ssId = ""
        // Below KitKat the SSID is returned as the platform gives it; from KitKat on the
        // surrounding quotes are stripped, so a quoted name like "Office" comes back as Office.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            ssId =  wifiInfo.getSSID()
        } else {
            ssId =  wifiInfo.getSSID().replace("\"", "")
        }
        return ssId

    }
    //路由器地址信息
    fun getdhcpinfo(): DhcpInfo? {

        // Uses the application context from MyApp rather than mcontext; returns null when
        // getDhcpInfo returns null.
        val mWifi = MyApp.getAppContext().getSystemService(Context.WIFI_SERVICE) as WifiManager
        var dhcp: DhcpInfo? = null
        if (mWifi.getDhcpInfo() != null) {
            dhcp = mWifi.getDhcpInfo()

        }
        return dhcp
    }



    fun getwifiMAC(): String {
            // A non-empty MyApp.wlanMac is returned at once; only the Android 6.0+ path below
            // fills it, so on older releases the platform is queried each time.
            Log.e("hehedatest ","selectedNetWord getwifiMAC:"+MyApp.wlanMac)
            if(MyApp.wlanMac!=""){
                return MyApp.wlanMac
            }

            var mWifi = mcontext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            var wifistatus = mWifi.getWifiState()
            Log.e("hehedatest ","getwifiMAC  wifistatus"+wifistatus)
            // If Wi-Fi is not enabled (state 3), one enable attempt is made, followed by a 1000 ms
            // sleep on the calling thread; the lookup below goes ahead whether or not Wi-Fi came
            // up.
            if (wifistatus != 3) {
                Log.e("wifi_sta", "openwifi222")

                mWifi.setWifiEnabled(true)
                Thread.sleep(1000)

            }

            Log.e("hehedatest ","getwifiMAC set sleep wifistatus"+mWifi.getWifiState())

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            var macadress = getwifi().getMacAddress()
            return macadress

        }else {  // 兼容android 6.0 版本获取手机WIFI MAC地址
            try {

                // The first interface named wlan0 (any case) decides the result: its hardware
                // address, or "" when it has none, in which case nothing is cached.
                var niList = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (ni  in niList) {
                    if (ni.getName().equals("wlan0", true) ) {
                        val macBytes = ni.getHardwareAddress();
                        if (macBytes != null) {
                            val macAddressBuilder = StringBuilder();
                            for (b in macBytes) {
                                // %02X pads each byte to two upper-case hex digits and prints a
                                // negative byte as its unsigned value, so six bytes give 17
                                // characters once the trailing colon is removed.
                                macAddressBuilder.append(String.format("%02X:", b));
                            }

                            if (macAddressBuilder.length > 0) {
                                macAddressBuilder.deleteCharAt(macAddressBuilder.length - 1);
                            }
                            MyApp.wlanMac = macAddressBuilder.toString()
                            return macAddressBuilder.toString()
                        }
                        return ""


                    } else {
                        continue
                    }


                }
            } catch ( e : Exception) {
                Log.e("hehedatest ","getwifiMAC set sleep wifistatus "+e.message)
                e.printStackTrace();
            }

            // Reached when no wlan0 interface exists or enumeration throws; this placeholder is
            // not cached.
            return "00:00:00:00:00:00"

        }
    }





    //获取当前子网掩码
    val newMask: String get() {
        // A computed property: each read walks the interfaces again and returns the netmask of the
        // first IPv4 address on wlan0, or "" when there is none or enumeration throws. IPv6
        // addresses on wlan0 are skipped.
        try {
            var niList = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (ni  in niList) {
                if (ni.getName().equals("wlan0", true) ) {
                    val interfaceAddrs = ni.getInterfaceAddresses();
                    for (interfaceAddr : InterfaceAddress in interfaceAddrs) {
                        val inetAddress = interfaceAddr.getAddress();
                        if (inetAddress is Inet4Address) {
                            return calcMaskByPrefixLength(interfaceAddr.getNetworkPrefixLength().toInt());
                        }
                    }


                } else {
                    continue
                }


            }
        } catch ( e : Exception) {
            e.printStackTrace()
        }
        return "";
    }

    /**
     * Builds a dotted netmask from a prefix length. Octets wholly inside the prefix become 255,
     * octets after it 0, and the octet where the prefix ends is cut from the shifted mask. For 20:
     * mask is 0xFFFFFFFF shl 12, octets 0 and 1 are 255, octet 2 is (mask shr 8) and 0xff = 240,
     * octet 3 is 0, giving 255.255.240.0.
     */
    private fun calcMaskByPrefixLength(length : Int) : String{
        var mask = 0xffffffffL shl (32 - length);
        var partsNum = 4;
        var bitsOfPart = 8;
        var maskParts = IntArray(partsNum){ 0 };
        for (i in 0..partsNum - 1) {
            var               value = 0;
            if (i * bitsOfPart < length) {
                if ((i + 1) * 8 > length) {
                    value = (mask shr ((partsNum - i - 1)*bitsOfPart)).toInt() and 0xff;
                } else {
                    value = 255;
                }
            }

            maskParts[i] = value;
        }
        var sb = "" + maskParts[0];
        for (i in 1..partsNum - 1) {
            sb += ("." + maskParts[i])
        }
        return sb;
    }
    //发送短信
    fun sendSMS(message: String, phoneNumber: String) {
        Log.d("sdfsdfsdfsdsdfsdf","sendSMS  phoneNumber:"+phoneNumber+"message:"+message)
        // Sent and delivered broadcasts are limited to this app's package; both PendingIntents use
        // request code 0 but different actions, so they stay separate.
        val sentIntent = Intent("SENT_SMS_ACTION").setPackage(MyApp.getAppContext().packageName)
        val sentPI = PendingIntent.getBroadcast(MyApp.getAppContext(), 0, sentIntent, PendingIntent.FLAG_MUTABLE)
        //因为短信内容可能需要传输多次，我们定义一个接收者，接收每次短信发送后系统发送成功的广播，  接收的代码就不写了，一般是自己在Activity中定义一个内部类，继承自BroadcastReceiver
        val deliverIntent = Intent("DELIVERED_SMS_ACTION").setPackage(MyApp.getAppContext().packageName)
        val deliverPI = PendingIntent.getBroadcast(MyApp.getAppContext(), 0, deliverIntent, PendingIntent.FLAG_MUTABLE)
        // The recipient is stored in MyApp.SMSNubber before anything is sent.
        MyApp.SMSNubber = phoneNumber
        // Text longer than 70 characters is split by divideMessage and sent as multipart, with the
        // same sentPI repeated once per part and no delivery intents; a text split into three
        // parts gets sentPI three times. Shorter text goes out as one message with both intents.
        if (message.length > 70) {
            val msgs = SmsManager.getDefault().divideMessage(message)

            val sentIntents = ArrayList<PendingIntent>()

            for (i in msgs.indices) {
                sentIntents.add(sentPI)
            }



            SmsManager.getDefault().sendMultipartTextMessage(phoneNumber, null, msgs, sentIntents, null)

        } else {
            //发送短信 这里使用的是sendTextMessage API来发送短信，参数依次是收件人，短信服务中心(这里不用)，
            //短信内容，发送广播，接收广播

            SmsManager.getDefault().sendTextMessage(phoneNumber, null, message, sentPI, deliverPI)
        }

    }



    var callPhoneState = 0
    /**
     * Set true by RestoreTheAudio and back to false by the 5000 ms task that setAudioNODENORMAL
     * queues.
     */
    var isNoPhoneToOpenSpeak = false

    //拨打电话，并在子线程中等待接通后通知MCU
    fun callPhone(phoneNum: String): Boolean {

        // Returns true once the work is queued, not when the call connects; false only if queuing
        // throws.
        try{
            //拨打电话
            isgetCallLogStatejobword = true
            // The ACTION_CALL start is handed to ThreadUtils.runOnUiThread with 1000 as its second
            // argument; it needs the CALL_PHONE permission, and FLAG_ACTIVITY_NEW_TASK is what
            // lets a non-Activity context start it.
            ThreadUtils.runOnUiThread({
                var intent = Intent(Intent.ACTION_CALL)
                val data: Uri = Uri.parse("tel:$phoneNum")
                intent.data = data
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                mcontext.startActivity(intent)

            }, 1000)
            // Set right after queuing; the polling task reads MyApp.TelephoneNumber when it
            // reports the call.
            MyApp.TelephoneNumber = phoneNum
            Log.e("PhoneStatue", "phoneNum"  )

            //查询通话状态
            ThreadUtils.runOnSubThreads(Runnable {
                // Polls every 500 ms until MyApp.isCallPhone turns false or MyApp.CallPhoneIng
                // turns true.
                while (isgetCallLogStatejobword) {
                    // Leaving here reports nothing to the MCU; besides these two checks the loop
                    // also ends if isgetCallLogStatejobword is set false.
                    if (!MyApp.isCallPhone) {
                        //如果不需要再获取通话状态时候
                        isgetCallLogStatejobword = false
                        break
                    }

                    if (MyApp.CallPhoneIng) {
                        // PHONE_CALLING with the stored number is sent through the MCU order
                        // object, and both flags are cleared so the report happens once.
                        val mcuAgreementOrder = MyApp.communication!!.myCommand.mcuOrderCommunication!!.mcuAgreementOrder
                        mcuAgreementOrder.setState(mcuAgreementOrder.TYPE_PHONE,
                            mcuAgreementOrder.PHONE_CALLING, MyApp.TelephoneNumber)
                        MyApp.CallPhoneIng = false
                        isgetCallLogStatejobword = false
                        Log.e("PhoneStatue", "通话状态 true" )
                        break
                    } else {
                        Thread.sleep(500)

                    }

                }
            })
            return  true
        }catch (e:Exception){
            Log.e("PhoneStatue", "callPhone"+e.message )
            return false
        }

    }

    //接听电话

    fun answerPhone(phoneNumber : String): Boolean {

        try{
            // Answers the ringing call only when ANSWER_PHONE_CALLS is granted; a denied
            // permission or any exception returns false.
            val telecomManager = mcontext.getSystemService(Context.TELECOM_SERVICE) as TelecomManager
            if (ActivityCompat.checkSelfPermission(
                    mcontext,
                    Manifest.permission.ANSWER_PHONE_CALLS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return false
            } else {

                Log.e("PhoneStatue", " productiontest 接听电话" )
                telecomManager.acceptRingingCall()
                return true
            }

        }catch (e:Exception){
            Log.e("PhoneStatue", "productiontest answerPhone"+e.message )
        }
        return false
    }
    //挂断电话
    fun hangUpPhone(phoneNumber : String): Boolean {
        try{
            val telecomManager = mcontext.getSystemService(Context.TELECOM_SERVICE) as TelecomManager
            //version must greater than  PIE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (ActivityCompat.checkSelfPermission(
                        mcontext,
                        Manifest.permission.ANSWER_PHONE_CALLS
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return false
                } else {

                    Log.e("PhoneStatue", "productiontest 挂断电话" )
                    telecomManager.endCall()
                    return true
                }
            }
        }catch (e:Exception){
            Log.e("PhoneStatue", "productiontest hangUpPhone"+e.message )
        }
        return false
    }
    //   MCU 响铃设置
    fun setBELLAudio(nub: Int) {
        // Clears MyApp.needsaveVolumetoEEP before changing the ring stream and does not set it
        // back here.
        MyApp.needsaveVolumetoEEP = false
        val audio = getAudioManage()
        var maxSTREAM_RING: Int = audio.getStreamMaxVolume(AudioManager.STREAM_RING)


        // MCU level to ring steps by integer division: with a 7-step ring stream, level 3 gives 21
        // / 10 = 2 and level 0 gives 0.
        var STREAM_RING: Int = nub * maxSTREAM_RING / VideoMAXLever;
        val beforeSTREAM_RING = audio.getStreamVolume(AudioManager.STREAM_RING)


        Log.e(
            "PhoneStatue",
            "bell old   设备最大:" + maxSTREAM_RING + "  设备目前:" + beforeSTREAM_RING + "   设备设置值:" + STREAM_RING + "   MCU设置值:" + nub
        )
        // The volume moves one ADJUST_RAISE or ADJUST_LOWER step per unit of difference with flags
        // 0; equal values make no adjust call.
        if (STREAM_RING > beforeSTREAM_RING) {
            //调大
            val adjustnub: Int = STREAM_RING - beforeSTREAM_RING

            Log.e("PhoneStatue", "修改次数$adjustnub")

            for (i in 0 until adjustnub) {
                audio.adjustStreamVolume(
                    AudioManager.STREAM_RING,
                    AudioManager.ADJUST_RAISE,
                    0
                )
            }
        } else if (STREAM_RING < beforeSTREAM_RING) {
            //调小
            val adjustnub: Int = beforeSTREAM_RING - STREAM_RING
            Log.e("PhoneStatue", "修改次数$adjustnub")

            for (i in 0 until adjustnub) {
                audio.adjustStreamVolume(
                    AudioManager.STREAM_RING,
                    AudioManager.ADJUST_LOWER,
                    0
                )
            }
        }

        Log.e(
            "PhoneStatue",
            "bell new   设备最大:" + audio.getStreamMaxVolume(AudioManager.STREAM_RING) + "  设备目前:" + audio.getStreamVolume(
                AudioManager.STREAM_RING
            ) + "   设备设置值:" + STREAM_RING + "   MCU设置值:" + nub
        )
    }


    //spk手机音量设置
    fun setSPKAudio(nub: Int) {
        // Same scaling and stepping as setBELLAudio, applied to STREAM_VOICE_CALL; unlike the
        // two-argument overload it leaves audio mode, speakerphone and the snapshots alone.
        MyApp.needsaveVolumetoEEP = false
        val audio = getAudioManage()
        var maxSTREAM_RING: Int = audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)
        var STREAM_RING: Int = nub * maxSTREAM_RING / VideoMAXLever;
        val beforeSTREAM_RING = audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL)

        Log.e(
            "PhoneStatue",
            "spk old   设备最大:" + maxSTREAM_RING + "  设备目前:" + beforeSTREAM_RING + "   设备设置值:" + STREAM_RING + "   MCU设置值:" + nub
        )
        if (STREAM_RING > beforeSTREAM_RING) {
            //调大
            val adjustnub: Int = STREAM_RING - beforeSTREAM_RING
            Log.e("PhoneStatue", "修改次数$adjustnub")

            for (i in 0 until adjustnub) {
                audio.adjustStreamVolume(
                    AudioManager.STREAM_VOICE_CALL,
                    AudioManager.ADJUST_RAISE,
                    0
                )
            }
        } else if (STREAM_RING < beforeSTREAM_RING) {
            //调小
            val adjustnub: Int = beforeSTREAM_RING - STREAM_RING
            Log.e("PhoneStatue", "修改次数$adjustnub")

            for (i in 0 until adjustnub) {
                audio.adjustStreamVolume(
                    AudioManager.STREAM_VOICE_CALL,
                    AudioManager.ADJUST_LOWER,
                    0
                )
            }
        }

        Log.e(
            "PhoneStatue",
            "spk new   设备最大:" + audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL) + "  设备目前:" + audio.getStreamVolume(
                AudioManager.STREAM_VOICE_CALL
            ) + "   设备设置值:" + STREAM_RING + "   MCU设置值:" + nub
        )
    }


    //spk手机音量设置  0 关闭扬声器
    @Throws(InterruptedException::class)
    fun setSPKAudio(nub: Int,isMCUSet:Boolean ) {
        MyApp.needsaveVolumetoEEP = false
        val audio = getAudioManage()


        //记录MCU设置前的麦克和扬声器音量
        if (isMCUSet){
            // Only the first MCU-driven SPK or MIC call takes the snapshot of both streams; a
            // later one finds isgetlast already true, sleeps 200 ms and continues. Calls with
            // isMCUSet false neither snapshot nor sleep here.
            if (isgetlast.compareAndSet(false, true)) {
                lastMIC = audio.getStreamVolume(AudioManager.STREAM_MUSIC)
                Log.e("PhoneStatue", "setSPK"+audio.getMode()+" MCU设置前的MCI值："+lastMIC)

                lastSPK = audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
                Log.e("PhoneStatue", "setSPK"+audio.getMode()+" MCU设置前的SPK值："+lastSPK)
            } else {

                Log.e("PhoneStatue", "setSPK,另一设置获取最后值，等待中")

                Thread.sleep(200);
                Log.e("PhoneStatue", "setSPK,另一设置获取最后值，继续执行")

            }
        }


        // MODE_IN_CALL is set before the speaker is toggled; level 0 turns it off, any other level
        // turns it on, and MyApp.needopenSpeaker records which was chosen.
        audio.setMode(AudioManager.MODE_IN_CALL);
        if (nub ==0){

            Log.e("PhoneStatue", "SPK 通话音量0 关扬声器")
            MyApp.needopenSpeaker = false
            //关闭扬声器
            closeSpeaker()
        }else{

            Log.e("PhoneStatue", "SPK 通话音量>0 开扬声器")
            MyApp.needopenSpeaker = true
            //开启扬声器
            openSpeaker()
        }


        var maxSTREAM_RING: Int = audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)
        var STREAM_RING = 0
        // Target is the scaled level plus one step, capped at the stream maximum, and level 1 is
        // forced to step 1. With a 15-step stream: level 0 gives 0 + 1 = 1, level 4 gives 60 / 10
        // + 1 = 7, level 1 gives 2 before the override sets 1, and level 10 gives 15 with no
        // increment.
        STREAM_RING = (nub * maxSTREAM_RING) / VideoMAXLever
        if (STREAM_RING < maxSTREAM_RING) {

            STREAM_RING = STREAM_RING + 1
        }

        val beforeSTREAM_RING = audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
        if(nub==1){
            STREAM_RING=1
        }
        Log.e(
            "PhoneStatue",
            "SPK old   设备最大:" + maxSTREAM_RING + "  设备目前:" + beforeSTREAM_RING + "   设备设置值:" + STREAM_RING + "   MCU设置值:" + nub+" "+getaudioZhi()
        )
        if (STREAM_RING > beforeSTREAM_RING) {
            //调大
            val adjustnub: Int = STREAM_RING - beforeSTREAM_RING
            Log.e("PhoneStatue", "修改次数$adjustnub")

            for (i in 0 until adjustnub) {
                audio.adjustStreamVolume(
                    AudioManager.STREAM_VOICE_CALL,
                    AudioManager.ADJUST_RAISE,
                    1 )
            }
        } else if (STREAM_RING < beforeSTREAM_RING) {
            //调小
            val adjustnub: Int = beforeSTREAM_RING - STREAM_RING
            Log.e("PhoneStatue", "修改次数$adjustnub")

            for (i in 0 until adjustnub) {
                audio.adjustStreamVolume(
                    AudioManager.STREAM_VOICE_CALL,
                    AudioManager.ADJUST_LOWER ,
                    1)
            }
        }

        Log.e(
            "PhoneStatue",
            "SPK new   设备最大:" + audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL) + "  设备目前:" + audio.getStreamVolume(
                AudioManager.STREAM_VOICE_CALL
            ) + "   设备设置值:" + STREAM_RING + "   MCU设置值:" + nub+" "+getaudioZhi()
        )

    }

    //mic手机设置  0 关闭麦克风
    @Throws(InterruptedException::class)
    fun setMICAudio(nub: Int ,isMCUSet:Boolean) {
        // Changes no stream volume: apart from the shared snapshot it only sets MODE_IN_CALL and
        // mutes the microphone for level 0 or unmutes it for any other level, recording the choice
        // in MyApp.needopenMic.
        MyApp.needsaveVolumetoEEP = false
        val audio = getAudioManage()

        //记录MCU设置前的扬声器和麦克音量
        if (isMCUSet){
            if (isgetlast.compareAndSet(false, true)) {
                lastSPK = audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
                Log.e("PhoneStatue", "setMIC"+audio.getMode()+" MCU设置前的SPK值："+lastSPK)
                lastMIC = audio.getStreamVolume(AudioManager.STREAM_MUSIC)
                Log.e("PhoneStatue", "setMIC"+audio.getMode()+" MCU设置前的MIC值："+lastMIC)
            } else {

                Log.e("PhoneStatue", "setMIC,另一设置获取最后值，等待中")

                Thread.sleep(200);
                Log.e("PhoneStatue", "setMIC,另一设置获取最后值，继续执行")

            }
        }else{
            // Unlike the SPK variant, a call with isMCUSet false also sleeps 200 ms before the
            // mode is set.
            Thread.sleep(200);
        }

        audio.setMode(AudioManager.MODE_IN_CALL);
        if (nub ==0){

            Log.e("PhoneStatue", "mic 通话音量0 关麦克风")
            MyApp.needopenMic = false
            //关闭麦克风
            closeMIC()
        }else{

            Log.e("PhoneStatue", "mic 通话音量>0 开麦克风")
            MyApp.needopenMic = true
            //开启麦克风
            openMIC()
        }

    }
    //非通话模式设置
    fun setAudioNODENORMAL() {
        // isRester lets only one reset be pending; a call made while it is true just logs and
        // returns, and it is released inside the queued task after the volumes are restored.
        if (isRester.compareAndSet(false, true)) {
            // 重置正在执行了


            ThreadUtils.runOnUiThread({
                MyApp.needsaveVolumetoEEP = false
                val audio = getAudioManage()
                //切换为无通话状态
                Log.e("PhoneStatue", "无通话 MODE_NORMAL  spk :"+getaudioZhi() )
                audio.setMode(AudioManager.MODE_NORMAL);
                //恢复Mic数值 恢复SPK数值
                if (lastMIC != -1) {
                    // The snapshots hold raw stream steps, so they go through the overloads that
                    // take an AudioManager and apply nub without scaling.
                    setMICAudio(audio, lastMIC)
                }
                if (lastSPK != -1) {
                    setSPKAudio(audio, lastSPK)
                }
                lastSPK = -1
                lastMIC = -1
                isgetlast.set(false)
                Log.e("PhoneStatue", "无通话 MODE_NORMAL  spk :"+getaudioZhi() )
                // isRester is released before setBELLAudio(0) runs, so a new reset request can be
                // accepted from that point.
                isRester.set(false)

                //重置完成
                MyApp.setNeedsaveVolumetoEEPbytime(true)
                DeviceUtil.instance.setBELLAudio(0)

                Log.e("PhoneStatue", "无通话 MODE_NORMAL  恢复铃声:")
            }, 1000)


            // Queued only when this call won the isRester guard, so a RestoreTheAudio that loses
            // the guard relies on the pending reset's task to clear the flag.
            ThreadUtils.runOnUiThread({
                //5s后重置 isNoPhoneToOpenSpeak
                isNoPhoneToOpenSpeak = false
                Log.e("PhoneStatue", "重置状态 : isNoPhoneToOpenSpeak" + isNoPhoneToOpenSpeak)
            }, 5000)

        } else {
            Log.e("PhoneStatue", "setAudioNODENORMAL 已调用等待下")
        }
    }
    //麦克设置
    fun setMICAudio(audio: AudioManager, nub: Int) {
        // nub is a raw STREAM_MUSIC step count, not an MCU level; each step passes FLAG_SHOW_UI.
        MyApp.needsaveVolumetoEEP = false
        var STREAM_RING: Int = nub
        val beforeSTREAM_RING = audio.getStreamVolume(AudioManager.STREAM_MUSIC)

        if (STREAM_RING > beforeSTREAM_RING) {
            //调大
            val adjustnub: Int = STREAM_RING - beforeSTREAM_RING
            for (i in 0 until adjustnub) {
                audio.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE,
                    AudioManager.FLAG_SHOW_UI
                )
            }
        } else if (STREAM_RING < beforeSTREAM_RING) {
            //调小
            val adjustnub: Int = beforeSTREAM_RING - STREAM_RING

            for (i in 0 until adjustnub) {
                audio.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER,
                    AudioManager.FLAG_SHOW_UI
                )
            }
        }


        Log.e(
            "PhoneStatue",
            "mic 恢复   设备目前:" + audio.getStreamVolume(AudioManager.STREAM_MUSIC) + "     设置值:"+nub+getaudioZhi()
        )
    }
    //spk设置
    fun setSPKAudio(audio: AudioManager, nub: Int) {

        // Raw-step counterpart for STREAM_VOICE_CALL, called by setAudioNODENORMAL with lastSPK.
        MyApp.needsaveVolumetoEEP = false
        var STREAM_RING: Int = nub
        val beforeSTREAM_RING = audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL)

        if (STREAM_RING > beforeSTREAM_RING) {
            //调大
            val adjustnub: Int = STREAM_RING - beforeSTREAM_RING
            for (i in 0 until adjustnub) {
                audio.adjustStreamVolume(
                    AudioManager.STREAM_VOICE_CALL,
                    AudioManager.ADJUST_RAISE,
                    1
                )
            }
        } else if (STREAM_RING < beforeSTREAM_RING) {
            //调小
            val adjustnub: Int = beforeSTREAM_RING - STREAM_RING

            for (i in 0 until adjustnub) {
                audio.adjustStreamVolume(
                    AudioManager.STREAM_VOICE_CALL,
                    AudioManager.ADJUST_LOWER,
                    1
                )
            }
        }




        Log.e(
            "PhoneStatue",
            "spk 恢复   设备目前:" + audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL) + "     设置值:"+nub+getaudioZhi()
        )
    }
    // 增大音量
    fun raiseAudio(context: Context) {
        // One voice-call step up with FLAG_SHOW_UI; no target is computed, so repeated calls stop
        // at the limits the platform enforces.
        getAudioManage().adjustStreamVolume(
            AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE,
            AudioManager.FLAG_SHOW_UI
        )
    }

    //减小音量
    fun lowerAudio(context: Context) {
        // Mirror of raiseAudio: one voice-call step down with FLAG_SHOW_UI.
        getAudioManage().adjustStreamVolume(
            AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER,
            AudioManager.FLAG_SHOW_UI
        )

    }

    //恢复非通话时的音量设置
    fun RestoreTheAudio() {
        // Set before the reset is requested and stays true until the 5000 ms task clears it.
        isNoPhoneToOpenSpeak = true
        Log.e("PhoneStatue", "RestoreTheAudio 恢复设置前")
        setAudioNODENORMAL()
    }

    fun getAudioManage(): AudioManager {
        // Caches the AudioManager from the first mcontext seen, so later init calls with a
        // different context keep the first service object.
        if (myaudio == null) {
            myaudio = mcontext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        }
        return myaudio!!
    }

    //获取当前数值
    fun getaudioZhi(): String {
        val audio = getAudioManage()

        // Log helper: audio mode, music volume and voice-call volume run together, for example "
        // 0mic:7spk:4" for mode 0, music 7 and voice call 4.
        return " " + audio.getMode() + "mic:" + audio.getStreamVolume(AudioManager.STREAM_MUSIC) + "spk:" + audio.getStreamVolume(
            AudioManager.STREAM_VOICE_CALL
        )
    }



    /**
     * App-side volume units per STREAM_MUSIC step, set by setLevel100; -1f means not computed yet.
     * setRingVolume divides by it and getStreamMusicVolume multiplies by it.
     */
    var level100 = -1f
    /**
     * Guard for setAudioNODENORMAL, held from the request until the queued restore has put the
     * snapshots back.
     */
    var isRester = AtomicBoolean(false)

    fun setRingVolume(context: Context, ringVloume: Int) {

        // Sets STREAM_MUSIC from a value on the level100 scale. With level100 6.67, a value of 50
        // gives 7.496, rounded to 7; 100 gives 14.99, rounded to 15; 3 gives 0.45, rounded to 0
        // and then raised to 1, because a non-zero request keeps at least one step.
        MyApp.needsaveVolumetoEEP = false
        val audio = getAudioManage()
        var maxSTREAM_MUSIC: Int = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        var STREAM_MUSIC: Int = 0
        STREAM_MUSIC = getInt45(ringVloume / level100)

        val beforeSTREAM_MUSIC = audio.getStreamVolume(AudioManager.STREAM_MUSIC)
        Log.e(
            "xiugaicaoshu",
            "PhoneStatue setRingVolume AudioManager.STREAM_MUSIC   修改前音量：$beforeSTREAM_MUSIC"
        )
        if (ringVloume != 0 && STREAM_MUSIC == 0)
            STREAM_MUSIC = 1
        if (STREAM_MUSIC > beforeSTREAM_MUSIC) {
            //调大
            val adjustnub: Int = STREAM_MUSIC - beforeSTREAM_MUSIC
            for (i in 0 until adjustnub) {
                audio.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE,
                    AudioManager.FLAG_SHOW_UI
                )
            }
        } else if (STREAM_MUSIC < beforeSTREAM_MUSIC) {
            //调小
            val adjustnub: Int = beforeSTREAM_MUSIC - STREAM_MUSIC

            for (i in 0 until adjustnub) {
                audio.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER,
                    AudioManager.FLAG_SHOW_UI
                )
            }
        }

        Log.e(
            "xiugaicaoshu",
            "PhoneStatue setRingVolume AudioManager.STREAM_MUSIC  max:" + audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) + "  现在音量：" + audio.getStreamVolume(
                AudioManager.STREAM_MUSIC
            ) + "  要设置的值：" + ringVloume + "计算后准备设置的值：" + STREAM_MUSIC
        )

        // The method starts by clearing MyApp.needsaveVolumetoEEP and ends with this call, after
        // every step has been applied.
        MyApp.setNeedsaveVolumetoEEPbytime(true)
    }


    fun getStreamMusicVolume(): Int {
        val audio = getAudioManage()
        // Inverse of setRingVolume: steps times level100, rounded. The round trip is not exact: 50
        // becomes 7 steps, which reads back as 7 * 6.67 = 46.69, rounded to 47.
        var STREAM_MUSIC = getInt45(
            audio.getStreamVolume(AudioManager.STREAM_MUSIC) *
                    level100
        ).toInt()
        return STREAM_MUSIC
    }

    /**
     * init passes 100 as maxbig, and the result is stored in level100 for both conversion
     * directions.
     */
    fun setLevel100(maxbig: Int) {
        val audio = getAudioManage()
        var maxSTREAM_MUSIC: Double =
            audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC).toDouble()

        val df = DecimalFormat("#0.00", DecimalFormatSymbols(Locale.US))
        // level100 is app units per music-volume step, rounded to two decimals. For example, 100 /
        // 15 = 6.666… is stored as 6.67. The format always uses '.' as the decimal separator, so
        // toFloat can parse the text back.
        val str: String = df.format(maxbig / maxSTREAM_MUSIC)
        level100 = str.toFloat()
        Log.e("PhoneStatue", "level100:$level100")
    }

    fun getInt45(nub: Float): Int {

        // DecimalFormat rounds HALF_EVEN by default, so exact halves go to the even neighbour: 2.5
        // gives 2, 3.5 gives 4, and 7.496 gives 7. Pattern 0 adds no grouping separator, so the
        // text parses straight back with toInt, negatives included.
        val df = DecimalFormat("0")
        val str = df.format(nub)

        return str.toInt()
    }

    var myaudio: AudioManager? = null

    //读取文件内容
    fun loadFileAsString(filePath: String): String {
        // Reads the whole file in 1024-character chunks with the platform default charset; any
        // failure, including a missing file, is thrown as a new IOException.
        try {
            val result = StringBuffer(1000)
            val reader = BufferedReader(
                FileReader(filePath)
            )
            val buf = CharArray(1024)
            var numRead = 0
            // numRead starts at 0 so the loop runs at least once; read returns -1 at end of file,
            // which ends it without appending.
            while (numRead != -1) {
                numRead = reader.read(buf)
                if (numRead != -1) {
                    result.append(String(buf, 0, numRead))
                }
            }
            reader.close()
            return result.toString()
        } catch (e: Exception) {
            throw IOException()
        }
    }


    //根据信号强弱排序
    fun sortByLevel(list: List<ScanResult>) {
        // Sorts in place, strongest first: level is the signal in dBm, so -40 comes before -70.
        // The list must be mutable, as the ArrayList from getwifiList is.
        Collections.sort(list, Comparator<ScanResult> { lhs, rhs -> rhs.level - lhs.level })
    }


    //扬声器
    fun openSpeaker() {
        // Turns the speakerphone on without checking its current state, unlike closeSpeaker, which
        // acts only when it is on; exceptions are logged.
        try {
            val audio = getAudioManage()
            Log.e("PhoneStatue", "openSpeaker 音量" + getaudioZhi())
            audio.setSpeakerphoneOn(true)
            Log.e("PhoneStatue", "打开扬声器" + getaudioZhi())

        } catch (e: Exception) {
            Log.e("PhoneStatue", e.message)
        }

    }

    fun closeSpeaker() {
        try {
            val audio = getAudioManage()
            if (audio.isSpeakerphoneOn()) {
                Log.e("PhoneStatue", "closeSpeaker 音量" + getaudioZhi())
                audio.setSpeakerphoneOn(false)
                Log.e("PhoneStatue", "关闭扬声器" + getaudioZhi())
            } else {
                Log.e("PhoneStatue", "关闭扬声器 ，关闭扬声器没有打开" + getaudioZhi())
            }
        } catch (e: Exception) {
            Log.e("PhoneStatue", e.message)
        }

    }

    //麦克风
    fun openMIC() {
        try {
            val audio = getAudioManage()
            // Unmutes only when muted; closeMIC below mutes only when not muted, so repeated calls
            // just log.
            if (audio.isMicrophoneMute) {
                audio.setMicrophoneMute(false)
                Log.e("PhoneStatue", "openMIC 打开麦克风" + getaudioZhi())
            } else {
                Log.e("PhoneStatue", "openMIC 打开麦克风,已关闭麦克风静音" + getaudioZhi())
            }


        } catch (e: Exception) {
            Log.e("PhoneStatue", e.message)
        }

    }

    fun closeMIC() {
        try {
            val audio = getAudioManage()
            if (!audio.isMicrophoneMute) {
                audio.setMicrophoneMute(true)
                Log.e("PhoneStatue", "closeMIC 关闭麦克风" + getaudioZhi())
            } else {
                Log.e("PhoneStatue", "closeMIC 关闭麦克风,已设置麦克风静音" + getaudioZhi())
            }

        } catch (e: Exception) {
            Log.e("PhoneStatue", e.message)
        }
    }

    fun startPing2(ip: String): Boolean {
        KLogUtil.get().e("Ping", "SocketUtil startPing2... ip:$ip")
        var status = false;
        try {
            // A host name is resolved first, then isReachable waits up to 500 ms; any exception
            // leaves false.
            val address = InetAddress.getByName(ip);
            status = address.isReachable(500);

        } catch (e: IOException) {
            KLogUtil.get().e("Ping", "SocketUtil startPing2 Ping:" + e.toString())
        } catch (e: Exception) {
            KLogUtil.get().e("Ping", "SocketUtil startPing2 Ping:" + e.toString())
        }
        return status;
    }


    fun startPing(ip: String): Boolean {
        KLogUtil.get().e("Ping", "SocketUtil startPing...");
        var p: Process? = null
        var status = false;
        try {
            // Runs the system ping with one packet (-c 1), a 0.2 s interval and a 1 s reply wait,
            // then blocks in waitFor; exit code 0 means a reply came back. The process is
            // destroyed in finally on every path, and its output is never read.
            p = Runtime.getRuntime().exec("ping -c 1 -i 0.2 -W 1 $ip");
            val i = p!!.waitFor();
            KLogUtil.get().e("Ping", "SocketUtil Ping:" + i + "   p:" + p.toString())
            if (i == 0) {
                status = true;
            }
        } catch (e: IOException) {
            // 出错时返回 false
        } catch (e: InterruptedException) {
            // 出错时返回 false
        } finally {
            p?.destroy()
        }
        return status;
    }


}
