/*
 * Replays recorded audio/video files on a background thread. It either pushes their video to an
 * RTMP server through RtmpHelper or feeds every frame to a RealTimeController bound to a host and
 * port. The thread checks each file's version header, walks its frames (I, P, G and A records),
 * skips frames until an I-frame at or near the requested start time, and paces video frames by the
 * recorded fps and the current speed. The volatile canExtract, paused and speed fields let other
 * threads stop, hold or speed up the loop while it runs. Configuration setters must be called
 * before start(), because the thread reads those fields when it begins.
 */
package com.bellebex.mei_utils.rtmp;

import android.util.Log;

import com.bellebex.mei_utils.AvmsgUtil;
import com.bratara.adas_dms_controller.Util.HexUtil;
import com.example.trackergps.Util.DateUtil;
import com.bratara.eep2idhelper.ByteUtilPlus;
import com.bratara.eep2idhelper.model.MdvrVideoCodingInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

public class AvmsgExtractor {
    /**
     * Called on the extraction thread once the file loop ends, whether it ran out of files, met a
     * version mismatch or was stopped.
     */
    interface ExtractorListener{
        void finishExtractor();
    }
    /**
     * Cleared only by stop(). The frame loop checks it before each record and the pause loops
     * check it while waiting.
     */
    private volatile boolean canExtract = true;
    /**
     * Playback controls: paused holds the sending loop, speed is the pace in percent of the
     * recorded frame rate (200 plays twice as fast).
     */
    private volatile boolean paused = false;
    private volatile int speed = 100;
    private ExtractThread extractThread;
    private final int TYPE_VIDEO = 1;
    private final int TYPE_AUDIO = 2;
    /**
     * Parses the fixed base date with the device's default time zone, so file timestamps are
     * offsets from local midnight at that base date.
     */
    private SimpleDateFormat simpleDateFormatFull = new SimpleDateFormat("yyyyMMddHHmmss");
    private final String TAG = "AvmsgExtractor_RTMP";
    private String imei = "";
    private File[] files;
    private String host = "";
    private int port = 0;
    private boolean isPlayBack = false;
    private int channel = 0;
    private long temptime = 0;
    private long playStart = 0;
    /**
     * Written by the extraction thread on each I-frame header and read by getDataType() and the
     * H.265 flag passed to pushVideoData.
     */
    private int compression = MdvrVideoCodingInfo.COMPRESSION_H264;
    private ExtractorListener listener;
    private boolean isRtmpMode = false;
    private String rtmpUrl = "";
    private RtmpHelper rtmpHelper;

    /**
     * Only stores the inputs and prepares the thread and an RtmpHelper; nothing is read or sent
     * until start().
     */
    public AvmsgExtractor(File[] files, String imei, int channel, HashMap map) {
        extractThread = new ExtractThread();
        this.files = files;
        this.imei = imei;
        this.channel = channel;
        initRTMP();
    }

    public void setListener(ExtractorListener listener) {
        this.listener = listener;
    }


    /**
     * Creates a helper only when none exists, so setRtmpUrl can drop the old one and get a fresh
     * helper here. The listener only logs connection events.
     */
    private void initRTMP() {
        if (rtmpHelper == null) {
            rtmpHelper = new RtmpHelper();
            rtmpHelper.setOnConntionListener(new OnConntionListener() {
                @Override
                public void onConntecting() {
                    Log.e("RTMP_Control","rtmp playback conntecting" );
                }

                @Override
                public void onConntectSuccess() {
                    Log.e("RTMP_Control","rtmp playback onConntectSuccess" );
                }

                @Override
                public void onConntectFail(String error) {
                    Log.e("RTMP_Control","rtmp playback onConntectFail error=" + error);
                }
            });
        }
    }

    /**
     * 设置用rtmp推流
     */
    public void setRtmpMode(boolean rtmpMode) {
        this.isRtmpMode = rtmpMode;
    }

