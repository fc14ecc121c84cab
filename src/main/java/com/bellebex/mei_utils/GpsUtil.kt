/*
 * Keeps one shared location tracker. startGPS registers satellite, NMEA and location listeners
 * with the platform LocationManager, then schedules a tick that runs once per second. The NMEA
 * parsers fill shared fields (pdop, hdop, altitude, speed, direction, RMCValidity), and
 * addGPSRecord, getGPS and setLastGPS copy those fields into GpsBeen records. The tick judges how
 * fresh the fix is and turns records into time, distance, over-speed, heading, geofence and
 * fix-change events through saveGpsInfo, which stores them in GPSDBHelper and writes runtime and
 * journey to the app settings. initGPS must run first, because mContext is dereferenced with !!,
 * and stopGPS unregisters everything and switches location off.
 */
package com.bellebex.mei_utils

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.GnssStatus
import android.location.GpsStatus
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.location.OnNmeaMessageListener
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import androidx.core.content.ContextCompat
import com.bellebex.mei_utils.Data.EventMonitoring
import com.bellebex.mei_utils.Data.Parameter
import com.bravin.btoast.BToast
import com.example.trackergps.Util.DateUtil
import com.bratara.eep2idhelper.ByteUtilPlus
import com.bratara.eep2idhelper.EEP2DBHelper
import com.bratara.eep2idhelper.EEP2ID
import com.bratara.eep2idhelper.GPSDBHelper
import com.bratara.eep2idhelper.GpsBeen
import java.util.Date
import java.util.TimerTask
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Most state is public mutable fields. Listener callbacks write them and the tick reads them on
 * the scheduled pool thread, so any field may change between two reads inside one tick.
 */
class GpsUtil {


