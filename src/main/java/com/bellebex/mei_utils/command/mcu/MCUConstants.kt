package com.bellebex.mei_utils.command.mcu

/**
 * Command codes for the pad-MCU serial protocol. The trailing notes give each direction as
 * pad->mcu or mcu->pad. On the wire, MCUOrderUtil.combination adds 0x8000, so 0x0C20 is sent as
 * 0x8C20. Keep every code below 0x8000, or the sum overflows the 2-byte field.
 */
class MCUConstants {
    companion object Command {
        /**
         * The only code outside the 0x0Cxx and test ranges, used only where several MCUs share the
         * link.
         */
        const val COMMUNICATION_TO_CONFIRM = 0x0001 //通信验证(仅限多MCU环境使用)
        const val TIMED_INTERACTION_MESSAGE = 0x0C20 //定时交互报文(pad->mcu)
        const val DISCONNECT_THE_POWER_SUPPLY = 0x0C22 //断开电源供电(mcu->pad)
        const val DISCONNECT_THE_GSM = 0x0C23 //断开GSM模块连接(mcu->pad)
        const val RESTART_THE_GSM = 0x0C24 //重启GSM模块(mcu->pad)
        const val TIMED_INTERACTION_MESSAGE1 = 0x0C25 //定时交互报文(mcu->pad)
        const val ESTABLISH_TCPUDP_CONNECTION = 0x0C2C //建立TCP/UDP连接(pad->mcu)
        const val SHUTDOWN_TCPUDP_CONNECTION = 0x0C2D //关闭TCP/UDP连接(pad->mcu)
        const val QUERY_TCPUDP_CONNECTION = 0x0C2E //查询TCP/UDP连接(pad->mcu)
        const val SEND_GPRS_TO_SERVER = 0x0C2F //发送GPRS数据到服务器(pad->mcu)
        const val QUERY_SEND_RESULTS = 0x0C30 //查询发送结果(pad->mcu)
        const val SEND_GPRS_TO_MCU = 0x0C31 //发送GPRS数据到MCU(mcu->pad)
        const val REPORT_THE_SMS = 0x0C90 //上报短信(mcu->pad)
        const val NOTIFICATION_SENDING_SMS = 0x0C91 //通知发送短信(pad->mcu)
        const val REPORT_THE_PHONE = 0x0C92 //上报来电(mcu->pad)
        const val NOTIFICATION_PERFORM_PHONE = 0x0C93 //通知执行电话(pad->mcu)
        const val QUERY_PHONESTATE = 0x0C94 //查询电话状态(pad->mcu)
        const val REPORT_ALARM = 0x0C95 //上报报警(mcu->pad)
        const val CONTROL_ENTER_THE_DORMANT = 0x0C96 //控制进入待机(pad->mcu)
        const val QUERY_GPS_INFO = 0x0C97 //查询GPS信息(pad->mcu)
        const val NOTIFICATION_COM_TO_ANDROID = 0x0C98 //通知开启COM到Android通道(pad->mcu)
        const val NOTIFICATION_COM_TO_MCU = 0x0C99 //通知关闭COM到Android通道(pad->mcu)
        /**
         * The list is not in numeric order (0x0C35 comes after 0x0C37). Scan all values before
         * adding one, because two names with the same code could not be told apart.
         */
        const val SEND_UPDATA_MCU_FILE = 0x0C36 //发送升级文件到MCU(pad->mcu)
        const val CHECK_UPDATA_MCU_FILE = 0x0C37 //检查升级文件(pad->mcu)
        const val ALLOW_UPDATA_MCU = 0x0C35 //允许升级MCU(pad->mcu)
        const val PERFORM_UPDATA_MCU_FILE = 0x0C38 //执行升级文件(pad->mcu)
        const val PERFORM_UPDATA_MCU_RESULTS = 0x0C39 //执行升级文件结果(mcu->pad)
        const val REPORT_VIDEO_ALARM = 0x0C3A //上报视频报警(mcu->pad)
        const val GET_WIFI = 0x0C3B //获取 WIFI (pad->mcu)
        const val GET_NETWORK = 0x0C3C //获取 GSM 网络信息 (pad->mcu)
        const val GET_UPDATA_FILELIST = 0x0C3D //获取终端文件列表(pad->mcu)
        const val SELECT_UPDATA_FILE = 0x0C3E //获取升级文件(pad->mcu)
        const val CONTROL_MDVR = 0x0C3F //控制 mdvr 电源(pad->mcu)
        const val PRINT_TO_PRODUCTION_TEST = 0x0C40 //打印到生产测试状态(pad->mcu)
        const val PRODUCTION_TEST_RESULTS = 0x0C41 //生产测试结果(mcu->pad)
        const val GET_INFORMATION = 0x0C43 //获取模块基础信息(pad->mcu)
        const val GET_CAMERA_ACCESS = 0x0C44 //获取摄像头信息(pad->mcu)
        const val MDVR_SHOW_RFID = 0x0C45 //mdvr 报告 RFID 号码
        const val MDVR_SEND_FTP = 0x0C46 //mdvr 发送文件到服务器
        const val QUERY_MCU_FTP_PROGRESS = 0x0C47 //查询 mcu 发送 ftp 进度
        const val MDVR_TIME_WR= 0x0C48//mdvr 校时写入 mcu
        const val CONTROL_LED= 0x0C49//mcu 控制 led
        const val MDVR_NOTICE_MCU= 0x0C42//mdvr 通知 mcu 转发数据到 dm设备
        const val DM_DATA_PASSTHROUGH= 0x0C50//mcu 转发 dm 设备数据到 PAD
        const val MCU_UPDATA_CAMERA_PARAMETER= 0x0C51//mcu 更新摄像头参数
        const val INPUT_KEY= 0x0C52//键盘输入
        const val READ_DVR_INFORMATION= 0x0C53//原数据相关
        const val QUERY_MDVR_HARDWARE_STATUS= 0x0C57//mcu 查询 mdvr 硬件信息
        const val SEND_GPSLOG_MDVR= 0x0C56//mcu 发送 GPSLOG 到 mdvr 记录
        const val ACTIVATE_OR_QUERY_PERMISSIONS= 0x0C9A//激活授权/或者查询授权信息
        const val OPEN_SEND_GNSS= 0x0C9E//打开 gnss 信息输出
        const val SEND_GNSS= 0x0C9F //pad->mcu
        const val SET_GPS_MODE= 0x0C9D//设置 mcu 的 GPS 模式
        const val SET_VIDEO_UPLOAD= 0x0C9B//视频上传指令
        const val QUERY_VIDEO_PROGRESS= 0x0C9C// 查询视频上传的进度
        const val START_CALIBRATION= 0x0CA2//开始加速度计校准
        const val NOTIFICATION_CALIBRATION_RESULTS= 0x0CA3//加速度计校准的结果
        const val GET_WLAN_MAC= 0x0CA4//读取 WLAN MAC地址
        const val PRODUCTION_DATA_PASSTHROUGH= 0x0CA5//生产数据透传
        const val GET_SC60_MODULE= 0x0CA6//获取 mcu 当前接入的模块信息
        const val GET_GPS_INFO= 0x0CA7//获取 GPS 设备的模块信息
        const val NOTIFICATION_EEP_UPDATA= 0x0CA8//EEP 升级
        const val NOTIFICATION_EVENT= 0x0CA9//事件上报
        const val QUERY_IS_PRODUCTION= 0x0CAA//查询是否进入生产测试模式
        const val CHECK_AUDIO_FILE= 0x0CAB//检测音频文件是否存在
        const val SAVE_MCU_LOG= 0x0CAC//保存 MCU 日志
        const val CONTROL_PHONE_RING= 0x0CAF//控制电话响铃
        const val CONFIGURE_MODULE_POWER_TEST= 0x0CA0//配置模块进入耗电测试模式
        const val QUERY_ANDROID_LICENSE_STATE= 0x0CA1//查询 Android 密钥状态

        //测试用
        const val TEST= 0x0123
        const val TEST_REPORT_ERROR_STATE= 0x0124
        /**
         * This is a regular protocol code despite its place under the test heading.
         */
        const val REPORT_ERROR_STATE= 0x0CB0//上报异常状态(mcu->pad)
    }
}
