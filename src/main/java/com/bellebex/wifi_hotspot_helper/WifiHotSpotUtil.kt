/*
 * Sets this device up as a Wi-Fi hotspot, or joins another device's hotspot as a client, and
 * exchanges data with the peer over two TCP channels on PORT and PORT_MSG. On the hotspot side,
 * createHotSpot turns Wi-Fi off, starts the access point through reflective framework calls, then
 * starts one ListenerThread per port, each reporting to its own Handler. Those handlers build the
 * channel thread when a device is connecting, and set isConnected or isMsgConnected once it has
 * connected. On the client side, connect2Server opens sockets on both ports to the gateway
 * address. Sends work only after the matching flag is set, and received text and failures are
 * passed to apListeners.
 */
package com.bellebex.wifi_hotspot_helper

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.ResultReceiver
import android.text.format.Formatter
import android.util.Log

import com.bellebex.wifi_hotspot_helper.Thread.ConnectClientThread
import com.bellebex.wifi_hotspot_helper.Thread.ConnectMessageThread
import com.bellebex.wifi_hotspot_helper.Thread.ConnectThread
import com.bellebex.wifi_hotspot_helper.Thread.ListenerThread

import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.net.Inet6Address
import java.net.NetworkInterface
import java.net.Socket
import java.net.SocketException

/**
 * The context is kept as mContext for the socket threads and for system services, while the
 * WifiManager comes from the application context.
 */
class WifiHotSpotUtil(context: Context) {

    companion object {
        /**
         * Evaluates to "WifiHotSpotUtil_ACTION".
         */
        val ACTION = WifiHotSpotUtil::class.java.getSimpleName() +"_"+ "ACTION"

        /**
         * PORT carries the first channel through listenerThread and handlerPicture; PORT_MSG, one
         * higher (54322), carries the command channel through listenerThread1 and handlerMessage.
         */
        val PORT = 54321
        val PORT_MSG = PORT + 1
        /**
         * These are Message.what codes shared by the socket threads and the two handlers;
         * connect2Server sends DEVICE_CONNECTED_ERROR when a client socket cannot be opened.
         */
        val DEVICE_CONNECTING = 1// 设备连接中
        val DEVICE_CONNECTED = 2// 设备连接成功
        val DEVICE_CONNECTED_ERROR = -2// 设备连接失败

        /**
         * The handlers here act on SEND_MSG_ERROR and GET_MSG; neither handler matches GET_BITMAP
         * or GET_EEP.
         */
        val SEND_MSG_SUCCSEE = 3
        val SEND_MSG_ERROR = 4
        val GET_MSG = 6
        val GET_BITMAP = 7
        val GET_EEP = 8
    }

    /**
     * Every hotspot control call below is made by reflection on this instance.
     */
    var mWifiManager: WifiManager =
        context.getApplicationContext().getSystemService(Context.WIFI_SERVICE) as WifiManager
    /**
     * Hotspot-side listener on PORT, created once; handlerPicture passes its socket to a new
     * ConnectThread on DEVICE_CONNECTING.
     */
    var listenerThread: ListenerThread? = null
    /**
     * Client-side data thread, created by connect2Server and cleared by disconnect2Server.
     */
    var clientConnectThread: ConnectClientThread? = null
    /**
     * One field serves both roles: connect2Server fills it on the client, handlerMessage fills it
     * on the hotspot, so sendSyncMsg works in either role.
     */
    var clientConnectMessageThread: ConnectMessageThread? = null
    /**
     * Only handlerPicture changes it, setting it true on DEVICE_CONNECTED and false on
     * SEND_MSG_ERROR; it gates sendMsg and sendData.
     */
    var isConnected = false
    /**
     * Set only by handlerMessage on DEVICE_CONNECTED; it gates sendSyncMsg and is never reset
     * here.
     */
    var isMsgConnected = false//命令通讯是否已连接
    /**
     * Hotspot-side data channel; each new connecting device cancels and replaces it.
     */
    var connectThread: ConnectThread? = null
    var listenerThread1: ListenerThread? = null//命令通讯服务端SOKET

    /**
     * When this is null, incoming text and failures are only logged.
     */
    var apListeners: ApListeners? =null//通讯结果回调接口

    /**
     * createHotSpot overwrites these defaults before createAP reads them.
     */
    var ssid = "ACME_AP"
    var password = "88888888"
    var mContext: Context = context

    /**
     * 发送字符串类型
     * @param msg
     */
    fun sendMsg(msg: String) {
        // Each call starts its own thread so the socket write stays off the caller's thread; while
        // not connected the text is dropped without notice.
        if (isConnected)
            Thread(Runnable {
                if (connectThread != null) {
                    connectThread!!.sendData(msg)
                }
            }).start()
    }

