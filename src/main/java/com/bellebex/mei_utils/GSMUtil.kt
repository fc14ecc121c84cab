/*
 * Reads the phone's cell radio state through TelephonyManager: a signal level for the first
 * registered cell, a pipe-separated cell identity string, the roaming state, the data activity
 * state and a yes/no check that the cellular link looks usable. getgsmSignal and getGSM each ask
 * for the full cell list, walk it in list order and stop at the first registered LTE, WCDMA, GSM
 * or CDMA cell. Both skip the query and return their empty result (0 or "") when
 * ACCESS_COARSE_LOCATION is not granted. getGSMISNormal builds on getGSM and on DeviceUtil's net
 * status. linstenPhoneStateListener only registers listeners that log, and it shares the gsmSignal
 * field with getGSM.
 */
package com.bellebex.mei_utils

import android.Manifest
import android.content.Context
import android.os.Build
import android.telephony.CellInfo
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoWcdma
import android.telephony.PhoneStateListener
import android.telephony.SignalStrength
import android.telephony.TelephonyManager
import com.bratara.adas_dms_controller.Util.PermissionUtil

object GSMUtil
{
    // Log tag used only by getGSMDataActivity and getGSMISNormal; the other methods log under
    // literal tags.
    private var TGA = "GSMUtil"

    // Written only by getRoamFlag, so it holds the result of the most recent call.
    private var RoamFlag = 0//0 无TelephonyManager 1 未漫游 2 漫游

    //当前信号强度
    private var gsmSignal = 0

    //被动检测CQS值
    private var CQS_Normal = 5

    //主动检测CQS值
    private var CQS_Ping = 10

    /**
     * 获取Gsm信号强度Level
     *
     * @param context
     * @return 第一个已注册基站的信号强度，无则为0
     */
    fun getgsmSignal(context: Context): Int {
        // The result is 0 when the permission is missing, the list is null or empty, or no
        // registered cell of the four types is found. The first registered match in list order
        // decides, so a registered WCDMA cell listed before an LTE cell wins. Each radio type is
        // scaled differently, so levels from different types are not directly comparable.
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // getAllCellInfo needs location permission, so without ACCESS_COARSE_LOCATION the method
        // returns 0 without querying. From Android 10 it needs fine location and otherwise throws
        // SecurityException, which counts as no cell list.
        if(PermissionUtil.checkPermission(context,Manifest.permission.ACCESS_COARSE_LOCATION)){
            val cellInfoList: List<CellInfo>? = try { telephonyManager.allCellInfo } catch (e: SecurityException) { null }
            if (cellInfoList != null)
            {
                for (cellInfo in cellInfoList)
                {
                    // The type is chosen by searching for the class name in the cell's toString
                    // text, then casting. An unregistered cell returns nothing and the loop moves
                    // to the next cell.
                    if (cellInfo.toString().indexOf("CellInfoLte") >= 0)
                    {
                        if (cellInfo.isRegistered)
                        {
                            val cellSignalStrength =
                                (cellInfo as CellInfoLte).cellSignalStrength
                            val rsrp = cellSignalStrength.rsrp
                            // Three bands: below -120 dBm gives 0, above -85 gives 31, and the
                            // middle band adds 120. With the cap, every reading from -89 dBm up to
                            // -85 dBm also gives 31; for example -87 gives 33, which is capped to
                            // 31.
                            if (rsrp < -120)
                            {
                                return 0
                            }
                            else if (rsrp >= -120 && rsrp <= -85)
                            {
                                // RSRP from -120 to -85 dBm maps linearly from 0 upward, capped at
                                // 31, e.g. -100 dBm returns 20.
                                return minOf(rsrp + 120, 31)
                            }
                            else if (rsrp > -85)
                            {
                                return 31
                            }
                        }
                    }
                    if (cellInfo.toString().indexOf("CellInfoWcdma") >= 0)
                    {
                        if (cellInfo.isRegistered)
                        {
                            val cellSignalStrength =
                                (cellInfo as CellInfoWcdma).cellSignalStrength
                            // WCDMA returns the raw ASU level with no rescaling, unlike the GSM
                            // and CDMA branches below.
                            return cellSignalStrength.asuLevel
                        }
                    }
                    if (cellInfo.toString().indexOf("CellInfoGsm") >= 0)
                    {
                        if (cellInfo.isRegistered)
                        {
                            val cellSignalStrength =
                                (cellInfo as CellInfoGsm).cellSignalStrength
                            // Integer division compresses the ASU level: ASU 0 gives 5/3 = 1, ASU
                            // 16 gives 21/3 = 7, and ASU 31 gives 36/3 = 12.
                            return (cellSignalStrength.asuLevel + 5) / 3
                        }
                    }
                    if (cellInfo.toString().indexOf("CellInfoCdma") >= 0)
                    {
                        if (cellInfo.isRegistered)
                        {
                            val cellSignalStrength =
                                (cellInfo as CellInfoCdma).cellSignalStrength
                            // CDMA uses the same formula as GSM, so ASU 16 also gives 7 here.
                            return (cellSignalStrength.asuLevel + 5) / 3
                        }
                    }

                }
            }
        }
        // This 0 cannot be told apart from an LTE reading below -120 dBm, which also returns 0.
        return 0
    }

