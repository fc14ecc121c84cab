/*
 * Ties GPS start-up, server socket links, inbound command parsing and a background upload queue of
 * records of type T together. Construction runs initGps, which also loads the pending list and
 * starts the send loop, and then picks the command utility by withMcu. With an MCU, links are
 * opened and closed on MCU orders. Without one, link 1 is opened over TCP from Parameter and
 * rechecked every 30 s. Each link's listener cuts "@@" frames out of the received stream and
 * passes them to myCommand.receiveData, whose listener turns A9A/A9B/AB2/AB3 commands into
 * AVListener calls. Links live in MyApp.socketUtilmap and GPS state lives in GpsUtil.instance.
 * Subclasses supply loadUnsendList, sendData2Server and doSendCallback.
 */
package com.bellebex.mei_utils.core

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import com.bellebex.mei_utils.Data.Parameter
import com.bellebex.mei_utils.Data.TCPAndUDP
import com.bellebex.mei_utils.GPSListens
import com.bellebex.mei_utils.GpsUtil
import com.bellebex.mei_utils.MyApp
import com.bellebex.mei_utils.StringUtil
import com.bellebex.mei_utils.ThermalInfoUtil
import com.bellebex.mei_utils.command.BaseCommandUtil
import com.bellebex.mei_utils.command.CommandUtil
import com.bellebex.mei_utils.command.CommandWithMcuUtil
import com.bellebex.mei_utils.command.mcu.MCUAgreementOrder
import com.bellebex.mei_utils.socket.Listen
import com.bellebex.mei_utils.socket.SocketUtil
import com.bellebex.mei_utils.socket.TCPSocket
import com.bellebex.mei_utils.socket.UDPSocket
import com.bravin.btoast.BToast
import com.bratara.eep2idhelper.ByteUtilPlus
import com.bratara.eep2idhelper.EEP2DBHelper
import com.bratara.eep2idhelper.EEP2ID
import com.bratara.eep2idhelper.GPSDBHelper
import com.bratara.eep2idhelper.GpsBeanFromMCU
import com.bratara.eep2idhelper.GpsBeen
import com.bratara.eep2idhelper.model.SystemFTPInfo

import java.util.Date
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * Kotlin runs this class's initializers before a subclass's, so the subclass's loadUnsendList,
 * reached through initGps here, runs before the subclass's own properties are initialized and
 * before myCommand is assigned.
 */
abstract class BaseCommunication<T>(var context:Context, var withMcu:Boolean): ICommunication {
    /**
     * Queue for the send loop: the head is sent, it is removed only on a successful write, and
     * loadUnsendList refills the queue when it is empty. It is touched both by the loop and by the
     * writeResult callback.
     */
    var unSendList:ArrayList<T> = ArrayList()
    /**
     * Used both as the first delay and as the gap between send-loop runs.
     */
    val SEND_INTERVAL = 500L
    /**
     * Single thread that runs the send loop; onDestory shuts it down with shutdownNow.
     */
    var sendService = Executors.newScheduledThreadPool(1)
    /**
     * Runs the 30 s reconnect check, which is scheduled only without an MCU.
     */
    private val restartService = Executors.newScheduledThreadPool(1)
    /**
     * Non-null once the loop is scheduled. When doWakeup reruns initGps, startSendThread sees it
     * and does not schedule a second loop.
     */
    private var sendTask: ScheduledFuture<*>? = null
    /**
     * Start time of the write in flight, measured against the 10 s give-up limit.
     */
    private var sendStart = 0L
    val TAG = "BaseCommuication";
    var eep2DBHelper = EEP2DBHelper.getEep2DBHelper()
    /**
     * Set before each write and cleared by writeResult or by the loop's catch. While it is set and
     * under 10 s old, loop runs do nothing.
     */
    var gpsDataSending = false;                 //正在发送gps数据
    var statusListener: StatusListener? = null
    var gpsListener : GpsListener? = null
    var avListener : AVListener? = null
    var eventListener: EventListener? = null
    var adasCommandListenr: AdasCommandListenr? = null
    /**
     * True until the first valid fix, so locationSucceed gets times=1 once and 0 after that.
     */
    var firtPlayGpsConfirm = true

    var sendReady = 0

    var isZero:Boolean = false

    /**
     * Same "setting" file that initParameterData reads. It holds runtime, journey and eepisupdata
     * between runs.
     */
    val getspsetting: SharedPreferences by lazy { context!!.getSharedPreferences("setting", Context.MODE_PRIVATE) }
    /**
     * Assigned in init only after initGps has returned. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var myCommand: BaseCommandUtil
    /**
     * Implementations must end with lis.writeResult. A msg of 1 marks the record sent. Without any
     * answer, the loop waits 10 s before trying the head record again.
     */
    abstract fun sendData2Server(bean:T,lis:Listen.WriteListener)

