/*
 * Models a 51-byte video-coding record and derives bitrate choices from it. The string constructor
 * decodes the version, two resolution bytes and two 24-byte MEDIA_FORMAT_T blocks for the main and
 * extra streams. Each block nests a 16-byte VIDEO_FORMAT_T, a 6-byte AUDIO_FORMAT_T and two enable
 * bytes, and toBytes writes the same offsets back. cResolution also drives CHVideoFormat, which
 * getBPSItems reads to pick a frame rate of 25 or 30 before scaling a row of STREAM_CODE_VALUE_STD
 * through changeBPS. setcResolution keeps CHVideoFormat in step, while setCHVideoFormat overrides
 * it directly.
 */
package com.bratara.eep2idhelper.model;

import com.bratara.eep2idhelper.ByteUtilPlus;

import java.io.Serializable;

public class MdvrVideoCodingInfo implements Serializable {

    /**
     * Six rows indexed by the video_type argument of getBPSItems; each row supplies the six base
     * values behind its six returned entries. A video_type outside 0-5 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static int[][] STREAM_CODE_VALUE_STD = {
            {64,128,192,384,448, 512},
            {64,192,384,512,768, 1024},
            {512,768,1024,1536,2048, 2560},
            {896,1024,1536,2048,3072, 4096},
            {1024,1536,2048,2560,3072, 4096},
            {1024,2048,3072,4096,6144, 8192},
    };


    public static int COMPRESSION_DIVX = 0;
    public static int COMPRESSION_MS = 1;
    public static int COMPRESSION_MPEG2 = 2;
    public static int COMPRESSION_MPEG1 = 3;
    public static int COMPRESSION_H263 = 4;
    public static int COMPRESSION_MJPG = 5;
    public static int COMPRESSION_FCC = 6;
    public static int COMPRESSION_H264 = 7;
    public static int COMPRESSION_H265 = 8;

    /**
     * Carried with the object but outside the 51-byte image.
     */
    private int EEPId = 0;
    private int maxlen = 0;

    private byte version;

    private int sResolution;

    private int cResolution;

    /**
     * Derived from cResolution; getBPSItems uses a frame rate of 30 when this is 1 and 25 for any
     * other value.
     */
    private int CHVideoFormat = 0;

    private MEDIA_FORMAT_T dstMainFmt;
    private MEDIA_FORMAT_T dstExtraFmt;

    public MdvrVideoCodingInfo() {
    }

    /**
     * Byte layout: 0 version, 1 sResolution, 2 cResolution, 3-26 main format, 27-50 extra format.
     */
    public MdvrVideoCodingInfo(String vlmv) {
        byte[] mBinary = ByteUtilPlus.toByteArray(vlmv);
        setVersion(mBinary[0]);
        setsResolution(ByteUtilPlus.getInt(mBinary[1]));
        setcResolution(ByteUtilPlus.getInt(mBinary[2]));

        // Same mapping as setcResolution: 0-5 gives 0, 64-69 gives 1, and any other value leaves
        // CHVideoFormat as it was (0 on a new object).
        if(cResolution >=0 && cResolution <= 5){
            CHVideoFormat = 0;
        }

        if(cResolution >=64 && cResolution <= 69){
            CHVideoFormat = 1;
        }

        // MEDIA_FORMAT_T is an inner class and needs this outer instance; the second block starts
        // at 27 = 3 + 24.
        setDstMainFmt(new MEDIA_FORMAT_T(ByteUtilPlus.subBytes(mBinary,3, 24)));
        setDstExtraFmt(new MEDIA_FORMAT_T(ByteUtilPlus.subBytes(mBinary,27, 24)));

    }

    public byte[] toBytes() {
        // 51 = 3 header bytes + 2 x 24-byte MEDIA_FORMAT_T images. Both formats are dereferenced
        // below, and the no-arg constructor leaves them null, so both must be set first.
        byte[] mBinary = new byte[51];

        ByteUtilPlus.upbyte(mBinary, 0, getVersion());
        // The resolution ints are cut to one byte each, mirroring the single-byte reads in the
        // constructor.
        ByteUtilPlus.upbyte(mBinary, 1, ByteUtilPlus.getByte(getsResolution()));
        ByteUtilPlus.upbyte(mBinary, 2, ByteUtilPlus.getByte(getcResolution()));

        ByteUtilPlus.upbyte(mBinary, 3, getDstMainFmt().toBytes());
        ByteUtilPlus.upbyte(mBinary, 27, getDstExtraFmt().toBytes());
        return mBinary;
    }

