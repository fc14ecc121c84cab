package com.bellebex.mei_utils.rtmp;

import libpush.PushLibrary;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The JVM's stand-in for loading the native library "push": binds RtmpHelper's native methods
 * to the plain Java pusher in stubs/libpush (System.loadLibrary("push") in its static block is
 * what this replaces). Tests that reach RtmpHelper name it in @Config(shadows = ...).
 */
@Implements(value = RtmpHelper.class, isInAndroidSdk = false)
public class ShadowRtmpHelper {

    @RealObject
    private RtmpHelper helper;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected long n_init(String url) {
        return PushLibrary.init(helper, url);
    }

    @Implementation
    protected void n_pushSPSPPS(long id, byte[] sps, int spsLen, byte[] pps, int ppsLen) {
        PushLibrary.pushSPSPPS(id, sps, spsLen, pps, ppsLen);
    }

    @Implementation
    protected void n_pushSPSPPSVPS(long id, byte[] sps, int spsLen, byte[] pps, int ppsLen, byte[] vps, int vpsLen) {
        PushLibrary.pushSPSPPSVPS(id, sps, spsLen, pps, ppsLen, vps, vpsLen);
    }

    @Implementation
    protected void n_pushVideoData(long id, byte[] data, int len, boolean keyFrame, boolean isHEVC) {
        PushLibrary.pushVideoData(id, data, len, keyFrame, isHEVC);
    }

    @Implementation
    protected void n_pushAudioData(long id, byte[] data, int len) {
        PushLibrary.pushAudioData(id, data, len);
    }

    @Implementation
    protected void n_pushAudioHeader(long id, byte[] config, int len) {
        PushLibrary.pushAudioHeader(id, config, len);
    }

    @Implementation
    protected String printShabi() {
        return PushLibrary.printShabi();
    }

    @Implementation
    protected void n_stop(long id) {
        PushLibrary.stop(id);
    }
}