    /**
     * Codes passed to statusListener.onStatusControl. The MCU sleep and wake handlers below map
     * their order types onto them.
     */
    companion object {
        const val STATUS_SLEPP_ALL = 1
        const val STATUS_WAKEUP_ALL = 2
        const val STATUS_SLEPP_VIDEO = 3
        const val STATUS_WAKEUP_CMD = 4
    }

    init {
        Log.e("qdsj", "time1="+System.currentTimeMillis())
        initGps()
        Log.e("qdsj", "time2="+System.currentTimeMillis())
        Log.e("qdsj", "time3="+System.currentTimeMillis())
        Log.e("qdsj", "time4="+System.currentTimeMillis())
        Log.e("qdsj", "time5="+System.currentTimeMillis())

        // Chooses the command utility. Only the MCU branch wires MCU orders, and only the other
        // branch opens a link at start-up.
        if (withMcu) {
            myCommand = CommandWithMcuUtil()
            /**
             * 监听MCU下达的指令
             */
            myCommand!!.mcuOrderCommunication!!.mcuAgreementOrder.setMCUTCPOrderListen(object :MCUAgreementOrder.MCUTCPOrderListen{
                // A link is opened only when the order carries a non-zero ip length and port
                // length, using the link number and connect mode given in the order.
                override fun dostartTCP(link: TCPAndUDP) {

                    if (link.ipLen !=0 && link.portLen != 0){
                        initSocket(link.linkNumer,link.connectMode,link.ip,link.port.toInt())
                    }

                }
                // Closes and clears only links that are connected. Their entries stay in
                // MyApp.socketUtilmap.
                override fun doshotDownAll() {
                    for (socketUtil in MyApp.socketUtilmap.values) {
                        if (socketUtil.isConnect){
                            socketUtil.closeSocket()
                            socketUtil.setnull()
                        }
                    }
                }

                // Closes the link but leaves it in the map. The !! throws if the link number has
                // no entry.
                override fun doshutDownTCP(linkNO: Int) {
                    MyApp.socketUtilmap[linkNO]!!.closeSocket()
                }

            })

            myCommand!!.mcuOrderCommunication!!.mcuAgreementOrder.setMcuSaveEventListen(object :MCUAgreementOrder.MCUSaveEventListen{
                override fun onSaveEvent(bean: GpsBeanFromMCU) {
                    eventListener?.onSaveEvent(bean)
                }
            })

            myCommand!!.mcuOrderCommunication!!.mcuAgreementOrder.setMCUCONTROLOrderListen(object :MCUAgreementOrder.MCUCONTROLOrderListen{
                // Type 0 maps to STATUS_SLEPP_VIDEO and type 1 to STATUS_SLEPP_ALL. With no
                // statusListener, the !! throws, the catch logs it, and false is returned. Any
                // other type also gives false.
                override fun doenterTheDormant(type: Int): Boolean {
                    try {
                        when(type){
                            0->return statusListener?.onStatusControl(STATUS_SLEPP_VIDEO)!!
                            1->return statusListener?.onStatusControl(STATUS_SLEPP_ALL)!!
                        }
                    } catch (e: Exception) {
                        Log.e("kkkkl_mcu_order", "doenterTheDormant " + e.message)
                    }
                    return false
                }

                // Type 0 maps to STATUS_WAKEUP_ALL and type 1 to STATUS_WAKEUP_CMD, with the same
                // false result on a missing listener or an unknown type.
                override fun cancelTheDormant(type: Int): Boolean {
                    try {
                        when(type){
                            0->return statusListener?.onStatusControl(STATUS_WAKEUP_ALL)!!
                            1->return statusListener?.onStatusControl(STATUS_WAKEUP_CMD)!!
                        }
                    } catch (e: Exception) {
                        Log.e("kkkkl_mcu_order", "cancelTheDormant " + e.message)
                    }

                    return false
                }

            })
        } else {
            // Link 1 in mode 1, which createSocket turns into a TCPSocket, aimed at the stored
            // Parameter address. The reconnect timer then starts checking it.
            myCommand = CommandUtil()
            initSocket(1,1, Parameter.ip,Parameter.port)
            timeRestartSocket()
        }

        // Set in both branches, after either utility is created.
        myCommand!!.listener = object:BaseCommandUtil.CommandListener{
            // Returning false tells the caller that nothing handled the ADAS command.
            override fun doAdasCommand(cmd: String, code: Int, content: String): Boolean {
                if (adasCommandListenr == null){
                    return false
                }else{
                    return adasCommandListenr!!.adasSetting(cmd, code, content)
                }

            }

            // Results with result false are ignored, and unknown cmd values fall through the when.
            @Throws(InterruptedException::class)
            override fun doCommand(result: Boolean, cmd: String, data: String) {
                if (result){
                    when(cmd){
                        "A9A"->{//实时音视频传输请求
                            // Layout: byte 0 = ip length n, n ip bytes, a big-endian port at
                            // n+1..n+2, then two bytes that are skipped, then channel, data type
                            // and stream type at n+5..n+7. For example, n=9 puts the port at
                            // 10..11 and channel, type and stream at 14..16, so at least 17 = n+8
                            // bytes are needed. The check also rejects a negative byte 0, so n is
                            // 0..127.
                            var bytes = StringUtil.String2ByteArray(data)
                            StringUtil.ByteArray2HexString(bytes)
                            if (bytes.isEmpty() || bytes[0] < 0 || bytes.size < bytes[0] + 8) {
                                Log.e(TAG, "A9A 数据长度错误")
                                return
                            }
                            var count = bytes[0]
                            var ipArr = StringUtil.ByteArray2String(ByteUtilPlus.subBytes(bytes,1,count.toInt()))
                            var post = ByteUtilPlus.getShortBig(ByteUtilPlus.subBytes(bytes,count+1,2))
                            var sizePost = count+1+4

                            var bytescode = bytes[sizePost]
                            sizePost +=1
                            var bytesType = bytes[sizePost]
                            sizePost +=1
                            var bytesStreamType = bytes[sizePost]

                            avListener?.avRealtimeRequest(ipArr,post.toInt(),ByteUtilPlus.getInt(bytescode),bytesType.toInt(),bytesStreamType.toInt())
                        }
                        "A9B"->{//实时音视频传输控制
                            Thread.sleep(10);
                            var bytes = StringUtil.String2ByteArray(data)
                            // Four single-byte fields in order: channel, control, close type and
                            // switch type.
                            if (bytes.size < 4) {
                                Log.e(TAG, "A9B 数据长度错误")
                                return
                            }
                            var channel = bytes[0]
                            var control = bytes[1]
                            var closeAVtype = bytes[2]
                            var switchCodetype = bytes[3]
                            avListener?.avRealtimeControl(ByteUtilPlus.getInt(channel),control.toInt(),closeAVtype.toInt(),switchCodetype.toInt())
                        }
                        "AB2"->{//请求视频流
                            // Layout: byte 0 = ip length n, the ip as UTF-8, then channel, data
                            // type and stream type at n+1..n+3, which is why n+4 bytes are
                            // required.
                            var bytes = StringUtil.String2ByteArray(data)
                            if (bytes.isEmpty() || bytes[0] < 0 || bytes.size < bytes[0] + 4) {
                                Log.e(TAG, "AB2 数据长度错误")
                                return
                            }
                            var count = bytes[0]
                            var ipArr = String(ByteUtilPlus.subBytes(bytes,1,count.toInt()), Charsets.UTF_8)
                            var sizePost = count+1

                            var bytescode = bytes[sizePost]
                            sizePost +=1
                            var bytesType = bytes[sizePost]
                            sizePost +=1
                            var streamType = bytes[sizePost]
                            sizePost +=1
                            // Only data type 2 carries a second length byte m at n+4, followed by
                            // m URL bytes. For example, n=5 and m=3 puts the length at 9 and the
                            // URL at 10..12, so the check needs 13 bytes.
                            if (bytesType.toInt() == 2){
                                if (bytes.size <= sizePost || bytes[sizePost] < 0 || bytes.size < sizePost + 1 + bytes[sizePost]) {
                                    Log.e(TAG, "AB2 数据长度错误")
                                    return
                                }
                                count = bytes[sizePost]
                                sizePost +=1
                                var down_url = String(ByteUtilPlus.subBytes(bytes,sizePost,count.toInt()), Charsets.UTF_8)
                                avListener?.rtmpRealtimeRequest(ipArr,bytescode.toInt(),bytesType.toInt(),streamType.toInt(),down_url)
                            }else{
                                // Every other data type passes an empty downUrl.
                                avListener?.rtmpRealtimeRequest(ipArr,bytescode.toInt(),bytesType.toInt(),streamType.toInt(),"")
                            }

                            Log.e("RTMP_Log","RTMP_REQUEST ipArr:$ipArr,channel:$bytescode,dataType:$bytesType,streamType:$streamType")
                        }
                        "AB3"->{//控制视频流
                            // Same four-byte layout as A9B, but here the channel is passed through
                            // toInt, so it is signed.
                            var bytes = StringUtil.String2ByteArray(data)
                            if (bytes.size < 4) {
                                Log.e(TAG, "AB3 数据长度错误")
                                return
                            }
                            var channel = bytes[0]
                            var controlCmd = bytes[1]
                            var closeAVtype = bytes[2]
                            var switchCodetype = bytes[3]
                            Log.e("RTMP_Log","RTMP_CONTROL channel:$channel,controlCmd:$controlCmd,closeAVtype:$closeAVtype,switchCodetype:$switchCodetype")
                            avListener?.rtmpRealtimeControl(channel.toInt(),controlCmd.toInt(),closeAVtype.toInt(),switchCodetype.toInt())
                        }
                    }
                }
            }
        }

        // Runs last because its MCU branch uses myCommand, which is only assigned above.
        turnOnEvent()
    }

