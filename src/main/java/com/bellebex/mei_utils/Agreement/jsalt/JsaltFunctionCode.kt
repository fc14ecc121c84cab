/*
 * Holds Int constants, each small enough for one byte, in two ranges: 0x2F to 0x38 for queries,
 * replies, settings, alarms and state, and 0x50 to 0x52 for multimedia transfer and photos.
 */
package com.bellebex.mei_utils.Agreement.jsalt

object JsaltFunctionCode {

    val QUERY_COMMAND: Int = 0x2F

    val REPLY_TO_THE_DEFAULT: Int = 0x30

    val REAL_TIME_DATA: Int = 0x31

    val QUERY_INFORMATION_OF_EQUIPMENT: Int = 0x32

    val UPDATA_EQUIPMENT: Int = 0x33

    val QUERY_PARAMETER: Int = 0x34

    val SET_PARAMETER: Int = 0x35

    val REPORT_ALARM: Int = 0x36

    val QUERY_EQUIPMENT_STATE: Int = 0x37

    val REPORT_EQUIPMENT_STATE: Int = 0x38

    //多媒体传输数据

    val GET_MULTIMEDIA_DATA: Int = 0x50

    val UPLOAD_MULTIMEDIA_DATA: Int = 0x51

    val IMMEDIATELY_TAKE_PICTURES: Int = 0x52

}
