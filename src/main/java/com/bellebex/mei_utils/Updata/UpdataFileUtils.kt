/*
 * Checks upgrade packages against the running device by parsing version numbers out of file names.
 * checkFileNameIsCanUpgrade matches the name's model prefix against Parameter.DeviceModel, then
 * compares its V token with the installed APK version and an MCU version string, returning one of
 * the four codes. checkAndroidVersion and checkMCUVersion compare file names stored in UpdataSP.
 * getversion is the shared parser and returns 0 when parsing fails.
 */
package com.bellebex.mei_utils.Updata

import android.util.Log
import com.bellebex.mei_utils.Data.Parameter
import com.bellebex.mei_utils.MyApp
import java.io.File

object UpdataFileUtils {


    val DEVICE_MODEL_MISMATCHING = 1//设备类型不匹配

    val DEVICE_VVERSION_IDENTICAL = 2//当前购买平台的设备版本未变更

    val FILE_NAME_CHECK_OK = 3//文件名检查通过

    val FILE_NO_ZIP = 4 //文件不是压缩包文件


    /**
     * 文件名格式检查  是否为(机型-版本)   返回检查结果码
     */
    fun checkFileNameIsCanUpgrade(filename: String, mcustr: String): Int {
        try {
            var separator = ""
            // With neither separator, indexOf("") is 0, so fileModel is empty and the model check
            // fails unless DeviceModel is also empty.
            if (filename.indexOf("-") >= 0) separator = "-"
            else if (filename.indexOf("_") >= 0) separator = "_"
            Log.e(
                "Updata",
                "WebServerManager  DeviceModel:" + Parameter.DeviceModel + "    filename:" + filename
            )
            val fileModel = filename.substring(0, filename.indexOf(separator))
            if (fileModel != Parameter.DeviceModel) {//设备型号判断
                return DEVICE_MODEL_MISMATCHING
            }
            // Example: "MD500S-V12.3.zip" gives fileModel "MD500S" and version "V12.3", which
            // parses as app version 12 and MCU version 3. A name with no dot makes lastIndexOf
            // return -1, and substring throws.
            val version = filename.substring(
                filename.indexOf(separator) + 1,
                filename.lastIndexOf(".")
            )//截取版本部分
            val ss = version.split(separator)
            for (v in ss) {
                Log.e("Updata", "WebServerManager  v:" + v + "    version:" + version)
                if (v.indexOf("V") == 0) {//找到变量v开始判断
                    if (v.indexOf(".") >= 0) {
                        var appversion = v.substring(1, v.lastIndexOf(".")).toInt()
                        var mcuversion = v.substring(v.lastIndexOf(".") + 1).toInt()
                        val a = UpdataAndroid.getApkVersion(MyApp.getAppContext())
                        val m = getversion(mcustr)
                        Log.e(
                            "Updata",
                            "WebServerManager  appversion:" + appversion + "    mcuversion:" + mcuversion + "   a:" + a + "      m:" + m
                        )
                        return if (appversion == a && mcuversion == m) {//当前版本和升级包一致
                            DEVICE_VVERSION_IDENTICAL
                        } else {
                            FILE_NAME_CHECK_OK
                        }
                    } else {
                        // A V token without a dot is reported with the model-mismatch code.
                        return DEVICE_MODEL_MISMATCHING
                    }
                }
            }
        } catch (e: Exception) {
            // Parse errors such as NumberFormatException reach the caller unchanged.
            throw e
        }
        // Reached only when no token starts with V.
        return FILE_NAME_CHECK_OK
    }


    fun getVersion(filename: String): String {
        try {
            if (filename.indexOf(".") >= 0) return filename.substring(0, filename.lastIndexOf("."))
        } catch (e: Exception) {

        }
        return ""
    }

    /**
     * 判断版本
     *@return     0单版本更新    1不需要   2双版本更新
     */
    fun checkAndroidVersion(): Int {
        val cont = MyApp.getAppContext()
        val sp = UpdataSP(cont)
        var v = UpdataAndroid.getApkVersion(
            cont,
            sp.getString(sp.FILE_PATH) +
                    File.separator + sp.getString(sp.FILE_ANDROID_NAME)
        )
        var a = UpdataAndroid.getApkVersion(cont)
        Log.e("Updata", "v:" + v + "      a:" + a)
        // 1 means the versions are equal. Otherwise the integer thousands groups are compared:
        // 2005 and 1003 give groups 2 and 1, so the result is 2. 1005 and 1003 share group 1, so
        // the result is 0.
        if (v == a) return 1
        v = v / 1000
        a = a / 1000
        Log.e("Updata", "vYVersion:" + v + "      aYVersion:" + a)
        if (a == v) return 0
        if (a == 2 || v == 2) return 2
        return 0
    }

    /**
     * mcu版本判断
     * @param mcuversion mcu版本
     * @return 升级文件版本与当前mcu版本不同时返回true
     */
    fun checkMCUVersion(mcuversion: String): Boolean {
        val cont = MyApp.getAppContext()
        val sp = UpdataSP(cont)
        val filename = sp.getString(sp.FILE_MCU_NAME)
        val v = getversion(filename)
        val m = getversion(mcuversion)
        Log.e("Updata", "v:" + v + "      m:" + m)
        // Two unparseable names both give 0 and count as equal, so the result is false.
        return v != m
    }

    fun getversion(name: String): Int {
        try {
            if (name.endsWith(Parameter.OTA_MCU_FILE_SUFFIX)) {
                // Example: "MCU_V15.OTA" gives 15.
                return name.substring(
                    name.indexOf("V") + 1,
                    name.lastIndexOf(".")
                ).toInt()
            }
            if (name.endsWith(Parameter.OTA_ANDROID_FILE_SUFFIX)) {
                return name.substring(
                    name.indexOf("V") + 1,
                    name.lastIndexOf(".")
                ).toInt()
            }
            // Example: "V1.7" gives 7, and "V9" gives 9. With no V, indexOf gives -1, so the whole
            // string is parsed.
            return if (name.indexOf(".") >= 0) name.substring(name.indexOf(".") + 1).toInt()
            else name.substring(name.indexOf("V") + 1).toInt()
        } catch (e: Exception) {

        }
        return 0
    }
}