    // Stores 2 when TelephonyManager reports network roaming and 1 otherwise, logs the value and
    // returns it. Each call overwrites RoamFlag.
    fun getRoamFlag(context: Context): Int {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        if (telephonyManager!=null) {
            telephonyManager.isNetworkRoaming()
            if (telephonyManager.isNetworkRoaming()) {
                //ROME
                RoamFlag = 2
            } else RoamFlag = 1
        }else RoamFlag = 0
        KLogUtil.get().e("GPSUtil", "getRoamFlag:$RoamFlag")
        return RoamFlag
    }

    /**
     * 获取基站信息
     *
     * @param context
     * @return mcc|mnc|lac|cid（CDMA为 sid|nid|bsid），无则为空串
     */
    fun getGSM(context: Context): String {
        // Builds "mcc|mnc|lac|cid" from the first registered cell in list order, or "sid|nid|bsid"
        // for CDMA, with the last fields in lowercase hex. It returns "" when the permission is
        // missing, the list is null, or no registered cell matches. As a side effect it stores the
        // matched cell's raw ASU level in gsmSignal.
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        var gsm = ""
        var mnc = "0"
        var mcc = "0"
        var lac = "0"
        var cid = "0"

        // Without ACCESS_COARSE_LOCATION no cell is read and the empty string is returned; a
        // SecurityException (fine location missing from Android 10) does the same.
        if(PermissionUtil.checkPermission(context,Manifest.permission.ACCESS_COARSE_LOCATION))
        {
            val cellInfoList: List<CellInfo>? = try { telephonyManager.allCellInfo } catch (e: SecurityException) { null }
            if (cellInfoList != null)
            {
                for (cellInfo in cellInfoList)
                {
                    // Same toString-based type dispatch as in getgsmSignal. An unregistered cell
                    // falls through to the other type checks and then to the next cell.
                    if (cellInfo.toString().indexOf("CellInfoLte") >= 0)
                    {
                        if (cellInfo.isRegistered)
                        {
                            val cellIdentity = (cellInfo as CellInfoLte).cellIdentity
                            val cellSignalStrength =
                                (cellInfo as CellInfoLte).cellSignalStrength
                            // Overwrites the shared gsmSignal with the unscaled ASU level, not the
                            // 0–31 value that getgsmSignal computes.
                            gsmSignal = cellSignalStrength.asuLevel
                            // From Android P the codes are read as strings and keep leading zeros.
                            // Before P they come from ints, so an MNC such as 01 becomes "1".
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                            {
                                mcc = cellIdentity.mccString
                                mnc = cellIdentity.mncString
                            }
                            else
                            {
                                mnc = cellIdentity.mnc.toString()
                                mcc = cellIdentity.mcc.toString()
                            }
                            val t_lac_hex = cellIdentity.tac
                            // Hex conversion: a TAC of 6699 gives "1a2b". A negative value keeps a
                            // leading minus sign, for example -1 gives "-1".
                            lac =  t_lac_hex.toString(16)

                            val t_cid_hex = cellIdentity.ci
                            cid =  t_cid_hex.toString(16)

                            // lac and cid are joined first so the log line and the returned value
                            // share the same tail.
                            gsm = "$lac|$cid"

                            KLogUtil.get().e("GSM", "CellInfoLte 基站："+mcc +"|" + mnc +"|" + gsm)

                            // Final shape: for example MCC 460, MNC 00, TAC 6699 and CI 2 give
                            // "460|00|1a2b|2".
                            gsm = "$mcc|$mnc|$gsm"

                            return gsm
                        }
                    }
                    if (cellInfo.toString().indexOf("CellInfoWcdma") >= 0)
                    {
                        if (cellInfo.isRegistered)
                        {
                            val cellIdentity = (cellInfo as CellInfoWcdma).cellIdentity
                            val cellSignalStrength =
                                (cellInfo as CellInfoWcdma).cellSignalStrength
                            gsmSignal = cellSignalStrength.asuLevel
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                            {
                                mcc = cellIdentity.mccString
                                mnc = cellIdentity.mncString
                            }
                            else
                            {
                                mnc = cellIdentity.mnc.toString()
                                mcc = cellIdentity.mcc.toString()
                            }

                            // WCDMA uses the LAC and CID fields in place of TAC and CI, but
                            // produces the same four-field format.
                            val t_lac_hex = cellIdentity.lac
                            lac =  t_lac_hex.toString(16)

                            val t_cid_hex = cellIdentity.cid
                            cid =  t_cid_hex.toString(16)

                            gsm = "$lac|$cid"

                            KLogUtil.get().e("GSM", "CellInfoWcdma 基站："+mcc +"|" + mnc +"|" + gsm)

                            gsm = "$mcc|$mnc|$gsm"

                            return gsm
                        }
                    }
                    if (cellInfo.toString().indexOf("CellInfoGsm") >= 0)
                    {
                        if (cellInfo.isRegistered)
                        {
                            val cellIdentity = (cellInfo as CellInfoGsm).cellIdentity
                            val cellSignalStrength =
                                (cellInfo as CellInfoGsm).cellSignalStrength
                            gsmSignal = cellSignalStrength.asuLevel
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                            {
                                mcc = cellIdentity.mccString
                                mnc = cellIdentity.mncString
                            }
                            else
                            {
                                mnc = cellIdentity.mnc.toString()
                                mcc = cellIdentity.mcc.toString()
                            }

                            // GSM follows the WCDMA path exactly, using LAC and CID.
                            val t_lac_hex = cellIdentity.lac
                            lac =  t_lac_hex.toString(16)

                            val t_cid_hex = cellIdentity.cid
                            cid =  t_cid_hex.toString(16)

                            gsm = "$lac|$cid"

                            KLogUtil.get().e("GSM", "CellInfoGsm 基站："+mcc +"|" + mnc +"|" + gsm)

                            gsm = "$mcc|$mnc|$gsm"

                            return gsm
                        }
                    }
                    if (cellInfo.toString().indexOf("CellInfoCdma") >= 0)
                    {
                        if (cellInfo.isRegistered)
                        {
                            val cellIdentity = (cellInfo as CellInfoCdma).cellIdentity
                            val cellSignalStrength =
                                (cellInfo as CellInfoCdma).cellSignalStrength
                            gsmSignal = cellSignalStrength.asuLevel

                            // CDMA has no MCC or MNC here. The lac and cid variables are reused
                            // for the system and network id, and the result has three fields;
                            // getGSMISNormal relies on that count to pick its parsing radix.
                            val t_sid_hex = cellIdentity.systemId
                            lac =  t_sid_hex.toString(16)

                            val t_nid_hex = cellIdentity.networkId
                            cid =  t_nid_hex.toString(16)

                            val t_bsid_hex = cellIdentity.basestationId
                            val bsid =  t_bsid_hex.toString(16)

                            gsm = "$lac|$cid|$bsid"

                            // The log prints literal zeros in place of MCC and MNC because none
                            // are read for CDMA.
                            KLogUtil.get().e("GSM", "CellInfoCdma 基站："+"0"+"|"+"0" +"|" + gsm)

                            return gsm
                        }
                    }

                }
            }
        }
        // Reached with gsm still empty, so the log shows the "0" defaults and an empty identity.
        KLogUtil.get().e("GSM", "null 基站："+mcc +"|" + mnc +"|" + gsm)
        return gsm
    }


