/*
 * Holds shared constants for a production test: numeric ids for each test item, acceptance bounds
 * for the GPS check, and durations in milliseconds. It also holds two mutable static Wi-Fi values.
 */
package com.bellebex.mei_utils.Data;

public class ParameterValue {
    public static final String TGA = "productiontest";
    public static final String NETWORK_PING_URL = "www.baidu.com"; //检测网络的的url
    /**
     * Test item ids; each constant has a distinct value, so they can be compared directly.
     */
    public static final int NONO = 0;
    public static final int AUDIO = 1;
    public static final int MIC1 = 2;
    public static final int MIC2 = 3;
    public static final int LED = 4;
    public static final int UART5 = 5;
    public static final int ACC = 6;
    public static final int VIDEO = 7;
    public static final int TF = 8;
    public static final int GPS = 9;
    public static final int GPS_ANTENNA = 10;
    public static final int SIM = 11;
    public static final int SIGNAL_4G = 12;
    public static final int NETWORK_4G = 13;
    public static final int WIFI = 14;
    public static final int USB_OTA = 15;
    /**
     * A separate id from SIGNAL_4G (12); the two values must not be mixed up.
     */
    public static final int SIGNAL4G = 25;
    public static final int GSM_PHONE = 16;

    /**
     * Bounds are whole degrees: latitude 21 to 24, longitude 112 to 116.
     */
    public static final int GPS_LAT_MIN = 21;//纬度最小值
    public static final int GPS_LAT_MAX = 24;//纬度最大值
    public static final int GPS_LON_MIN = 112;//经度最小值
    public static final int GPS_LON_MAX = 116;//经度最大值
    public static final int GPS_SATE_NUBMBER = 6; //当前状态下GPS卫星数量最小值
    public static final int GPSSNR = 35;  //当前状态下GPS SNR 最低值

    /**
     * Not final, so any code can overwrite these shared values at runtime.
     */
    public static int WIFI_RSSI = 0;  //WIFI信号强度
    public static String WIFI_SSID = "";  //WIFIID

    /**
     * Durations are in milliseconds; for example VIDEO_TIME is 3 * 1000 = 3000 ms.
     */
    public static final long LED_TIME = 500; //LED灯闪烁的时间间隔
    public static final long VIDEO_TIME = 3 * 1000; //视频录制时间
    public static final long MIC_TIME = 5 * 1000; //MIC录音时间
    public static final long SIGNAL_TIME = 10 * 1000; //信号检测时间
    public static final long GPS_CHECK_TIME = 120 * 1000; //GPS 搜星时间
    public static final long WIFI_TIME = 60 * 1000; //WIFI检测时间
    public static final long USBOTG_TIME = 60 * 1000; //USB_OTG检测时间
    public static final long GAMPHONE_TIME = 60 * 1000; //扬声器检测时间
}