    /**
     * Instance reassembly buffers. Receivedata uses the str, sa and ba of its own listener, so
     * each link keeps separate ones.
     */
    var str= ""
    var sa= ShortArray(0)
    var ba= ByteArray(0)
    /**
     * A link that is still connecting is left alone. Otherwise createSocket builds a replacement,
     * it takes over the map slot, gets its listener and is then connected.
     */
    private fun initSocket(linkNO: Int, connectMode: Int, iP: String, port: Int) {
        if (MyApp.socketUtilmap.containsKey(linkNO)){
            if (MyApp.socketUtilmap[linkNO]!!.isCOnnectIng){
                Log.e("kkkkl_mcu_order ", "SocketUtil 有socket创建中 linkNO:${linkNO} ip:${iP}")
                return
            }
        }

        var socketUtil = createSocket(linkNO,connectMode, iP,port)
        MyApp.socketUtilmap[linkNO] =socketUtil
        Log.e("kkkkl_mcu_order", "Soctet存入MAP"+MyApp.socketUtilmap.size)
        // One listener per link. Its own str and ba keep partial frames of different links apart.
        socketUtil.listen = object : Listen.SocketListen {
            var str= ""
            var sa= ShortArray(0)
            var ba= ByteArray(0)

            // Appends the new text and bytes, then cuts complete frames from the front while more
            // than 5 bytes remain. A frame starts at "@@". Its decimal length runs from the third
            // character after the start up to the first comma in the buffer, and the frame spans
            // from the start to that comma's index plus the length. For example, "@@A10,xxxx" has
            // its comma at 5 and len 10, so end is 15 and characters 0..14 form the frame. Offsets
            // are applied to the string and the byte array alike, so they must stay one character
            // per byte.
            override fun Receivedata(messageR: String, saR: ShortArray, byteArrayR: ByteArray, linkNO: Int) {
                Log.e(TAG, messageR);

                str += messageR
                ba = ByteUtilPlus.bytesContact(ba,byteArrayR)
                sa = StringUtil.ByteArray2ShortArray(ba, ba.size)
                Log.e("kkbkb", "链接号：" + linkNO + " 拼接数据: " + str)
                try {
                    while (ba.size>5) {
                        val start = str.indexOf("@@") //数据开始点
                        var end = 0;//数据结束点(相对起点)
                        // With no "@@" anywhere, both buffers are dropped rather than kept.
                        if (start < 0) {
                            Log.e("kkbkb", "数据格式错误:" + str)
                            str = ""
                            ba = ByteArray(0)
                            break
                        }
                        val len = str.substring(start + 3, str.indexOf(",")).toInt() //数据长度
                        // A length of zero or less drops both buffers. A length that does not
                        // parse throws into the catch below, which drops them too.
                        if (len <= 0) {
                            Log.e("kkbkb", "数据长度错误:" + str)
                            str = ""
                            ba = ByteArray(0)
                            break
                        }
                        end = str.indexOf(",") + len - start
                        if (end > Int.MAX_VALUE) {
                            return
                        }

                        // An incomplete frame keeps both buffers intact and waits for the next
                        // packet.
                        if (ba.size < end + start){
                            Log.e("kkbkb", "数据不全，等下一包:" + str + " 长度" + str.length + " || " + ba.size)

                            break
                        }//数据不全，不处理
                        // Any bytes before the "@@" are cut away together with the frame, because
                        // the cut falls at start + end.
                        val data = ByteUtilPlus.subBytes(ba, start, end);//待处理的数据
                        myCommand!!.receiveData(str.substring(start, end + start),data,context,linkNO)
                        ba =
                            ByteUtilPlus.subByte(ba, end + start); //截取数据后,将ByteArray中剩余数据重新赋值给ByteArray
                        //截取数据后,将string中剩余数据重新赋值给string
                        str = str.substring(end + start)
                        Log.e(
                            "kkbkb",
                            "截取后剩余数据:" + str + " 长度" + str.length + " || " + ba.size
                        )
                    }

                    Log.e("kkbkb", "未处理命令数据:" + str + " 长度" + str.length + " || " + ba.size)
                }catch (e:java.lang.Exception){
                    Log.e("kkbkb", "socket接收数据解析出错"+e.message)
                    str = ""
                    ba = ByteArray(0)
                }
            }

            // Reloads Parameter from storage. Without an MCU, it also reapplies the FTP record if
            // that record changed.
            override fun changeParmters() {
                initParameterData()
                if (!withMcu) applyFtpRecord()
            }

            // Marks the server as lost. With an MCU, it asks the MCU for the TCP/UDP connection
            // state again.
            override fun disconnect() {
                Log.e("SocketUtil", "disconnect");
                socketUtil.closeSocket()
                GpsUtil.instance.isConnectedServer = false
                if (withMcu) {
                    if (myCommand!!.mcuOrderCommunication!! != null) {
                        myCommand!!.mcuOrderCommunication!!.mcuAgreementOrder.queryTcpudpConnection()
                    }
                }
            }

            // Runs in order: resets the AAC result, shows a toast, marks the server connected, and
            // queries the MCU if one is present. It then sends any pending FC reply and finally
            // sends the "@@z" AAC test.
            override fun ConnectionSuccessful(linkNO: Int) {
                Log.e("SocketUtil", "ConnectionSuccessful");
                MyApp.sendAACResults[linkNO] = 0;
                BToast.success(context).text("连接服务器成功").radius(0).show()
                GpsUtil.instance.isConnectedServer = true
                if (withMcu) {
                    if (myCommand!!.mcuOrderCommunication!! != null) {
                        myCommand!!.mcuOrderCommunication!!.mcuAgreementOrder.queryTcpudpConnection()
                    }
                }


                Log.e("Updata", "FC3需要回复信息:" + MyApp.fc3reult + " link:" + MyApp.fc3link + "   str:" + MyApp.fc3str)
                // The FC reply goes out only when its link is in the map: FC3 with "2" if fc3reult
                // is true, otherwise FC4. Clearing fc3str and setting fc3link to -1 afterwards
                // keeps it from being sent again.
                if (MyApp.socketUtilmap.containsKey(MyApp.fc3link)){
                    if (MyApp.fc3reult) myCommand!!.sendGPRSOrder(MyApp.fc3str, "FC3", "2", MyApp.fc3link);
                    else myCommand!!.sendGPRSOrder(MyApp.fc3str, "FC4", "", MyApp.fc3link);

                    Log.e("Updata", "FC回复结束:" + MyApp.fc3reult + " link" + MyApp.fc3link + "   str" + MyApp.fc3str)
                    MyApp.fc3str = ""
                    MyApp.fc3link = -1
                }else{
                    Log.e("Updata", "没有FC升级需要回复")
                }

                myCommand!!.sendGPRSOrder(
                    "@@z",
                    "AAC",
                    "1",
                    linkNO
                );
                // Records when the AAC test was sent and sets the link's result to 1; it was 0
                // since the top of this method.
                MyApp.sendAACTestTime[linkNO] = System.currentTimeMillis()
                MyApp.sendAACResults[linkNO] = 1
                Log.e("SocketUtil", "发送AAC测试是否连通 @@z");
            }

            override fun Senddata(str: String) {

            }

        }
        // connects only now: a connect that succeeds before listen is set would mark the link down
        socketUtil.initSocket(context,linkNO)
    }