    /**
     *
     * 监听手机信号变化
     *
     * @param mContext
     */
    fun linstenPhoneStateListener(mContext: Context)
    {
        // Registers four separate listeners, each for one event mask, and every callback only
        // logs. No reference to them is kept, so each call adds four more registrations that this
        // object cannot later remove. If one listen call throws, the ones before it stay
        // registered and the catch only logs.
        try
        {
            val telephonyManager =
                mContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            telephonyManager.listen(object : PhoneStateListener()
            {
                /**
                 *
                 * 监听数据流量方向变化
                 */
                override fun onDataActivity(direction: Int)
                {
                    //DATA_ACTIVITY_IN     //网络数据包传入
                    //DATA_ACTIVITY_OUT    //网络数据包传出
                    //DATA_ACTIVITY_INOUT  //双向的网络数据包
                    //DATA_ACTIVITY_NONE   //无网络数据包
                    //DATA_ACTIVITY_DORMANT//网络连接休眠
                    KLogUtil.get().e("PhoneStateListener", "onDataActivity :$direction")
                }
            }, PhoneStateListener.LISTEN_DATA_ACTIVITY)

            //数据网络状态变化
            telephonyManager.listen(object : PhoneStateListener()
            {
                /**
                 *
                 * 监听数据连接状态变化
                 */
                override fun onDataConnectionStateChanged(state: Int)
                {
                    //DATA_DISCONNECTED   //网络连接断开
                    //DATA_CONNECTED      //网络连接上
                    //DATA_SUSPENDED      //网络连接挂起
                    //DATA_CONNECTING     //网络正在连接
                    KLogUtil.get().e("PhoneStateListener", "onDataConnectionStateChanged :$state")
                }
            }, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE)
            // getLevel is called only when signalStrength is non-null; a null value is logged
            // without a level.
            telephonyManager.listen(object : PhoneStateListener()
            {
                /**
                 *
                 * 监听手机信号强度变化
                 *
                 * @param signalStrength
                 */
                override fun onSignalStrengthsChanged(signalStrength: SignalStrength?)
                {
                    KLogUtil.get().d(
                        "PhoneStateListener",
                        "onSignalStrengthsChanged signalStrength=" +
                                signalStrength +
                                if (signalStrength == null) ""
                                else " level=" + signalStrength.getLevel()
                    )
                }
            }, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS)
            telephonyManager.listen(object : PhoneStateListener()
            {
                // Parses cells the same way getGSM does but returns nothing. It visits every cell
                // and logs each registered one, and gsmSignal ends up holding the ASU level of the
                // last registered cell in the list. The variables persist across loop iterations.
                override fun onCellInfoChanged(cellInfoList: List<CellInfo>?)
                {
                    var gsm = ""
                    var mnc = "0"
                    var mcc = "0"
                    var lac = "0"
                    var cid = "0"

                    if (cellInfoList != null)
                    {
                        for (cellInfo in cellInfoList)
                        {
                            // Registration is part of each condition, so an unregistered LTE cell
                            // fails this branch and is skipped by the later name checks too.
                            if (cellInfo.toString().indexOf("CellInfoLte") >= 0 && cellInfo.isRegistered)
                            {
                                val cellIdentity = (cellInfo as CellInfoLte).cellIdentity
                                val cellSignalStrength =
                                    (cellInfo as CellInfoLte).cellSignalStrength
                                gsmSignal = cellSignalStrength.asuLevel
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                                {
                                    mcc = cellIdentity.mccString
                                    mnc = cellIdentity.mncString
                                }
                                else
                                {
                                    mnc = cellIdentity.mnc.toString()
                                    mcc = cellIdentity.mcc.toString()
                                }
                                val t_lac_hex = cellIdentity.tac
                                lac =  t_lac_hex.toString(16)

                                val t_cid_hex = cellIdentity.ci
                                cid =  t_cid_hex.toString(16)

                                gsm = "$lac|$cid"
                                KLogUtil.get().e("PhoneStateListener", "CellInfoLte 基站："+mcc +"|" + mnc +"|" + gsm  )
                            }
                            else if (cellInfo.toString().indexOf("CellInfoWcdma") >= 0 && cellInfo.isRegistered)
                            {
                                val cellIdentity = (cellInfo as CellInfoWcdma).cellIdentity
                                val cellSignalStrength =
                                    (cellInfo as CellInfoWcdma).cellSignalStrength
                                gsmSignal = cellSignalStrength.asuLevel
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                                {
                                    mcc = cellIdentity.mccString
                                    mnc = cellIdentity.mncString
                                }
                                else
                                {
                                    mnc = cellIdentity.mnc.toString()
                                    mcc = cellIdentity.mcc.toString()
                                }
                                val t_lac_hex = cellIdentity.lac
                                lac =  t_lac_hex.toString(16)

                                val t_cid_hex = cellIdentity.cid
                                cid =  t_cid_hex.toString(16)

                                gsm = "$lac|$cid"

                                KLogUtil.get().e("PhoneStateListener", "CellInfoWcdma 基站："+mcc +"|" + mnc +"|" + gsm  )
                            }
                            else if (cellInfo.toString().indexOf("CellInfoGsm") >= 0 && cellInfo.isRegistered)
                            {
                                val cellIdentity = (cellInfo as CellInfoGsm).cellIdentity
                                val cellSignalStrength =
                                    (cellInfo as CellInfoGsm).cellSignalStrength
                                gsmSignal = cellSignalStrength.asuLevel
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                                {
                                    mcc = cellIdentity.mccString
                                    mnc = cellIdentity.mncString
                                }
                                else
                                {
                                    mnc = cellIdentity.mnc.toString()
                                    mcc = cellIdentity.mcc.toString()
                                }
                                val t_lac_hex = cellIdentity.lac
                                lac =  t_lac_hex.toString(16)

                                val t_cid_hex = cellIdentity.cid
                                cid =  t_cid_hex.toString(16)

                                gsm = "$lac|$cid"

                                KLogUtil.get().e("PhoneStateListener", "CellInfoGsm 基站："+mcc +"|" + mnc +"|" + gsm )
                            }
                            else if (cellInfo.toString().indexOf("CellInfoCdma") >= 0 && cellInfo.isRegistered)
                            {
                                val cellIdentity = (cellInfo as CellInfoCdma).cellIdentity
                                val cellSignalStrength =
                                    (cellInfo as CellInfoCdma).cellSignalStrength
                                gsmSignal = cellSignalStrength.asuLevel

                                val t_sid_hex = cellIdentity.systemId
                                lac =  t_sid_hex.toString(16)

                                val t_nid_hex = cellIdentity.networkId
                                cid =  t_nid_hex.toString(16)

                                val t_bsid_hex = cellIdentity.basestationId
                                val bsid =  t_bsid_hex.toString(16)

                                gsm = "$lac|$cid|$bsid"

                                // mcc and mnc here are still "0" unless an earlier registered cell
                                // in the same list set them.
                                KLogUtil.get().e("PhoneStateListener", "CellInfoCdma 基站："+mcc +"|" + mnc +"|" + gsm  )
                            }
                        }
                    }
                    else
                    {
                        // Only a null list reaches this log; an empty list produces no output at
                        // all.
                        KLogUtil.get().e("PhoneStateListener", "null 基站："+mcc +"|" + mnc +"|" + gsm  )
                    }
                }
            }, PhoneStateListener.LISTEN_CELL_INFO)
        }
        catch (ex: Exception)
        {
            // Any exception from getSystemService or from a listen call ends up here and is logged
            // together with its stack trace.
            KLogUtil.get().e("PhoneStateListener", "onDataActivity : add onDataActivity"+ex.toString() )
            ex.printStackTrace()
        }
        finally
        {
            // Runs on both success and failure with the same text, so this line alone does not
            // show whether registration worked.
            KLogUtil.get().e("PhoneStateListener", "onDataActivity : add onDataActivity")
        }
    }