    public int getEEPId() {
        return EEPId;
    }

    public void setEEPId(int EEPId) {
        this.EEPId = EEPId;
    }

    public int getMaxlen() {
        return maxlen;
    }

    public void setMaxlen(int maxlen) {
        this.maxlen = maxlen;
    }

    public byte getVersion() {
        return version;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    public int getsResolution() {
        return sResolution;
    }

    public void setsResolution(int sResolution) {
        this.sResolution = sResolution;
    }

    public int getcResolution() {
        return cResolution;
    }

    /**
     * Recomputes CHVideoFormat so that getBPSItems picks the matching frame rate. For example, 66
     * sets 1 (framerate 30), 3 sets 0 (framerate 25), and 10 leaves the previous value in place.
     */
    public void setcResolution(int cResolution) {
        this.cResolution = cResolution;
        if(cResolution >=0 && cResolution <= 5){
            CHVideoFormat = 0;
        }

        if(cResolution >=64 && cResolution <= 69){
            CHVideoFormat = 1;
        }
    }

    public int getCHVideoFormat() {
        return CHVideoFormat;
    }

    /**
     * The override lasts until the next setcResolution call with a value in one of the two ranges.
     */
    public void setCHVideoFormat(int CHVideoFormat) {
        this.CHVideoFormat = CHVideoFormat;
    }

    public MEDIA_FORMAT_T getDstMainFmt() {
        return dstMainFmt;
    }

    public void setDstMainFmt(MEDIA_FORMAT_T dstMainFmt) {
        this.dstMainFmt = dstMainFmt;
    }

    public MEDIA_FORMAT_T getDstExtraFmt() {
        return dstExtraFmt;
    }

    public void setDstExtraFmt(MEDIA_FORMAT_T dstExtraFmt) {
        this.dstExtraFmt = dstExtraFmt;
    }

    /**
     * Returns six decimal strings, one for each column of STREAM_CODE_VALUE_STD[video_type]. Each
     * value is scaled by changeBPS with the chosen frame rate and halved by integer division when
     * half_res is true. Example: video_type 0, compress 30, gop 2 and framerate 25 give column 5
     * as 512 * 69 / 59 = 598, or 299 with half_res.
     */
    public String[] getBPSItems(int video_type,int compress, int gop,boolean half_res) {
        int framerate = 25;
        if(CHVideoFormat == 1){
            framerate = 30;
        }

        String[] values = new String[6];
        for (int i = 0; i < 6; i++) {
            if(!half_res){
                values[i] = String.valueOf(changeBPS(STREAM_CODE_VALUE_STD[video_type][i],compress,gop,framerate));
            }else{
                // Halving comes after changeBPS has already truncated, so the value is truncated
                // twice: both 598 and 599 become 299.
                values[i] = String.valueOf(changeBPS(STREAM_CODE_VALUE_STD[video_type][i],compress,gop,framerate)/2);
            }

        }
        return values;
    }

    /**
     * The fourth argument receives the frame rate from getBPSItems. The multiplication runs before
     * the integer division, so the result is the truncated quotient. When v equals the rate, the
     * base value comes back unchanged; for example, 512 * (9 + 25*2) / (9 + 25*2) = 512.
     */
    private int changeBPS(int bitrate, int v, int GOP, int cCHVideoFormat){
        int bps =  (bitrate* (9 + v*GOP)/(9 + cCHVideoFormat*GOP));
        return bps;

    }

    /**
     * Static nested class, unlike MEDIA_FORMAT_T and AUDIO_FORMAT_T, so it can be built without an
     * outer instance. Its 16-byte layout: 0-3 supported compressions, 4 compression, 5-8 supported
     * resolutions, 9 resolution, 10 bit-rate control, 11 quality, 12 fps, 13-14 bitrate, 15 GOP.
     */
    public static class VIDEO_FORMAT_T implements Serializable {

        private byte[] SupportCompression;
        private int Compression;
        private byte[] SupportResolution;
        private int Resolution;
        private int BitRateControl;
        private int Quality;
        private int nFPS;

        private int nBitRate;
        private int GOP;

        public VIDEO_FORMAT_T() {
        }

        public VIDEO_FORMAT_T(byte[] VIDEO_FORMAT_T_PARAMS) {
            setSupportCompression(ByteUtilPlus.subBytes(VIDEO_FORMAT_T_PARAMS, 0, 4));
            setCompression(ByteUtilPlus.getInt(VIDEO_FORMAT_T_PARAMS[4]));

            setSupportResolution(ByteUtilPlus.subBytes(VIDEO_FORMAT_T_PARAMS, 5, 4));
            setResolution(ByteUtilPlus.getInt(VIDEO_FORMAT_T_PARAMS[9]));

            setBitRateControl(ByteUtilPlus.getInt(VIDEO_FORMAT_T_PARAMS[10]));
            setQuality(ByteUtilPlus.getInt(VIDEO_FORMAT_T_PARAMS[11]));
            setnFPS(ByteUtilPlus.getInt(VIDEO_FORMAT_T_PARAMS[12]));
            setnBitRate(ByteUtilPlus.getShort2Int(VIDEO_FORMAT_T_PARAMS, 13));

            setGOP(ByteUtilPlus.getInt(VIDEO_FORMAT_T_PARAMS[15]));


        }

        public byte[] toBytes() {
            // Writes back to the constructor's offsets. The two support arrays are copied as
            // given, matching the 4-byte slices the constructor stores.
            byte[] VIDEO_FORMAT_T_PARAMS = new byte[16];

            ByteUtilPlus.upbyte(VIDEO_FORMAT_T_PARAMS, 0, getSupportCompression());
            ByteUtilPlus.upbyte(VIDEO_FORMAT_T_PARAMS, 4, ByteUtilPlus.getByte(getCompression()));

            ByteUtilPlus.upbyte(VIDEO_FORMAT_T_PARAMS, 5, getSupportResolution());
            ByteUtilPlus.upbyte(VIDEO_FORMAT_T_PARAMS, 9, ByteUtilPlus.getByte(getResolution()));

            ByteUtilPlus.upbyte(VIDEO_FORMAT_T_PARAMS, 10, ByteUtilPlus.getByte(getBitRateControl()));
            ByteUtilPlus.upbyte(VIDEO_FORMAT_T_PARAMS, 11, ByteUtilPlus.getByte(getQuality()));
            ByteUtilPlus.upbyte(VIDEO_FORMAT_T_PARAMS, 12, ByteUtilPlus.getByte(getnFPS()));
            // nBitRate is the only video field with a two-byte slot, matching the getShort2Int
            // read at offset 13.
            ByteUtilPlus.upbyte(VIDEO_FORMAT_T_PARAMS, 13, ByteUtilPlus.getBytesbyInt(getnBitRate()));

            ByteUtilPlus.upbyte(VIDEO_FORMAT_T_PARAMS, 15, ByteUtilPlus.getByte(getGOP()));

            return VIDEO_FORMAT_T_PARAMS;
        }

        public byte[] getSupportCompression() {
            return SupportCompression;
        }

        public void setSupportCompression(byte[] supportCompression) {
            SupportCompression = supportCompression;
        }

        public byte[] getSupportResolution() {
            return SupportResolution;
        }

        public void setSupportResolution(byte[] supportResolution) {
            SupportResolution = supportResolution;
        }

        public int getCompression() {
            return Compression;
        }

        public void setCompression(int compression) {
            Compression = compression;
        }

        public int getResolution() {
            return Resolution;
        }

        public void setResolution(int resolution) {
            Resolution = resolution;
        }

        public int getBitRateControl() {
            return BitRateControl;
        }

        public void setBitRateControl(int bitRateControl) {
            BitRateControl = bitRateControl;
        }

        public int getQuality() {
            return Quality;
        }

        public void setQuality(int quality) {
            Quality = quality;
        }

        public int getnFPS() {
            return nFPS;
        }

        public void setnFPS(int nFPS) {
            this.nFPS = nFPS;
        }

        public int getnBitRate() {
            return nBitRate;
        }

        public void setnBitRate(int nBitRate) {
            this.nBitRate = nBitRate;
        }

        public int getGOP() {
            return GOP;
        }

        public void setGOP(int GOP) {
            this.GOP = GOP;
        }
    }

    /**
     * Inner class with only a byte-array constructor, so each instance comes from a raw 24-byte
     * block and needs an enclosing MdvrVideoCodingInfo.
     */
    public class MEDIA_FORMAT_T implements Serializable {
        private VIDEO_FORMAT_T vfFormat;
        private AUDIO_FORMAT_T afFormat;
        private byte bVideoEnable;
        private byte bAudioEnable;

        /**
         * Layout: 0-15 VIDEO_FORMAT_T, 16-21 AUDIO_FORMAT_T, 22 video enable, 23 audio enable. The
         * two flags are kept as raw bytes rather than booleans.
         */
        public MEDIA_FORMAT_T(byte[] MEDIA_FORMAT_T_PARAMS) {
            setVfFormat(new VIDEO_FORMAT_T(ByteUtilPlus.subBytes(MEDIA_FORMAT_T_PARAMS,0, 16)));
            setAfFormat(new AUDIO_FORMAT_T(ByteUtilPlus.subBytes(MEDIA_FORMAT_T_PARAMS,16, 6)));
            setbVideoEnable(MEDIA_FORMAT_T_PARAMS[22]);
            setbAudioEnable(MEDIA_FORMAT_T_PARAMS[23]);

        }

        public byte[] toBytes() {
            // vfFormat and afFormat are dereferenced here, so both must be non-null.
            byte[] MEDIA_FORMAT_T_PARAMS = new byte[24];

            ByteUtilPlus.upbyte(MEDIA_FORMAT_T_PARAMS,0,getVfFormat().toBytes());
            ByteUtilPlus.upbyte(MEDIA_FORMAT_T_PARAMS,16,getAfFormat().toBytes());
            ByteUtilPlus.upbyte(MEDIA_FORMAT_T_PARAMS,22,getbVideoEnable());
            ByteUtilPlus.upbyte(MEDIA_FORMAT_T_PARAMS,23,getbAudioEnable());

            return MEDIA_FORMAT_T_PARAMS;
        }

        public VIDEO_FORMAT_T getVfFormat() {
            return vfFormat;
        }

        public void setVfFormat(VIDEO_FORMAT_T vfFormat) {
            this.vfFormat = vfFormat;
        }

        public AUDIO_FORMAT_T getAfFormat() {
            return afFormat;
        }

        public void setAfFormat(AUDIO_FORMAT_T afFormat) {
            this.afFormat = afFormat;
        }

        public byte getbVideoEnable() {
            return bVideoEnable;
        }

        public void setbVideoEnable(byte bVideoEnable) {
            this.bVideoEnable = bVideoEnable;
        }

        public byte getbAudioEnable() {
            return bAudioEnable;
        }

        public void setbAudioEnable(byte bAudioEnable) {
            this.bAudioEnable = bAudioEnable;
        }
    }

    /**
     * Three two-byte values at offsets 0, 2 and 4 make up its 6-byte image. Like MEDIA_FORMAT_T,
     * it needs an enclosing MdvrVideoCodingInfo.
     */
    public class AUDIO_FORMAT_T implements Serializable {
        private int nBitRate;
        private int nFrequency;
        private int nMaxVolume;

        public AUDIO_FORMAT_T(byte[] AUDIO_FORMAT_T_PARAMS) {
            setnBitRate(ByteUtilPlus.getShort2Int(AUDIO_FORMAT_T_PARAMS, 0));
            setnFrequency(ByteUtilPlus.getShort2Int(AUDIO_FORMAT_T_PARAMS, 2));
            setnMaxVolume(ByteUtilPlus.getShort2Int(AUDIO_FORMAT_T_PARAMS, 4));
        }

        public byte[] toBytes() {
            byte[] AUDIO_FORMAT_T_PARAMS = new byte[6];
            ByteUtilPlus.upbyte(AUDIO_FORMAT_T_PARAMS, 0, ByteUtilPlus.getBytesbyInt(getnBitRate()));
            ByteUtilPlus.upbyte(AUDIO_FORMAT_T_PARAMS, 2, ByteUtilPlus.getBytesbyInt(getnFrequency()));
            ByteUtilPlus.upbyte(AUDIO_FORMAT_T_PARAMS, 4, ByteUtilPlus.getBytesbyInt(getnMaxVolume()));

            return AUDIO_FORMAT_T_PARAMS;
        }

        public int getnBitRate() {
            return nBitRate;
        }

        public void setnBitRate(int nBitRate) {
            this.nBitRate = nBitRate;
        }

        public int getnFrequency() {
            return nFrequency;
        }

        public void setnFrequency(int nFrequency) {
            this.nFrequency = nFrequency;
        }

        public int getnMaxVolume() {
            return nMaxVolume;
        }

        public void setnMaxVolume(int nMaxVolume) {
            this.nMaxVolume = nMaxVolume;
        }
    }
}
