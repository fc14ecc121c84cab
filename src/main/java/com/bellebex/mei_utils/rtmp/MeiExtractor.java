/*
 * Replays recorded media files to a streaming server, one file after another, at the pace their
 * samples were recorded. A worker thread runs sendData, which opens each file with MediaExtractor,
 * picks the first video or audio track, and turns each sample time into milliseconds past a fixed
 * reference instant. It skips samples before the requested play start and passes each remaining
 * sample to a RealTimeController opened for that file. Sync video frames get the codec config
 * prepended and, when the shared GPS map has an entry for that second, a GPS record sent right
 * after them. The listener hears finishExtractor after the file loop ends.
 */
package com.bellebex.mei_utils.rtmp;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import com.example.trackergps.Util.DateUtil;
import com.bratara.eep2idhelper.ByteUtilPlus;
import com.bratara.eep2idhelper.GpsBeen;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 视频提取器
 */
public class MeiExtractor {

    private final String TAG = "MeiExtractor";
    /**
     * Told once, at the end of sendData after the file loop; may stay null.
     */
    private ExtractorListener listener;

    private final int TYPE_VIDEO = 1;
    private final int TYPE_AUDIO = 2;
    /**
     * Codec config from the current video track's csd-0 (sps) and csd-1 (pps), refreshed for each
     * video file; pps is empty when csd-1 is absent. Prepended to every sync frame.
     */
    private byte[] pps, sps;
    private File[] files;
    /**
     * Volatile so that a stop() on another thread is seen by the extraction loop, which checks it
     * before each sample.
     */
    private volatile boolean canExtract = true;
    private String imei = "";
    private String host = "";
    private int port = 0;

    private boolean isPlayBack = false;
    private int channel = 0;

    /**
     * Sample time in ms of the previous sample; the gap to the next sample becomes the sleep
     * between sends. As a field it carries over from one file to the next.
     */
    private long temptime = 0;
    /**
     * Requested play start in epoch milliseconds; it is shifted to the reference instant and
     * compared against each frame time.
     */
    private long playStart = 0;

    private VideoThread videoThread = new VideoThread();
    private AudioThread audioThread = new AudioThread();
    /**
     * GPS records keyed by yyyyMMddHHmmss strings. The constructor stores the caller's map itself,
     * and entries are removed as they are sent.
     */
    private HashMap<String,GpsBeen> hashMap=new HashMap<>();

    /**
     * Files are sent in array order, and imei and channel go into every RealTimeController made in
     * sendData.
     */
    public MeiExtractor(File[] files, String imei, int channel,HashMap hashMap) {
        this.files = files;
        this.imei = imei;
        this.channel = channel;
        this.hashMap=hashMap;
    }


    public void setListener(ExtractorListener listener) {
        this.listener = listener;
    }

    /**
     * Must be called before start(), because each file's RealTimeController is built from these
     * values inside sendData; the defaults are an empty host and port 0.
     */
    public void setHost(String host,int port){
        this.host=host;
        this.port=port;
    }

    /**
     * With the default 0, plndiff is negative, so no frame at or after the reference instant is
     * skipped.
     */
    public void setPlayStart(long start){
        this.playStart=start;
        Log.e("jahhdnnda","playstart="+start);
    }

    public void setPlayBack(boolean is){
        this.isPlayBack=is;
    }

    /**
     * Starts only the video worker. A Thread can be started once, so a second call throws
     * IllegalThreadStateException; after stop() the field is null and this does nothing.
     */
    public void start() {
        if (videoThread != null){
            videoThread.start();
        }
    }

    /**
     * Clearing canExtract ends the current file's loop at its next read. The interrupt wakes a
     * pending Thread.sleep, whose exception is caught inside the loop before canExtract is checked
     * again. Files left in the array are still opened one by one, each ending at its first read.
     */
    public void stop() {
        canExtract = false;
        if (videoThread != null) {
            videoThread.interrupt();
            videoThread = null;
        }

        if (audioThread != null){
            audioThread.interrupt();
            audioThread = null;
        }
    }