    companion object {
        /**
         * Created once, under a lock, on first access. Every caller shares this tracker and all of
         * its fields.
         */
        val instance: GpsUtil by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            GpsUtil()
        }
    }

    /**
     * Makes startGPS return at once while it is true. Within this class only stopGPS clears it.
     */
    var gpsstart = false
    var mContext: Context? = null
    val TAG = "GpsUtil"
    var mTimerTask: TimerTask? = null
    /**
     * Highest filtered satellite count seen so far. The listeners raise it only when a new count
     * is larger, and nothing in this class lowers it.
     */
    var GPSNUM = 0
    /**
     * Scratch count for one satellite update. It holds the satellites at or above gpsIntensity and
     * is reset at the start of each update.
     */
    private var linshiGPSnum = 0
    var Gpslistener: GPSListens? = null
    var mlocation: Location? = null
    var mlocationManager: LocationManager? = null
    /**
     * Incremented once per tick on both the valid and the invalid branch, but only while
     * enableComputeEvent is on. Nothing in this class resets it.
     */
    var heart = 0
    /**
     * Ticks since the last time-track event, compared with Parameter.TimeTracking. With
     * TimeTracking 30, the 30th tick saves event 35 and sets it back to 0.
     */
    var timing = 0
    /**
     * Sum of eventMonitoring.algorithm results since the last distance-track event. It is reset to
     * 0 when it reaches Parameter.DistanceTracking, while journey keeps growing.
     */
    var distance = 0
    /**
     * Set by every location callback and by a last-known location found at start. The tick clears
     * it once the fix is more than 10 s old, and its value picks the valid or the invalid branch
     * of each tick.
     */
    var isGPSSuccess = false
    var satelliteNumber = 0
    var gsmSignal = 0
    /**
     * Running total. Every call to addGPSRecord, getGPS or setLastGPS adds to it, and saveGpsInfo
     * writes it to the settings key journey.
     */
    var journey = 0
    /**
     * Counts consecutive ticks at or above Parameter.SpeedLimit. Five in a row save one over-speed
     * event and reset it.
     */
    var speedlimitTime = 0
    /**
     * Start time in ms, where 0 means not started. When it is non-zero, run time is (now -
     * startdate) / 1000 + runtime, in seconds.
     */
    var startdate: Long = 0
    var runtime: Long = 0
    /**
     * Latest record built by a valid tick. It stays null until the first valid tick after start,
     * and that null is what makes the tick save the first event 25.
     */
    var mGpsbeen: GpsBeen? = null
    var isTimeError = false
    /**
     * True when the status field of the last RMC sentence was A. It gates the one-time clock set
     * and is copied into records as gpsValid.
     */
    var RMCValidity = false
    var pdop = 0f
    var hdop = 0f
    var altitude = 0f
    var speed = 0f
    var direction = 0f
    var isConnectedServer = false
    /**
     * Distance argument passed to every requestLocationUpdates call. It can only be set from
     * inside the class, and nothing here changes it from 0.
     */
    var MIN_GPS_DISTANCE = 0f
        private set
    /**
     * When false, the tick only refreshes lastGpsInfo through setLastGPS and raises no events.
     */
    var enableComputeEvent = false
    var eepTimeOut = 0
    /**
     * The record that saveGpsInfo stored most recently.
     */
    var gpsBeenLast: GpsBeen? = null
    var tempLocation: Location? = null
    /**
     * Arrival time of the previous NMEA sentence. It is 0 before the first sentence, so jointGNSS
     * appends that first sentence instead of closing a group.
     */
    private var lastNmeaTime: Long = 0

    /**
     * 哪一个GPS
     */
    var provider = LocationManager.GPS_PROVIDER
    /**
     * Runs the tick. startGPS replaces it with a new two-thread pool, and stopGPS or close shut it
     * down and set it to null.
     */
    var pool: ScheduledExecutorService? = Executors.newScheduledThreadPool(1)
    var eventMonitoring: EventMonitoring = EventMonitoring()
    /**
     * A value of 0 or more replaces the computed run time in every record and in the settings. The
     * value -1 means run time is computed from startdate and runtime.
     */
    var mcurunTime = -1
    var isPrintnmeaLog = true
    val SEND_INTERVAL = 50L
    /**
     * Minimum interval in ms between location updates, passed to requestLocationUpdates.
     */
    val MIN_GPS_TIME = 500L
    var unSendList: ArrayList<GpsBeen> = ArrayList()
    var sendService: ScheduledExecutorService? = Executors.newScheduledThreadPool(2)
    /**
     * Makes the system clock be set from GPS at most once for this instance.
     */
    var isfirstGetGPS = true
    /**
     * Starts as the last stored record from GPSDBHelper, so an invalid tick has a position to
     * reuse before any fix arrives.
     */
    var lastGpsInfo: GpsBeen? = GPSDBHelper.getGpsdbHelper().lastGps

    /**
     * Only stores the newest location and sets flags. All record building happens in the tick,
     * which reads mlocation.
     */
    var mLocationListener: LocationListener = object : LocationListener {
        override fun onLocationChanged(location: Location?) {
            mlocation = location
            // The clock is set only after the NMEA listener has seen an RMC status of A. A
            // location that arrives before that does not set the clock, and a later location can.
            if (isfirstGetGPS && RMCValidity && location != null) {
                // 首次有效定位时用GPS时间校准系统时间
                val bytesFrom = EEP2DBHelper.getEep2DBHelper().getBytesFrom(EEP2ID.EEP2_SMS_TIMEZONE.value)
                // The timezone record is read as minutes and converted to ms; for example, 480
                // gives 28,800,000. Here it is only logged.
                eepTimeOut = ByteUtilPlus.getInt(bytesFrom) * 60 * 1000
                Log.e(
                    "kkkkl_mcu_order: CC:c3c",
                    "NTUSUtils set GPS time to android  " + location.time + "    eepTimeOut:" + eepTimeOut
                )
                // Takes effect only when the app holds permission to set the time. The returned
                // Boolean is not checked, and isfirstGetGPS is cleared either way.
                SystemClock.setCurrentTimeMillis(location.time)
                Log.e(
                    "kkkkl_mcu_order: CC:c3c",
                    "NTUSUtils set GPS time to android 初次定位校准系统时间 " + location.time
                )
                isfirstGetGPS = false
            }
            Log.e(
                "GPSUtil111",
                "gps_time_error gpsValid= " + (location?.provider == "gps") + "Location" +
                        location?.longitude + "    " + location?.latitude + "    " +
                        location?.time + "    " + location?.altitude + "    " +
                        location?.accuracy + "    " + location?.speed
            )
            // Each fresh location clears the staleness flags set by the tick, so the stale-time
            // NMEA logging stops until the fix ages again.
            isTimeError = false
            isPrintnmeaLog = false
            isGPSSuccess = true
        }

        // Maps the LocationProvider status codes: out of service (0) and temporarily unavailable
        // (1) select network, and available (2) selects gps. provider is not read elsewhere in
        // this class, and startGPS picks its provider on its own.
        override fun onStatusChanged(providerName: String?, status: Int, extras: Bundle?) {
            Log.e("GPSUtil111", "1233444")
            if (providerName == "gps") {
                when (status) {
                    0 -> {
                        Log.e("GPSUtil", providerName + "状态为为服务区外状态")
                        provider = "network"
                    }
                    1 -> {
                        Log.e("GPSUtil", providerName + "状态为为暂停服务状态")
                        provider = "network"
                    }
                    2 -> {
                        Log.e("GPSUtil", providerName + "状态为可见状态")
                        provider = "gps"
                    }
                }
            }
        }

        override fun onProviderEnabled(providerName: String?) {
            Log.e("GPSUtil", providerName + "开启")
        }

        override fun onProviderDisabled(providerName: String?) {
            Log.e("GPSUtil", providerName + "关闭")
        }
    }

    /**
     * Used below Android 12. On each satellite status event it counts satellites with non-zero SNR
     * into satelliteNumber and, when a filter is set, counts those at or above gpsIntensity into
     * linshiGPSnum.
     */
    var gpsStatusListener: GpsStatus.Listener = GpsStatus.Listener { event ->
        if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS && checkPermission()) {
            linshiGPSnum = 0
            val gpsStatus = mlocationManager?.getGpsStatus(null)
            val maxSatellites = gpsStatus?.maxSatellites
            val iterator = gpsStatus?.satellites?.iterator()
            var count = 0
            // count is checked before each next(), so at most maxSatellites + 1 satellites with
            // non-zero SNR are counted. With maxSatellites 3, the loop stops after the fourth.
            while (iterator!!.hasNext() && count <= maxSatellites!!) {
                val satellite = iterator.next()
                if (satellite.snr != 0.0f) {
                    count++
                    if (gpsIntensity != -1) {
                        Log.e(TAG, "卫星强度:" + satellite.snr)
                        // 只统计信号强度达到过滤值的卫星
                        if (satellite.snr >= gpsIntensity) {
                            linshiGPSnum++
                        }
                    }
                }
            }
            // GPSNUM keeps the best filtered count. Updates that count 6 and then 4 leave it at 6.
            if (linshiGPSnum > GPSNUM) {
                GPSNUM = linshiGPSnum
                linshiGPSnum = 0
            }
            if (gpsIntensity != -1) {
                Log.e(TAG, "卫星强度-------------    GPSNUM:" + GPSNUM)
            }
            // Unfiltered count: every satellite with non-zero SNR, whatever gpsIntensity is.
            satelliteNumber = count
        }
    }

    /** From Android 12 on (target 31+) the GpsStatus calls throw: the satellites come through this one, counted the same way. */
    private val gnssStatusCallback = object : GnssStatus.Callback() {
        // Carrier-to-noise density in dB-Hz is compared with the same gpsIntensity threshold.
        // Unlike the older listener, this path has no maxSatellites cap.
        override fun onSatelliteStatusChanged(status: GnssStatus) {
            linshiGPSnum = 0
            var count = 0
            for (i in 0 until status.satelliteCount) {
                val snr = status.getCn0DbHz(i)
                if (snr != 0.0f) {
                    count++
                    if (gpsIntensity != -1 && snr >= gpsIntensity) linshiGPSnum++
                }
            }
            if (linshiGPSnum > GPSNUM) GPSNUM = linshiGPSnum
            satelliteNumber = count
        }
    }

    /**
     * -1 means no filter. linshiGPSnum then stays 0, GPSNUM is never raised, and only
     * satelliteNumber is counted.
     */
    private var gpsIntensity = -1
    /**
     * Starts 20 s in the past, so the periodic raw NMEA logging in mNmeaListener begins about one
     * second after construction.
     */
    private var tempLongPrintNMEA = System.currentTimeMillis() - 20000
    /**
     * The last complete group of sentences built by jointGNSS.
     */
    var lastGNSSStr = ""
    private var nowGNSSStr = StringBuilder("")
    private var GNSSTGA = "GNSS"

    /**
     * Each sentence is first grouped by jointGNSS, then sent to one parser. The type is matched
     * anywhere in the string, so any talker prefix (GP, GN, …) works, and only the first match in
     * the order GSA, RMC, GGA, VTG is parsed.
     */
    var mNmeaListener: GpsStatus.NmeaListener = GpsStatus.NmeaListener { timestamp, nmea ->
        if (nmea != null) {
            val currentTimeMillis = System.currentTimeMillis()
            jointGNSS(nmea)
            // seconds is whole seconds since the mark. Sentences are logged once it reaches 21,
            // and the mark moves when it reaches 23, so a burst of about three seconds repeats
            // roughly every 23 seconds.
            val seconds = (currentTimeMillis - tempLongPrintNMEA) / 1000
            if (seconds > 20) {
                Log.e("nmea_log", "timestamp:$timestamp,nmea:$nmea")
                if (seconds > 22) {
                    tempLongPrintNMEA = currentTimeMillis
                }
            }
            if (isPrintnmeaLog) {
                Log.e("gps_time_error", "timestamp:$timestamp,nmea:$nmea")
            }
            // The parsers index split fields directly, so a short sentence throws an index
            // exception. It is caught here, and the fields already set keep their old values.
            try {
                if (nmea.isNotEmpty()) {
                    if (nmea.indexOf("GSA,") >= 0) {
                        getGSA(nmea)
                    } else if (nmea.indexOf("RMC,") >= 0) {
                        getRMC(nmea)
                    } else if (nmea.indexOf("GGA,") >= 0) {
                        getGGA(nmea)
                    } else if (nmea.indexOf("VTG,") >= 0) {
                        getVTG(nmea)
                    }
                }
            } catch (e: Exception) {
                Log.e("nmea_log", "timestamp:$timestamp,nmea:$nmea")
                Log.e("nmea_log", "基础数据解析出错" + e.message)
            }
        }
    }

    /** From Android 11 on, GpsStatus.NmeaListener gets nothing: the sentences reach mNmeaListener through this one. */
    private val nmeaMessageListener = OnNmeaMessageListener { message, timestamp -> mNmeaListener.onNmeaReceived(timestamp, message) }

    /** The geofences stored as EEP2 records 0x3180.. against each valid fix: entering is event 20, leaving 21. */
    val imapUtil by lazy {
        ImapUtil(object : ImapUtil.ImapListen {
            // The crossing record is passed explicitly, so the stored event carries the position
            // that was checked rather than mGpsbeen.
            override fun imapin(gpsBeen: GpsBeen) = saveGpsInfo(EEP2ID.EEP2_MDVR_EVENT_ENTER_GEO.value, "20", gpsBeen)
            override fun imapout(gpsBeen: GpsBeen) = saveGpsInfo(EEP2ID.EEP2_MDVR_EVENT_EXIT_GEO.value, "21", gpsBeen)
        })
    }

    /**
     * Last non-empty cell id, reused by getGPS when none can be read.
     */
    private var tempGSM = ""

    /**
     * Must be called before startGPS, checkPermission and the record builders, which all
     * dereference mContext with !!.
     */
    fun initGPS(context: Context) {
        mContext = context
    }

    /**
     * Checks fine location only. If only coarse location is granted this returns false, so
     * startGPS skips registering the satellite listener and stopGPS skips removing listeners.
     */
    fun checkPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            mContext!!,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 设置过滤卫星信号强度
     */
    fun setgpsIntensity(gpsIntensity: Int) {
        this.gpsIntensity = gpsIntensity
        // 重新计数进行过滤卫星个数
        linshiGPSnum = 0
    }


    /**
     * 判断GPS是否开启，GPS或者AGPS开启一个就认为是开启的
     *
     * @param context
     * @return true 表示开启
     */
    fun isOPen(context: Context): Boolean {
        // Either provider being enabled counts as on. The restart check in the tick therefore
        // treats network-only as on.
        val locationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gps = locationManager
            .isProviderEnabled(LocationManager.GPS_PROVIDER)
        val network = locationManager
            .isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        return if (gps || network) {
            true
        } else false
    }


    /**
     * 位置服务中是否允许GPS定位
     */
    fun isGPSEnable(context: Context): Boolean {
        // Reads the comma-separated list of allowed providers from secure settings. A null list
        // gives false.
        val locationProviders: String? = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.LOCATION_PROVIDERS_ALLOWED
        )
        return locationProviders?.contains(LocationManager.GPS_PROVIDER) ?: false
    }

    /**
     * Broadcasts the mode change so that only receivers holding WRITE_SECURE_SETTINGS get it, then
     * writes LOCATION_MODE. Writing a secure setting without that permission throws
     * SecurityException.
     */
    fun setLocationMode(context: Context, mode: Int) {
        val intent = Intent("com.android.settings.location.MODE_CHANGING")
        val currentMode = Settings.Secure.getInt(
            context.contentResolver,
            Settings.Secure.LOCATION_MODE, 0
        )
        intent.putExtra("CURRENT_MODE", currentMode)
        intent.putExtra("NEW_MODE", mode)
        Log.e("jerry", "currentMode=" + currentMode + " newmode=" + mode)
        context.sendBroadcast(intent, "android.permission.WRITE_SECURE_SETTINGS")
        Settings.Secure.putInt(
            context.contentResolver,
            Settings.Secure.LOCATION_MODE, mode
        )
    }

    /**
     * 打开GPS
     */
    fun openGPS(context: Context) {
        // Sensors-only mode: satellite positioning without network location.
        setLocationMode(context, Settings.Secure.LOCATION_MODE_SENSORS_ONLY)
    }

    /**
     * 关闭GPS
     */
    fun closeGPS(context: Context) {
        // Turns location off entirely. stopGPS calls this as its last step.
        setLocationMode(context, Settings.Secure.LOCATION_MODE_OFF)
    }

    /**
     * Logs every stored record under a temporary tag. Afterwards the tag is set to a fixed value,
     * not restored to whatever it was before.
     */
    fun showGPS() {
        val gpsdbHelper = GPSDBHelper.getGpsdbHelper()
        val allGPS: List<GpsBeen>? = gpsdbHelper.allGPS
        val stringBuffer = StringBuffer()
        if (allGPS != null) {
            for (i in allGPS.indices) {
                stringBuffer.append(allGPS[i].toString() + "\n")
            }
        }
        LogUtil.setTGA("bratara_test")
        LogUtil.d("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~")
        LogUtil.d(stringBuffer.toString())
        LogUtil.d("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~")
        LogUtil.setTGA("bratara")
    }

    /**
     * 去掉定时器
     */
    fun close() {
        // sendService lets queued tasks finish, while pool interrupts its running tick. Listeners
        // stay registered and gpsstart stays set, so a later startGPS returns early.
        if (sendService != null) {
            sendService!!.shutdown()
            sendService = null
        }
        if (pool != null) {
            pool!!.shutdownNow()
            pool = null
        }
    }

    fun stopGPS(context: Context) {
        // Clearing mGpsbeen makes the first valid tick after a restart save event 25 again.
        mGpsbeen = null
        gpsstart = false
        if (pool != null) {
            pool!!.shutdownNow()
            pool = null
        }
        if (mTimerTask != null) {
            mTimerTask!!.cancel()
            mTimerTask = null
        }
        isGPSSuccess = false
        if (checkPermission()) {
            // Removes whichever satellite listener startGPS registered for this SDK level. The
            // GpsStatus NMEA listener is removed on every level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) mlocationManager!!.unregisterGnssStatusCallback(gnssStatusCallback)
            else mlocationManager!!.removeGpsStatusListener(gpsStatusListener)
            mlocationManager!!.removeUpdates(mLocationListener)
            mlocationManager!!.removeNmeaListener(mNmeaListener)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) mlocationManager!!.removeNmeaListener(nmeaMessageListener)
        }
        closeGPS(context)
    }

    /**
     * Notifies Gpslistener with the record as given. It then stores the object returned by
     * copyToNew1 after filling in the current NMEA values, cell data, event ids and run time.
     */
    fun saveGpsInfo(
        eepId: Int,
        eventId: String,
        gpsBeen: GpsBeen? = mGpsbeen,
        alarmId: Int = 0,
    ) {
        // eepId 0 stops everything: no notification, no storage and no settings write.
        if (eepId == 0) return
        // A null record skips notification and storage but still writes runtime and journey to the
        // settings.
        if (gpsBeen != null) {
            Gpslistener?.let {
                it.onEvent(eventId, gpsBeen)
            }
            var temp: GpsBeen = gpsBeen.copyToNew1()
            temp.eepId = eepId
            temp.snImeiId = Parameter.IMEI
            // eventId must be a number. Otherwise toInt throws after the listener has been
            // notified but before anything is stored.
            temp.eventCode = eventId.toInt()
            temp.pdop = pdop
            temp.hdop = hdop
            temp.gpsValid = RMCValidity
            temp.altitude = altitude
            temp.speed = speed
            temp.altitude = altitude
            temp.isSend = false
            temp.eventId = alarmId
            // gpsTime is the time of saving, not the location's own time.
            temp.gpsTime = Date(System.currentTimeMillis())
            temp.roamFlag = GSMUtil.getRoamFlag(MyApp.getAppContext())
            temp.netStatus = DeviceUtil.instance.getGSMNetworkState()
            temp.satelliteNumber = satelliteNumber
            temp.gsmStationID = GSMUtil.getGSM(mContext!!)
            temp.gsmSignal = GSMUtil.getgsmSignal(mContext!!)
            // Values above 31 are capped, so the stored signal stays within 0 to 31.
            if (temp.gsmSignal > 31) {
                temp.gsmSignal = 31
            }
            // the journey so far: the tick's addGPSRecord (or setLastGPS) has added its leg
            temp.journey = journey
            // mcurunTime wins when it is 0 or more. Otherwise, with startdate 90 s ago and runtime
            // 600, runTime is 690, and with startdate 0 it is 0.
            if (mcurunTime >= 0) {
                temp.runTime = mcurunTime
            } else {
                temp.runTime = if (startdate.toInt() == 0) {
                    0
                } else {
                    ((System.currentTimeMillis() - startdate) / 1000 + runtime).toInt()
                }
            }
            Log.e("kaigewanxiao_GPS", "addGPSRecord  runtime:" + temp.runTime + "   journey:" + journey)
            try {
                // A storage failure is only logged. gpsBeenLast then still points to the
                // previously stored record.
                GPSDBHelper.getGpsdbHelper().addGPS(temp)
                gpsBeenLast = temp
                Log.e("kaigewanxiao_GPS", "存入信息:" + DateUtil.instance.DateToString11(temp.gpsTime))
            } catch (e: Exception) {
                Log.e("kaigewanxiao_GPS", "存入GPS信息错误了,错误信息：" + e.message)
                e.printStackTrace()
            }
        }
        val spSetting = MyApp.getspSetting()
        // The settings get the same run time rule as the record, in seconds. With startdate 0 the
        // carried runtime is written unchanged.
        if (mcurunTime >= 0) {
            spSetting.putLong("runtime", mcurunTime.toLong())
        } else if (startdate.toInt() == 0) {
            spSetting.putLong("runtime", runtime)
        } else {
            spSetting.putLong("runtime", runtime + (System.currentTimeMillis() - startdate) / 1000)
        }
        spSetting.putInt("journey", journey)
        spSetting.commit()
    }

    /**
     * 把间隔不超过500ms的NMEA语句拼成一组
     */
    fun jointGNSS(nmea: String) {
        // A gap of more than 500 ms closes the current group into lastGNSSStr and starts a new
        // group with this sentence. For sentences at 0, 100 and 200 ms and then 900 ms, the first
        // three become lastGNSSStr.
        if (lastNmeaTime != 0L && System.currentTimeMillis() - lastNmeaTime > 500) {
            lastGNSSStr = nowGNSSStr.toString()
            nowGNSSStr = StringBuilder(nmea)
            lastNmeaTime = System.currentTimeMillis()
            Log.e(GNSSTGA, "GNSS长度" + lastGNSSStr.length + "lastGNSSStr:" + lastGNSSStr)
        } else {
            nowGNSSStr.append(nmea)
            lastNmeaTime = System.currentTimeMillis()
        }
    }

    fun getVTG(str: String) {
        val list = str.split(",")
        // In VTG, field 1 is the true course and field 7 is speed in km/h. Empty or non-numeric
        // fields become 0.
        direction = list[1].toFloatOrNull() ?: 0.0f
        // the fixes take their heading (azimuth) from Parameter.direction
        Parameter.direction = direction
        speed = list[7].toFloatOrNull() ?: 0.0f
        Log.e("gps_time_error nmea_log", "direction:$direction,speed:$speed")
    }

    fun getGGA(str: String) {
        // Field 9 of GGA is altitude above mean sea level.
        altitude = str.split(",")[9].toFloatOrNull() ?: 0.0f
        Log.e("gps_time_error nmea_log", "altitude:$altitude")
    }

    fun getGSA(str: String) {
        val list = str.split(",")
        // In GSA, fields 15 and 16 are PDOP and HDOP, after the 12 satellite-id slots.
        val hdopValue = list[16].toFloatOrNull()
        val pdopValue = list[15].toFloatOrNull()
        hdop = hdopValue ?: 0.0f
        pdop = pdopValue ?: 0.0f
        Log.e("gps_time_error nmea_log", "pdop:$pdop,hdop:$hdop")
    }

    fun getRMC(str: String) {
        // Field 2 of RMC is the status: A for valid, anything else invalid.
        RMCValidity = str.split(",")[2] == "A"
        Log.e("gps_time_error nmea_log", "RMCValidity:$RMCValidity")
    }

    /**
     * Same result as getRMC, but it checks the sentence type itself and catches short input, so
     * any string can be passed.
     */
    fun getValidity(str: String) {
        try {
            if (str.isNotEmpty() && str.indexOf("RMC,") >= 0) {
                RMCValidity = str.split(",")[2] == "A"
                Log.e("gps_time_error", "RMCValidity:$RMCValidity")
            }
        } catch (e: Exception) {
            Log.e("gps_time_error", "getValidity error" + e.message)
        }
    }

    /**
     * Only $GPGSA is read here, unlike the listener, which accepts any talker's GSA. Any other
     * string returns 0.
     */
    fun getPDOP(str: String): Float {
        var value: Float? = 0.0f
        if (str.isNotEmpty() && str.startsWith("\$GPGSA")) {
            value = str.split(",")[15].toFloatOrNull()
        }
        return value ?: 0.0f
    }

    fun startGPS() {
        Log.e("GPSUtil", "startGPS")
        if (gpsstart) {
            return
        }
        gpsstart = true
        // A null mContext makes this cast throw before any listener is registered.
        val manager = mContext?.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        mlocationManager = manager
        val providers = manager.getProviders(true)
        if (checkPermission()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) mlocationManager!!.registerGnssStatusCallback(gnssStatusCallback, Handler(Looper.getMainLooper()))
            else mlocationManager!!.addGpsStatusListener(gpsStatusListener)
        }
        // Uses the first enabled provider in the order gps, network, passive. A last-known fix
        // from that provider marks isGPSSuccess at once.
        if (providers.contains("gps")) {
            mlocationManager!!.requestLocationUpdates("gps", MIN_GPS_TIME, MIN_GPS_DISTANCE, mLocationListener)
            mlocation = mlocationManager!!.getLastKnownLocation("gps")
            if (mlocation != null) {
                isGPSSuccess = true
                Log.e("GPSUtil", "GPS_PROVIDER" + mlocation!!.latitude + mlocation!!.longitude)
            } else {
                Log.e("GPSUtil", "GPS_PROVIDER")
            }
        } else if (providers.contains("network")) {
            mlocationManager!!.requestLocationUpdates("network", MIN_GPS_TIME, MIN_GPS_DISTANCE, mLocationListener)
            mlocation = mlocationManager!!.getLastKnownLocation("network")
            if (mlocation != null) {
                isGPSSuccess = true
                Log.e("GPSUtil", "NETWORK_PROVIDER" + mlocation!!.latitude + mlocation!!.longitude)
            } else {
                Log.e("GPSUtil", "NETWORK_PROVIDER")
            }
        } else if (providers.contains("passive")) {
            mlocationManager!!.requestLocationUpdates("passive", MIN_GPS_TIME, MIN_GPS_DISTANCE, mLocationListener)
            mlocation = mlocationManager!!.getLastKnownLocation("passive")
            if (mlocation != null) {
                isGPSSuccess = true
                Log.e("GPSUtil", "PASSIVE_PROVIDER" + mlocation!!.latitude + mlocation!!.longitude)
            } else {
                Log.e("GPSUtil", "PASSIVE_PROVIDER")
            }
        }
        // With no enabled provider, a toast is shown and the method returns before the tick and
        // NMEA listeners are set up.
        if (providers.size <= 0) {
            BToast.error(MyApp.getAppContext()).text("请检查网络或GPS是否打开").show()
            return
        }
        // Start point of the no-location timeout. It is reset on every tick that has a location
        // and after each restart request with no location.
        var computeTime = System.currentTimeMillis()

        /**
         * 每秒检查定位状态并触发GPS事件
         */
        mTimerTask = object : TimerTask() {
            override fun run() {
                try {
                    if (mlocation != null) {
                        val location = mlocation
                        if (location != null) {
                            computeTime = System.currentTimeMillis()
                            // Age of the fix in whole seconds, comparing the location's time with
                            // the system clock. A fix stamped 12.4 s ago gives 12, which clears
                            // isGPSSuccess and sets isTimeError.
                            val difTime = (System.currentTimeMillis() - location.time) / 1000
                            Log.e("GpsUtil", "gps_time_error 时差达到:" + difTime + "秒")
                            if (difTime > 10) {//超过10s认为无效
                                isGPSSuccess = false
                            }
                            if (difTime > 1L) {
                                isTimeError = true
                                // NMEA logging is on at ages 2 and 3 s, then for the first 4
                                // seconds of each further minute of staleness: 60–63, 120–123 and
                                // so on.
                                isPrintnmeaLog = difTime % 60 < 4
                            }
                            val context = mContext
                            // After 300 s of staleness, with location off or no valid fix, the
                            // tick asks for a restart. It also stamps the location with the
                            // current time, so the next request waits another 300 s.
                            if (context != null && difTime > 300 && (!isOPen(context) || !isGPSSuccess)) {
                                Gpslistener?.doRestartGps()
                                location.time = System.currentTimeMillis()
                                Log.e("GpsUtil", "重启了gps222")
                            }
                        }
                    } else {
                        // With no location at all, the age is measured from computeTime, that is,
                        // from start or from the last restart request.
                        val difTime = (System.currentTimeMillis() - computeTime) / 1000
                        if (difTime > 300) {
                            Gpslistener?.doRestartGps()
                            computeTime = System.currentTimeMillis()
                            Log.e("GpsUtil", "重启了gps111")
                        }
                        if (difTime > 1L) {
                            isTimeError = true
                            isPrintnmeaLog = difTime % 60 < 4
                        }
                    }
                    // With events off, setLastGPS still adds to journey on every tick.
                    if (!enableComputeEvent) {
                        lastGpsInfo = setLastGPS(mlocation)
                        return
                    }
                    if (isGPSSuccess) {
                        heart++
                        timing++
                        Log.e("GPSUtil", "isGPSSuccess")
                        val lastValid: Boolean
                        if (mGpsbeen != null) {
                            lastValid = mGpsbeen!!.gpsValid
                            Log.e("GPSUtil", "122232312")
                        } else {
                            // First valid tick after start: event 25 gets its own addGPSRecord
                            // result. The next line calls addGPSRecord again, so journey receives
                            // two algorithm results on this tick.
                            saveGpsInfo(EEP2ID.EEP2_SYSTEM_EVENT_GPS_FIX.value, "25", addGPSRecord(mlocation!!))
                            Log.e("GPSUtil", "恢复定位恢复定位1111111111111111111")
                            lastValid = true
                        }
                        mGpsbeen = addGPSRecord(mlocation!!)
                        distance += eventMonitoring.algorithm(mGpsbeen!!.longitude, mGpsbeen!!.latitude)
                        val angle = eventMonitoring.CheckAngle(mGpsbeen!!.azimuth)
                        if (mGpsbeen != null) {
                            // Saves event 25 when the previous record was invalid and this one is
                            // valid. gpsValid here means the location came from the gps provider.
                            if (!lastValid && mGpsbeen!!.gpsValid) {
                                saveGpsInfo(EEP2ID.EEP2_SYSTEM_EVENT_GPS_FIX.value, "25")
                                Log.e("GPSUtil", "恢复定位恢复定位")
                            }
                            Gpslistener?.onLocationUp(
                                mGpsbeen!!,
                                "distance:" + distance.toString() + "\nangle:" + angle
                            )
                            // 0 disables time tracking. timing also counts on invalid ticks, so an
                            // event 35 is saved every TimeTracking ticks, with or without a fix.
                            if (Parameter.TimeTracking != 0 && timing >= Parameter.TimeTracking) {
                                timing = 0
                                saveGpsInfo(EEP2ID.EEP2_MDVR_EVENT_TIME_TRACK.value, "35")
                                Log.e("GPSUtil", "Gps Data is=" + mGpsbeen)
                            }
                            // 0 disables distance tracking. With DistanceTracking 1000 and 400 per
                            // tick, the third tick reaches 1200, saves event 33 and resets to 0,
                            // so the extra 200 is dropped.
                            if (Parameter.DistanceTracking != 0 && distance >= Parameter.DistanceTracking) {
                                LogUtil.d("距离：" + distance + "|" + mGpsbeen)
                                Log.e("GPSUtil", "触发了举例报警")
                                distance = 0
                                saveGpsInfo(EEP2ID.EEP2_MDVR_EVENT_DISTANCE_TRACK.value, "33")
                            }
                            // 连续5次超速才记录超速事件
                            if (Parameter.SpeedLimit != 0 && mGpsbeen!!.speed >= Parameter.SpeedLimit) {
                                // With limit 80, speeds 82, 85, 81, 90, 83 save event 19 on the
                                // fifth tick. Any tick below 80 in between restarts the count.
                                speedlimitTime++
                                if (speedlimitTime >= 5) {
                                    speedlimitTime = 0
                                    saveGpsInfo(EEP2ID.EEP2_MDVR_EVENT_OVER_SPEED.value, "19")
                                }
                                LogUtil.d(mGpsbeen.toString())
                            } else if (Parameter.SpeedLimit != 0 && mGpsbeen!!.speed < Parameter.SpeedLimit) {
                                speedlimitTime = 0
                            }
                            // Unlike over-speed, this needs no consecutive count: event 32 is
                            // saved on every tick where angle exceeds RoundTheCorner.
                            if (Parameter.RoundTheCorner != 0 && angle > Parameter.RoundTheCorner) {
                                saveGpsInfo(EEP2ID.EEP2_MDVR_EVENT_HEADING_CHANGE.value, "32")
                                LogUtil.d(mGpsbeen.toString())
                            }
                            // Geofence crossings are saved through the imapUtil callbacks above.
                            imapUtil.checkEnumGeoAlarmType(mGpsbeen!!)
                        }
                        eventMonitoring.setlast(mGpsbeen!!)
                        // lastGpsInfo and mGpsbeen are now the same object. Clearing auxiliary
                        // here, and marking invalid on later ticks, changes both.
                        lastGpsInfo = mGpsbeen
                        lastGpsInfo!!.auxiliary = ""
                    } else {
                        // Without a fix, the last known record (or a zero-position one if there is
                        // none) is re-stamped and marked invalid. No new position is built.
                        heart++
                        timing++
                        var been = GpsBeen()
                        been.latitude = 0f
                        been.longitude = 0f
                        been.speed = 0f
                        been.eventCode = 35
                        // been is usually the same object as lastGpsInfo and mGpsbeen, so the
                        // changes below alter them in place.
                        if (lastGpsInfo != null) {
                            been = lastGpsInfo!!
                        }
                        // read before been (often mGpsbeen itself) is marked invalid
                        val wasValid = mGpsbeen?.gpsValid == true
                        been.gpsValid = false
                        been.gpsTime = Date(System.currentTimeMillis())
                        been.journey = journey
                        if (mcurunTime >= 0) {
                            been.runTime = mcurunTime
                        } else {
                            been.runTime = if (startdate.toInt() == 0) {
                                0
                            } else {
                                ((been.gpsTime.time - startdate) / 1000 + runtime).toInt()
                            }
                        }
                        if (mGpsbeen != null) {
                            if (wasValid) {
                                Log.e("GPSUtil", "保存丢失")
                                // Event 24 is saved only on the change from valid to invalid.
                                // Later invalid ticks skip it because mGpsbeen.gpsValid is now
                                // false.
                                saveGpsInfo(EEP2ID.EEP2_SYSTEM_EVENT_GPS_NO_FIX.value, "24", been)
                            }
                            mGpsbeen!!.gpsValid = false
                        }
                        if (Parameter.TimeTracking != 0 && timing >= Parameter.TimeTracking) {
                            timing = 0
                            // Time tracking continues while the fix is lost, using the stale
                            // position marked invalid.
                            saveGpsInfo(EEP2ID.EEP2_MDVR_EVENT_TIME_TRACK.value, "35", been)
                            Log.e("GPSUtil", "Gps Data is=" + been.toString())
                        }
                    }
                } catch (ex: Exception) {
                    // Any exception ends only this tick. If an exception escaped run,
                    // scheduleAtFixedRate would cancel all later runs.
                    Log.e("Ex", "e:" + ex.message)
                }
            }
        }
        pool = Executors.newScheduledThreadPool(2)
        // The first tick runs 1 ms after scheduling, then once every second.
        pool!!.scheduleAtFixedRate(mTimerTask, 1L, 1000L, TimeUnit.MILLISECONDS)
        mlocationManager?.addNmeaListener(mNmeaListener)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) mlocationManager?.addNmeaListener(nmeaMessageListener, Handler(Looper.getMainLooper()))
    }

    /**
     * Builds a record from the location plus the latest NMEA fields. Whatever the bearing, azimuth
     * ends as Parameter.direction and gpsValid ends as whether the provider is gps. Each call adds
     * to journey, so calling it changes state.
     */
    fun addGPSRecord(l0: Location): GpsBeen {
        val been = GpsBeen()
        been.eventCode = 1
        been.setlocation(l0)
        been.pdop = pdop
        been.hdop = hdop
        been.gpsValid = RMCValidity
        been.altitude = altitude
        been.speed = speed
        been.altitude = altitude
        if (tempLocation != null) {
            been.azimuth = l0.bearing
        }
        // Only this assignment makes the bearing line above apply on later calls.
        tempLocation = l0
        Log.e("Location_KKK", "方位:" + been.azimuth)
        been.azimuth = Parameter.direction
        been.satelliteNumber = satelliteNumber
        been.gpsValid = l0.provider == "gps"
        journey += eventMonitoring.algorithm(been.longitude, been.latitude)
        been.journey = journey
        if (mcurunTime >= 0) {
            been.runTime = mcurunTime
        } else {
            been.runTime = if (startdate.toInt() == 0) {
                0
            } else {
                ((System.currentTimeMillis() - startdate) / 1000 + runtime).toInt()
            }
        }
        Log.e("heheda", "addGPSRecord  runtime:" + runtime + "  startdate:" + startdate + "   journey:" + journey)
        return been
    }

    /**
     * Like addGPSRecord, but built from mlocation with cell id and signal added, and without hdop,
     * speed or altitude. It also adds to journey.
     */
    fun getGPS(): GpsBeen {
        val been = GpsBeen()
        been.eventCode = 1
        been.setlocation(mlocation)
        been.pdop = pdop
        been.satelliteNumber = satelliteNumber
        been.eventCode = 1
        if (mlocation != null) {
            been.gpsValid = mlocation!!.provider == "gps"
        }
        been.azimuth = Parameter.direction
        been.satelliteNumber = satelliteNumber
        val gsm = GSMUtil.getGSM(mContext!!)
        // 取不到基站信息时沿用上一次的
        if (gsm.isEmpty()) {
            been.gsmStationID = tempGSM
        } else {
            been.gsmStationID = gsm
            tempGSM = gsm
        }
        been.gsmSignal = GSMUtil.getgsmSignal(mContext!!)
        Log.e("AAAAASDSVCX", "mGpsBeen.gsmSignal" + been.gsmSignal)
        if (been.gsmSignal > 31) {
            been.gsmSignal = 31
        }
        // Every call adds to journey, so calling getGPS only to read a position still moves the
        // total.
        journey += eventMonitoring.algorithm(been.longitude, been.latitude)
        been.journey = journey
        if (mcurunTime >= 0) {
            been.runTime = mcurunTime
        } else {
            been.runTime = if (startdate.toInt() == 0) {
                0
            } else {
                ((System.currentTimeMillis() - startdate) / 1000 + runtime).toInt()
            }
        }
        Log.e("heheda", "getGPS  runtime:" + runtime + "  startdate:" + startdate + "   journey:" + journey)
        return been
    }

    /**
     * Only stores the value. The record builders read the signal from GSMUtil instead.
     */
    fun setgsmSignal(signal: Int) {
        gsmSignal = signal
    }

    fun setListen(l: GPSListens) {
        Gpslistener = l
    }

    // 按球面三角计算两点间的角度（度）
    private fun gps2d(lat_a: Double, lng_a: Double, lat_b: Double, lng_b: Double): Double {
        // tt is the cosine of the central angle and tt2 its sine. The result is
        // asin(cos(latB)·sin(Δlng) / sin(central angle)), which lies in −90..90 degrees.
        val a: Double = lat_a * Math.PI / 180
        val b: Double = lat_b * Math.PI / 180
        val t1 = Math.sin(a) * Math.sin(b)
        val t2 = Math.cos(a) * Math.cos(b)
        val t3 = lng_b * Math.PI / 180 - lng_a * Math.PI / 180
        val tt = t1 + t2 * Math.cos(t3)
        val tt2 = Math.sqrt(1 - tt * tt)
        // Identical or antipodal points give a central angle whose sine is 0, so 0 is returned
        // instead of dividing by zero.
        if (tt2 == 0.0) {
            return 0.00
        }
        val m = Math.cos(b) * Math.sin(t3) / tt2
        return Math.asin(m) * 180 / Math.PI
    }

    /**
     * Record used by ticks with events off. It has eventCode 0 instead of 1 and includes roaming,
     * network and cell data. gpsValid ends as RMCValidity, replacing the value set in the branch.
     * It also adds to journey.
     */
    fun setLastGPS(l0: Location?): GpsBeen {
        Log.e("GPSUtil", "setLastGPS1")
        val been = GpsBeen()
        been.eventCode = 0
        if (l0 != null) {
            Log.e("GPSUtil", "setLastGPS  no null")
            been.azimuth = l0.bearing
            been.gpsValid = isGPSSuccess
        } else {
            Log.e("GPSUtil", "setLastGPSnull")
            been.gpsValid = false
            been.azimuth = Parameter.direction
        }
        been.setlocation(l0)
        been.satelliteNumber = satelliteNumber
        journey += eventMonitoring.algorithm(been.longitude, been.latitude)
        been.journey = journey
        if (mcurunTime >= 0) {
            been.runTime = mcurunTime
        } else {
            been.runTime = if (startdate.toInt() == 0) {
                0
            } else {
                ((System.currentTimeMillis() - startdate) / 1000 + runtime).toInt()
            }
        }
        been.pdop = pdop
        been.hdop = hdop
        been.gpsValid = RMCValidity
        been.altitude = altitude
        been.speed = speed
        been.altitude = altitude
        been.roamFlag = GSMUtil.getRoamFlag(MyApp.getAppContext())
        been.netStatus = DeviceUtil.instance.getGSMNetworkState()
        been.gsmStationID = GSMUtil.getGSM(mContext!!)
        been.gsmSignal = GSMUtil.getgsmSignal(mContext!!)
        if (been.gsmSignal > 31) {
            been.gsmSignal = 31
        }
        Log.e("GPSUtil", "setLastGPS2")
        return been
    }

    fun getProductionSatelliteNumber(): Int {
        return satelliteNumber
    }

}
