/*
 * The constructor stores all seven values and nothing in the class changes them afterwards; only
 * the byte array and the flag can be read back, through the two getters.
 */
package com.bratara.eep2idhelper;

/**
 * One encoded audio/video frame queued for live streaming.
 */
public class FrameBean {
    private int flag;
    private byte[] data;
    private int size;
    private int offset;
    private long presentationTimeUs;
    private int cameraId;
    private int index;

    public FrameBean(int flag, byte[] data, int size, int offset, long presentationTimeUs, int cameraId, int index) {
        this.flag = flag;
        this.data = data;
        this.size = size;
        this.offset = offset;
        this.presentationTimeUs = presentationTimeUs;
        this.cameraId = cameraId;
        this.index = index;
    }

    /**
     * Returns the same array the constructor received, not a copy, so changes to it show through
     * here.
     */
    public byte[] getData() {
        return data;
    }

    /** MediaCodec buffer flags (1 = key frame). */
    public int getFlag() {
        return flag;
    }
}