    /**
     * A helper that has already started is stopped and replaced before the new URL is pushed. The
     * extraction thread waits on this helper's isStart(), which it checks only when RTMP mode is
     * on.
     */
    public void setRtmpUrl(String rtmpUrl) {
        this.rtmpUrl = rtmpUrl;
        if (rtmpHelper != null && rtmpHelper.isStart()) {
            rtmpHelper.stop();
            rtmpHelper = null;
        }
        initRTMP();
        rtmpHelper.initLivePush(rtmpUrl);
        Log.e("RTMP_888","start rtmp in thread=" + Thread.currentThread().getName());
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public int getSpeed() {
        return speed;
    }

    /**
     * Clamped to at least 1 because the pacing interval divides by fps times speed. At 25 fps the
     * gap is 40 ms at speed 100 and 20 ms at speed 200.
     */
    public void setSpeed(int speed) {
        this.speed = Math.max(1, speed);
    }

    /**
     * 设置服务器
     */
    public void setHost(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * 设置起始播放时间
     */
    public void setPlayStart(long playStart) {
        // Absolute epoch milliseconds; sendData turns this into an offset from the base date
        // before comparing it with frame timestamps.
        this.playStart = playStart;
        Log.e("jahhdnnda","playstart=" + playStart);
    }

    /**
     * 是否是回放
     */
    public void setPlayBack(boolean playBack) {
        isPlayBack = playBack;
    }

    /**
     * A thread can be started only once, and stop() nulls it, so calls after the first start or
     * after stop() do nothing.
     */
    public void start() {
        if (extractThread != null) {
            extractThread.start();
        }
    }


    /**
     * canExtract is cleared first so the loops exit. The listener is removed before the RTMP
     * helper is stopped, and the interrupt cuts short the thread's initial connection wait.
     */
    public void stop() {
        canExtract = false;
        Log.e("RTMP_77","stop 888888888");
        if (isRtmpMode) {
            try {
                if (rtmpHelper != null && rtmpHelper.isStart()) {
                    rtmpHelper.setOnConntionListener(null);
                    Log.e("RTMP_888","stop rtmp in thread=" + Thread.currentThread().getName());
                    rtmpHelper.stop();
                    rtmpHelper = null;
                    Thread.sleep(50);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        if (extractThread != null) {
            extractThread.interrupt();
            extractThread = null;
        }
    }


    private class ExtractThread extends Thread{
        public ExtractThread() {
            super("VideoExtractorThread");
        }
        @Override
        public void run() {
            // Over RTMP frames are sent only once the push is connected: wait for it (up to 5 s)
            // rather than read past the start of the clip unsent.
            for (int i = 0; i < 100 && isRtmpMode && canExtract && rtmpHelper != null && !rtmpHelper.isStart(); i++) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    // An interrupt (from stop()) ends the wait; sendData then sees canExtract
                    // cleared and reads no frames.
                    break;
                }
            }
            //解析视频内容
            sendData(TYPE_VIDEO);
        }
    }


    /**
     * 根据编码类型 获取不同的解码类型
     */
    private int getDataType() {
        // Follows the codec of the last I-frame read; any value other than H.265 maps to the H.264
        // type.
        if (compression == MdvrVideoCodingInfo.COMPRESSION_H264) {
            return 98;
        } else if (compression == MdvrVideoCodingInfo.COMPRESSION_H265) {
            return 99;
        }
        return 98;
    }


    /**
     * Processes the files in array order on the calling thread, one file at a time, and notifies
     * the listener when done. Frames are sent only while canExtract holds and isSend has been set
     * for the current file.
     */
    private void sendData(int type) {
        for (int i = 0 ;i < files.length ;i++) {
            // A new controller is made for each file and closed in the finally block when RTMP
            // mode is off.
            RealTimeController controller = new RealTimeController(imei,channel,port,host);
            BufferedInputStream bufferedInputStream = null;
            try {
                File file = files[i];
                bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
                String fileName = file.getName();
                String[] nameParts = fileName.split("_");
                if (nameParts.length > 2) {
                    String namePart1 = nameParts[1];
                    String namePart2 = nameParts[2];
                }
                Log.e(TAG, "正在提取文件file=" + fileName);
                byte[] buffer = new byte[16];
                int len = bufferedInputStream.read(buffer);
                String headCode = len > 0 ? new String(buffer,0,len) : "";
                // The first 16 bytes must match the expected version text after trimming. A
                // mismatch leaves the file loop, so later files are not read either, though the
                // finally block still runs.
                if (!headCode.trim().equals(AvmsgUtil.Companion.getVERSION())) {
                    // 版本号不匹配时不再提取后续文件
                    break;
                }
                int fps = 25;
                byte[] oldData = new byte[0];
                Date playStartTime = simpleDateFormatFull.parse("20000101000000");
                // Frame timestamps are millisecond offsets from the base date. For example, if
                // playStart is 10 000 ms after the base date, sendStartTime is 9 000, so sending
                // begins at the first I-frame later than 1 s before the requested start.
                long sendStartTime = playStart - playStartTime.getTime() - 1000;
                // Time of the last paced video frame, local to each file; it shadows the field of
                // the same name.
                long temptime = System.currentTimeMillis();
                boolean isSend = false;
                int oldCompression = 0;
                int oldDataType = 0;
                long iFrameTimestamp = 0;
                long oldTimestamp = 0;
                // len becomes -1 when a read hits end of file. The header read below then skips
                // straight to the loop test, which ends the file.
                while (len != -1) {
                    if (!canExtract) {
                        break;
                    }

                    byte[] headCodec = new byte[4];
                    len = bufferedInputStream.read(headCodec);
                    long headCodecInt = ByteUtilPlus.getLongBy4Bytes(headCodec);
                    if (len == -1) {
                        continue;
                    }
                    if (AvmsgUtil.Companion.getH264CODE() == headCodecInt || AvmsgUtil.Companion.getH265CODE() == headCodecInt) {
                        // I-frame header, in order: the 4-byte code, 4 bytes whose second byte is
                        // the fps, 4 bytes of timestamp, and a 4-byte length stored low byte
                        // first, followed by the payload.
                        compression = AvmsgUtil.Companion.getH264CODE() == headCodecInt ? MdvrVideoCodingInfo.COMPRESSION_H264 : MdvrVideoCodingInfo.COMPRESSION_H265;
                        bufferedInputStream.read(headCodec);
                        fps = headCodec[1];
                        bufferedInputStream.read(headCodec);
                        iFrameTimestamp = AvmsgUtil.Companion.getTimeUs(headCodec);
                        bufferedInputStream.read(headCodec);
                        long itemlength = ByteUtilPlus.getLongBy4Bytes(ByteUtilPlus.toBigEnd(headCodec));
                        // A zero or negative length ends only this file; the outer loop moves on
                        // to the next one.
                        if (itemlength <= 0) {
                            Log.e(TAG, "获取长度有误为负数1:" + itemlength);
                            break;
                        }
                        byte[] rtmpbytes = new byte[(int) itemlength];
                        oldData = rtmpbytes;
                        len = bufferedInputStream.read(rtmpbytes);
                        oldDataType = getDataType();
                        // isSend is never cleared within a file, so once one I-frame passes the
                        // start time every later frame of that file is sent. It starts false again
                        // for each file.
                        if (iFrameTimestamp > sendStartTime && iFrameTimestamp > 0) {
                            // 从I帧开始发送
                            Log.e(TAG, "I帧传送时间:" + DateUtil.Companion.getInstance().DateToString11(new Date(iFrameTimestamp)));
                            isSend = true;
                        }
                        oldTimestamp = iFrameTimestamp;
                        // oldCompression 1 and 0 mark key and non-key video frames; only these two
                        // values are paced.
                        oldCompression = 1;
                    } else if (AvmsgUtil.Companion.getHEADER_P_FRAME() == headCodecInt) {
                        byte[] tempbytes = new byte[4];
                        bufferedInputStream.read(tempbytes);

                        byte fpsP = tempbytes[3];
                        // The fourth header byte holds the P-frame's frame offset. It is cleared
                        // so the length is read from the other three bytes only (lengths are
                        // stored low byte first, see AvmsgUtil).
                        tempbytes[3] = 0;
                        long itemlength = ByteUtilPlus.getLongBy4Bytes(ByteUtilPlus.toBigEnd(tempbytes));
                        if (itemlength <= 0) {
                            Log.e(TAG, "获取长度有误为负数2:" + itemlength);
                            break;
                        }
                        byte[] rtmpbytes = new byte[(int) itemlength];
                        oldData = rtmpbytes;
                        len = bufferedInputStream.read(rtmpbytes);
                        // The P-frame time is its frame offset converted to milliseconds at the
                        // current fps. For example, offset 5 at 25 fps gives iFrameTimestamp plus
                        // 200 ms.
                        oldTimestamp = iFrameTimestamp + (fps != 0 ? fpsP * 1000 / fps : 0);
                        oldDataType = getDataType();
                        oldCompression = 0;

                    } else if (AvmsgUtil.Companion.getHEADER_G_FRAME() == headCodecInt) {
                        byte[] avHeader = new byte[4];
                        bufferedInputStream.read(avHeader);
                        // G and A records keep a 16-bit payload length in bytes 2 and 3 of their
                        // 4-byte header.
                        short avLength = ByteUtilPlus.getShort(ByteUtilPlus.subByte(avHeader,2,2));
                        if (avLength <= 0) {
                            Log.e(TAG, "获取长度有误为负数3:" + avLength);
                            break;
                        }
                        byte[] rtmpbytes = new byte[avLength];
                        oldData = rtmpbytes;
                        len = bufferedInputStream.read(rtmpbytes);
                        // G frames carry no RTMP push branch below, so they reach only the
                        // RealTimeController path.
                        oldDataType = 91;
                        oldCompression = -100;
                    } else if (AvmsgUtil.Companion.getHEADER_A_FRAME() == headCodecInt) {
                        byte[] avHeader = new byte[4];
                        bufferedInputStream.read(avHeader);
                        short avLength = ByteUtilPlus.getShort(ByteUtilPlus.subByte(avHeader,2,2));
                        if (avLength <= 0) {
                            Log.e(TAG, "获取长度有误为负数4:" + avLength);
                            break;
                        }
                        byte[] rtmpbytes = new byte[avLength];
                        oldData = rtmpbytes;
                        len = bufferedInputStream.read(rtmpbytes);
                        oldCompression = -101;
                        oldDataType = 19;
                        // 只发送类型为15的音频帧
                        if (avHeader[0] != 15) {
                            // The skipped audio payload has already been read, so the stream stays
                            // aligned on the next record header.
                            continue;
                        }
                    }
                    // In RTMP mode a frame is dropped if the helper is gone or not started. With
                    // RTMP mode off, every frame goes to the controller.
                    if (isSend) {
                        if (isRtmpMode && rtmpHelper != null && rtmpHelper.isStart()) {
                            try {
                                // Holds the current frame while paused; stop() releases it, and
                                // the frame is then still handled once before the loop exits.
                                while (paused && canExtract) {
                                    Thread.sleep(50);
                                }
                                long tempTimeRtmp = oldTimestamp + playStartTime.getTime();
                                long tempTime = tempTimeRtmp / 1000;
                                if (oldCompression == 1 || oldCompression == 0) {
                                    // 按帧率控制发送间隔
                                    long tt = fps > 0 ? 1000 * 100 / ((long) fps * speed) : 0;
                                    long elapsed = System.currentTimeMillis() - temptime;
                                    if (tt > elapsed) {
                                        Thread.sleep(tt - elapsed);
                                    }
                                    temptime = System.currentTimeMillis();
                                }
                                if (AvmsgUtil.Companion.getH264CODE() == headCodecInt || AvmsgUtil.Companion.getH265CODE() == headCodecInt) {
                                    String logStr = ByteUtilPlus.getHexString(oldData);
                                    // The hex text is split on the start code "00000001". For
                                    // H.264, segments 1 and 2 go to pushSPSPPS and segments 3 on
                                    // (every NAL unit of the frame, SEI and slices) are pushed as the
                                    // key frame. For H.265, segments 2, 3 and 1 are passed in that
                                    // order and segments 4 on are the key frame.
                                    String[] headCodecs = logStr.split("00000001");
                                    // Any exception here, for example from a frame with fewer
                                    // segments than indexed, is caught below and printed, and the
                                    // loop goes on with the next record.
                                    if (headCodecs.length > 2) {
                                        if (AvmsgUtil.Companion.getH264CODE() == headCodecInt) {
                                            rtmpHelper.pushSPSPPS(HexUtil.hexStringToBytes((headCodecs[1])),
                                                    HexUtil.hexStringToBytes((headCodecs[2])));
                                            rtmpHelper.pushVideoData(HexUtil.hexStringToBytes("00000001" + String.join("00000001", Arrays.copyOfRange(headCodecs, 3, headCodecs.length))),true,compression == MdvrVideoCodingInfo.COMPRESSION_H265);
                                        } else {
                                            rtmpHelper.pushSPSPPSVPS(HexUtil.hexStringToBytes((headCodecs[2])),
                                                    HexUtil.hexStringToBytes((headCodecs[3])),HexUtil.hexStringToBytes((headCodecs[1])));

                                            rtmpHelper.pushVideoData(HexUtil.hexStringToBytes("00000001" + String.join("00000001", Arrays.copyOfRange(headCodecs, 4, headCodecs.length))),true,compression == MdvrVideoCodingInfo.COMPRESSION_H265);
                                        }
                                    }
                                } else if (AvmsgUtil.Companion.getHEADER_P_FRAME() == headCodecInt) {
                                    String logStr = ByteUtilPlus.getHexString(oldData);
                                    // P-frame payloads are pushed as they are, flagged as non-key
                                    // frames.
                                    rtmpHelper.pushVideoData(oldData,false,compression == MdvrVideoCodingInfo.COMPRESSION_H265);
                                } else if (AvmsgUtil.Companion.getHEADER_A_FRAME() == headCodecInt) {

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }  else if (!isRtmpMode){
                            try {
                                while (paused && canExtract) {
                                    Thread.sleep(50);
                                }
                                long tempTimeRtmp = oldTimestamp + playStartTime.getTime();
                                long tempTime = tempTimeRtmp / 1000;
                                // Receives the last record's payload, timestamp and type codes,
                                // including audio and G frames, which the RTMP branch does not
                                // push.
                                controller.feedData(oldData, oldCompression,oldTimestamp,oldDataType);
                                if (oldCompression == 1 || oldCompression == 0) {
                                    // 按帧率控制发送间隔
                                    long tt = fps > 0 ? 1000 * 100 / ((long) fps * speed) : 0;
                                    long elapsed = System.currentTimeMillis() - temptime;
                                    if (tt > elapsed) {
                                        Thread.sleep(tt - elapsed);
                                    }
                                    temptime = System.currentTimeMillis();
                                }
                            } catch (Exception e) {
                                Log.e(TAG,"发生错误:" + e.getMessage());
                            }
                        }
                    }
                }
                // The finally block closes the stream again, which also covers the break and
                // exception paths.
                bufferedInputStream.close();
            } catch (IOException e) {
                Log.e(TAG,"文件读取出错");
            } catch (ParseException e) {
                Log.e(TAG,"日期转换出错了");
            } finally {
                if (bufferedInputStream != null) {
                    try {
                        bufferedInputStream.close();
                    } catch (IOException e) {
                        Log.e(TAG,"文件读取出错");
                    }
                }
                // The controller is closed in non-RTMP mode whether the file ended normally, broke
                // off or failed.
                if (!isRtmpMode) {
                    controller.closeStream();
                }
            }

        }
        // Runs on the extraction thread after the file loop, including after stop(), since the
        // stopped loop still finishes.
        if (listener != null)
        listener.finishExtractor();
    }
}