    /**
     * Any earlier socket on this link is stopped first, and a new socket is always built and
     * returned. The caller stores it in the map.
     */
    private fun createSocket(linkNO: Int, i: Int, iP: String, port: Int): SocketUtil {
        var socketUtil: SocketUtil? = null
        // The old socket for this link is closed and cleared when it is connected or the mode,
        // ip or port changed.
        if (MyApp.socketUtilmap.containsKey(linkNO)){
            //将mainsocket 中的 TCPUtil清空 创建新的
            if (MyApp.socketUtilmap[linkNO] != null && (MyApp.socketUtilmap[linkNO]!!.isConnect || i != MyApp.socketUtilmap[linkNO]!!.ConnectMode || iP != MyApp.socketUtilmap[linkNO]!!.ip || port != MyApp.socketUtilmap[linkNO]!!.port)){
                var tcpUtil: SocketUtil = MyApp.socketUtilmap[linkNO]!!;
                tcpUtil.closeSocket();
                tcpUtil.setnull();
            }
        }

        // Mode 1 builds a TCPSocket with ConnectMode 1. Any other value builds a UDPSocket with
        // ConnectMode 0.
        if (i == 1) {
            socketUtil = TCPSocket()
            socketUtil.ConnectMode = 1
        } else {
            socketUtil = UDPSocket()
            socketUtil.ConnectMode = 0
        }
        socketUtil.initAddress(iP, port);




        if (socketUtil.initSocketTime != -1L && ((System.currentTimeMillis() - socketUtil.initSocketTime) > socketUtil.MAXTIME)){
            Log.e("SocketUtil ", "上一次连接到现在超时了,  initSocketTime:${socketUtil.initSocketTime}")
            socketUtil.closeSocket()
            socketUtil.setnull()
        }
        return socketUtil

    }


