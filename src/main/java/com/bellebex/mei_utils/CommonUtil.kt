/*
 * Reads values the app declares as meta-data under its manifest application node, plus a version
 * label built from the package's versionCode. Every method catches any exception from the package
 * lookup, prints it and returns its starting value: an empty string, 0 or false.
 */
package com.bellebex.mei_utils

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager

object CommonUtil {

    /**
     * Returns the named string meta-data; a missing metaData bundle or any other lookup failure
     * ends in the catch and gives the empty string.
     */
    fun getMetadataString(context : Context,name : String): String {
        var string = ""
        try {
            /**-------获取application节点下的自定义meta-data值 ,类似获取渠道值--------------*/
            string = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData.getString(name)
            

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return string
    }


    fun getMetadataString(context : Context): String {
        var string = ""
        try {
            //从Mainfest文件获取application节点下的meta-data属性
            val appInfo = context.getPackageManager().
                getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
            val pm = context.getPackageManager()
            val packageName = context.getPackageName()
            val packageInfo: PackageInfo
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            // "V" followed by the last three digits of the version code, zero-padded
            val version = StringUtil.StringPadLeft((packageInfo.versionCode % 1000).toString(), 3, "0")
            string = "V" + version.uppercase()


        } catch (e: Exception) {
            e.printStackTrace()
        }
        return string
    }

    fun getMetaDataInt(context : Context,name : String): Int {
        var int = 0
        try {
            /**-------获取application节点下的自定义meta-data值 ,类似获取渠道值--------------*/
            int = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData.getInt(name)

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return int
    }

    fun getMetadataBool(context : Context,name : String): Boolean {
        var bool = false
        try {
            /**-------获取application节点下的自定义meta-data值 ,类似获取渠道值--------------*/
            bool = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData.getBoolean(name, false)

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bool
    }
}
