/*
 * Encodes one camera channel's raw frames and PCM audio with Android MediaCodec encoders, then
 * writes the output to rolling recording files and alarm clips or streams it live. feedData paces
 * input frames to each stream's frame interval. encorderData runs each frame through its encoder
 * and routes the output into blocking queues. A dedicated recorder thread drains the normal and
 * alarm queues into writers, while ThreadRealtime drains the realtime queues to a
 * RealTimeController or to an OnMediaInfoListener. Parameter sets captured when an encoder reports
 * its output format are kept per stream and handed to writers. stop() closes alarm clips, then
 * writers, then encoders.
 */
package com.bellebex.mei_utils;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Log;

import com.bellebex.mei_utils.Data.FrameData;
import com.bellebex.mei_utils.Data.Parameter;
import com.bellebex.mei_utils.core.UploadUtil;
import com.bellebex.mei_utils.ftp.FTPUtil;
import com.bellebex.mei_utils.rtmp.RealTimeController;
import com.example.trackergps.Util.DateUtil;
import com.bratara.adas_dms_controller.Util.HexUtil;
import com.bratara.eep2idhelper.ByteUtilPlus;
import com.bratara.eep2idhelper.EEP2DBHelper;
import com.bratara.eep2idhelper.EEP2ID;
import com.bratara.eep2idhelper.FrameBean;
import com.bratara.eep2idhelper.model.MdvrVideoCodingInfo;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One instance serves one camera channel. mCameraId indexes MDVR_PARA, so only ids 0 to 3 are
 * accepted. It appears as mCameraId + 1 in clip names, in realtime map keys and in the realtime
 * controller's channel number.
 */
public class AvcEncoder {
    private static final String TAG = "AvcEncoder";
    /**
     * 1 selects AvmsgUtil writers and any other value selects Mp4Util. Nothing in the class
     * reassigns it, so the avmsg branches are the ones taken.
     */
    private int typeOfRecord = 1;
    /**
     * Record, AAC audio, realtime and factory encoders. initCodec creates them lazily (types 1, 2
     * and 4) and initAudioEncoder creates the audio one. Releasing code sets each back to null so
     * the next initCodec builds it again.
     */
    private MediaCodec mediaCodecRecord, audioCodec, mediaCodecRealtime,mediaCodecFac;
    private int mediaType = 1, aBitRate = 8000;
    private final int MEDIATYPE_AVMSG = 1, MEDIATYPE_MP4 = 2;
    /**
     * A single worker thread that builds the next rolling file off the recorder thread.
     * stopEncoder shuts it down.
     */
    private ExecutorService schedule = Executors.newFixedThreadPool(1);
    private ThreadRealtime trt;
    /**
     * Gates both ThreadRealtime loops. While it is false they keep looping without taking frames
     * from the realtime queues.
     */
    private boolean isTransRealTimeStream = false;
    /**
     * isNeedRecord decides whether encoded frames reach the normal queue and whether a rolling
     * writer is created. stop() clears isContinue, after which putPcmData returns at once and
     * encorderData sleeps 5 ms and returns.
     */
    private boolean isNeedRecord = false, isContinue = true;
    /**
     * Set when the audio encoder reports INFO_OUTPUT_FORMAT_CHANGED. stop() clears only
     * audioFormat, so the backup survives for later mp4 track setup.
     */
    private MediaFormat audioFormat, audioFormatBackup;
    /**
     * videoFormatBackup becomes non-null at the first format change of any video encoder.
     * recorderEvent uses this to tell that encoding has begun.
     */
    private MediaFormat videoFormat, videoFormatBackup;
    /**
     * Microseconds encorderData waits for one encoder output per input frame (5 ms).
     */
    private int TIMEOUT_USEC = 5000;
    byte[] m_info;
    /**
     * Scratch copies from the latest format change of whichever encoder produced it. vps stays
     * empty for H.264.
     */
    private byte[] sps, pps, vps = new byte[0];
    /**
     * Per-stream copies are cloned from the scratch arrays so a format change on another encoder
     * cannot overwrite them.
     */
    private byte[] spsFac, ppsFac, vpsFac;
    /**
     * Read by ThreadRealtime to prefix key frames and to report parameter sets to the listener.
     */
    private byte[] spsRealtime, ppsRealtime, vpsRealtime;
    /**
     * Handed to rolling writers and alarm clips.
     */
    private byte[] spsRecord, ppsRecord, vpsRecord;
    private int mRecordframerate = 25;
    private MediaCodec.BufferInfo bufferInfo, audioBufferInfo;
    MediaCodec.BufferInfo bufferInfo1S;
    private String fileName = "";
    /**
     * Incremented on each encorderData call; wraps after 101 calls to throttle a log line.
     */
    int kkkkIndex = 0;
    /**
     * Copied into each realtime video FrameBean; audio beans carry 0 instead.
     */
    private int avcIndex = 0;
    private boolean supportedAudio = false;
    private int mPreveiwFrameRate = 25;
    private int mCameraId;
    private Context mContext;
    /**
     * Seconds of history kept before an alarm. It sizes the alarm queue at frameRate * recordPre
     * frames and is added to each clip's length.
     */
    private int recordPre = 3;
    /**
     * Codes from the stored parameters. The constructor maps 4 to 1280x720, 2 to 704x576 and 3 to
     * 960x576, and for realtime also 1 to 352x288. Other codes keep the field defaults.
     */
    private final int RESOLUTIONTYPE_QCIF = 0;
    private final int RESOLUTIONTYPE_CIF = 1;
    private final int RESOLUTIONTYPE_D1 = 2;
    private final int RESOLUTIONTYPE_WD1 = 3;
    private final int RESOLUTIONTYPE_720P = 4;
    private final int SUPPORT_COMPRESS_H264 = 0x07;
    private final int[] SUPPORT_COMPRESS = new int[]{SUPPORT_COMPRESS_H264};
    private final int[] SUPPORT_RESOLUTION = new int[]{RESOLUTIONTYPE_QCIF, RESOLUTIONTYPE_CIF, RESOLUTIONTYPE_D1,
            RESOLUTIONTYPE_WD1, RESOLUTIONTYPE_720P};
    /**
     * Parameter-store keys for channels 1 to 4. initMediaPrameters indexes this by mCameraId, so
     * an id above 3 throws ArrayIndexOutOfBoundsException in the constructor.
     */
    private int[] MDVR_PARA = new int[]{EEP2ID.EEP2_MDVR_PARA_V01_ENCODING_CH1.getValue(),
            EEP2ID.EEP2_MDVR_PARA_V01_ENCODING_CH2.getValue(), EEP2ID.EEP2_MDVR_PARA_V01_ENCODING_CH3.getValue(),
            EEP2ID.EEP2_MDVR_PARA_V01_ENCODING_CH4.getValue()};
    /**
     * Maps the stored control index: 0 to CBR and 1 to VBR. Larger indexes are clamped to VBR.
     */
    private final int[] BITRATECONTRROL = new int[]{MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR};
    /**
     * Maps the stored quality index to an AVC profile: 0 Baseline, 1 Constrained Baseline, 2 Main,
     * 3 to 5 High. Larger indexes are clamped to High. Only H.264 streams use it.
     */
    private final int[] SUPPORT_QULITY = new int[]{MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline,
            MediaCodecInfo.CodecProfileLevel.AVCProfileConstrainedBaseline, MediaCodecInfo.CodecProfileLevel.AVCProfileMain,
            MediaCodecInfo.CodecProfileLevel.AVCProfileHigh, MediaCodecInfo.CodecProfileLevel.AVCProfileHigh,
            MediaCodecInfo.CodecProfileLevel.AVCProfileHigh};
    private MdvrVideoCodingInfo.VIDEO_FORMAT_T dstMainFmt, dstExtraFmt;
    private int compression = MdvrVideoCodingInfo.COMPRESSION_H264;
    public int mRealtimeWidth = 704;
    public int mRealtimeHeight = 576;
    private int resolution = RESOLUTIONTYPE_720P;
    private int bitRateControl = MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR;
    private int qulity = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
    private int iFrameInterval = 3;
    private int frameRate = 25;
    /**
     * Milliseconds between accepted record frames, by integer division: 25 fps gives 40 ms and 30
     * fps gives 33 ms. It also sets the recorder thread's poll timeout.
     */
    private long interverFrame = 1000 / frameRate;
    private long interverFrameReal = interverFrame;
    /**
     * getMediaFormat multiplies this by 1024, so 1024 becomes 1,048,576 bit/s.
     */
    private int vBitRate = 1024;
    private int compressionExtra = MdvrVideoCodingInfo.COMPRESSION_H264;
    private int resolutionExtra = RESOLUTIONTYPE_D1;
    private int bitRateControlExtra = MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR;
    private int qulityExtra = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
    private int iFrameIntervalExtra = 3;
    private int frameRateExtra = 25;
    private int vBitRateExtra = 1024;
    private int frequency = 44100;
    private int maxVolume = 10;
    private int byte_lens = 5;
    /**
     * recordDurtion is the length in seconds of each rolling file. recordtime is the alarm delay
     * used when recorderEvent gets a delay of zero or less.
     */
    private int recordDurtion = 60, recordtime = 10;
    /**
     * Only sizes the first alarm queue (5 * 25 = 125 frames); the constructor replaces that queue.
     */
    private int maxRecordPre = 5;
    /**
     * Pattern of year, month, day and hour, used for hourly folder names of rolling files and
     * alarm clips.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH");
    /**
     * The encoder adds frames with offer, which drops the new frame when a queue is full. Realtime
     * video holds 5 frames and realtime audio 20.
     */
    private ArrayBlockingQueue<FrameData> frameQueueForAlarm = new ArrayBlockingQueue<FrameData>(maxRecordPre * 25);
    private ArrayBlockingQueue<FrameData> frameQueueForNormal = new ArrayBlockingQueue<FrameData>(10);
    private ArrayBlockingQueue<FrameBean> realtimeFrameVideoQueqe = new ArrayBlockingQueue<>(5);
    private ArrayBlockingQueue<FrameBean> realtimeFrameAudioQueqe = new ArrayBlockingQueue<>(20);
    private boolean isAlive = true;
    boolean isThreadRunu = true;
    /**
     * Time of the last accepted alarm. When an alarm is merged, the open clip is extended by the
     * seconds elapsed since this time.
     */
    private long tempLastEndRecordEventTime = 0;
    private boolean isFactoryMode = false;
    public boolean isRuning = true;
    /**
     * Time the rolling folder name was last refreshed; doRecorderNormal refreshes it after 50 s.
     */
    private long nowTime = System.currentTimeMillis();
    private final int DIFF = 50000;
    private final String FOLDER_HEADER = "";
    boolean printPts = false;
    private final int TYPE_SAME_ALL = 3;
    private final int TYPE_SAME_ONLY_REALTIME = 2;
    private final int TYPE_SAME_ONLY_RECORDER = 1;
    private final int TYPE_SAME_ONLY_FACTORY = 4;