    /**
     * The IMEI, saveCount, port and ip stored in "setting" replace Parameter only when the stored
     * IMEI is non-empty. Otherwise the current Parameter values stay. Missing keys default to 10
     * for saveCount, 0 for port and "" for ip.
     */
    open fun initParameterData(){

        val set = context.getSharedPreferences("setting", Context.MODE_PRIVATE)!!
        if (set.getString("IMEI","").isNotEmpty()){
            Parameter.IMEI = set.getString("IMEI","")
            Parameter.saveCount = set.getInt("saveCount",10)
            Parameter.port = set.getInt("port",0)
            Parameter.ip = set.getString("ip","")
        }

        var speedLimit = eep2DBHelper!!.getShortFromEEP(12293)
        var roundTheCorner = eep2DBHelper!!.getShortFromEEP(12292)
        val heartbeatTime = eep2DBHelper!!.getShortFromEEP(12295)
        val distanceTracking = eep2DBHelper!!.getIntFromEEP(12291)
        val timeTracking = eep2DBHelper!!.getShortFromEEP(10244)
        val acquisitionADdata = eep2DBHelper!!.getBytesFrom(12375)

        if (acquisitionADdata != null && acquisitionADdata.size>=1){
            ByteUtilPlus.getInt(acquisitionADdata[0])
        }


        // Tracking and limit settings are copied from the EEP store into Parameter on every call.
        Parameter.SpeedLimit= speedLimit
        Parameter.RoundTheCorner= roundTheCorner
        Parameter.HeartbeatTime= heartbeatTime
        Parameter.DistanceTracking= distanceTracking
        Parameter.TimeTracking= timeTracking

    }