    /**
     * 逐个提取文件中的视频或音频帧,按帧间隔发送到平台
     */
    private void sendData(int type) {
        // Each file gets its own controller and extractor; a file whose name cannot be parsed or
        // that cannot be opened is logged and skipped, and the loop goes on.
        for (int i=0;i<files.length;i++) {

            try {
                RealTimeController flvControllor=new RealTimeController(imei,channel,port,host);

                File mVideoFile=files[i];
                String filename=mVideoFile.getName();
                // Names with at least three underscore-separated parts carry start and end times
                // as yyyyMMddHHmmss in parts 1 and 2; other names fall back to the current time.
                String[] arr=filename.split("_");
                Date start=new Date(System.currentTimeMillis());
                Date end=new Date(System.currentTimeMillis());
                if (arr.length>2){
                    String d_start = arr[1];
                    String d_end=arr[2];
                    start=simpleDateFormatFull.parse(d_start);
                    end=simpleDateFormatFull.parse(d_end);
                }

                Log.e("MeiExtractor","正在提取文件file="+filename);
                // start moves one second later here; the frame time and the GPS key below both
                // subtract that second again, so both count from the time in the file name.
                Date date =new Date(start.getTime()+1000);
                start=date;

                MediaExtractor extractor = new MediaExtractor();
                try {
                extractor.setDataSource(mVideoFile.getAbsolutePath());



                int videoTrackIndex = -1;
                if (type == TYPE_VIDEO){
                    videoTrackIndex = getTrackIndex(extractor, "video/");
                }else {
                    videoTrackIndex = getTrackIndex(extractor, "audio/");
                }

                long diff=0;
                // Both the file start and the play start are expressed as milliseconds past this
                // reference instant, the same base used for the frame time sent to the server.
                Date zorosta=simpleDateFormatFull.parse("20000101000000");
                diff=start.getTime()-zorosta.getTime();

                long plndiff=0;
                plndiff=playStart-zorosta.getTime();

                //寻找视频轨道
                if (videoTrackIndex == -1) {
                    Log.e(TAG, "找不到轨道");
                    // continue inside the inner try still runs its finally, so the extractor is
                    // released before the next file.
                    continue;
                }

                MediaFormat format = extractor.getTrackFormat(videoTrackIndex);


                if (type == TYPE_VIDEO){
                    ByteBuffer csd0 = format.getByteBuffer("csd-0");//sps
                    ByteBuffer csd1 = format.getByteBuffer("csd-1");//pps
                    pps = csd1 != null ? csd1.array() : new byte[0];
                    sps = csd0.array();
                }


                // Sized from the track's KEY_MAX_INPUT_SIZE so every sample fits. The buffer is
                // reused for all samples, and clear() after copying readies it for the next read.
                ByteBuffer bb = ByteBuffer.allocate(format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                extractor.selectTrack(videoTrackIndex);
                while (true) {
                    int buffersize = extractor.readSampleData(bb, 0);
                    // readSampleData returns -1 once the selected track has no samples left.
                    if (buffersize != -1 && canExtract) {

                        byte[] data = new byte[buffersize];
                        bb.get(data);
                        bb.clear();

                        // sps followed by pps, joined for every sample but only used when the
                        // sample is a sync frame.
                        byte[] spsPps = ByteUtilPlus.bytesAdd(sps,pps);
                        int flags = extractor.getSampleFlags();


                        long time = extractor.getSampleTime() / 1000;
                        // Example: samples at 0, 40 and 80 ms give sleeps of 0, 40 and 40 ms.
                        long time2temp=time-temptime;//帧间隔
                        temptime=time;
                        // Milliseconds past the reference instant; diff already holds the extra
                        // second added to start, so it is taken off here. Example: file start
                        // 60000 ms past the reference and sample at 2500 ms give diff = 61000 and
                        // frametime = 61000 + 2500 - 1000 = 62500.
                        long frametime=diff+time-1000;
                        // The seek target is plndiff minus frametime in microseconds, landing on
                        // the next sync sample. Example: with plndiff 90000, the first sample of
                        // the file above (frametime 60000) seeks to 30000 ms into the file.
                        // temptime is reset to the new sample time so the jump is not turned into
                        // a sleep.
                        if (frametime<plndiff){
                            //跳过播放开始时间之前的帧
                            extractor.seekTo((plndiff-frametime)*1000,MediaExtractor.SEEK_TO_NEXT_SYNC);
                            Log.e(TAG, "视频时间戳是:"+frametime+",播放开始时间戳是:"+plndiff);
                            temptime=extractor.getSampleTime()/1000;
                            continue;
                        }


                        byte[] gpsData=null;
                        // Only samples whose flags equal SAMPLE_FLAG_SYNC (1) and nothing else
                        // count as key frames; they get sps and pps prepended, and every other
                        // sample is sent unchanged.
                        if (flags == 1) {//关键帧
                            Log.d(TAG, "关键帧");
                            data = ByteUtilPlus.bytesAdd(spsPps, data);

                            if (type==TYPE_VIDEO){
                                SimpleDateFormat simpleDateFormat=simpleDateFormatFull;
                                // The lookup key is the file's start plus the sample offset,
                                // truncated to whole seconds by the format.
                                String date2=simpleDateFormat.format(new Date(start.getTime()-1000+time));

                                // Each GPS entry is removed once used, so it is sent at most once,
                                // with the first video sync frame of its second.
                                if (hashMap.containsKey(date2)){
                                    GpsBeen gps=hashMap.get(date2);
                                    gpsData=gps.getCCEByte(false);
                                    hashMap.remove(date2);
                                    Log.d(TAG, "有找到gps数据哦,gps数据长度="+gpsData.length+",gps时间="+DateUtil.Companion.getInstance().DateToString11(gps.getGpsTime()));
                                }
                                String t = DateUtil.Companion.getInstance().DateToString11(new Date(frametime+zorosta.getTime()));
                                Log.e("MeiExtractor","时间="+t);
                            }
                        } else {
                            Log.d(TAG, "P帧");
                        }

                        // 出错时不前进,下次循环重新读取当前帧
                        try {
                            // Sleeping before the send paces output at the recorded interval
                            // between samples.
                            Thread.sleep(time2temp);

                            // Message type handed to the controller: 99 for video because isH265
                            // returns true (98 otherwise), and 19 for audio.
                            int length =  type == TYPE_VIDEO ?(isH265() ? 99 : 98) : 19;
                            Log.d("kkkkk111111","发送时间戳是:"+frametime);
                            flvControllor.feedData(data,flags,frametime,length);
                            if (gpsData!=null){
                                // Sent with flag -100, which the controller packs with the message
                                // type unshifted and without touching its frame times, and with
                                // time 0.
                                flvControllor.feedData(gpsData, -100,(long)0,91);
                            }
                            extractor.advance();
                        } catch (Exception e) {
                            Log.e(TAG, "Error:" + e.getMessage());
                            e.printStackTrace();
                        }
                    } else {
                        // Reached at end of track or after stop(); the finally then releases the
                        // extractor.
                        extractor.unselectTrack(videoTrackIndex);
                        break;
                    }
                }
                } finally {
                    extractor.release();
                }

            } catch (IOException e) {
                Log.e(TAG, "文件读取出错");
            } catch (ParseException e) {
                Log.e(TAG, "日期转换出错了");
            }
        }
        if (listener != null){
            listener.finishExtractor();
        }
    }

    /**
     * 找到对应的"音轨"或"视轨"
     *
     * @param mediaExtractor 提取器
     * @param mime 轨道 mime 前缀
     * @return 轨道 index,找不到时为 -1
     */
    private int getTrackIndex(MediaExtractor mediaExtractor, String mime) {
        // trackIndex 视轨index
        int trackIndex = -1;
        int trackCount = mediaExtractor.getTrackCount();
        Log.e(TAG, "轨道数量 = " + trackCount);
        // 遍历所有轨道,找到视轨所在的 index
        for (int index = 0; index < trackCount; index++) {
            MediaFormat format = mediaExtractor.getTrackFormat(index);
            // Prefix match, so "video/" accepts any video codec, and the first matching track
            // wins.
            if (format.getString(MediaFormat.KEY_MIME).startsWith(mime)) {
                trackIndex = index;
                break;
            }
        }
        return trackIndex;
    }

    /**
     * Parses file-name times and formats GPS keys to whole seconds in the default time zone.
     */
    private SimpleDateFormat simpleDateFormatFull=new SimpleDateFormat("yyyyMMddHHmmss");
    private SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyyMMddHH");

    /**
     * Implemented by the owner to learn when sendData has gone through all files.
     */
    interface ExtractorListener {
        void finishExtractor();
    }


    /**
     * Runs the video pass of sendData on its own thread, because sendData blocks on sockets and
     * sleeps between samples.
     */
    private class VideoThread extends Thread {
        public VideoThread() {
            super("VideoExtractorThread");
        }

        @Override
        public void run() {
            sendData(TYPE_VIDEO);
        }
    }

    /**
     * Runs sendData for the audio track.
     */
    private class AudioThread extends Thread {
        public AudioThread() {
            super("VideoExtractorThread");
        }

        @Override
        public void run() {
            sendData(TYPE_AUDIO);
        }
    }

    /**
     * Fixed to true, so video frames always go out as message type 99.
     */
    private boolean isH265(){
        return true;
    }
}
