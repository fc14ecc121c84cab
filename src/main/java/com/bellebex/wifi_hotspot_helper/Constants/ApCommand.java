/*
 * Defines the string command tokens for camera switching (DMS, ADAS, channels 3 and 4), DMS and
 * ADAS on, off and calibration, parameter sync, picture transfer and its heartbeat. The file also
 * holds two spellings of the EEP parameter-sync finish signal. Each token is a public constant, so
 * code that builds a command and code that matches it compare the same text.
 */
package com.bellebex.wifi_hotspot_helper.Constants;

public class ApCommand {
    /**
     * 需要切换到DMS摄像头
     */
    public static final String COMMADN_SWITCH_TO_DMS = "switch_to_dms";

    /**
     * 需要切换到ADAS摄像头
     */
    public static final String COMMADN_SWITCH_TO_ADAS = "switch_to_adas";

    /**
     * 开始dms标定
     */
    public static final String COMMADN_START_DMS_CALIBRATION = "start_dms_calibration";

    /**
     * 关闭dms
     */
    public static final String COMMADN_CLOSE_DMS = "close_dms";

    /**
     * 打开dms
     */
    public static final String COMMADN_OPEN_DMS = "open_dms";

    /**
     * 设置参数
     */
    public static final String COMMADN_SYNC_PARAMS = "sync_params";

    /**
     * 需要传输图片
     */
    public static final String COMMADN_SEND_PIC = "ready_send_pic";

    /**
     * 图片传输心跳
     */
    public static final String COMMADN_SEND_PIC_HEARTBEAT = "ready_send_pic_heartbeat";


    /**
     * 需要切换到3通道
     */
    public static final String COMMADN_SWITCH_TO_CHANNEL3 = "switch_to_channel3";

    /**
     * 需要切换到4通道
     */
    public static final String COMMADN_SWITCH_TO_CHANNEL4 = "switch_to_channel4";

    /**
     * 打开adas
     */
    public static final String COMMADN_OPEN_ADAS = "open_adas";

    /**
     * 关闭adas
     */
    public static final String COMMADN_CLOSE_ADAS = "close_adas";

    /**
     * 开始adas标定
     */
    public static final String COMMADN_START_ADAS_CALIBRATION = "start_adas_calibration";

    /**
     * 关闭图片传输线程
     */
    public static final String COMMADN_CLOSE_PIC_THREAD = "close_pic_thread";

    //EEP参数同步完成指令
    public static final String EEP_SYNC_FINISH = "EPP_Data_send_finish";
    /**
     * Same words as EEP_SYNC_FINISH, separated by spaces instead of underscores.
     */
    public static final String EEP_SYNC_FINISH1 = "EPP Data send finish";
}