    fun getGSMDataActivity(context :Context):Int{
        try {
            val tm = context
                .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // Returns the platform's current data activity constant.
            return tm.dataActivity
        } catch (ex: Exception) {
            KLogUtil.get().e(TGA, "getGSMDataActivity"+ex.toString())
            ex.printStackTrace()
        }
        // The failure path returns DATA_ACTIVITY_DORMANT, so a caller cannot tell an exception
        // from a real dormant state.
        return TelephonyManager.DATA_ACTIVITY_DORMANT   //网络连接休眠
    }

    // Nothing in this object reassigns CQS_Normal or CQS_Ping, so these getters return 5 and 10.
    fun getCQS_Normal(): Int {
        return this.CQS_Normal
    }

    fun getCQS_Ping(): Int {
        return this.CQS_Ping
    }


    /**
     * 获取getGSM监听是否正常
     * NetStatus 0正常 -1无网络
     */
    fun getGSMISNormal(context :Context):Boolean {

        //if true ，GSM正常
        //if false, GSM 不正常

        var isStatus = false
        // A net status of 0 means true and -1 means false without looking at cells. Any other
        // value falls back to checking that getGSM yields a non-zero first field.
        val NetStatus = DeviceUtil.instance.getNetStatus()
        KLogUtil.get().e(TGA, "SocketUtil getGSMISNormal NetStatus :"+NetStatus)

        if (NetStatus == 0) {
            isStatus = true
        } else if (NetStatus == -1) {
            isStatus = false
        } else {
            // getGSM logs and updates gsmSignal here. Without location permission it returns "",
            // which leads to false.
            val location_text: String = getGSM(context)
            var iGSM = -1
            if (location_text.indexOf("|") >= 0)
            {
                // This takes the first field, which is the MCC in the four-field format and the
                // system id in the three-field CDMA format.
                val str_lac: String = location_text.substring(0, location_text.indexOf("|"))
                // CDMA fields are hex, so "3a|1|f" parses "3a" as 58. Other formats parse the MCC
                // in decimal, so "460|00|1a2b|2" gives 460. Non-numeric text becomes -1.
                iGSM = str_lac.toIntOrNull(if (location_text.split("|").size == 3) 16 else 10) ?: -1
            }
            KLogUtil.get().e(TGA, "SocketUtil getGSMISNormal  gsm:"+location_text)

            // Both -1 (no separator or unparsable text) and 0 (for example an MCC of "0") count as
            // not normal.
            if (iGSM != -1 && iGSM != 0) {
                isStatus = true
            } else {
                isStatus = false
            }
        }
        return isStatus
    }


}