    /**
     * Hands GpsUtil the result of copyToNew1 rather than gpsBeen itself. alarmId defaults to 0.
     */
    fun saveGpsInfo(eepId: Int, eventId: String, gpsBeen: GpsBeen, alarmId: Int = 0) {
        GpsUtil.instance.saveGpsInfo(eepId, eventId, gpsBeen.copyToNew1(), alarmId)
    }

    /**
     * Without an MCU, restores the saved runtime and journey and sets startdate to now. onDestory
     * and doSleep later store runtime + (now - startdate)/1000. For example, a saved 3600 with
     * 30.5 s elapsed becomes 3630, because the integer division drops the 500 ms.
     */
    private fun initGps(){
        if (!withMcu){
            GpsUtil.instance.runtime = getspsetting!!.getLong("runtime",0)
            Log.e("qdsj", "time11="+System.currentTimeMillis())
            GpsUtil.instance.journey = getspsetting.getInt("journey",0)
            GpsUtil.instance.startdate = System.currentTimeMillis()
            BaseCommandUtil.EEPisUpdata = getspsetting!!.getBoolean("eepisupdata",false)
            Log.e(TAG, "程序启动runtime:"+GpsUtil.instance.runtime+"  startdate:"+ GpsUtil.instance.startdate+"   journey:"+GpsUtil.instance.journey)
        }

        GpsUtil.instance.initGPS(context);//初始化GPS，获取经纬度等
        // GpsUtil computes events itself only when there is no MCU.
        GpsUtil.instance.enableComputeEvent = !withMcu
        GpsUtil.instance.setListen(object : GPSListens {
            // Closes GPS, then reopens it after 1000 ms on a one-shot Timer. The Timer cancels
            // itself in run so its thread ends.
            override fun doRestartGps() {
                GpsUtil.instance.closeGPS(context);
                var timer = Timer();
                timer.schedule(object : TimerTask() {
                    override fun run() {
                        GpsUtil.instance.openGPS(context);
                        timer.cancel()
                    }

                }, 1000)
            }
            override fun doCloseGps() {
                GpsUtil.instance.closeGPS(context);
            }
            override fun onEvent(eventid: String, gps: GpsBeen) {
                gpsListener?.onEvent(eventid, gps)
            }

            // A valid fix reports times 1 the first time and 0 after that, and sets LED mode 3. An
            // invalid fix sets LED mode 4.
            override fun onLocationUp(mgpsBeen: GpsBeen, m: String) {
                if (mgpsBeen.gpsValid) {
                    gpsListener?.locationSucceed(if (firtPlayGpsConfirm) 1 else 0,mgpsBeen.latitude,mgpsBeen.longitude)
                    MyApp.ledUtil.start("GPS", 3);
                    firtPlayGpsConfirm = false
                }else{
                    MyApp.ledUtil.start("GPS", 4);
                }
            }


        });

        // Only builds that are not the WiFi version open and start the GPS here.
        if (!MyApp.WifiVersion){
            if (!GpsUtil.instance.isOPen(context)) {
                Log.e("qdsj", "打开gps")
                GpsUtil.instance.openGPS(context);
            }
            Log.e("qdsj", "time22="+System.currentTimeMillis())

            GpsUtil.instance.startGPS()
        Log.e("qdsj", "time33="+System.currentTimeMillis())
        }
        // Every initGps call, including the one in doWakeup, puts the GPS LED back to mode 4 until
        // a valid fix arrives.
        MyApp.ledUtil.start("GPS", 4);
        loadUnsendList()
        startSendThread()

    }

    /**
     * 加载待发送列表
     */
    abstract fun loadUnsendList()

