/*
 * Maps each alarm and prompt sound to the audio file name given to its constructor, grouped as
 * calibration, DMS, DOA, ADAS, video event and incoming-call sounds, and getName hands back that
 * file name.
 */
package com.bellebex.mei_utils;

public enum AlarmRes {
    //校准
    SOUND_CALIB_ABNORMAL_FACE_FAILED("calib_abnormal_face_failed.mp3"),
    SOUND_CALIB_ADAS_ENDPOINT("calib_adas_endpoint.mp3"),
    SOUND_CALIB_ADAS_POSITION("calib_adas_position.mp3"),
    SOUND_CALIB_ADJUST_CAMERA("calib_adjust_camera.mp3"),
    SOUND_CALIB_FAILED("calib_failed.mp3"),
    SOUND_CALIB_NOFACE_FAILED("calib_noface_failed.mp3"),
    SOUND_CALIB_SUCCESS("calib_success.mp3"),
    SOUND_CALIB_WATCH_FRONT("calib_watch_front.mp3"),
    SOUND_CALIB_WATCH_FRONT1("calib_watch_front1.mp3"),
    SOUND_FACE("face.mp3"),
    SOUND_REGISTSUCC("registsucc.mp3"),
    SOUND_APP_START("cxqd.mp3"),//"程序启动"
    //dms报警
    SOUND_DMS_DAA("daa.mp3"),
    SOUND_DMS_DSBA("dsba.mp3"),
    SOUND_DMS_DCA("dca.mp3"),
    SOUND_DMS_DDW("ddw.mp3"),
    SOUND_DMS_DFW("dfw.mp3"),
    SOUND_DMS_DSA("dsa.mp3"),
    SOUND_DMS_DYA("dya.mp3"),
    //doa
    SOUND_DOA("doa.mp3"),
    SOUND_DOA1("doa1.mp3"),
    SOUND_DOA2("doa2.mp3"),
    SOUND_DOA3("doa3.mp3"),
    SOUND_DOA4("doa4.mp3"),
    SOUND_GPS_CONFIRM("gps_confirm.mp3"),
    //adas报警
    SOUND_ADAS_FCW("fcw.mp3"),
    SOUND_ADAS_FVSA("fvsa.mp3"),
    SOUND_ADAS_PFBD("pfbd.mp3"),
    SOUND_ADAS_HMW("hmw.mp3"),
    SOUND_ADAS_LDW("ldw.mp3"),
    //视频事件
    SOUND_EVENT_IMPACT("impactEvent.mp3"),
    //电话来电
    SOUND_ID_SOUND_CELL_RING("Ring_Digital_02_1.ogg");


    private String name;

    AlarmRes(String name) {
        this.name = name;
    }

    /**
     * Differs from the inherited name(): for SOUND_FACE, name() gives "SOUND_FACE" while getName()
     * gives "face.mp3".
     */
    public String getName() {
        return name;
    }
}
