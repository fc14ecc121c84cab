package com.bratara.eep2idhelper;

/**
 * "type" of the parameter JSON the controller app exchanges with the device; replies are matched
 * by searching for these texts, so none is part of another.
 */
public class CommandConstants {
    public static final String CMD_ALARM_PARAMETER = "CMD_ALARM_PARAMETER";
    public static final String CMD_COMMON_SWITCH = "CMD_COMMON_SWITCH";
    public static final String CMD_EVENT_SELECTOR = "CMD_EVENT_SELECTOR";
    public static final String CMD_EVENT_WARN = "CMD_EVENT_WARN";
    public static final String CMD_FAKE_SPEED_SETTING = "CMD_FAKE_SPEED_SETTING";
    public static final String CMD_MDVR_FORMATTING_DISK = "CMD_MDVR_FORMATTING_DISK";
    public static final String CMD_MDVR_SETTING = "CMD_MDVR_SETTING";
    public static final String CMD_RESET_ALL = "CMD_RESET_ALL";
    public static final String CMD_RESET_PARAMS = "CMD_RESET_PARAMS";
    public static final String CMD_SPEED_SETTING = "CMD_SPEED_SETTING";
    public static final String CMD_TRACKER_SETTING = "CMD_TRACKER_SETTING";
}