    /**
     * Reads the stored FTP record, passes its remote dir, server, port, user, password and enable
     * flag to UploadUtil together with myCommand, and returns the enable flag.
     */
    fun initUpload(): Boolean {
        var sfi = SystemFTPInfo(eep2DBHelper!!.searchEEP2(EEP2ID.EEP2_SYSTEM_FTP_SET.value).eepData);

        UploadUtil.instance.init111(sfi.getcRemoteDir(), sfi.server.serverName, sfi.server.port.toInt(), sfi.server.userName, sfi.server.password, sfi.isbEnable(),context)
        UploadUtil.instance.commandUtil = myCommand
        return sfi.isbEnable()
    }

    /** The FTP record (EEP 0x6112) the uploads were last set up from. */
    private var ftpRecord: List<Byte>? = null

    /**
     * Without an MCU, whose parameter sync does this in its mode: sets the uploads up from the
     * stored FTP record when the store holds one that differs from the last one applied.
     */
    fun applyFtpRecord() {
        // With no stored record nothing happens. Converting to a List makes != compare content,
        // since ByteArray equality is identity.
        val record = eep2DBHelper!!.getBytesFrom(EEP2ID.EEP2_SYSTEM_FTP_SET.value)?.toList() ?: return
        if (record != ftpRecord) {
            ftpRecord = record
            initUpload()
        }
    }

    override fun onStart() {
    }


    /**
     * Sends the pending records one at a time, every SEND_INTERVAL ms: a record the link took is
     * marked sent (doSendCallback) and leaves the list; the others are tried again. An empty list
     * is reloaded. A write that never answers is given up after 10 s.
     */
    fun startSendThread(){
        // A second call, for example from doWakeup through initGps, returns here, so only one loop
        // ever runs.
        if (sendTask != null) return
        // Any exception in the task is caught below. An exception escaping scheduleWithFixedDelay
        // would cancel all later runs.
        sendTask = sendService.scheduleWithFixedDelay({
            try {
                // For example, if a write starts at t=0 and never answers, the runs from 0.5 s to
                // 9.5 s do nothing, and the first run at or after 10 s sends the head record
                // again.
                if (gpsDataSending && System.currentTimeMillis() - sendStart < 10000) return@scheduleWithFixedDelay
                if (unSendList.isEmpty()) loadUnsendList()
                // If the list is still empty after reloading, this run ends without sending.
                val bean = unSendList.firstOrNull() ?: return@scheduleWithFixedDelay
                gpsDataSending = true
                sendStart = System.currentTimeMillis()
                sendData2Server(bean, object : Listen.WriteListener {
                    override fun writeResult(msg: Int, result: String) {
                        // Only msg 1 removes the record. Any other result leaves it at the head,
                        // so the next free run sends it again.
                        if (msg == 1) {
                            doSendCallback(bean, msg)
                            unSendList.remove(bean)
                        }
                        gpsDataSending = false
                    }
                })
            } catch (e: Exception) {
                // Clears the flag so a throwing send does not block the loop for the 10 s limit.
                gpsDataSending = false
                Log.e(TAG, "startSendThread " + e.message)
            }
        }, SEND_INTERVAL, SEND_INTERVAL, TimeUnit.MILLISECONDS)
    }

    abstract fun doSendCallback(bean:T,result:Int)

    /**
     * Without an MCU, checks every 30 s whether the link named by MyApp.LastLinkNO is down. If it
     * is, link 1 is reopened from Parameter.
     */
    private fun timeRestartSocket() {
        val runnable = object :TimerTask(){
            override fun run() {

                // Each run also writes the current thermal readings to the log.
                for (line in ThermalInfoUtil.getThermalInfo()) {
                    Log.e("ThermalInfoUtil", line )
                }

                if (!MyApp.socketUtilmap[MyApp.LastLinkNO]!!.isConnect){
                        initSocket(1,1, Parameter.ip,Parameter.port)
                    Log.e("SocketUtil","重新连接服务器")
                }
            }
        }
        // Runs at once, then every 30 s on its own single-thread pool. If MyApp.LastLinkNO has no
        // map entry, the !! throws and scheduleAtFixedRate stops all later runs.
        restartService.scheduleAtFixedRate(runnable,0,30,TimeUnit.SECONDS)
    }

    /**
     * Receives the GPS events and fixes forwarded by the GpsUtil listener set in initGps.
     */
    interface GpsListener{
        fun onEvent(eventid: String, gps:GpsBeen);
        fun locationSucceed(times:Int,lat:Float,lng:Float)
    }

    /**
     * onSaveEvent receives the beans from the MCU's save-event order.
     */
    interface EventListener{
        fun onEvent(eventId:Int,eventIdExt:Int,message:String,data:ByteArray?)
        fun onSaveGps(data: ByteArray)
        fun onSaveEvent(bean: GpsBeanFromMCU)
    }

    /**
     * Gets one of the STATUS_ codes, and its Boolean answer is returned to the MCU sleep or wake
     * handler.
     */
    interface StatusListener{
        fun onStatusControl(status:Int):Boolean
    }

