/*
 * Defines string keys and codes as constants, grouped by prefix: alarm_ and eep2_ keys,
 * <TYPE>_min_speed and _max_speed bounds, bare uppercase type codes, common_ switches, config
 * section names and event_ keys. As interface fields they are implicitly public static final
 * compile-time constants. Classes that reference them get the literal copied into their own
 * bytecode, so they must be recompiled whenever a value here changes.
 */
package com.bellebex.wifi_hotspot_helper.Interface;

public interface DebugSettingField {

    String ALARM_DEBUGGING_INFORMATION_LEVEL="alarm_debugging_information_level";
    String ALARM_SOUND = "alarm_sound";
    String EEP2_OVER_SPEED = "eep2_over_speed";
    String EEP2_SYSTEM_FTP_SET = "eep2_system_ftp_set";
    String ALARM_NUMBER_TIMES = "alarm_number_times";
    String ALARM_INTERVAL_TIME = "alarm_interval_time";
    String ALARM_PHOTO_TIME_INTERVAL = "alarm_photo_time_interval";
    String EEP2_FAKE_SPEED = "eep2_fale_speed";
    String EEP2_DISTANCE_REPORT= "eep2_distance_report";
    String EEP2_DIRECTION_REPORT= "eep2_direction_report";
    String EEP2_GPRS_INTERVAL_ON_ENGINE = "eep2_gprs_interval_on_engine";
    String EEP2_HEART_BEAT_INTERVAL= "eep2_heart_beat_interval";
    String EEP2_SYSTEM_INFO_DISK = "eep2_system_info_disk";
    /**
     * Alarm switch keys join the lowercase prefix to an uppercase type code, for example alarm_
     * plus FCW gives "alarm_FCW". String comparison is case-sensitive, so the mixed case must be
     * kept exactly.
     */
    String ALARM_LDW = "alarm_LDW";
    String ALARM_FCW = "alarm_FCW";
    String ALARM_DYA = "alarm_DYA";
    String ALARM_DFW = "alarm_DFW";
    String ALARM_HMW = "alarm_HMW";
    /**
     * Speed bound keys put the type code first. LDW has a single key, FCW, DYA and DFW each have a
     * min and a max key, and HMW has only a minimum.
     */
    String SPEED_LDW = "LDW_speed";
    String SPEED_FCW_MIN = "FCW_min_speed";
    String SPEED_FCW_MAX = "FCW_max_speed";
    String SPEED_DYA_MIN = "DYA_min_speed";
    String SPEED_DYA_MAX = "DYA_max_speed";
    String SPEED_DFW_MIN = "DFW_min_speed";
    String SPEED_DFW_MAX = "DFW_max_speed";
    String SPEED_HMW_MIN = "HMW_min_speed";
    /**
     * LDW is split into a left code and a right code, while the other types in this group have one
     * code each.
     */
    String TYPE_LDW_LEFT= "LDW_LEFT";
    String TYPE_LDW_RIGHT= "LDW_RIGHT";
    String TYPE_FCW= "FCW";
    String TYPE_DYA= "DYA";
    String TYPE_DFW= "DFW";
    String TYPE_HMW= "HMW";
    String COMMON_VIDEO_PREVIEW ="common_video_preview";
    String COMMON_DMS_ON_OFF  ="common_DMS_ON_OFF";
    String COMMON_ADAS_ON_OFF  ="common_ADAS_ON_OFF";
    /**
     * These four values are spelled exactly like their constant names, unlike the lowercase keys
     * around them.
     */
    String ADAS_ALARM_CONFIG="ADAS_ALARM_CONFIG";
    String DMS_ALARM_CONFIG="DMS_ALARM_CONFIG";
    String ADAS_CALIBRATION_CONFIG="ADAS_CALIBRATION_CONFIG";
    String ADAS_DMS_SYS_CONFIG="ADAS_DMS_SYS_CONFIG";
    /**
     * The per-channel keys differ only in their ch1 to ch4 suffix, so each channel has its own
     * constant.
     */
    String EEP2_MDVR_PARA_NEW_RECODE_CH1 = "eep2_mdvr_para_new_recode_ch1";
    String EEP2_MDVR_PARA_NEW_RECODE_CH2 = "eep2_mdvr_para_new_recode_ch2";
    String EEP2_MDVR_PARA_NEW_RECODE_CH3 = "eep2_mdvr_para_new_recode_ch3";
    String EEP2_MDVR_PARA_NEW_RECODE_CH4 = "eep2_mdvr_para_new_recode_ch4";
    String EEP2_MDVR_PARA_V01_ENCODING_CH1 = "eep2_mdvr_para_v01_encoding_ch1";
    String EEP2_MDVR_PARA_V01_ENCODING_CH2 = "eep2_mdvr_para_v01_encoding_ch2";
    String EEP2_MDVR_PARA_V01_ENCODING_CH3 = "eep2_mdvr_para_v01_encoding_ch3";
    String EEP2_MDVR_PARA_V01_ENCODING_CH4 = "eep2_mdvr_para_v01_encoding_ch4";
    String EEP2_MDVR_PARA_BASIC_CFG= "eep2_mdvr_para_basci_cfg";
    String EEP2_MDVR_OSD_PARAM = "eep2_mdvr_osd_param";
    String EVENT_ALARM_NUMBER_TIMES = "event_alarm_number_times";
    String EVENT_RUN_MODE_SPEED_SWTTCH = "event_run_mode_speed_swtich";
    String EVENT_RUN_MODE_SPEED = "event_run_mode_speed";
    String EVENT_PHOTO_ALARM_TIME_INTERVAL = "event_photo_alarm_time_interval";
    String EVENT_ADAS_RUN_MODE = "event_adas_run_mode";
    String EVENT_SPEED_LIMIT_MODE = "event_speed_limit_mode";
    String EVENT_DMS_CALIBRATION = "event_dms_calibartion";
    /**
     * DDW has four direction codes, and each direction has an angle key and a times key further
     * down. For example, DDW_LEFT pairs with alarm_DDW_LEFT_angle and alarm_DDW_LEFT_times.
     */
    String TYPE_DDW_LEFT="DDW_LEFT";
    String TYPE_DDW_RIGHT="DDW_RIGHT";
    String TYPE_DDW_UP="DDW_UP";
    String TYPE_DDW_DOWN="DDW_DOWN";
    /**
     * DDW, DAA, DCA and DSA each have a min and a max speed key. DAA lists max before min, and
     * declaration order has no effect on constants.
     */
    String SPEED_DDW_MIN="DDW_min_speed";
    String SPEED_DDW_MAX="DDW_max_speed";
    String SPEED_DAA_MAX="DAA_max_speed";
    String SPEED_DAA_MIN="DAA_min_speed";
    String SPEED_DCA_MIN="DCA_min_speed";
    String SPEED_DCA_MAX="DCA_max_speed";
    String SPEED_DSA_MIN="DSA_min_speed";
    String SPEED_DSA_MAX="DSA_max_speed";
    String TYPE_DDRA="DDRA";
    String TYPE_DCA="DCA";
    String TYPE_DAA="DAA";
    String TYPE_DOA="DOA";
    String TYPE_DSA="DSA";
    String TYPE_DSBA="DSBA";
    String TYPE_DEBA="DEBA";
    String TYPE_DSWA="DSWA";
    String TYPE_DUA="DUA";
    String TYPE_PCW="PCW";
    String TYPE_FVSA="FVSA";
    /**
     * The four INR codes differ only in their numeric suffix, 1 to 4.
     */
    String TYPE_INR_1="INR_1";
    String TYPE_INR_2="INR_2";
    String TYPE_INR_3="INR_3";
    String TYPE_INR_4="INR_4";
    String ALARM_DDW_LEFT_ANGLE="alarm_DDW_LEFT_angle";
    String ALARM_DDW_LEFT_TIMES="alarm_DDW_LEFT_times";
    String ALARM_DDW_RIGHT_ANGLE="alarm_DDW_RIGHT_angle";
    String ALARM_DDW_RIGHT_TIMES="alarm_DDW_RIGHT_times";
    String ALARM_DDW_UP_ANGLE="alarm_DDW_UP_angle";
    String ALARM_DDW_UP_TIMES="alarm_DDW_UP_times";
    String ALARM_DDW_DOWN_ANGLE="alarm_DDW_DOWN_angle";
    String ALARM_DDW_DOWN_TIMES="alarm_DDW_DOWN_times";
    /**
     * This key follows the alarm_ plus type code pattern for TYPE_FVSA.
     */
    String ALARM_FVSA="alarm_FVSA";
}
