/*
 * Drives playback of recorded video for a time range. A lazily created shared instance is set up
 * through chained setters (context, host, imei, channel, RTMP mode and URL). playOne then builds a
 * PlayTool that looks up GPS records and video files for the range and hands them to a new
 * AvmsgExtractor. Pause, resume, speed and jump calls all act on that one current extractor and do
 * nothing while none exists. Starting new playback first stops the previous extractor, and the
 * extractor's finish callback clears the recorded playing range.
 */
package com.bellebex.mei_utils.rtmp;

import android.content.Context;
import android.util.Log;

import com.bellebex.mei_utils.VideoFileSearchUtil;
import com.example.trackergps.Util.DateUtil;
import com.bratara.eep2idhelper.GPSDBHelper;
import com.bratara.eep2idhelper.GpsBeen;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 回放控制器
 *
 */
public class RebroadcastController {
    //准备完毕
    public static final int STATE_READY = 0;
    //播放中
    public static final int STATE_PLAYING = 1;
    //暂停
    public static final int STATE_PAUSE = 2;
    //完成
    public static final int STATE_STOP = 3;

    /**
     * Set to STATE_PLAYING by playOne; pause, stop77 and the finish callback leave it unchanged,
     * so it does not follow the extractor.
     */
    private int state = STATE_READY;

    private static RebroadcastController intance;
    private final String TAG = "RebroadcastController";
    private final String FOLDERNAME = "video";
    private Context context;
    private PlayTool mainPlayThread;
    private AvmsgExtractor meiExtractor;
    /**
     * Turns each GPS record's time into the yyyyMMddHHmmss key of the map given to the extractor.
     */
    private SimpleDateFormat simpleDateFormatFull = new SimpleDateFormat("yyyyMMddHHmmss");
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHH");

    private String imei;  //imei号
    private int channel = 0;  //通道号
    private String ipArr = "";  //ip地址
    private int port = 0;
    private int streamType = 0; //码流类型
    private int capType = 0;  //抓拍类型
    private int reviewStyle = 0;  //回顾类型
    private int viewRank = 0;  //回顾视频等级

    /**
     * Millisecond range set by playOne and zeroed by the extractor's finish callback.
     */
    private long playingStart = 0l;  //播放开始时间
    private long playingEnd = 0l;  //播放结束时间

    private boolean isRtmp = false; //是RTMP吗
    private String rtmpUrl = "";  //rtmp链接地址

    public RebroadcastController() {
    }

    /**
     * Created on first call and reused afterwards; init and the setters must run before playOne,
     * because PlayTool and initMeiExtractor read context and these fields.
     */
    public static RebroadcastController getInstance() {
        if (intance == null) {
            intance = new RebroadcastController();
        }
        return intance;
    }

    public RebroadcastController init(Context c) {
        this.context = c;
        return this;
    }

    /**
     * The port arrives as a short (two bytes of the command); it is read unsigned, so ports above
     * 32767 stay valid.
     */
    public RebroadcastController setHost(String ipArr, short port) {
        this.ipArr = ipArr;
        // Example: a short of -25536 (bit pattern 0x9C40) becomes 40000, and -1 becomes 65535.
        this.port = port & 0xFFFF;
        return this;
    }

    public RebroadcastController setImei(String imei) {
        this.imei = imei;
        return this;
    }

    public RebroadcastController isRTMP(boolean rtmp) {
        this.isRtmp = rtmp;
        return this;
    }

    public RebroadcastController setRtmpUrl(String url) {
        this.rtmpUrl = url;
        return this;
    }

    public RebroadcastController setChannel(int channel) {
        this.channel = channel;
        return this;
    }

    public RebroadcastController setStreamType(int type) {
        this.streamType = type;
        return this;
    }

    public RebroadcastController setCapType(int capType) {
        this.capType = capType;
        return this;
    }

    public RebroadcastController setReviewStyle(int reviewStyle) {
        this.reviewStyle = reviewStyle;
        return this;
    }

    public RebroadcastController setViewRank(int viewRank) {
        this.viewRank = viewRank;
        return this;
    }

    /**
     * Playback control "start": resumes a paused or sped-up playback at normal pace.
     */
    public void start(long start) {
        // Read once into a local so the null check and both calls act on the same extractor; speed
        // 100 is the normal pace that doFast and doSlow multiply and divide.
        AvmsgExtractor extractor = meiExtractor;
        if (extractor != null) {
            extractor.setSpeed(100);
            extractor.setPaused(false);
        }
    }


    /**
     * 只播放一个时间段
     */
    public void playOne(Date start, Date end) {
        // Stops the current extractor before building a new one, so repeated plays or jumps do not
        // leave the old one running.
        stop77();
        playingStart = start.getTime();
        playingEnd = end.getTime();
        mainPlayThread = new PlayTool(start, end, channel, true);
        mainPlayThread.start();
        state = STATE_PLAYING;
    }

    public int getState() {
        return state;
    }

    public void pause() {
        AvmsgExtractor extractor = meiExtractor;
        if (extractor != null) {
            extractor.setPaused(true);
        }
    }