    /**
     * Filled from the A9A, A9B, AB2 and AB3 commands decoded in doCommand.
     */
    interface AVListener{
        /**
         * AV请求
         * @param ip
         * @param port
         * @param channel
         * @param dataType
         * @param streamType
         */
        fun avRealtimeRequest(
            ip: String,
            port: Int,
            channel: Int,
            dataType: Int,
            streamType: Int
        )

        /**
         * AV实时控制
         * @param channel
         * @param control
         * @param closeType
         * @param streamType
         */
        fun avRealtimeControl(
            channel: Int,
            control: Int,
            closeType: Int,
            streamType: Int
        )

        /**
         * rtmp视频流请求
         * @param url
         * @param chanel
         * @param dataType
         * @param streamType
         * @param downUrl
         */
        fun rtmpRealtimeRequest(url: String, chanel: Int, dataType: Int, streamType: Int, downUrl: String)

        /**
         * rtmp视频流控制
         * @param channel
         * @param control
         * @param closeType
         * @param streamType
         */
        fun rtmpRealtimeControl(
            channel: Int,
            control: Int,
            closeType: Int,
            streamType: Int
        )


    }

    /**
     * Its result becomes doAdasCommand's return value.
     */
    interface AdasCommandListenr{
        fun adasSetting(cmd: String?, code: Int, value: String?): Boolean
    }

    /**
     * Without an MCU, adds the seconds since startdate to runtime and closes the LastLinkNO link.
     * With an MCU, it stores mcurunTime instead. commit writes synchronously before both executors
     * are shut down, and shutdownNow interrupts any running task.
     */
    override fun onDestory() {
        var edit =  getspsetting!!.edit()
        if (!withMcu) {
            edit.putLong("runtime", GpsUtil.instance!!.runtime + (System.currentTimeMillis() - GpsUtil.instance!!.startdate) / 1000)
            var tcpUtil: SocketUtil = MyApp.socketUtilmap[MyApp.LastLinkNO]!!;
            tcpUtil.closeSocket();
        }else{
            edit.putLong("runtime", GpsUtil.instance.mcurunTime.toLong())
        }
        edit.putInt("journey",GpsUtil.instance.journey)
        edit.commit()
        sendService.shutdownNow()
        restartService.shutdownNow()
    }



    /**
     * Chooses by MyApp.supportMCU rather than withMcu. Without MCU support, it returns the journey
     * saved by onDestory, not the live value.
     */
    override fun getJounry(): Int {
        if (MyApp.supportMCU){
            return GpsUtil.instance.journey
        }else{
            return getspsetting!!.getInt("journey",0)
        }
    }

    /**
     * Without MCU support, returns the runtime last saved by onDestory or doSleep.
     */
    override fun getRuntime(): Long {
        if (MyApp.supportMCU){
            return GpsUtil.instance.mcurunTime.toLong()
        }else{
            return getspsetting!!.getLong("runtime",0)
        }
    }


    /**
     * Saves runtime without an MCU, stops GPS on builds that are not the WiFi version, and marks
     * both last fixes invalid so a stale position is not taken as valid while asleep. startdate is
     * not reset here. The initGps in doWakeup reloads runtime and restarts startdate, so time
     * asleep is not counted.
     */
    override fun doSleep(){
        if (!withMcu) {
            getspsetting.edit().putLong("runtime", GpsUtil.instance.runtime + (System.currentTimeMillis() - GpsUtil.instance.startdate) / 1000).commit()
        }
        if(!MyApp.WifiVersion) {
            GpsUtil.instance.stopGPS(context);
        }

        var bean:GpsBeen? = GpsUtil.instance.gpsBeenLast
        if (bean != null) {
            bean!!.gpsValid = false
        }

        val beanLast = GpsUtil.instance.lastGpsInfo
        if (beanLast != null) {
            beanLast.gpsValid = false
        }
    }



    /**
     * Restores runtime and journey, sets up GPS and its listener again, and reloads the pending
     * list. The send loop is not started a second time.
     */
    override fun doWakeup(){
        initGps()
    }


    /**
     * Without an MCU, a missing last fix adds a turn-on record, and otherwise a copy of the last
     * fix stamped with the current time is saved under the reboot EEP id with event "29". With an
     * MCU, alarm 0xCC is reported to the MCU instead.
     */
    private fun turnOnEvent(){
        var bean = GpsUtil.instance.lastGpsInfo;

        if (!withMcu){
            if (bean == null) {
                GPSDBHelper.getGpsdbHelper().addTurnOnGPS();
            } else {
                var new = bean.copyToNew1();
                new.setGpsTime(Date(System.currentTimeMillis()));
                GpsUtil.instance.saveGpsInfo(EEP2ID.EEP2_MDVR_EVENT_REBOOT.value, "29", new ,0);
            }
        }else{
            myCommand!!.mcuOrderCommunication!!.mcuAgreementOrder.reportAlarmToMCU(0xCC, 0, "");
        }
    }
}
