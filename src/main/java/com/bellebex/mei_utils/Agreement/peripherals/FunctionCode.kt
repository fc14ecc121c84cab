/*
 * Holds the integer command codes for the peripheral agreement as named constants, one per
 * request: alarms, images, TCP/UDP links, GPRS and FTP transfers, time sync, sleep, Wi-Fi,
 * calibration and ADAS settings.
 */
package com.bellebex.mei_utils.Agreement.peripherals

object FunctionCode {


    /**
     * The const codes run consecutively from 2561 to 2578, each one above the last, with no gaps.
     */
    const val REPORT_ALARM = 2561
    const val GET_IMAGE = 2562
    const val TIMED_INTERACTION_MESSAGE = 2563
    const val ESTABLISH_TCPUDP_CONNECTION = 2564
    const val SHUTDOWN_TCPUDP_CONNECTION = 2565
    const val QUERY_TCPUDP_CONNECTION = 2566
    //发送GPRS数据到服务器
    const val SEND_GPRS_TO_SERVER = 2567
    //查询GPRS发送结果
    const val QUERY_SEND_RESULTS = 2568
    //发送GPRS数据到MCU
    const val SEND_GPRS_TO_MCU = 2569
    //MDVR发送FTP
    const val MDVR_SEND_FTP = 2570
    const val QUERY_MCU_FTP_PROGRESS = 2571
    //MDVR时间同步
    const val MDVR_TIME_WR = 2572
    //读取MDVR信息
    const val READ_DVR_INFORMATION = 2573
    //控制进入休眠
    const val CONTROL_ENTER_THE_DORMANT = 2574
    //设置Wifi
    const val MDVR_WIFI_SET = 2575
    //开始校准
    const val START_CALIBRATION = 2576
    //通知校准结果
    const val NOTIFICATION_CALIBRATION_RESULTS = 2577
    //设置ADAS 参数
    const val SET_DSBA_PARAMETER = 2578


    //通讯确认
    val COMMUNICATION_TO_CONFIRM = 0x0001

}