    /**
     * Plays times as fast (2 when times is not above 1).
     */
    public void doFast(int times) {
        AvmsgExtractor extractor = meiExtractor;
        if (extractor != null) {
            // Multiplies the current speed: from 100, times 3 gives 300, and times 0 or 1 gives
            // 200; repeated calls compound.
            extractor.setSpeed(extractor.getSpeed() * (times > 1 ? times : 2));
        }
    }

    /**
     * Plays times as slow (2 when times is not above 1).
     */
    public void doSlow(int times) {
        AvmsgExtractor extractor = meiExtractor;
        if (extractor != null) {
            // Integer division: from 100, times 3 gives 33 and times 1 gives 50; repeated halving
            // goes 50, 25, 12, 6, 3, 1 and then 0.
            extractor.setSpeed(extractor.getSpeed() / (times > 1 ? times : 2));
        }
    }

    public void jumpTo(long time) {
        Date end = new Date(System.currentTimeMillis());
        // Restarts playback from time up to the current PlayTool's end; without a current PlayTool
        // nothing happens.
        if (mainPlayThread != null) {
            end = mainPlayThread.end;
            playOne(new Date(time), end);
        }
    }

    public void stop77() {
        Log.e(TAG, "stop77");
        if (mainPlayThread != null) {
            // Stops and drops the shared extractor through PlayTool, then discards the PlayTool
            // itself.
            mainPlayThread.stopThread();
            mainPlayThread = null;
        }
    }

    private void initMeiExtractor(List<File> fileList, HashMap<String, GpsBeen> gpsBeenHashMap, Date start) {
        // The old extractor is stopped before its replacement is created.
        if (meiExtractor != null) {
            meiExtractor.stop();
            meiExtractor = null;
            Log.d(TAG, "停止提取器");
        }

        int size = fileList.size();
        meiExtractor = new AvmsgExtractor(
                fileList.toArray(new File[size]),
                imei,
                channel,
                gpsBeenHashMap);
        meiExtractor.setHost(ipArr, port);
        meiExtractor.setPlayBack(true);
        meiExtractor.setRtmpMode(isRtmp);
        meiExtractor.setRtmpUrl(rtmpUrl);

        // Clears the recorded playing range once the extractor reports it has finished.
        meiExtractor.setListener(new AvmsgExtractor.ExtractorListener() {
            @Override
            public void finishExtractor() {
                playingEnd = 0l;
                playingStart = 0l;
                Log.e(TAG, "stop7799881451");
            }
        });
        // All settings, including the start time in milliseconds, are applied before start() so
        // the extractor begins with them.
        meiExtractor.setPlayStart(start.getTime());
        meiExtractor.start();
    }

    class PlayTool {
        private Date start;
        private Date end;
        private int channel = 0;
        /**
         * Built when the PlayTool is created, so context must already be set by init.
         */
        private VideoFileSearchUtil util = new VideoFileSearchUtil(context);
        /**
         * Passed to getVideos; playOne always uses the four-argument constructor with true.
         */
        private boolean isPlayOneFile = true;

        private volatile boolean isRunning = false;

        public PlayTool(Date start, Date end, int channel) {
            this.start = start;
            this.end = end;
            this.channel = channel;
        }

        public PlayTool(Date start, Date end, int channel, boolean isPlayOneFile) {
            Log.e(TAG, "start=" + DateUtil.Companion.getInstance().DateToString11(start));
            this.start = start;
            this.end = end;
            this.channel = channel;
            this.isPlayOneFile = isPlayOneFile;
        }

        /**
         * Stops the outer class's shared extractor, not anything owned by PlayTool itself.
         */
        public void stopThread() {
            Log.e(TAG, "stopThread");
            if (meiExtractor != null) {
                meiExtractor.stop();
                meiExtractor = null;
                Log.e(TAG, "停止提取器stopThread");
            }
        }

        public void start() {
            HashMap<String, GpsBeen> gpsBeenHashMap = new HashMap<>();
            // GPS records for the range, keyed by second: two records in the same second keep only
            // the later one in list order, and a null result leaves the map empty.
            List<GpsBeen> gpsBeen = GPSDBHelper.getGpsdbHelper().searchGpsInfoByTime(start, end);
            if (gpsBeen != null) {
                for (GpsBeen g : gpsBeen) {
                    gpsBeenHashMap.put(simpleDateFormatFull.format(g.getGpsTime()), g);
                }
            }
            // A reversed range is only logged; the file search still runs with it.
            if (start.getTime() > end.getTime()) {
                Log.d(TAG, "时间有误,开始时间大于结束时间");
            }
            // An empty set is passed each time. Playback starts only when at least one file is
            // found; otherwise a log line is written and no extractor exists afterwards.
            List<File> fileList = util.getVideos(channel, start, end, new HashSet<String>(), isPlayOneFile);
            if (fileList.size() > 0) {
                initMeiExtractor(fileList, gpsBeenHashMap, start);
            } else {
                Log.d("RebroadcastController_rtmp", "fileList size=0");
            }
        }

    }
}
