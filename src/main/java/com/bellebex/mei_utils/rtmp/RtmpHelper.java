/*
 * Wraps a native RTMP push library. The static block loads it, initLivePush creates a native
 * session whose handle goes to every later call, and the push methods forward SPS/PPS (or
 * SPS/PPS/VPS), video frames and AAC audio to it. Connection callbacks track whether the link is
 * up and reset the header flag, so codec headers are sent once per connection. stop ends the
 * native session only after a connection has succeeded.
 */
package com.bellebex.mei_utils.rtmp;

import android.text.TextUtils;
import android.util.Log;

public class RtmpHelper {

    private boolean isStart = false;
    /**
     * Native session handle from n_init; it keeps its previous value (0 at first) when
     * initLivePush gets an empty URL.
     */
    private long id;
    /**
     * Shared by both header methods, so whichever one is called first in a connection is the only
     * one sent; cleared by stop, connecting and failure.
     */
    private boolean alreadyWriteSpsPps = false; //是否成功写入spspps

    static {
        System.loadLibrary("push");
    }

    public void initLivePush(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        id = n_init(url);
        Log.e("RTMP_777", "start id=" + id + ",url=" + url);
    }

    /**
     * 发送SPS/PPS
     */
    public void pushSPSPPS(byte[] sps, byte[] pps) {
        if (sps == null || pps == null) {
            return;
        }
        if (alreadyWriteSpsPps) {
            return;
        }
        n_pushSPSPPS(id, sps, sps.length, pps, pps.length);
        alreadyWriteSpsPps = true;
    }

    public void pushSPSPPSVPS(byte[] sps, byte[] pps, byte[] vps) {
        if (sps == null || pps == null || vps == null) {
            return;
        }
        if (alreadyWriteSpsPps) {
            return;
        }
        n_pushSPSPPSVPS(id, sps, sps.length, pps, pps.length, vps, vps.length);
        alreadyWriteSpsPps = true;
    }

    /**
     * 发送视频数据
     */
    public void pushVideoData(byte[] data, boolean iskeyFrame, boolean isHEVC) {
        if (data == null) {
            return;
        }
        if (iskeyFrame) {
            Log.e("RTMP_888", "pushVideoData,iskeyFrame=" + iskeyFrame);
        }
        // isHEVC tells the native side which codec the frame carries; the frame is passed on
        // whether or not isStart is set.
        n_pushVideoData(id, data, data.length, iskeyFrame, isHEVC);
    }

    /**
     * 发送音频数据
     */
    public void pushAudioData(byte[] data) {
        if (data == null) {
            return;
        }
        n_pushAudioData(id, data, data.length);
    }

    public void pushAudioHeader(byte[] aac_config, int length) {
        // No null check here, and the length comes from the caller rather than from the array.
        n_pushAudioHeader(id, aac_config, length);
    }

    private native long n_init(String url);

    private native void n_pushSPSPPS(long id, byte[] sps, int sps_len, byte[] pps, int pps_len);

    private native void n_pushSPSPPSVPS(long id, byte[] sps, int sps_len, byte[] pps, int pps_len, byte[] vps, int vps_len);

    private native void n_pushVideoData(long id, byte[] data, int data_len, boolean iskeyFrame, boolean isHEVC);

    private native void n_pushAudioData(long id, byte[] data, int data_len);

    private native void n_pushAudioHeader(long id, byte[] aac_config, int data_len);

    private native String printShabi();

    /**
     * Returns the native printShabi string unchanged.
     */
    public String printShabi1() {
        return printShabi();
    }

    /**
     * 停止直播推流
     */
    public void stop() {
        Log.e("RTMP_777", "stop id=" + id + ",isStart=" + isStart + ",ThreadName=" + Thread.currentThread().getName());
        try {
            // n_stop runs only after a successful connection; exceptions are caught and printed.
            if (isStart) {
                isStart = false;
                n_stop(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("RTMP_777", "stop id22222=" + id);
        // Cleared even when not connected, so the next session resends the codec headers.
        alreadyWriteSpsPps = false;
    }

    public boolean isStart() {
        return isStart;
    }

    private native void n_stop(long id);

    //===================消息回调，使用接口的方式================

    /**
     * 连接中。。。
     */
    private void onConntecting() {
        isStart = false;
        alreadyWriteSpsPps = false;
        if (mOnConntionListener != null) {
            mOnConntionListener.onConntecting();
        }
    }

    /**
     * 连接成功
     */
    private void onConntectSuccess() {
        // The AAC header goes out only when a listener is registered, while isStart becomes true
        // either way.
        if (mOnConntionListener != null) {
            mOnConntionListener.onConntectSuccess();
            //推送AAC音频配置头 (AAC LC, 48 kHz, mono: what the encoders produce)
            pushAudioHeader(new byte[]{0x11, (byte) 0x88}, 2);
        }
        isStart = true;
    }

    /**
     * 连接失败
     */
    private void onConntectFail(String msg) {
        isStart = false;
        alreadyWriteSpsPps = false;
        if (mOnConntionListener != null) {
            mOnConntionListener.onConntectFail(msg);
        }
    }

    private OnConntionListener mOnConntionListener;

    public void setOnConntionListener(OnConntionListener listener) {
        this.mOnConntionListener = listener;
    }
}
