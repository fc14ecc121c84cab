/*
 * Holds the instruction type codes that the command senders put in the type field of each outgoing
 * GPRS frame. They are compile-time string constants on a companion object. CommandUtil compares
 * the type against GET_GNSS to decide whether to log a send, so changing that value changes which
 * sends get logged.
 */
package com.bellebex.mei_utils.command

class CommandConstants {

    /**
     * Naming the companion Command lets callers write CommandConstants.GET_GNSS with no instance.
     * The values are const, so they are inlined where used, and callers keep an old value until
     * they are recompiled.
     */
    companion object Command {
        const val SET_GPRS_INTERVAL_AND_TIMES = "A12"
        const val SET_HEARTBEAT_INTERVAL = "A11"
        const val GET_GNSS = "DDC"
        const val SET_PARKING = "A15"
        const val GET_LOCATION_SMS = "A00"
        const val EEP_PAR = "E01"
        const val SET_TEMPERATURE_ALARM_DEFINE_NAME = "C43"

        const val SET_TURN_REPORT = "A13"
        const val SET_DISTANCE = "A14"
        const val SEARCH_VIDEO_RES_ALL = "A9C"
        const val SEARCH_VIDEO_RES_WHICHDAY = "AA4"
        const val SET_RUNTIME_JOURNEY = "F08"
        const val PLAYBACK_AV_REQUEST = "A9D"
        const val PLAYBACK_AV_CONTROL = "A9E"
        const val REQUESTING_EVENT = "AAC"
        const val RTMP_REQUEST = "AB2"
        const val RTMP_CONTROL = "AB3"
        const val RTMP_PLAYBACK_REQUEST = "AB4"
        const val RTMP_PLAYBACK_CONTROL = "AB5"
        const val REALTIME_AV_REQUEST = "A9A"
        const val REALTIME_AV_CONTROL = "A9B"
        const val GET_WIFI_LIST = "AA1"
        const val ADAS_PARAMER = "AD8"
        const val SET_OVER_SPEED = "B07"
        const val SEARCH_VIDEO_RES_ALL_PLUS = "AB8"
        const val LOG_SWITCH="W10"//设置Log开关
        const val LOG_RESOURCES_SEARCH="WB8"//查找Log资源
        const val LOG_RESOURCES_UPLOAD="W9F"//上传Log
        const val LOG_RES_WHICHDAY="WA4"//查找某天Log
        //上传类型FTP_UPLOAD_RESOUORCE_TYPE
        const val FTP_UPLOAD_RESOUORCE_TYPE="FA1"
        //上传控制FTP_UPLOAD_CONTROL
        const val FTP_UPLOAD_CONTROL="AA0"
        /**
         * Each log variant pairs with an FTP code by swapping the leading A for W, as AA0/WA0 and
         * AA2/WA2 show. The sender adds type.length into the frame length, so a code of a
         * different length still gets a matching length field.
         */
        const val FTP_LOG_UPLOAD_CONTROL="WA0"
        //上传进度
        const val FTP_UPLOAD_PROCESS="AA2"
        const val FTP_LOG_UPLOAD_PROCESS="WA2"
        //上传文件名FTP_UPLOAD_COMMAND
        const val FTP_UPLOAD_COMMAND="A9F"
        //FOTA 升级
        const val METCH_OTA_AUTHORIZATION="FC0"
        const val METCH_OTA_START="FC3"
        const val METCH_OTA_CANCEL="FC4"
        const val METCH_OTA_GET_DEVICE_CODE="FC5"
        const val METCH_OTA_GET_FILE="FC6"
        const val METCH_OTA_SET_SERVER="FC7"
        const val DELETE_TEMPERATURE_SENSOR="C41"
        const val READ_TEMPERATURE_SENSOR_PAR="C44"
        const val UPLOAD_FTP_FILE="D9D"
        const val READ_VER_IMEI="E91"
        const val GET_LOCATION_SMS_HTTP="A01"
    }
}