    /**
     * 发送字符串类型
     * @param msg
     */
    fun sendSyncMsg(msg: String) {
        // Uses the command channel and drops the text in the same way while isMsgConnected is
        // false.
        if (isMsgConnected)
            Thread(Runnable {
                if (clientConnectMessageThread != null) {
                    clientConnectMessageThread!!.sendData(msg)
                }
            }).start()
    }
    /**
     * 发送字节数组类型
     * @param data
     */
    fun sendData(data: ByteArray) {
        // Unlike the string senders, this writes on the calling thread.
        if (isConnected && connectThread != null) {
            connectThread!!.sendData(data)
        }
    }

    /**
     * Builds a WPA2-PSK configuration from ssid and password, then starts the access point by one
     * of three reflective paths chosen by SDK level: O and newer, N_MR1 up to O, and older
     * releases. A caught reflection exception prints its trace and yields false.
     */
    private fun createAP(imei: String): Boolean {
        try {
            val wifiConfig = WifiConfiguration()
            wifiConfig.SSID = ssid
            wifiConfig.preSharedKey = password
            // The allowed sets take both RSN and WPA protocols and both CCMP and TKIP ciphers.
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN)
            wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN)
            wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA)
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA2_PSK)
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP)
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
            // On O and newer, the current AP configuration must be readable; when getWifiApInfo
            // returns null, no AP is started and the result is false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                var config = getWifiApInfo()
                if (config != null) {
                    config.SSID = ssid
                    config.preSharedKey = password
                    config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN)
                    config.allowedProtocols.set(WifiConfiguration.Protocol.RSN)
                    config.allowedProtocols.set(WifiConfiguration.Protocol.WPA)
                    config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA2_PSK)
                    config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)
                    config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP)
                    config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
                    config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
                    val method =
                        mWifiManager.javaClass.getMethod(
                            "setWifiApConfiguration",
                            WifiConfiguration::class.java
                        )
                    // The configuration is applied, the running soft AP is stopped, and only then
                    // is startSoftAp invoked; its Boolean result becomes the return value.
                    method.invoke(mWifiManager, wifiConfig)
                    val method1 =
                        mWifiManager.javaClass.getMethod(
                            "startSoftAp",
                            WifiConfiguration::class.java
                        )
                    val method3 =
                        mWifiManager.javaClass.getMethod("stopSoftAp")
                    method3.invoke(mWifiManager)
                    val ret = method1.invoke(mWifiManager, wifiConfig) as Boolean
                    return ret
                } else {
                    return false
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                // From N_MR1 up to O, the configuration is stored, then Wi-Fi tethering is started
                // through ConnectivityManager's internal service.
                val method =
                    mWifiManager.javaClass.getMethod(
                        "setWifiApConfiguration",
                        WifiConfiguration::class.java
                    )
                method.invoke(mWifiManager, wifiConfig)
                val tm: ConnectivityManager =
                    mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val mHandler = handlerPicture

                // Reads the TETHERING_WIFI constant and the mService object by field reflection; a
                // missing field raises NoSuchFieldException and leads to false.
                var field = tm.javaClass.getDeclaredField("TETHERING_WIFI");
                field.setAccessible(true);
                val value = field.get(tm);
                val tethering_wifi = value as Int;

                field = tm.javaClass.getDeclaredField("mService");
                field.setAccessible(true);
                var mService = field.get(tm);
                // Looks up startTethering(int, ResultReceiver, boolean) on the service's runtime
                // class.
                val mServiceClass = Class.forName(mService::class.java.getName());
                val mClass = mServiceClass.getMethod(
                    "startTethering",
                    Int::class.java,
                    ResultReceiver::class.java,
                    Boolean::class.java
                );
                // The receiver is bound to handlerPicture but only calls its superclass, so the
                // tethering outcome goes unchecked and this path returns true once invoke returns.
                mClass.invoke(mService,
                    tethering_wifi, object : ResultReceiver(mHandler)
                        {
        protected override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
            super.onReceiveResult(resultCode, resultData);
        }
        }, true);
                return true
            } else {
                // Before N_MR1, setWifiApEnabled(config, true) applies the configuration and
                // enables the AP in one call.
                val method =
                    mWifiManager.javaClass.getMethod(
                        "setWifiApEnabled",
                        WifiConfiguration::class.java,
                        Boolean::class.javaPrimitiveType
                    )
                val ret = method.invoke(mWifiManager, wifiConfig, true) as Boolean
                return ret
            }
        } catch (e: NoSuchMethodException) {
            // Each catch prints the trace and falls through to return false.
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * The fields are assigned first because createAP reads ssid and password from the fields, not
     * from parameters.
     */
    fun createHotSpot(imei: String,ssid:String,pwd:String) {
        this.ssid=ssid
        this.password=pwd
        if (mWifiManager != null) {
            //开启wifi热点之前，先关闭wifi
            if (mWifiManager.isWifiEnabled()) {
                // The AP paths run only after this call.
                mWifiManager.setWifiEnabled(false)
            }
            try {
                var isShareOpen = createAP(imei);
                if (isShareOpen) {
                    Log.e("HotSpotUtil", "热点已开启 SSID:" + ssid + " password:" + password);
                    // Each listener is created only when its field is null, so calling this again
                    // never starts a second listener for either port.
                    if (listenerThread == null) {
                        listenerThread = ListenerThread(PORT, handlerPicture);
                        listenerThread?.start()
                    }
                    if (listenerThread1 == null) {
                        listenerThread1 = ListenerThread(PORT_MSG, handlerMessage)
                        listenerThread1?.start()
                    }
                } else {
                    Log.e("HotSpot", "创建热点失败")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("HotSpot", "创建热点失败")
            }

        }
    }

    /**-----------------------关闭热点--------------------------
     * 目前只打印日志。
     */
    fun closeWifiHotSpot() {
        Log.e("WifiHotspot", "close hotspot")
    }




    /**--------------------------下面是接入热点的手机-----------------------------
     * 获取手机接入的wifi热点的IP地址（网关地址）
     * @param context
     */
    private fun getWifiRouteIPAddress(context: Context): String {
        // On a phone joined to the hotspot, the hotspot host is the DHCP gateway; formatIpAddress
        // turns the stored int into dotted form, such as 192.168.43.1.
        val wifiManager =
            context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val dhcpInfo = wifiManager.getDhcpInfo()
        val routeIp = Formatter.formatIpAddress(dhcpInfo.gateway)
        Log.i("route ip", "wifi route ip：$routeIp")
        return routeIp
    }
    /**
     * 关闭连接
     */
    open fun disconnect2Server() {
        // Cancels both client threads and nulls the fields so a later connect2Server builds new
        // ones; isConnected and isMsgConnected are left unchanged.
        if (clientConnectThread != null) {
            clientConnectThread!!.cancel()
        }
        clientConnectThread = null
        if (clientConnectMessageThread != null) {
            clientConnectMessageThread!!.cancel()
        }
        clientConnectMessageThread = null
    }
    /**
     * 连接热点
     * @param myHandler
     */
    fun connect2Server(myHandler: Handler) {
        // The sockets open on a background thread because Socket construction blocks and Android
        // forbids network I/O on the main thread. PORT opens first; if it throws, PORT_MSG is not
        // tried, and any IOException sends DEVICE_CONNECTED_ERROR to myHandler.
        Thread(Runnable {
            try {
                val clientSocket =
                    Socket(getWifiRouteIPAddress(mContext), PORT)
                clientConnectThread = ConnectClientThread(clientSocket, myHandler)
                clientConnectThread?.start()
                val clientSocket1 =
                    Socket(getWifiRouteIPAddress(mContext), PORT_MSG)
                clientConnectMessageThread = ConnectMessageThread(mContext,clientSocket1, myHandler)
                clientConnectMessageThread?.start()
            } catch (e: IOException) {
                Log.e("clientHandler", "error:" + e.message)
                e.printStackTrace()
                myHandler.sendEmptyMessage(DEVICE_CONNECTED_ERROR)
            }
        }).start()
    }
    /**
     * 获取指定网络接口的非IPv6、非127.0.0.1地址
     *
     * @param ipType 网络接口名称，如 wlan0
     * @return
     */
    fun getIpAddress(ipType: String): String? {
        // Scans interfaces whose name equals ipType and takes the first address that is neither
        // IPv6 nor 127.0.0.1. The result is null when nothing matches or enumeration throws.
        var ip: String? = null
        try {
            val enNis = NetworkInterface.getNetworkInterfaces()
            while (enNis.hasMoreElements()) {
                val netI = enNis
                    .nextElement()
                if (netI.name == ipType) {
                    val enumIp = netI.inetAddresses
                    while (enumIp.hasMoreElements()) {
                        val inetAddress = enumIp.nextElement()
                        if (inetAddress is Inet6Address) {
                            continue
                        }
                        if ("127.0.0.1" != inetAddress?.hostAddress) {
                            ip = inetAddress?.hostAddress
                            break
                        }
                    }
                }
            }
        } catch (e: SocketException) {
            e.printStackTrace()
        }

        Log.d("vivi", "get the IpAddress--> $ip")
        return ip
    }

    fun getWifiApIpAddress(): String? {
        try {
            val en = NetworkInterface.getNetworkInterfaces()
            while (en.hasMoreElements()) {
                val intf = en.nextElement()
                // Unlike getIpAddress, this matches any interface whose name contains "wlan" and
                // returns on the first non-loopback 4-byte (IPv4) address, in enumeration order.
                if (intf.getName().contains("wlan")) {
                    val enumIpAddr = intf
                        .getInetAddresses()
                    while (enumIpAddr.hasMoreElements()) {
                        val inetAddress = enumIpAddr.nextElement()
                        if (!inetAddress.isLoopbackAddress() && inetAddress.getAddress().size == 4) {
                            Log.d("Main", inetAddress.getHostAddress())
                            return inetAddress.getHostAddress()
                        }
                    }
                }
            }
        } catch (ex: SocketException) {
            Log.e("Main", ex.toString())
        }
        return null
    }

    /**
     * Calls the getWifiApConfiguration getter by reflection. Any exception, including the failed
     * cast when the getter returns null, yields null.
     */
    fun getWifiApInfo(): WifiConfiguration? {
        try {
            val localObject = if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.O) {
                val method =mWifiManager.javaClass.getMethod("getWifiApConfiguration")
                method.setAccessible(true)
                val value = method.invoke(mWifiManager)
                value as WifiConfiguration
            }else{
                val method =mWifiManager.javaClass.getMethod("getWifiApConfiguration")
                method.setAccessible(true)
                val value = method.invoke(mWifiManager)
                value as WifiConfiguration
            }
            return localObject;
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * receivedMessage gets the MSG string from GET_MSG on either channel, and connectFailed is
     * called on SEND_MSG_ERROR from either channel.
     */
    public interface ApListeners {
        fun receivedMessage(msg:String) ;
        fun connectFailed();
    }

    /**
     * Handler() binds to the looper of the thread that constructs this object, so that thread
     * needs a Looper, and both handlers and the listener callbacks run there.
     */
    private val handlerPicture =  object : Handler(){
        override fun handleMessage(msg: Message) {
            when (msg.what){
                DEVICE_CONNECTING ->{ //设备连接中
                    Log.e("WifiHotSpotUtil","设备连接中")
                    // The old ConnectThread is cancelled before a new one is built, so only one
                    // data channel stays active; the listener's current socket and this handler
                    // are passed in.
                    if (connectThread != null) {
                        connectThread!!.cancel()
                    }
                    connectThread = ConnectThread(mContext,listenerThread?.socket,this)
                    connectThread?.start()
                }
                DEVICE_CONNECTED ->{ //设备连接成功
                    isConnected = true
                    Log.e("WifiHotSpotUtil","设备连接成功111111111111111")
                }
                SEND_MSG_SUCCSEE -> {
                }
                SEND_MSG_ERROR ->{
                    // A send failure marks the data channel down, which blocks sendMsg and
                    // sendData until another DEVICE_CONNECTED arrives.
                    isConnected = false
                    apListeners?.connectFailed()
                    Log.e("WifiHotSpotUtil","Pic 发送消息失败")
                }
                GET_MSG ->{
                    // The text travels in the message Bundle under key "MSG"; a missing key throws
                    // at the !! check.
                    val msg2 = msg.getData().getString("MSG")
                    Log.e("WifiHotSpotUtil_GETMSG","Pic 收到消息:" + msg2!!)
                    apListeners?.receivedMessage(msg2!!)
                }
            }
        }
    }
    /**
     * Mirrors handlerPicture for the command channel, but SEND_MSG_ERROR here leaves
     * isMsgConnected unchanged.
     */
    private val handlerMessage =  object :Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what){
                DEVICE_CONNECTING ->{ //设备连接中
                    if (clientConnectMessageThread != null) {
                        clientConnectMessageThread!!.cancel()
                    }
                    // Cancels any earlier command thread, then builds one on listenerThread1's
                    // socket, reporting to this handler.
                    clientConnectMessageThread = ConnectMessageThread(mContext,listenerThread1?.socket,this)
                    clientConnectMessageThread?.start()
                }
                DEVICE_CONNECTED ->{ //设备连接成功
                    isMsgConnected = true
                    Log.e("WifiHotSpotUtil","设备连接成功handlerMessage")
                }
                SEND_MSG_ERROR ->{
                    Log.e("WifiHotSpotUtil","Str 发送消息失败")
                    apListeners?.connectFailed()
                }
                GET_MSG ->{
                    val msg2 = msg.getData().getString("MSG")
                    Log.e("WifiHotSpotUtil_GETMSG","Str 收到消息:" + msg2!!)
                    apListeners?.receivedMessage(msg2!!)
                }
            }
        }
    }
}