    /**
     * Parameters are read before the queues are sized and the resolutions mapped, because
     * frameRate and both resolution codes come from initMediaPrameters. supportedAudio is assigned
     * before configMediaCode so that call sees the argument. The recorder thread starts last.
     */
    public AvcEncoder(int recordDurtion, int recordPre, int mRecordframerate, Context mContext, int mCameraId,
                      String tempFolder, boolean supportedAudio, int avcIndex, boolean isAlive,
                      boolean needRecordAlarm, boolean needAutoFtp) {
        Log.e(TAG, "AvcEncoder");
        this.needAutoFtp = needAutoFtp;
        this.mCameraId = mCameraId;
        this.recordDurtion = recordDurtion;
        this.recordPre = recordPre;
        // Only logs the encoder MIME types on the device; no state changes.
        getCodecInfo();
        initMediaPrameters();
        this.needRecordAlarm = needRecordAlarm;
        // The alarm queue is rebuilt with capacity frameRate * recordPre, for example 25 fps * 3 s
        // = 75 frames. A recordPre of 0 makes ArrayBlockingQueue throw IllegalArgumentException.
        frameQueueForAlarm.clear();
        frameQueueForAlarm = null;
        frameQueueForAlarm = new ArrayBlockingQueue<FrameData>(frameRate * recordPre);
        Log.e("recordpre", "value=" + frameRate * recordPre);
        frameQueueForNormal.clear();
        frameQueueForNormal = null;
        frameQueueForNormal = new ArrayBlockingQueue<FrameData>(10);
        Log.e(TAG + "_preRecordq", "camera id " + this.mCameraId + ",预录制帧数为:" + recordPre * frameRate);
        // QCIF and CIF are not mapped for the record stream, so those codes keep 1280x720.
        if (resolution == RESOLUTIONTYPE_720P) {
            mRecordwidth = 1280;
            mRecordheight = 720;
        } else if (resolution == RESOLUTIONTYPE_D1) {
            mRecordwidth = 704;
            mRecordheight = 576;
        } else if (resolution == RESOLUTIONTYPE_WD1) {
            mRecordwidth = 960;
            mRecordheight = 576;
        }
        if (resolutionExtra == RESOLUTIONTYPE_720P) {
            mRealtimeWidth = 1280;
            mRealtimeHeight = 720;
        } else if (resolutionExtra == RESOLUTIONTYPE_D1) {
            mRealtimeWidth = 704;
            mRealtimeHeight = 576;
        } else if (resolutionExtra == RESOLUTIONTYPE_WD1) {
            mRealtimeWidth = 960;
            mRealtimeHeight = 576;
        } else if (resolutionExtra == RESOLUTIONTYPE_CIF) {
            mRealtimeWidth = 352;
            mRealtimeHeight = 288;
        }
        this.mRecordframerate = mRecordframerate;
        this.mContext = mContext;
        this.supportedAudio = supportedAudio;
        this.avcIndex = avcIndex;
        this.isAlive = isAlive;
        // Failures here are only logged. Construction still completes and the recorder thread
        // still starts, possibly with null encoders, which encorderData handles by sleeping 5 ms
        // per frame.
        try {
            configMediaCode(tempFolder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        bufferInfo = new MediaCodec.BufferInfo();
        audioBufferInfo = new MediaCodec.BufferInfo();
        bufferInfo1S = new MediaCodec.BufferInfo();
        startRecorderThread();
    }

    /**
     * Callers pass the current writer path first and a rebuilt name with the recomputed end time
     * second. A rolling-file rollover passes the same path twice.
     */
    public interface EventListener {
        public void finishRecordEvent(String path, String pathOld);

        /**
         * Receives the message of any exception that escapes encorderData's inner handling.
         */
        public void errorRecord(String msg);
    }

    /**
     * Called once, when the recorder thread ends on an exception, after the current rolling file
     * has been deleted.
     */
    public interface OnErrorListener {
        public void onRecorderError(String msg);
    }

    private EventListener eventListener;
    private OnErrorListener errorListener;

    public void setErrorListener(OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Takes effect from the next encoded frame. Turning it off stops frames reaching the normal
     * queue but leaves the current writer open.
     */
    public void setNeedRecord(boolean needRecord) {
        Log.e(TAG, "setNeedRecord=" + needRecord);
        isNeedRecord = needRecord;
    }

    public boolean isAlive() {
        return isAlive;
    }

    /**
     * startRealTime is set before the worker thread runs. The thread re-checks it under the
     * instance lock, so a closeRealtimeTrans that runs first (and clears it under the same lock)
     * keeps a stream from starting. The realtime encoder is created on the calling thread.
     */
    public void startRealtimeTrans(String ip, int port) {
        Log.e(TAG + "_111", "startRealtimeTrans" + mCameraId);
        realtimeTempTime = System.currentTimeMillis();
        startRealTime = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (AvcEncoder.this) {
                    if (!startRealTime) {
                        return;
                    }
                    if (trt != null) {
                        trt.doStop(0);
                        trt = null;
                    }
                    trt = new ThreadRealtime(ip, port);
                    trt.start();
                }
            }
        }).start();
        initCodec(2);
        // The map entry for channel mCameraId + 1 is what the 60-second check in doFeedVideoData
        // reads.
        MyApp.Companion.isRealTime().put(mCameraId + 1, true);
    }

    /**
     * RTMP variant: the thread has no controller and hands frames to onMediaInfoListener. It
     * replaces trt on the calling thread without the instance lock and sets startRealTime only
     * after the encoder exists.
     */
    public void startRTMPRealtimeTrans() {
        Log.e(TAG + "_111", "startRTMPRealtimeTrans" + mCameraId);
        realtimeTempTime = System.currentTimeMillis();
        if (trt != null) {
            trt.doStop(0);
            trt = null;
        }
        trt = new ThreadRealtime();
        trt.start();
        initCodec(2);
        MyApp.Companion.isRealTime().put(mCameraId + 1, true);
        startRealTime = true;
    }

    public void closeComunication() {
    }

    /**
     * type is passed to doStop; 0 ends the thread's loops and closes the controller stream. trt is
     * dropped whatever the type. The realtime encoder is released, so the next start builds one
     * from the current extra-stream parameters.
     */
    public void closeRealtimeTrans(int type) {
        Log.e("RealTimeController", "closeRealtimeTrans,Thread name=" + Thread.currentThread().getName());
        synchronized (this) {
            if (trt != null) {
                trt.doStop(type);
                trt = null;
            }
            startRealTime = false;
        }
        isTransRealTimeStream = false;
        MyApp.Companion.isRealTime().put(mCameraId + 1, false);
        if (mediaCodecRealtime != null) {
            Log.e(TAG + "_initencoder", "release realtime encoder in thread name=" + Thread.currentThread().getName());
            mediaCodecRealtime.stop();
            mediaCodecRealtime.release();
            mediaCodecRealtime = null;
            Log.e(TAG, "cloase mediaCodecRealtime222");
        }
    }

    public boolean isStartRealTime() {
        return startRealTime;
    }

    /**
     * Clears both send flags. Video frames are still taken from the queue and discarded. Audio
     * frames stay queued until the 20-slot queue fills, after which offer drops new ones.
     */
    public void pauseRealtimeTrans() {
        if (trt != null) {
            trt.doStop(3);
        }
    }

    /**
     * Sets both send flags again on the running thread.
     */
    public void resumeRealtimeTrans() {
        if (trt != null) {
            trt.doStop(4);
        }
    }

    public void startRealtimeLitener(String ip, int port) {
    }

    public void stopRealtimeLitener() {
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }


    /**
     * Each pass runs alarm handling, then normal recording, and both poll with a timeout. Any
     * exception leaves the loop for good; the thread is not restarted.
     */
    private void startRecorderThread() {

        Log.e(TAG, "startPreviewThread ready " + mCameraId);
        Log.e(TAG, "startPreviewThread " + mCameraId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (isThreadRunu) {
                        doRecorderAlarm();
                        doRecorderNormal();
                    }

                } catch (Exception e) {
                    Log.e(TAG, "recorderThread error=" + e.getMessage());
                    if (errorListener != null) {
                        Log.e(TAG, "sdfsdcnnnnn2222");
                        // Removes the partly written rolling file before reporting, so the
                        // listener never sees a truncated file.
                        if (recorderUtil != null) {
                            String path = recorderUtil.getPath();
                            File fileTemp = new File(path);
                            if (fileTemp.exists()) {
                                if (fileTemp.delete()) {
                                    Log.e("sdfsdcnnnnn333", "删除了视频文件" + path);
                                }
                            }
                        }
                        errorListener.onRecorderError(e.getMessage());
                    } else {
                        Log.e(TAG, "sdfsdcnnnnn1111");
                    }
                }
            }
        }, "RecorderT_" + mCameraId).

                start();
    }

    /**
     * Returns "" when alarm recording is off or no video encoder has produced a format yet.
     */
    public String recorderEvent(int type, int subType, byte[] gpsInfo, String pColors, int delay, boolean needFtp) throws Exception {
        if (!needRecordAlarm) {
            Log.e(TAG, "not need record video.");
            return "";
        }
        if (videoFormatBackup == null) {
            Log.e(TAG, "recorderEvent: viedo no start.");
            return "";
        }
        // Zero or negative delay falls back to recordtime (10 s by default).
        if (delay <= 0) {
            delay = recordtime;
        }
        long nowTime = System.currentTimeMillis();
        // The clip starts recordPre seconds in the past, matching the history held in the alarm
        // queue. With recordPre 3 and delay 10, the name spans from now minus 3 s to that start
        // plus 13 s.
        long tempTime = System.currentTimeMillis() - recordPre * 1000;
        String nTime1 = DateUtil.Companion.getInstance().DateToString22(new Date(tempTime));
        String nTime2 = DateUtil.Companion.getInstance().DateToString22(new Date(tempTime + (recordPre + delay) * 1000));
        Log.e("DD551", "需要预录:" + recordPre + "秒");
        // Fields are joined with "_" so stop() and doRecorderAlarm can split the name and rebuild
        // its end time. The channel is mCameraId + 1.
        String recordName = String.format("CH%s_%s_%s_E%sS%s_0_1_1_%s.avmsg", mCameraId + 1, nTime1, nTime2,
                type, subType, pColors);
        String eventName = sdf.format(new Date(tempTime));
        int size = alarmVideoList.size();
        AvmsgUtil avmsgUtilTemp;
        // Only the newest open clip is considered for merging.
        if (size > 0) {
            avmsgUtilTemp = alarmVideoList.get(size - 1);
            int tempDelay = avmsgUtilTemp.getDelay();
            int addTEmp = (int) ((System.currentTimeMillis() - tempLastEndRecordEventTime) / 1000);
            // Merge case: the open clip's delay grows by seconds since the last alarm plus
            // recordPre. For example, delay 10, a second alarm 4 s later with delay 10: 10 < 590,
            // so the delay becomes 17. The returned name is the one built above, not the open
            // clip's path.
            if (tempDelay < 600 - delay) {
                Log.e("DD551", "有视频在录制,已经录制了:" + addTEmp + "秒" + ",叠加把报警视频叠加,叠加" + addTEmp + "秒");
                avmsgUtilTemp.setDelay(avmsgUtilTemp.getDelay() + addTEmp + recordPre);
                tempLastEndRecordEventTime = System.currentTimeMillis();
                Log.e("DD551", "叠加后的秒数是：" + avmsgUtilTemp.getDelay());
                return recordName;
            }
        }
        // New-clip case: the returned value is the writer's real path.
        tempLastEndRecordEventTime = System.currentTimeMillis();
        Log.e(TAG, "开始录制报警文件:" + recordName);
        avmsgUtilTemp = createAlarmVideo(eventName, recordName, delay, gpsInfo, needFtp);
        alarmVideoList.add(avmsgUtilTemp);
        Log.e("ray_test_create_video", "thread=" + Thread.currentThread().getName() + " time=" + (System.currentTimeMillis() - nowTime) + ",path=" + avmsgUtilTemp.getPath());
        return avmsgUtilTemp.getPath();
    }

    /**
     * Code chosen by the record-stream compression and passed to every writer this class builds.
     */
    private long getIframeCode() {
        return compression == MdvrVideoCodingInfo.COMPRESSION_H264 ? AvmsgUtil.Companion.getH264CODE() : AvmsgUtil.Companion.getH265CODE();
    }

    /**
     * The clip gets the record stream's parameter sets and its delay. Start-record is switched on
     * only around the GPS write and then off, so doRecorderAlarm starts it on its first key frame.
     */
    private AvmsgUtil createAlarmVideo(String folder, String fileName, int delay, byte[] gpsInfo, boolean needFtp) {
        AvmsgUtil avmsgUtilTemp = new AvmsgUtil(mContext, mCameraId, folder, "EventVideo", fileName, recordPre, recordDurtion, needFtp, frameRate, mRecordwidth, mRecordheight, getIframeCode());
        avmsgUtilTemp.setSps(spsRecord);
        avmsgUtilTemp.setPps(ppsRecord);
        avmsgUtilTemp.setVps(vpsRecord);
        avmsgUtilTemp.setDelay(delay);
        avmsgUtilTemp.supportType(true, true);
        avmsgUtilTemp.setStartRecord(true);
        if (gpsInfo != null) {
            avmsgUtilTemp.writeGpsDataDirect(gpsInfo);
        }
        avmsgUtilTemp.setStartRecord(false);
        avmsgUtilTemp.setRecorderPre(recordPre);
        return avmsgUtilTemp;
    }

    /**
     * AAC-LC at 48 kHz mono and 96000 bit/s, with 100 KiB input buffers; the stored audio
     * parameters are not applied. putPcmData chunks must fit one input buffer. On IOException both
     * audio fields stay null and putPcmData does nothing.
     */
    private void initAudioEncoder() {
        try {
            Log.e(TAG + "_initencoder", "init audio encoder in thread name=" + Thread.currentThread().getName() + "_" + mCameraId);
            audioCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            MediaFormat audioFormatTemp = MediaFormat.createAudioFormat(
                    MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 1);
            audioFormatTemp.setInteger(MediaFormat.KEY_BIT_RATE, 96000);
            audioFormatTemp.setInteger(MediaFormat.KEY_AAC_PROFILE,
                    MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            audioFormatTemp.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 100 * 1024);
            audioCodec.configure(audioFormatTemp, null, null,
                    MediaCodec.CONFIGURE_FLAG_ENCODE);
            audioBufferInfo = new MediaCodec.BufferInfo();
            audioCodec.start();
        } catch (IOException e) {
            Log.e("ffffffffffmmm", e.getMessage());
            e.printStackTrace();
            audioCodec = null;
            audioBufferInfo = null;
        }
    }

    private String tempFolderName = "";

    /**
     * The audio encoder is built first, then the record encoder. Realtime and factory encoders are
     * only built on demand.
     */
    private void configMediaCode(String tempFolder) throws Exception {
        Log.e(TAG, "configMediaCode");
        tempFolderName = tempFolder;
        if (supportedAudio) {
            Log.e("audioRecorder", "initAudioEncoder");
            initAudioEncoder();
        } else {
            Log.e("audioRecorder", "uninited");
        }
        initCodec(1);
    }

    /**
     * Returns "" when no factory clip exists. The upload identity is built from the Wi-Fi MAC when
     * getWifiVersion is true and from the stored IMEI otherwise. The writer is released and
     * cleared afterwards, so a second call returns "" until startFactoryMode runs again.
     */
    public String startUploadTestVideo(String ip, int port, String username, String userpwd, FTPUtil.FtpNewListeners listeners) {
        String path = "";

        if (recorderUtilFac != null) {
            synchronized (recorderUtilFac) {
                Log.e(TAG, "productiontest2222 ");
                Log.e(TAG, "productiontest " + recorderUtilFac.getPath());
                if (MyApp.Companion.getWifiVersion()) {
                    UploadUtil.Companion.getInstance().uploadFileNew(ip, port, username, userpwd, ByteUtilPlus.macTo15IMEI(DeviceUtil.Companion.getInstance().getwifiMAC()), recorderUtilFac.getPath(), listeners, false);

                } else {
                    UploadUtil.Companion.getInstance().uploadFileNew(ip, port, username, userpwd, Parameter.INSTANCE.getIMEI(), recorderUtilFac.getPath(), listeners, false);
                }
                Log.e(TAG, "productiontest11111111 " + recorderUtilFac);
                path = recorderUtilFac.getFileName();
                // Maps the clip's file name to its full path for later lookup.
                MyApp.Companion.getVideoProductionPathMap().put(path, recorderUtilFac.getPath());
                recorderUtilFac.release();
                recorderUtilFac = null;
            }
        } else {
            Log.e(TAG, "avmsgUtilFac = null ");
        }
        Log.e(TAG, "startUploadTestVideo");
        return path;
    }


    /**
     * The encoder and writer are built before isFactoryMode is set. doFeedVideoData only feeds the
     * factory encoder once the flag is on, so frames never arrive without a writer.
     */
    public void startFactoryMode() {
        initCodec(4);
        if (recorderUtilFac != null) {
            recorderUtilFac.release();
            recorderUtilFac = null;
        }
        CreateMuterUtilFac();
        Log.e(TAG, "startFactoryMode");
        isFactoryMode = true;
    }

    /**
     * The writer reference is kept after release so startUploadTestVideo can still read its path
     * and name.
     */
    private void stopFactoryMode() {
        isFactoryMode = false;
        if (recorderUtilFac != null) {
            recorderUtilFac.release();
        }
    }

    /**
     * Type 1 builds the record encoder, 2 the realtime one and 4 the factory one. Each is built
     * only while its field is null, so repeated calls do nothing. A failed createEncoderByType is
     * only logged; exceptions such as a rejected configuration propagate to the caller.
     */
    private void initCodec(int type) {
        try {
            if (type == 1) {
                Log.e(TAG, "create normal mediacodec");
                if (mediaCodecRecord == null) {
                    MediaFormat formatVideo = getMediaFormat(compression == MdvrVideoCodingInfo.COMPRESSION_H264 ? MediaFormat.MIMETYPE_VIDEO_AVC : MediaFormat.MIMETYPE_VIDEO_HEVC, mRecordwidth, mRecordheight, vBitRate, bitRateControl, qulity, frameRate, iFrameInterval);
                    mediaCodecRecord = MediaCodec.createEncoderByType(compression == MdvrVideoCodingInfo.COMPRESSION_H264 ? MediaFormat.MIMETYPE_VIDEO_AVC : MediaFormat.MIMETYPE_VIDEO_HEVC);
                    if (mediaCodecRecord != null) {
                        mediaCodecRecord.configure(formatVideo, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                        mediaCodecRecord.start();
                        Log.e(TAG + "_initencoder", "init recorder encoder in thread name=" + Thread.currentThread().getName());
                    } else {
                        Log.e(TAG, "mediaCodec is null");
                    }
                }
            } else if (type == 2) {
                if (mediaCodecRealtime == null) {
                    Log.e(TAG, "create realtime mediacodec,thread name=" + Thread.currentThread().getName());
                    MediaFormat formatVideo = getMediaFormat(compressionExtra == MdvrVideoCodingInfo.COMPRESSION_H264 ? MediaFormat.MIMETYPE_VIDEO_AVC : MediaFormat.MIMETYPE_VIDEO_HEVC, mRealtimeWidth, mRealtimeHeight, vBitRateExtra, bitRateControlExtra, qulityExtra, frameRateExtra, iFrameIntervalExtra);
                    mediaCodecRealtime = MediaCodec.createEncoderByType(compressionExtra == MdvrVideoCodingInfo.COMPRESSION_H264 ? MediaFormat.MIMETYPE_VIDEO_AVC : MediaFormat.MIMETYPE_VIDEO_HEVC);
                    if (mediaCodecRealtime != null) {
                        mediaCodecRealtime.configure(formatVideo, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                        Log.e(TAG + "_initencoder", "init realtime encoder in thread name=" + Thread.currentThread().getName());
                        mediaCodecRealtime.start();
                    } else {
                        Log.e(TAG, "mediaCodec is null");
                    }
                }
            } else if (type == 4) {
                Log.e(TAG, "create factory mediacodec");
                if (mediaCodecFac == null) {
                    // The factory encoder uses the record-stream size and bitrate but fixed 25 fps
                    // and a 1 s key-frame interval.
                    MediaFormat formatVideo = getMediaFormat(compression == MdvrVideoCodingInfo.COMPRESSION_H264 ? MediaFormat.MIMETYPE_VIDEO_AVC : MediaFormat.MIMETYPE_VIDEO_HEVC, mRecordwidth, mRecordheight, vBitRate, bitRateControl, qulity, 25, 1);
                    mediaCodecFac = MediaCodec.createEncoderByType(compression == MdvrVideoCodingInfo.COMPRESSION_H264 ? MediaFormat.MIMETYPE_VIDEO_AVC : MediaFormat.MIMETYPE_VIDEO_HEVC);
                    if (mediaCodecFac != null) {
                        mediaCodecFac.configure(formatVideo, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                        Log.e(TAG + "_initencoder", "init factory encoder in thread name=" + Thread.currentThread().getName());
                        mediaCodecFac.start();
                    } else {
                        Log.e(TAG, "mediaCodec is null");
                    }
                }
            }

        } catch (IOException ex) {
            Log.e(TAG, "AvcEncoder error:" + ex.getMessage());
        }
    }

    /**
     * Input must be YUV420 in a layout the encoder accepts as flexible. Bitrate is scaled by 1024.
     * For HEVC, profile 1 arrives from initMediaPrameters.
     */
    private MediaFormat getMediaFormat(String mimeType, int mWidth, int mHeight, int vBitRate, int bitRateControl, int qulity, int frameRate, int iFrameInterval) {
        Log.e(TAG + "_MediaFormat", String.format("mine=%s,width=%s,height=%s,bitrate=%s,brControl=%s,qulity=%s,frameRate=%s,iFrameInterval=%s", mimeType, mWidth, mHeight, vBitRate, bitRateControl, qulity, frameRate, iFrameInterval));
        MediaFormat formatVideo = MediaFormat.createVideoFormat(mimeType, mWidth, mHeight);
        formatVideo.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        formatVideo.setInteger(MediaFormat.KEY_BIT_RATE, 1024 * vBitRate);
        formatVideo.setInteger(MediaFormat.KEY_BITRATE_MODE, bitRateControl);
        formatVideo.setInteger(MediaFormat.KEY_PROFILE, qulity);
        formatVideo.setInteger(MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.AVCLevel22);
        formatVideo.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        formatVideo.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);
        return formatVideo;
    }

    /**
     * Builds the rolling writer. Its label is "Video_Sub" when auto FTP is on and "Video"
     * otherwise. With fileName empty, as initialised, the unnamed AvmsgUtil constructor is used.
     * The mp4 branch needs doInit before parameter sets and tracks are added.
     */
    public void CreateMuterUtil() {
        String log = "Video_Sub";
        if (!needAutoFtp) {
            log = "Video";
        }
        if (typeOfRecord == 1) {
            Log.e(TAG, "CreateMuterUtil avmsg");
            if (fileName.isEmpty()) {
                recorderUtil = new AvmsgUtil(mContext, mCameraId, tempFolderName, log, 0, recordDurtion, frameRate, mRecordwidth, mRecordheight, "", needAutoFtp, getIframeCode());
            } else {
                recorderUtil = new AvmsgUtil(mContext, mCameraId, tempFolderName, log, fileName, 0, recordDurtion, needAutoFtp, frameRate, mRecordwidth, mRecordheight, getIframeCode());
            }
            recorderUtil.setStartRecord(false);
            Log.e(TAG, "保存最后录制路径LastPath111111111111_T_:" + recorderUtil.getPath());
        } else {
            Log.e(TAG, "CreateMuterUtil mp4");
            recorderUtil = new Mp4Util(mContext, mCameraId, tempFolderName, log, 0, recordDurtion, frameRate, mRecordwidth, mRecordheight, "", needAutoFtp);
            ((Mp4Util) recorderUtil).setReadyKK(false);
            recorderUtil.doInit();
            recorderUtil.setPps(ppsRecord);
            recorderUtil.setSps(spsRecord);
            recorderUtil.setVps(vpsRecord);
            if (audioFormat != null) {
                recorderUtil.addTrackIndex(Mp4Util.Companion.getTRACK_AUDIO(), audioFormat);
            }
            if (videoFormat != null) {
                Log.e("dddddddd55", "1111111");
                recorderUtil.addTrackIndex(Mp4Util.Companion.getTRACK_VIDEO(), videoFormat);
            }
            Log.e(TAG, "保存最后录制路径LastPath11447712222_T_:" + recorderUtil.getPath());
        }
    }

    /**
     * Builds the next rolling file in advance, only if none is waiting. Its path is saved under
     * "LastPath_T_" plus the id. readyInstead is set at the end to tell doRecorderNormal a swap
     * may happen.
     */
    private void CreateMuterUtilBak() {
        String log = "Video_Sub";
        if (!needAutoFtp) {
            log = "Video";
        }
        if (typeOfRecord == 1) {
            if (recorderUtilBak == null) {
                Log.e(TAG, "CreateMuterUtilBak1 avmsg");
                if (fileName.isEmpty()) {
                    recorderUtilBak = new AvmsgUtil(mContext, mCameraId, tempFolderName, log, 0, recordDurtion, frameRate, mRecordwidth, mRecordheight, "", needAutoFtp, getIframeCode());
                } else {
                    recorderUtilBak = new AvmsgUtil(mContext, mCameraId, tempFolderName, log, fileName, 0, recordDurtion, needAutoFtp, frameRate, mRecordwidth, mRecordheight, getIframeCode());
                }
                recorderUtilBak.setStartRecord(false);
                Log.e(TAG, "CreateMuterUtilBak2");
                Log.e("lxo-encode", "CreateMuterUtilBak 1 camerId:" + mCameraId + " date:" + DateUtil.Companion.getInstance().DateToString11(new Date(System.currentTimeMillis())));
                if (!supportedAudio) {
                    recorderUtilBak.supportType(true, false);
                } else {
                    recorderUtilBak.supportType(true, true);
                }

                Log.e("lxo-encode", "CreateMuterUtilBak 2 camerId:" + mCameraId + "file:" + recorderUtilBak.getPath());
                recorderUtilBak.setPps(ppsRecord);
                recorderUtilBak.setSps(spsRecord);
                recorderUtilBak.setVps(vpsRecord);
                String path = recorderUtilBak.getPath();
                PreferencesUtil.getInstance().saveParam("LastPath_T_" + mCameraId, path);
                Log.e(TAG, "保存最后录制路径LastPath_T_:" + path);
            }
        } else {
            if (recorderUtilBak == null) {
                Log.e(TAG, "CreateMuterUtilBak1 mp4");
                recorderUtilBak = new Mp4Util(mContext, mCameraId, tempFolderName, log, 0, recordDurtion, frameRate, mRecordwidth, mRecordheight, "", needAutoFtp);
                recorderUtilBak.setStartRecord(false);
                Log.e(TAG, "CreateMuterUtilBak2");
                Log.e("lxo-encode", "CreateMuterUtilBak 1 camerId:" + mCameraId + " date:" + DateUtil.Companion.getInstance().DateToString11(new Date(System.currentTimeMillis())));
                if (!supportedAudio) {
                    recorderUtilBak.supportType(true, false);
                } else {
                    recorderUtilBak.supportType(true, true);
                }

                Log.e("lxo-encode", "CreateMuterUtilBak 2 camerId:" + mCameraId + "file:" + recorderUtilBak.getPath());
                recorderUtilBak.doInit();
                recorderUtilBak.setPps(ppsRecord);
                recorderUtilBak.setSps(spsRecord);
                recorderUtilBak.setVps(vpsRecord);
                // The mp4 tracks take the live encoders' current output formats; the backup fields
                // only decide whether each track is added.
                if (audioFormatBackup != null) {
                    recorderUtilBak.addTrackIndex(Mp4Util.Companion.getTRACK_AUDIO(), audioCodec.getOutputFormat());
                }
                if (videoFormatBackup != null) {
                    Log.e("dddddddd55", "1111111");
                    recorderUtilBak.addTrackIndex(Mp4Util.Companion.getTRACK_VIDEO(), mediaCodecRecord.getOutputFormat());
                }

                String path = recorderUtilBak.getPath();
                PreferencesUtil.getInstance().saveParam("LastPath_T_" + mCameraId, path);
                Log.e(TAG, "保存最后录制路径LastPathbbbb_T_:" + path);
            }
        }
        readyInstead.set(true);
    }

    /**
     * The factory clip gets an empty folder, the "Video_Test" label, a 15 s delay and no auto FTP,
     * and it waits for a key frame before starting.
     */
    private void CreateMuterUtilFac(){
        recorderUtilFac = new AvmsgUtil(mContext, mCameraId, "", "Video_Test", 0, recordDurtion, frameRate, mRecordwidth, mRecordheight, "", false, getIframeCode());
        recorderUtilFac.setDelay(15);
        recorderUtilFac.setForFacTest(true);
        recorderUtilFac.setStartRecord(false);
    }

    /**
     * Holds the format of whichever video encoder reported last, so it may be the realtime or
     * factory format.
     */
    public MediaFormat getVideoFormat() {
        return videoFormatBackup;
    }

    /**
     * Clearing isThreadRunu lets the recorder loop end after its current pass, which may still be
     * waiting up to one frame interval for a frame.
     */
    private void stopEncoder() {
        try {
            isThreadRunu=false;
            schedule.shutdown();
            // Each encoder is stopped before release and then set to null, so the initCodec checks
            // would build fresh ones.
            if (mediaCodecRecord != null) {
                Log.e(TAG + "_initencoder", "release record encoder in thread name=" + Thread.currentThread().getName());
                mediaCodecRecord.stop();
                mediaCodecRecord.release();
                mediaCodecRecord = null;
            }
            if (mediaCodecRealtime != null) {
                Log.e(TAG + "_initencoder", "release realtime encoder1 in thread name=" + Thread.currentThread().getName());
                mediaCodecRealtime.stop();
                mediaCodecRealtime.release();
                mediaCodecRealtime = null;
                Log.e(TAG, "cloase mediaCodecRealtime111");
            }
            if (supportedAudio && audioCodec != null) {
                Log.e(TAG + "_initencoder", "release audio encoder in thread name=" + Thread.currentThread().getName());
                audioCodec.stop();
                audioCodec.release();
                audioCodec = null;
            }
            if (mediaCodecFac != null) {
                mediaCodecFac.stop();
                mediaCodecFac.release();
                mediaCodecFac = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flags are cleared first so feeders stop before writers and encoders go away. Alarm clips
     * are then closed and reported with rebuilt names, followed by the writers, the encoders, the
     * saved last paths and the queues.
     */
    public void stop() {
        isRuning = false;
        isContinue = false;
        String nwePath;
        try {
            String oldPath;
            for (AvmsgUtil avmsgUtilTemp : alarmVideoList) {
                if (avmsgUtilTemp != null) {
                    oldPath = avmsgUtilTemp.getPath();
                    // A name split into parts 0 to N: part 1 is the start time, part 2 the end
                    // time, and the rest stay as they are. The end is rewritten to start +
                    // (recordPre + delay) s, so recordPre 3 and delay 17 give 20 s. Fewer than
                    // four parts gives an empty new name.
                    String[] pathArr = oldPath.split("_");
                    if (pathArr.length > 3) {
                        nwePath = pathArr[0];
                        Date date = DateUtil.Companion.getInstance().StringToDate22(pathArr[1]);
                        String nTimeStart = DateUtil.Companion.getInstance().DateToString22(date);
                        String nTimeEnd = DateUtil.Companion.getInstance().DateToString22(new Date(date.getTime() + (recordPre + avmsgUtilTemp.getDelay()) * 1000));
                        for (int i = 1; i < pathArr.length; i++) {
                            if (i != 2) {
                                if (i == 1) {
                                    nwePath = nwePath + "_" + nTimeStart;
                                } else {
                                    nwePath = nwePath + "_" + pathArr[i];
                                }
                            } else {
                                nwePath = nwePath + "_" + nTimeEnd;
                            }
                        }
                    } else {
                        nwePath = "";
                    }
                    avmsgUtilTemp.release();
                    Log.e("AvcEncorderddaad", "注销了");
                    Log.e("Avc_Test", "remove1");
                    if (eventListener != null) {
                        eventListener.finishRecordEvent(oldPath, nwePath);
                    }
                }
            }
            alarmVideoList.clear();


            if (recorderUtil != null) {
                recorderUtil.release();
                recorderUtil = null;
            }


            if (recorderUtilBak != null) {
                recorderUtilBak.release();
                recorderUtilBak = null;
            }

            if (recorderUtilFac != null) {
                recorderUtilFac.release();
                recorderUtilFac = null;
            }
            stopEncoder();
            audioFormat = null;
            videoFormat = null;
            // Both saved paths are cleared.
            PreferencesUtil.getInstance().saveParam("LastPath_" + mCameraId, "");
            PreferencesUtil.getInstance().saveParam("LastPath_T_" + mCameraId, "");

            if (frameQueueForAlarm != null) {
                frameQueueForAlarm.clear();
            }
            if (frameQueueForNormal != null) {
                frameQueueForNormal.clear();
            }

            if (realtimeFrameAudioQueqe != null) {
                realtimeFrameAudioQueqe.clear();
            }

            if (realtimeFrameVideoQueqe != null) {
                realtimeFrameVideoQueqe.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("FKSHNABBN", e.getMessage());
        }
    }

    /**
     * Blocks until the audio encoder has an input buffer, then waits up to 10 ms for output. If
     * that output is a format change, the formats are stored and the encoded data waits for the
     * next call. Each output drained gets a pts relative to the active writer's origin.
     */
    public void putPcmData(byte[] buffer, int length) {
        if (!isContinue)
            return;
        int inputBufferIndex;
        if (audioCodec != null && isRuning) {
            if (buffer == null || length <= 0) {
                return;
            }
            ByteBuffer[] inputBuffers = audioCodec.getInputBuffers();
            ByteBuffer[] outputBuffers = audioCodec.getOutputBuffers();

            inputBufferIndex = audioCodec.dequeueInputBuffer(-1);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                inputBuffer.clear();
                inputBuffer.put(buffer);
                // Audio and video share one microsecond clock, so their timestamps can be
                // compared.
                long pstime = computePresentationTime(0);
                audioCodec.queueInputBuffer(inputBufferIndex, 0, length, pstime, 0);
            }
            int outputBufferIndex = audioCodec.dequeueOutputBuffer(audioBufferInfo, 10000);
            if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                audioFormat = audioCodec.getOutputFormat();
                audioFormatBackup = audioCodec.getOutputFormat();
            } else if (outputBufferIndex >= 0) {
                while (outputBufferIndex >= 0) {
                    ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                    FrameData frameData = new FrameData(outputBuffer, audioBufferInfo, true);
                    long tempPts = 0;
                    // The rolling writer's origin takes precedence; negative results are clamped
                    // to 0.
                    if (recorderUtil != null) {
                        tempPts = audioBufferInfo.presentationTimeUs - recorderUtil.getPts();
                    } else if (recorderUtilFac != null) {
                        tempPts = audioBufferInfo.presentationTimeUs - recorderUtilFac.getPts();
                    }
                    if (tempPts < 0) {
                        tempPts = 0;
                    }
                    audioBufferInfo.presentationTimeUs = tempPts;

                    byte[] temp = new byte[0];
                    if (recorderUtil != null)
                        temp = recorderUtil.writeAudioData(frameData);
                    if (recorderUtilFac != null) {
                        // For the factory clip the timestamp is overwritten with wall-clock
                        // milliseconds before writing.
                        audioBufferInfo.presentationTimeUs = System.currentTimeMillis();
                        temp = recorderUtilFac.writeAudioData(frameData);
                    }
                    // The listener gets the writer's returned bytes minus their first 7. Without
                    // any writer the result is empty and the listener is skipped.
                    if (onMediaInfoListener != null && temp.length > 7) {
                        byte[] dataAudio = ByteUtilPlus.subByte(temp, 7);
                        onMediaInfoListener.onAudioInfo(dataAudio);
                    }
                    // Logs once every 100 audio outputs.
                    indexTest++;
                    if (indexTest >= 100) {
                        indexTest = 0;
                        Log.e("recordSchedulederror", "push audio in channel=" + mCameraId);
                    }
                    FrameBean bean = new FrameBean(audioBufferInfo.flags, temp, audioBufferInfo.size, audioBufferInfo.offset, audioBufferInfo.presentationTimeUs, mCameraId, 0);
                    // Queued for the realtime audio thread; dropped when 20 frames are already
                    // waiting.
                    realtimeFrameAudioQueqe.offer(bean);

                    audioCodec.releaseOutputBuffer(outputBufferIndex, false);
                    outputBufferIndex = audioCodec.dequeueOutputBuffer(
                            audioBufferInfo, 0);
                }
            }
        }
    }

    // Index of the first occurrence of T in S, searching from pos while below slen; -1 if absent.
    public static int strstr(byte[] S, byte[] T, int pos, int slen) {

        // A null T returns pos unchanged. For example, S = {9,0,0,0,1,7} and T = {0,0,0,1} from
        // pos 0 return 1.
        if (null != T) {
            while ((pos < S.length) && (pos < slen)) {
                int current = 0, startIndex = pos;
                // The match grows byte by byte and stops at the end of S, so a partial match at
                // the tail is not reported.
                while (S[startIndex + current] == T[current]) {
                    current++;
                    if (current >= T.length) {
                        return startIndex;
                    }
                    if ((startIndex + current >= S.length) || (current >= T.length)) {
                        break;
                    }
                }
                pos++;
            }
            return -1;
        }
        return pos;
    }

    /**
     * type 1 is the record encoder, 2 realtime, 3 one encoder feeding both, and 4 factory. Each
     * call queues one input frame, blocking for a buffer, and takes at most one output.
     */
    private void encorderData(byte[] input, MediaCodec mediaCodec, int type) {

        try {
            kkkkIndex++;
            if (kkkkIndex > 100) {
                kkkkIndex = 0;
                Log.e("encorderData_log", "encorderData,camid=" + mCameraId);
            }
            // abcd timestamps each step so gaps over 100 ms show in the log.
            if (System.currentTimeMillis() - abcd > 100) {
                Log.e("Testkk56666", "kk0=" + (System.currentTimeMillis() - abcd));
            }
            abcd = System.currentTimeMillis();
            // After stop() or before an encoder exists, each frame costs a 5 ms sleep and is
            // dropped.
            if (!isContinue || mediaCodec == null) {
                try {
                    Log.e("time_over", "sleep 5 codec == null is " + (mediaCodec == null));
                    Log.e("Testkk56666", "sleep 5 codec == null is " + (mediaCodec == null));
                    Log.e("Ray_Test_kk1", "sleep 5 codec == null is " + (mediaCodec == null));
                    Thread.sleep(5);
                    return;
                } catch (Exception e) {
                    e.getMessage();
                }
            }

            if (recorderUtil != null) {
                if (recorderUtil.getWriteError().get()) {
                    recorderUtil.release();
                }
            }
            if (System.currentTimeMillis() - abcd > 100) {
                Log.e("Testkk56666", "kk2=" + (System.currentTimeMillis() - abcd));
            }
            abcd = System.currentTimeMillis();
            if (input != null && mediaCodec != null) {
                try {
                    ByteBuffer[] mediaCodecInputBuffers = mediaCodec.getInputBuffers();
                    ByteBuffer[] mediaCodecOutputBuffers = mediaCodec.getOutputBuffers();
                    int inputBufferIndex = mediaCodec.dequeueInputBuffer(-1);
                    if (inputBufferIndex >= 0) {
                        long pts = computePresentationTime(0);
                        ByteBuffer inputBuffer = mediaCodecInputBuffers[inputBufferIndex];
                        inputBuffer.clear();
                        inputBuffer.put(input);
                        mediaCodec.queueInputBuffer(inputBufferIndex, 0, input.length, pts, 0);
                    }

                    bufferInfo = new MediaCodec.BufferInfo();
                    // The first output of a fresh encoder is normally INFO_OUTPUT_FORMAT_CHANGED,
                    // which carries the parameter sets.
                    int outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
                    if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        videoFormat = mediaCodec.getOutputFormat();
                        // Record-side encoders create the rolling writer here when recording is
                        // on, so its parameter sets can be set in the same pass.
                        if (type == 1 || type == 3) {
                            if (recorderUtil == null) {
                                if (isNeedRecord) {
                                    CreateMuterUtil();
                                }
                                Log.e("lxo-encode", "start recode first.camerId:" + mCameraId + " date:" + DateUtil.Companion.getInstance().DateToString11(new Date(System.currentTimeMillis())));
                            }
                        }
                        videoFormatBackup = mediaCodec.getOutputFormat();
                        // For H.264, csd-0 is the SPS and csd-1 the PPS; only csd-0 is read for
                        // HEVC.
                        ByteBuffer spsb = videoFormat.getByteBuffer("csd-0");
                        ByteBuffer ppsb = videoFormat.getByteBuffer("csd-1");
                        // The realtime encoder follows the extra-stream compression; every other
                        // type follows the main one.
                        int compressionTemp = type == 2 ? compressionExtra : compression;
                        if (compressionTemp == MdvrVideoCodingInfo.COMPRESSION_H264) {
                            sps = new byte[spsb.remaining()];
                            spsb.get(sps, 0, sps.length);
                            pps = new byte[ppsb.remaining()];
                            ppsb.get(pps, 0, pps.length);
                            vps = new byte[0];
                        } else {
                            // HEVC csd-0 carries VPS, SPS and PPS back to back, each behind a 00 00 00 01 start code
                            byte[] temp = new byte[spsb.remaining()];
                            spsb.get(temp, 0, temp.length);
                            byte[] v = {0, 0, 0, 1};
                            // Each search starts one byte past the last hit. With start codes at
                            // 0, 30 and 70 in an 80-byte csd-0, VPS is bytes 0–29, SPS bytes 30–69
                            // and PPS bytes 70–79.
                            int vpsPos = strstr(temp, v, 0, temp.length);
                            int spsPos = strstr(temp, v, vpsPos + 1, temp.length);
                            int ppsPos = strstr(temp, v, spsPos + 1, temp.length);
                            vps = ByteUtilPlus.subByte(temp, vpsPos, spsPos);
                            sps = ByteUtilPlus.subByte(temp, spsPos, ppsPos - spsPos);
                            pps = ByteUtilPlus.subByte(temp, ppsPos, temp.length - ppsPos);
                        }
                        // Type 3 feeds both streams, so its sets are copied to realtime and record
                        // alike.
                        if (type == 1) {
                            ppsRecord = pps.clone();
                            spsRecord = sps.clone();
                            vpsRecord = vps.clone();
                        } else if (type == 2) {
                            ppsRealtime = pps.clone();
                            spsRealtime = sps.clone();
                            vpsRealtime = vps.clone();
                        } else if (type == 3) {
                            ppsRealtime = pps.clone();
                            spsRealtime = sps.clone();
                            vpsRealtime = vps.clone();
                            ppsRecord = ppsRealtime.clone();
                            spsRecord = spsRealtime.clone();
                            vpsRecord = vpsRealtime.clone();
                        } else if (type == 4) {
                            ppsFac = pps.clone();
                            spsFac = sps.clone();
                            vpsFac = vps.clone();
                        }

                        Log.e("dddddddd55", "1111111");
                        // The new sets go into an already open avmsg writer so files started
                        // earlier carry them.
                        if (typeOfRecord == 1) {
                            if (recorderUtil != null) {
                                recorderUtil.setPps(ppsRecord);
                                recorderUtil.setSps(spsRecord);
                                recorderUtil.setVps(vpsRecord);
                            }
                        }
                    } else if (outputBufferIndex >= 0) {
                        // Codec-config buffers are reduced to size 0 so they are not written as
                        // frames; the sets were already taken from the format.
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0)
                            bufferInfo.size = 0;
                        ByteBuffer outputBuffer = mediaCodecOutputBuffers[outputBufferIndex];
                        // The exception is caught just below and logged, and that output buffer is
                        // not released.
                        if (outputBuffer == null) {
                            Log.e(TAG, "video encoderOutputBuffer " + outputBufferIndex + " was null");
                            throw new RuntimeException("video encoderOutputBuffer " + outputBufferIndex + " was null");
                        }
                        if (bufferInfo.size != 0) {
                            FrameData frameData = new FrameData(outputBuffer, bufferInfo, true);
                            // The frame is stamped with wall-clock milliseconds; alarm clips write
                            // this stamp.
                            frameData.setPts(System.currentTimeMillis());
                            if (type == 2 || type == 3) {
                                FrameBean bean = new FrameBean(bufferInfo.flags, frameData.getByteArray(), bufferInfo.size, bufferInfo.offset, bufferInfo.presentationTimeUs, mCameraId, avcIndex);
                                realtimeFrameVideoQueqe.offer(bean);
                            }
                            // The same FrameData goes to both queues. The recorder thread reads it
                            // from each, so neither consumer may change it.
                            if (type == 3 || type == 1) {
                                try {
                                    if (isNeedRecord) {
                                        frameQueueForNormal.offer(frameData);
                                    } else {
                                        Log.e("Avc_Test", "fafaafa2222");
                                    }
                                    if (needRecordAlarm) {
                                        frameQueueForAlarm.offer(frameData);
                                    } else {
                                        Log.e("Avc_Test", "fafaafa");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e(TAG, "dddakb= e.getMessage()");
                                }
                                if (System.currentTimeMillis() - abcd > 100) {
                                    Log.e("Testkk56666", "kk7=" + (System.currentTimeMillis() - abcd));
                                }


                            }
                            // Factory path: until the clip starts, non-key frames are dropped. The
                            // first key frame's pts becomes the origin and that frame is written
                            // with pts 0.
                            if (type == 4 && isFactoryMode && recorderUtilFac != null) {

                                if (!recorderUtilFac.isReadyStart()) {
                                    recorderUtilFac.setPps(ppsFac);
                                    recorderUtilFac.setSps(spsFac);
                                    // Bit 0 is MediaCodec.BUFFER_FLAG_KEY_FRAME.
                                    if ((bufferInfo.flags & 0x00000001) != 0) {
                                        recorderUtilFac.supportType(true, true);
                                        recorderUtilFac.setStartRecord(true);
                                        recorderUtilFac.setPts(bufferInfo.presentationTimeUs);
                                        bufferInfo.presentationTimeUs = 0;
                                        Log.e("change_pts", "aaaaa");
                                        outputBuffer.position(bufferInfo.offset);
                                        outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                                        recorderUtilFac.writeVideoData(frameData);
                                    }
                                } else {
                                    // Later frames are timed from the origin, clamped at 0; the
                                    // raw value is kept so it can be restored below.
                                    long tempTime = bufferInfo.presentationTimeUs;
                                    bufferInfo.presentationTimeUs = bufferInfo.presentationTimeUs - recorderUtilFac.getPts();
                                    if (bufferInfo.presentationTimeUs < 0) {
                                        bufferInfo.presentationTimeUs = 0;
                                    }
                                    Log.e("change_pts", "bbbbb");
                                    outputBuffer.position(bufferInfo.offset);
                                    outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                                    if (!recorderUtilFac.getAlreadyWriteIframe()) {
                                        // Exact equality: a key frame that carries other flags too
                                        // does not count as the first I-frame.
                                        if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME) {
                                            recorderUtilFac.writeVideoData(frameData);
                                        }
                                    } else {
                                        recorderUtilFac.writeVideoData(frameData);
                                    }
                                    // factory test clip ends after 8 seconds
                                    if (bufferInfo.presentationTimeUs / 1000000 >= 8) {
                                        Log.e("lxo-encode", "id:" + mCameraId + " re-start recode 2:");
                                        // Once 8 s of clip are written, the original pts is
                                        // restored and factory mode ends under the writer's lock,
                                        // the same lock startUploadTestVideo holds.
                                        bufferInfo.presentationTimeUs = tempTime;
                                        Log.e("change_pts", "cccccc");
                                        try {
                                            synchronized (recorderUtilFac) {
                                                Log.e(TAG + "_Fac", "关闭了视频:" + recorderUtilFac.getPath());
                                                stopFactoryMode();
                                            }
                                        } catch (Exception e) {
                                            Log.e("Fndaa_ddf", e.getMessage());
                                        }
                                    }
                                }
                            }
                            if (type != 4) {
                                outputBuffer.position(bufferInfo.offset);
                                outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                            }
                        }
                        // Returns the buffer to the encoder once the frame is handed on.
                        mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                    }
                } catch (Exception e) {
                    Log.e("AvmsgUtil", mCameraId + " " + e.getMessage());
                    Log.e("vsdsefsf", mCameraId + " " + e.getMessage());
                    e.printStackTrace();
                }
                if (System.currentTimeMillis() - abcd > 100) {
                    Log.e("Testkk56666", "kk3=" + (System.currentTimeMillis() - abcd));
                }
                abcd = System.currentTimeMillis();
            } else {
                try {
                    Log.i("AvcEncoder", mCameraId + " mira trace 8");
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Errors outside the inner catch are reported through errorRecord, and the frame is
            // lost.
            Log.e("Testkk56666", "123456");
            if (eventListener != null) {
                eventListener.errorRecord(e.getMessage());
            }
            Log.e(TAG, "出现故障了可能需要重启,故障信息为=" + e.getMessage());
        }
    }


    /**
     * Runs on the recorder thread. It returns when no clip is open and the alarm queue still has
     * more than 2 free slots. Otherwise a frame is taken, which keeps a sliding pre-record window:
     * with capacity 75, the oldest frame is dropped once 73 are held, so encoder offers keep
     * succeeding.
     */
    private void doRecorderAlarm() throws Exception {
        int size = alarmVideoList.size();
        long diffalarm;
        if (size <= 0 && (frameQueueForAlarm == null || frameQueueForAlarm.remainingCapacity() > 2)) {
            return;
        }
        // When clips are open this poll() waits up to one frame interval for the encoder to offer
        // a frame. When no clip is open it only discards the oldest buffered frame.
        FrameData frameDataAlarm = frameQueueForAlarm.poll(interverFrame, TimeUnit.MILLISECONDS);
        // No frame within one interval ends the pass.
        if (frameDataAlarm == null) {
            return;
        }
        AvmsgUtil avmsgUtilTemp;
        // Walks from newest to oldest so remove(i) never shifts a clip not yet visited. The size
        // was taken before the poll, so a clip added meanwhile waits for the next frame.
        for (int i = size - 1; i >= 0; i--) {
            avmsgUtilTemp = alarmVideoList.get(i);
            if (avmsgUtilTemp != null) {
                if (avmsgUtilTemp.getWriteError().get()) {
                    Log.e("AvcEncoder", "注销了7788");
                }
                diffalarm = 0;
                if (avmsgUtilTemp.isReadyStart()) {
                    // Whole seconds since the clip's origin. With recordPre 3 and delay 10, the
                    // clip closes on the first frame at least 14 s after its first key frame.
                    diffalarm = (frameDataAlarm.getPresentationTimeUs() - avmsgUtilTemp.getPts()) / 1000000;
                }
                if (diffalarm > recordPre + avmsgUtilTemp.getDelay() && !avmsgUtilTemp.getWriteError().get()) {
                    KLogUtil.Companion.getInstance().e(TAG, "diffalarm=" + diffalarm);
                    AvmsgUtil avmsgUtilTemp1 = avmsgUtilTemp;
                    String nwePath, oldPath;
                    if (avmsgUtilTemp1 != null) {
                        oldPath = avmsgUtilTemp1.getPath();
                        // Same end-time rename as in stop().
                        String[] pathArr = oldPath.split("_");
                        if (pathArr.length > 3) {
                            nwePath = pathArr[0];
                            Date date = DateUtil.Companion.getInstance().StringToDate22(pathArr[1]);
                            String nTimeStart = DateUtil.Companion.getInstance().DateToString22(date);
                            String nTimeEnd = DateUtil.Companion.getInstance().DateToString22(new Date(date.getTime() + (recordPre + avmsgUtilTemp1.getDelay()) * 1000));
                            for (int i1 = 1; i1 < pathArr.length; i1++) {
                                if (i1 != 2) {
                                    if (i1 == 1) {
                                        nwePath = nwePath + "_" + nTimeStart;
                                    } else {
                                        nwePath = nwePath + "_" + pathArr[i1];
                                    }
                                } else {
                                    nwePath = nwePath + "_" + nTimeEnd;
                                }
                            }
                        } else {
                            nwePath = "";
                        }
                        avmsgUtilTemp1.release();
                        Log.e("AvcEncorderddaad", "注销了");
                        Log.e("Avc_Test", "remove1 " + oldPath);
                        // Removal happens before the listener call, so the listener sees the list
                        // without this clip.
                        alarmVideoList.remove(i);
                        if (eventListener != null) {
                            eventListener.finishRecordEvent(oldPath, nwePath);
                        }
                    } else {
                        Log.e("Avc_Test", "remove2");
                        alarmVideoList.remove(i);
                        Log.e("AvcEncorderddaad", "avmsgUtilAlarm is null");
                    }
                } else {
                    if (!avmsgUtilTemp.isReadyStart()) {
                        // The origin is reset on every frame until a key frame (flag 1) arrives,
                        // so a clip always starts on a key frame. That frame may come from the
                        // pre-record history.
                        avmsgUtilTemp.setPts(frameDataAlarm.getPresentationTimeUs());
                        if (frameDataAlarm.getFlag() != 1) {
                            Log.e("Avc_Test_7788", "不是i帧直接跳过");
                            continue;
                        }
                        avmsgUtilTemp.setStartRecord(true);
                        Log.e("Avc_Test_7788", "终于扎到了第一帧i帧");
                    }
                    // Every open clip receives the same frame, with its wall-clock stamp.
                    avmsgUtilTemp.writeVideoDataDirectS(frameDataAlarm.getByteArray(), frameDataAlarm.getFlag(), frameDataAlarm.getPts());
                }
            } else {
                Log.e("Avc_Test", "remove3");
                alarmVideoList.remove(i);
            }
        }
    }

    /**
     * Counts audio outputs for the periodic log in putPcmData.
     */
    private int indexTest = 0;

    /**
     * Runs on the recorder thread. poll() waits up to one frame interval for encorderData to offer
     * a frame, which it only does while isNeedRecord is set.
     */
    private void doRecorderNormal() throws Exception {
        long pts;
        // With alarm clips open, doRecorderAlarm's poll already waits for the next frame, so this
        // one does not wait again (the normal queue stays empty while isNeedRecord is off).
        FrameData frameData = frameQueueForNormal.poll(alarmVideoList.isEmpty() ? interverFrame : 0, TimeUnit.MILLISECONDS);
        // No frame within the wait ends the pass.
        if (frameData == null) {
            return;
        }
        if (isNeedRecord) {
            // At least 50 s after the last refresh, the folder name is set to the current hour, so
            // new files land in the current hour's folder.
            long diff = System.currentTimeMillis() - nowTime;
            if (diff > 50000) {
                nowTime = System.currentTimeMillis();
                tempFolderName = "" + sdf.format(new Date(nowTime));
            }
            // Built on demand when no writer exists, for example after a rollover or a recorder
            // error.
            if (recorderUtil == null) {
                // stop() has released the writer: no new file after it
                if (!isContinue) {
                    return;
                }
                CreateMuterUtil();
                recorderUtil.setPps(ppsRecord);
                recorderUtil.setSps(spsRecord);
                recorderUtil.setVps(vpsRecord);
            }
            // Key flag and pts come from the frame just taken (the shared bufferInfo already
            // belongs to a later encoder output).
            if (recorderUtil != null && !recorderUtil.isReadyStart()) {
                // A writer starts only on a key frame. That frame's pts becomes its origin, and
                // the path is saved under "LastPath_" plus the id.
                if ((frameData.getFlag() & 0x00000001) != 0) {
                    recorderUtil.supportType(true, supportedAudio);
                    recorderUtil.setStartRecord(true);
                    recorderUtil.setPts(frameData.getPresentationTimeUs());
                    recorderUtil.writeVideoData(frameData);
                    String path = recorderUtil.getPath();
                    PreferencesUtil.getInstance().saveParam("LastPath_"+mCameraId,path);
                    Log.e(TAG, "保存最后录制路径LastPath_" + 222222 + ":" + path);
                }
            } else {
                // Microseconds since the writer's first key frame; negative values are clamped to
                // 0.
                pts = frameData.getPresentationTimeUs() - recorderUtil.getPts();
                if (pts < 0) {
                    Log.e("abbdbads", "pts<0,presentationTimeUs=" + frameData.getPresentationTimeUs());
                    pts = 0;
                }
                // Encoder time is checked against wall-clock time since recording began. For
                // example, after 20 s elapsed a pts of 22.5 s gives diffK = 2500 ms > 1000, so pts
                // becomes 20,000,000 plus getDiffTime(). Only the rollover decisions below use
                // this pts.
                long kk = (System.currentTimeMillis() - recorderUtil.getRecordStartTime());
                long kk1 = kk * 1000;
                long diffK = (pts - kk1) / 1000;
                if (diffK > 1000 || diffK < -100000) {
                    KLogUtil.Companion.getInstance().e("pts_info", "kk=" + kk);
                    KLogUtil.Companion.getInstance().e("pts_info", "diffKK=" + diffK + ",pts错了,pts值=" + pts);
                    pts = kk1 + recorderUtil.getDiffTime();
                    KLogUtil.Companion.getInstance().e("pts_info", "重新分配pts值=" + pts);
                }
                if (recorderUtil==null)
                    Log.e(TAG, "recorderUtil is null");
                else {
                    // Until the writer holds an I-frame, only frames whose flag is exactly
                    // KEY_FRAME are written.
                    if (!recorderUtil.getAlreadyWriteIframe()) {
                        if (frameData.getFlag() == MediaCodec.BUFFER_FLAG_KEY_FRAME) {
                            recorderUtil.writeVideoData(frameData);
                        }
                    } else {
                        recorderUtil.writeVideoData(frameData);
                    }
                }

                // One second before the file's length, and only once per file (getAndSet), the
                // next file starts to be prepared. With recordDurtion 60 this happens at 59 s of
                // pts.
                if (pts / 1000000 >= recordDurtion - 1 && !startCreateMuxerUtilBak.getAndSet(true)) {
                    readyInstead.set(false);
                    Log.e("ray_test", "pts=" + pts + ",startCreateMuxerUtilBak value=" + startCreateMuxerUtilBak.get());
                    Log.e("ray_test", "recordDurtion=" + recordDurtion);
                    // If already past the length, no file is prepared in advance. readyInstead is
                    // set so the wall-clock check below swaps, pts 0 keeps this frame out of the
                    // pts swap, and printPts marks the old file for deletion at the swap.
                    if (pts / 1000 / 1000 > recordDurtion) {
                        Log.e("ray_test_printPts", "backup_pts=" + pts);
                        readyInstead.set(true);
                        printPts = true;
                        pts = 0;
                    } else {
                        // The listener hears of the file before it is closed, with the same path
                        // twice.
                        if (eventListener != null) {
                            if (typeOfRecord == 1) {
                                String path = recorderUtil.getPath();
                                eventListener.finishRecordEvent(path, path);
                            }
                        }
                        // After a failure the worker sleeps 200 ms and clears the flag, so the
                        // next frame tries again.
                        schedule.submit(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("lxo-encode", "camerId:" + mCameraId);
                                try {
                                    CreateMuterUtilBak();
                                    String path = recorderUtilBak.getPath();
                                    Log.e("time_over", "创建视频=" + path);
                                    Log.e("TTTTTT", "创建视频=" + path);
                                } catch (Exception e) {
                                    Log.e("TTTTTT", "eeeeeee1232=" + e.getMessage());
                                    e.printStackTrace();
                                    try {
                                        Thread.sleep(200);
                                    } catch (Exception e1) {
                                        startCreateMuxerUtilBak.set(false);
                                    }
                                    startCreateMuxerUtilBak.set(false);
                                }
                            }
                        });
                    }
                }
                // Once the next file exists, frames also go into it from its first key frame on,
                // so the last second appears in both files.
                if (recorderUtilBak != null && typeOfRecord == 1) {
                    if (!recorderUtilBak.getAlreadyWriteIframe()) {
                        if (frameData.getFlag() == MediaCodec.BUFFER_FLAG_KEY_FRAME) {
                            Log.e("TTTTTT", "frame type=" + frameData.getFlag() + ",time=" + DateUtil.Companion.getInstance().DateToString22(new Date(System.currentTimeMillis())));
                            recorderUtilBak.writeVideoData(frameData);
                            MyApp.Companion.setWriteVideoData(true);
                        }
                    } else {
                        recorderUtilBak.writeVideoData(frameData);
                        MyApp.Companion.setWriteVideoData(true);
                    }
                }
                MyApp.Companion.setWriteVideoData(true);
                long pts_compare = pts / 1000000;
                // The swap needs both the length reached and the next writer ready. When printPts
                // is set, the closed file is deleted only if it is at most 1,000,000 bytes.
                if (pts_compare >= recordDurtion && readyInstead.get()) {
                    Log.e("abbdbads", "abdhabsbhhhsbabss");
                    Log.e("ray_test_printPts", "printPts=" + printPts);
                    if (printPts) {
                        Log.e("ray_test_printPts", "backup_pts1=" + pts);
                    }
                    readyInstead.set(false);
                    Log.e("lxo-encode", "id:" + mCameraId + " re-start recode 2:");
                    try {
                        String lastPath = recorderUtil.getPath();
                        Log.e("TTTTTT", "关闭了视频:" + lastPath);
                        Log.e("time_over", "关闭了视频:" + lastPath);
                        if (recorderUtil != null) {
                            recorderUtil.release();
                        }
                        if (printPts) {
                            File file = new File(lastPath);
                            if (file.exists()) {
                                long size = file.length();
                                if (size <= 1000 * 1000) {
                                    file.delete();
                                    Log.e("ray_test_printPts", "删除文件:" + lastPath + ",size=" + size);
                                }
                            }
                        }
                        printPts = false;
                        // If preparation has not finished, the next writer is built here on the
                        // recorder thread.
                        if (recorderUtilBak == null) {
                            Log.e("lxo-encode", "muxerUtilBak113s is null,id:" + mCameraId);
                            CreateMuterUtilBak();
                        }
                        recorderUtil = recorderUtilBak;
                        // The adopted writer's path was saved under "LastPath_T_", so "LastPath_"
                        // is cleared until that writer starts on a key frame.
                        PreferencesUtil.getInstance().saveParam("LastPath_" + mCameraId, "");
                        recorderUtilBak = null;
                        startCreateMuxerUtilBak.set(false);
                        Log.e(TAG, "normal_pts=" + (bufferInfo.presentationTimeUs - recorderUtil.getPts()));
                    } catch (Exception e) {
                        Log.e("Fndaa_ddf", e.getMessage());
                    }
                } else {
                    // Wall-clock fallback: with the next writer ready, the file is swapped once it
                    // has been open recordDurtion seconds, even if the encoder pts is behind.
                    if (readyInstead.get()) {
                        Log.e("TTTTTT", "pts777=" + pts);
                        if ((System.currentTimeMillis() - recorderUtil.getRecordStartTime()) / 1000 >= recordDurtion) {
                            readyInstead.set(false);
                            Log.e("lxo-encode", "id11111:" + mCameraId + " re-start recode 2:");
                            try {
                                Log.e("TTTTTT", "关闭了视频22112:" + recorderUtil.getPath());
                                Log.e("time_over", "关闭了视频121212:" + recorderUtil.getPath());
                                String lastPath1 = recorderUtil.getPath();
                                recorderUtil.release();
                                // In this branch a file marked by printPts is deleted whatever its
                                // size.
                                if (printPts) {
                                    File file = new File(lastPath1);
                                    if (file.exists()) {
                                        file.delete();
                                        Log.e("ray_test_printPts", "删除文件2112:" + lastPath1);
                                    }
                                }


                                printPts = false;
                                if (recorderUtilBak == null) {
                                    Log.e("lxo-encode", "muxerUtilBak is null2212,id:" + mCameraId);
                                    CreateMuterUtilBak();
                                }
                                recorderUtil = null;
                                recorderUtil = recorderUtilBak;
                                PreferencesUtil.getInstance().saveParam("LastPath_" + mCameraId, "");
                                recorderUtilBak = null;
                                startCreateMuxerUtilBak.set(false);
                                Log.e(TAG, "normal_pts=" + (bufferInfo.presentationTimeUs - recorderUtil.getPts()));
                            } catch (Exception e) {
                                Log.e("Fndaa_ddf", e.getMessage());
                            }
                        }
                    }
                    if (pts_compare >= recordDurtion)
                        Log.e("TTTTTT", "pts888=" + pts);
                }
            }
        }
    }

    /**
     * Time of the last checkpoint in encorderData.
     */
    private long abcd = System.currentTimeMillis();

    /**
     * Either array may be null to skip that stream. Exceptions are only logged, so a bad frame
     * does not reach the caller.
     */
    public void feedData(byte[] recordData, byte[] dataRealtime) {
        try {
            doFeedVideoData(recordData, dataRealtime);
        } catch (Exception e) {
            Log.e("AvcEncoder", "e1=" + e.getMessage());
        }
    }

    /**
     * Cleared by closeRealtimeTrans, by doStop(0) and by the watchdog in doFeedVideoData.
     */
    private boolean startRealTime = false;
    private boolean needRecordAlarm = false;
    /**
     * Copy-on-write, so stop() and writeGpsData iterate a snapshot while recorderEvent adds clips
     * from other threads.
     */
    private List<AvmsgUtil> alarmVideoList = new CopyOnWriteArrayList<AvmsgUtil>();
    private BaseRecorderUtil recorderUtil, recorderUtilBak, recorderUtilFac;
    /**
     * Keeps next-file preparation to one per rolling file; cleared at each swap or after a failed
     * attempt.
     */
    private AtomicBoolean startCreateMuxerUtilBak = new AtomicBoolean(false);
    /**
     * True once the next writer is built; the swap checks it and clears it.
     */
    private AtomicBoolean readyInstead = new AtomicBoolean(false);
    private boolean needAutoFtp = false;

    private void doFeedVideoData(byte[] recordData, byte[] dataRealtime) {
        if (dataRealtime != null) {
            // realtimeTempTime is reset on every call while streaming is off, so diffTime counts
            // from the start of streaming.
            long diffTime = (System.currentTimeMillis() - realtimeTempTime) / 1000;
            if (!startRealTime) {
                realtimeTempTime = System.currentTimeMillis();
            }
            // After 60 s the stream is turned off if the map no longer marks the channel, or if no
            // thread exists. A non-RTMP stream is also turned off after 30 minutes; RTMP has no
            // time limit. Clearing isTransRealTimeStream idles the thread's loops without ending
            // them.
            if (diffTime > 60) {
                if (!MyApp.Companion.isRealTime().get(mCameraId + 1) && startRealTime) {
                    startRealTime = false;
                    isTransRealTimeStream = false;
                    realtimeTempTime = System.currentTimeMillis();
                    Log.e("Realtime", "状态为非实时推送,1分钟内强制关闭实时功能");
                } else {
                    ThreadRealtime trtTemp = trt;
                    if (trtTemp == null) {
                        startRealTime = false;
                        isTransRealTimeStream = false;
                        realtimeTempTime = System.currentTimeMillis();
                        Log.e("Realtime", "实时线程不在,5分钟内强制关闭实时功能");
                    }
                    else if (!trtTemp.isRTMP && diffTime > 30 * 60) {
                        startRealTime = false;
                        isTransRealTimeStream = false;
                        realtimeTempTime = System.currentTimeMillis();
                        Log.e("Realtime", "30分钟内强制关闭实时功能");
                    }

                }

            }
        }

        // The factory stream is not paced; it sees every call.
        if (isFactoryMode) {
            encorderData(recordData, mediaCodecFac, 4);
        }
        // The deadline moves by one interval per accepted slot, not to now, so encoding catches up
        // after a stall. At 40 ms, a 200 ms gap lets the next five calls all encode. It advances
        // even when the frame is null.
        if (System.currentTimeMillis() >= lastFrameTime) {
            lastFrameTime += interverFrame;
            if (recordData != null) {
                encorderData(recordData, mediaCodecRecord, 1);
            }
        }
        // Realtime pacing uses the extra stream's own interval.
        if (System.currentTimeMillis() >= lastFrameTimeRealtime) {
            lastFrameTimeRealtime += interverFrameReal;
            if (dataRealtime != null) {
                encorderData(dataRealtime, mediaCodecRealtime, 2);
            }
        }


    }

    /**
     * GPS goes to the rolling writer and to each alarm clip whose write-error flag is clear.
     */
    public void writeGpsData(byte[] info) {
        try {
            if (recorderUtil != null && !recorderUtil.getWriteError().get()) {
                recorderUtil.writeGPSData(info);
            }
            if (alarmVideoList != null && alarmVideoList.size() > 0) {
                for (AvmsgUtil avmsgUtilTemp : alarmVideoList) {
                    if (!avmsgUtilTemp.getWriteError().get())
                        avmsgUtilTemp.writeGpsDataDirect(info);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "writeGpsData error:" + e.getMessage());
        }
    }

    private class FeedData {
        public byte[] dataRecord, dataRealtime;
    }

    /**
     * Both pacing deadlines start at construction time.
     */
    private long lastFrameTime = System.currentTimeMillis(), lastFrameTimeRealtime = lastFrameTime;
    private long realtimeTempTime = System.currentTimeMillis();

    /**
     * Built with ip and port, it sends through a RealTimeController; built without them, it is the
     * RTMP form and hands data to onMediaInfoListener. doStop changes its flags from any thread.
     */
    private class ThreadRealtime extends Thread {
        private RealTimeController realTimeController;
        /**
         * transVideo and transAudio switch each direction on or off; clearing isRuningK ends both
         * loops.
         */
        private boolean transVideo = true, transAudio = true, isRuningK = true;
        private Thread audioThread;
        private boolean isRTMP = false;

        /**
         * No audio thread: RTMP audio reaches the listener from putPcmData through onAudioInfo.
         */
        public ThreadRealtime() {
            super("TRealRTMP_" + mCameraId);
            isRTMP = true;
            isTransRealTimeStream = true;
        }

        public ThreadRealtime(String ip, int port) {
            super("TReal_" + mCameraId);
            String IMEI = DeviceUtil.Companion.getInstance().getIMEI(mContext);
            // The device IMEI is left-padded with '0' to 16 characters; the channel number is
            // mCameraId + 1.
            IMEI = StringUtil.INSTANCE.StringPadLeft(IMEI, 16, "0");
            realTimeController = new RealTimeController(IMEI, mCameraId + 1, port, ip);
            realTimeController.setListener(new RealTimeController.ReadDataListener() {
                @Override
                public void onError(String error) {
                    // A controller error stops the whole stream.
                    doStop(0);
                }

                @Override
                public void readData(byte[] data, int len) {

                }
            });
            isTransRealTimeStream = true;
            // The audio thread starts in the constructor, before this thread's own start.
            if (supportedAudio) {
                audioThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (isRuningK) {
                            if (isTransRealTimeStream) {
                                try {
                                    if (transAudio && supportedAudio) {
                                        long nowTime = System.currentTimeMillis();
                                        // take() blocks, so after doStop(0) this thread may wait
                                        // until one more audio frame arrives.
                                        FrameBean frameBean = realtimeFrameAudioQueqe.take();
                                        // Locks the controller so audio and video feedData calls
                                        // never overlap.
                                        synchronized (realTimeController) {
                                            if (realTimeController != null) {
                                                realTimeController.feedData(frameBean.getData(), -101, nowTime, 19);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    // Any failure skips that frame and the loop goes on.
                                    continue;
                                }
                            }
                        }
                    }
                });
                audioThread.start();
            }
        }

        @Override
        public void run() {
            try {
                while (isRuningK) {
                    if (isTransRealTimeStream) {
                        // Blocks until the encoder queues a realtime frame.
                        FrameBean frameBean = realtimeFrameVideoQueqe.take();

                        if (realTimeController != null) {
                            // For H.264, vpsRealtime is empty and the prefix is SPS plus PPS.
                            byte[] temp = ByteUtilPlus.bytesAdd(ByteUtilPlus.bytesAdd(vpsRealtime, spsRealtime), ppsRealtime);
                            byte[] dataBundle = frameBean.getData();
                            // key frames are sent with the parameter sets in front
                            if (frameBean.getFlag() == 1) {
                                // Each key frame carries the parameter sets in front, so a
                                // receiver can begin decoding at any key frame.
                                dataBundle = ByteUtilPlus.bytesAdd(temp, dataBundle);
                            }
                            int pos;
                            // The value passed as feedData's last argument differs between H.264
                            // and HEVC.
                            if (compressionExtra == MdvrVideoCodingInfo.COMPRESSION_H264) {
                                pos = 98;
                            } else {
                                pos = 99;
                            }

                            long nowTime = System.currentTimeMillis();
                            // With transVideo off the frame was still taken and is dropped.
                            if (transVideo) {
                                synchronized (realTimeController) {
                                    realTimeController.feedData(dataBundle, frameBean.getFlag(), nowTime, pos);
                                }
                            }
                            Log.e("ahdbbabbaba"+mCameraId,"time="+nowTime);
                        } else if (isRTMP) {
                            if(onMediaInfoListener!=null){
                                if (frameBean.getFlag() == 1) {
                                    if (compressionExtra==MdvrVideoCodingInfo.COMPRESSION_H264) {
                                        onMediaInfoListener.onSPSPPSInfo(spsRealtime,ppsRealtime);
                                    }else{
                                        onMediaInfoListener.onSPSPPSVPSInfo(spsRealtime,ppsRealtime,vpsRealtime);
                                    }

                                }
                                onMediaInfoListener.onVideoDataInfo(frameBean.getData(),frameBean.getFlag()==1,compressionExtra==MdvrVideoCodingInfo.COMPRESSION_H264);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception here ends the video thread; the audio thread runs on until
                // isRuningK is cleared.
                Log.e(TAG, "realTimeController.feedData error=" + e.getMessage());
            }
        }

        /**
         * 0 ends the loops, clears startRealTime and closes the stream. 1 sends video only, 2
         * audio only, 3 neither and 4 both. Other values change nothing.
         */
        private void doStop(int type) {
            if (type == 0) {
                transAudio = false;
                transVideo = false;
                isRuningK = false;
                startRealTime = false;
                if (realTimeController != null) {
                    realTimeController.closeStream();
                }
            } else if (type == 1) {
                transVideo = true;
                transAudio = false;
            } else if (type == 2) {
                transVideo = false;
                transAudio = true;
            } else if (type == 3) {
                transVideo = false;
                transAudio = false;
            } else if (type == 4) {
                transVideo = true;
                transAudio = true;
            }
        }
    }

    /**
     * Defaults for QCIF, CIF or unknown record codes; the constructor overrides them for 720P, D1
     * and WD1.
     */
    public int mRecordwidth = 1280;
    public int mRecordheight = 720;

    /**
     * Reads the channel's stored bytes, converts them to hex text and parses them. The main format
     * sets the record stream and the extra format the realtime stream.
     */
    public void initMediaPrameters() {
        Log.e(TAG + "_init", "initMediaPrameters");
        byte[] bytes = EEP2DBHelper.getEep2DBHelper().getBytesFrom(MDVR_PARA[mCameraId]);
        MdvrVideoCodingInfo info = new MdvrVideoCodingInfo(HexUtil.bytesToHexString(bytes));
        MdvrVideoCodingInfo.VIDEO_FORMAT_T vfFormat = info.getDstMainFmt().getVfFormat();
        int controlTemp = vfFormat.getBitRateControl();
        // A stored control of 5 is clamped to index 1, which is VBR.
        bitRateControl = BITRATECONTRROL[controlTemp > BITRATECONTRROL.length - 1 ? BITRATECONTRROL.length - 1 : controlTemp];
        resolution = vfFormat.getResolution();
        compression = vfFormat.getCompression();
        int qulityTemp = vfFormat.getQuality();
        // A stored quality of 7 is clamped to index 5, AVC High; HEVC streams always get profile
        // 1.
        qulity = compression == MdvrVideoCodingInfo.COMPRESSION_H264
                ? SUPPORT_QULITY[qulityTemp > SUPPORT_QULITY.length - 1 ? SUPPORT_QULITY.length - 1 : qulityTemp] : 1;
        iFrameInterval = vfFormat.getGOP();
        frameRate = vfFormat.getnFPS();
        // Frame rate 25 gives 40 ms. A stored frame rate of 0 throws ArithmeticException in the
        // constructor.
        interverFrame = 1000 / frameRate;
        vBitRate = vfFormat.getnBitRate();

        MdvrVideoCodingInfo.AUDIO_FORMAT_T afFormat = info.getDstMainFmt().getAfFormat();
        aBitRate = afFormat.getnBitRate();
        frequency = afFormat.getnFrequency();
        maxVolume = afFormat.getnMaxVolume();

        vfFormat = info.getDstExtraFmt().getVfFormat();
        controlTemp = vfFormat.getBitRateControl();
        bitRateControlExtra = BITRATECONTRROL[controlTemp > BITRATECONTRROL.length - 1 ? BITRATECONTRROL.length - 1 : controlTemp];
        resolutionExtra = vfFormat.getResolution();
        compressionExtra = vfFormat.getCompression();
        qulityTemp = vfFormat.getQuality();
        qulityExtra = compressionExtra == MdvrVideoCodingInfo.COMPRESSION_H264 ? SUPPORT_QULITY[qulityTemp > SUPPORT_QULITY.length - 1 ? SUPPORT_QULITY.length - 1 : qulityTemp] : 1;
        iFrameIntervalExtra = vfFormat.getGOP();
        frameRateExtra = vfFormat.getnFPS();
        // The realtime stream is paced by its own frame rate.
        interverFrameReal = 1000 / frameRateExtra;
        vBitRateExtra = vfFormat.getnBitRate();


    }

    /**
     * Logs each encoder MIME type and, for HEVC, how many profile levels it supports.
     */
    public void getCodecInfo() {
        int count = MediaCodecList.getCodecCount();
        String[] supportedTypes;
        for (int i = 0; i < count; i++) {
            MediaCodecInfo mediaCodecInfo = MediaCodecList.getCodecInfoAt(i);
            if (mediaCodecInfo.isEncoder()) {
                supportedTypes = mediaCodecInfo.getSupportedTypes();
                for (int j = 0; j < supportedTypes.length; j++) {
                    String type = supportedTypes[j];
                    MediaCodecInfo.CodecProfileLevel[] profileLevels = mediaCodecInfo.getCapabilitiesForType(type).profileLevels;
                    if (type.equals(MediaFormat.MIMETYPE_VIDEO_HEVC))
                        Log.d("videoCapabilities", "profileLevels size=" + profileLevels.length);
                    Log.d("videoCapabilities", "mime=" + type);
                }

            }
        }
    }

    /**
     * Both queues are replaced, so any buffered history is lost and the pre-record window refills
     * from empty. Open clips read recordPre when they close, so they use the new value. A
     * recordPre of 0 throws IllegalArgumentException.
     */
    public void setAlarmVideoPar(int recordPre, int recordtime) {
        this.recordPre = recordPre;
        frameQueueForAlarm.clear();
        frameQueueForAlarm = null;
        frameQueueForAlarm = new ArrayBlockingQueue<FrameData>(this.recordPre * frameRate);
        Log.e("recordpre", "value1=" + this.recordPre * frameRate);
        frameQueueForNormal.clear();
        frameQueueForNormal = null;
        frameQueueForNormal = new ArrayBlockingQueue<FrameData>(10);
        Log.e(TAG + "_preRecordq", "camera id " + mCameraId + ",预录制帧数为:" + this.recordPre * frameRate);

        this.recordtime = recordtime;
    }

    /**
     * Only the RTMP form of ThreadRealtime calls the video methods; putPcmData calls onAudioInfo.
     */
    public interface OnMediaInfoListener {
        void onSPSPPSInfo(byte[] sps, byte[] pps);
        void onSPSPPSVPSInfo(byte[] sps, byte[] pps, byte[] vps);

        void onVideoDataInfo(byte[] info, boolean isKeyFrame, boolean isH264);

        void onAudioInfo(byte[] info);
    }

    private OnMediaInfoListener onMediaInfoListener;

    public void setOnMediaInfoListener(OnMediaInfoListener onMediaInfoListener) {
        this.onMediaInfoListener = onMediaInfoListener;
    }

    /**
     * The argument is ignored. The result is monotonic System.nanoTime in microseconds, shared by
     * audio and video.
     */
    private long computePresentationTime(long frameIndex) {
        return System.nanoTime() / 1000L;
    }
}
