package com.bellebex.mei_utils.rtmp;

import android.content.Context;
import android.util.Log;

import com.bellebex.mei_utils.AvcEncoder;
import com.bellebex.mei_utils.BaseRecorderUtil;
import com.bellebex.mei_utils.EEPUtil;
import com.bellebex.mei_utils.SpeakerUtil;
import com.bellebex.mei_utils.core.BaseCommunication;
import com.bratara.eep2idhelper.EEP2IDClass;
import com.bratara.eep2idhelper.FtpEvidenceBean;
import com.bratara.eep2idhelper.FtpEvidenceHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The device's cameras and the server's AV commands. One AvcEncoder per camera channel (1-4),
 * made the first time the channel's camera or a command asks for it, from the channel's coding
 * parameters; it records from then on, positions and event clips included. The commands
 * BaseCommunication parses come here: A9A/A9B (realtime over TCP, data type 2 is two-way talk
 * through SpeakerUtil) and AB2/AB3 (the same over RTMP, pushed through an RtmpHelper per channel).
 */
public class AvCommandListener implements BaseCommunication.AVListener {
    private static final String TAG = "AvCommandListener";
    private final Context context;
    private final AvcEncoder[] encoders = new AvcEncoder[4];
    private final RtmpHelper[] rtmpHelpers = new RtmpHelper[4];
    private boolean videoAsleep;

    public AvCommandListener(Context context) {
        this.context = context;
    }

    /**
     * The encoder the camera of this channel (1-4) feeds; null for any other channel, and while
     * video sleeps.
     */
    public synchronized AvcEncoder encoder(int channel) {
        if (channel < 1 || channel > encoders.length || videoAsleep) {
            Log.e(TAG, "no camera on channel " + channel + (videoAsleep ? " (video asleep)" : ""));
            return null;
        }
        if (encoders[channel - 1] == null) {
            encoders[channel - 1] = new AvcEncoder(60, 3, 25, context, channel - 1,
                    new SimpleDateFormat("yyyyMMddHH").format(new Date()), true, channel - 1, true, true, false);
            encoders[channel - 1].setNeedRecord(true);
            encoders[channel - 1].setEventListener(new AvcEncoder.EventListener() {
                @Override
                public void finishRecordEvent(String path, String pathOld) {
                    // an event clip is whole (a loop file is a second from its end): its evidence
                    // row may now be uploaded, where it asked for that
                    FtpEvidenceBean row = FtpEvidenceHelper.getFtpdbHelper().selectByName(path);
                    if (row != null) {
                        row.setIsCompelete(true);
                        FtpEvidenceHelper.getFtpdbHelper().update(row);
                    }
                }

                @Override
                public void errorRecord(String msg) {
                    Log.e(TAG, "record error on channel " + channel + ": " + msg);
                }
            });
        }
        return encoders[channel - 1];
    }

    /** A position (the CCE record the MCU reports) goes into the recording of each channel. */
    public synchronized void writeGps(byte[] cce) {
        for (AvcEncoder encoder : encoders) {
            if (encoder != null) {
                encoder.writeGpsData(cce);
            }
        }
    }

    /**
     * An event records a clip on each channel that records: named with the event's code and
     * sub-code and the channel's name, the event's CCE record first, for the recording time after
     * the pre-record, and uploaded by FTP when the event's EEP config says so.
     */
    public synchronized void recordEvent(int code, int subCode, byte[] cce) {
        EEP2IDClass.EventCFG_MDVR config = EEPUtil.INSTANCE.getEventConfig(code);
        boolean ftp = config != null && config.PC_OPTION_EVENT.EVENT_FTP;
        for (int i = 0; i < encoders.length; i++) {
            if (encoders[i] == null) {
                continue;
            }
            try {
                encoders[i].recorderEvent(code, subCode, cce, BaseRecorderUtil.Companion.channelName(i), 0, ftp);
            } catch (Exception e) {
                Log.e(TAG, "event " + code + " not recorded on channel " + (i + 1) + ": " + e.getMessage());
            }
        }
    }

    /**
     * Video sleep (the MCU's dormant order of type 0): every channel's recording stops. Awake
     * again, each channel records with a new encoder once its camera or a command asks for it.
     */
    public synchronized void sleepVideo(boolean asleep) {
        videoAsleep = asleep;
        for (int i = 0; asleep && i < encoders.length; i++) {
            if (encoders[i] != null) {
                encoders[i].stop();
                encoders[i] = null;
            }
        }
    }

    @Override
    public void avRealtimeRequest(String ip, int port, int channel, int dataType, int streamType) {
        Log.e(TAG, "avRealtimeRequest ip=" + ip + ",port=" + port + ",channel=" + channel + ",dataType=" + dataType);
        if (dataType == 2) {
            SpeakerUtil.getInstance().start(context, ip, port, channel);
            return;
        }
        AvcEncoder encoder = encoder(channel);
        if (encoder != null) {
            encoder.startRealtimeTrans(ip, port);
        }
    }

    /** control: 0 close (closeType 0 all), 2 pause, 3 resume, 4 end the talk. */
    @Override
    public void avRealtimeControl(int channel, int control, int closeType, int streamType) {
        Log.e(TAG, "avRealtimeControl channel=" + channel + ",control=" + control + ",closeType=" + closeType);
        if (control == 4) {
            SpeakerUtil.getInstance().stopSpeak();
            return;
        }
        AvcEncoder encoder = encoder(channel);
        if (encoder == null) {
            return;
        }
        if (control == 0 && closeType == RealTimeController.CLOASETYPE_CLOSE_ALL) {
            encoder.closeRealtimeTrans(RealTimeController.CLOASETYPE_CLOSE_ALL);
        } else if (control == 2) {
            encoder.pauseRealtimeTrans();
        } else if (control == 3) {
            encoder.resumeRealtimeTrans();
        }
    }

    @Override
    public void rtmpRealtimeRequest(String url, int chanel, int dataType, int streamType, String downUrl) {
        if (dataType == 2) {
            SpeakerUtil.getInstance().start(context, url);
            return;
        }
        AvcEncoder encoder = encoder(chanel);
        if (encoder == null) {
            return;
        }
        RtmpHelper helper = new RtmpHelper();
        synchronized (this) {
            if (rtmpHelpers[chanel - 1] != null) {
                rtmpHelpers[chanel - 1].stop();
            }
            rtmpHelpers[chanel - 1] = helper;
        }
        helper.setOnConntionListener(new OnConntionListener() {
            @Override
            public void onConntecting() {
                Log.e(TAG, "rtmp conntecting channel=" + chanel);
            }

            @Override
            public void onConntectSuccess() {
                Log.e(TAG, "rtmp onConntectSuccess channel=" + chanel);
            }

            @Override
            public void onConntectFail(String msg) {
                Log.e(TAG, "rtmp onConntectFail channel=" + chanel + ",error=" + msg);
            }
        });
        helper.initLivePush(url);
        // pushed only once connected, so the parameter sets go out with the first key frame after
        encoder.setOnMediaInfoListener(new AvcEncoder.OnMediaInfoListener() {
            @Override
            public void onSPSPPSInfo(byte[] sps, byte[] pps) {
                if (helper.isStart()) helper.pushSPSPPS(sps, pps);
            }

            @Override
            public void onSPSPPSVPSInfo(byte[] sps, byte[] pps, byte[] vps) {
                if (helper.isStart()) helper.pushSPSPPSVPS(sps, pps, vps);
            }

            @Override
            public void onVideoDataInfo(byte[] info, boolean isKeyFrame, boolean isH264) {
                if (helper.isStart()) helper.pushVideoData(info, isKeyFrame, !isH264);
            }

            @Override
            public void onAudioInfo(byte[] info) {
                if (helper.isStart()) helper.pushAudioData(info);
            }
        });
        encoder.startRTMPRealtimeTrans();
    }

    @Override
    public void rtmpRealtimeControl(int channel, int control, int closeType, int streamType) {
        if (control == 0 && closeType == RealTimeController.CLOASETYPE_CLOSE_ALL && channel >= 1 && channel <= rtmpHelpers.length) {
            AvcEncoder encoder = encoder(channel);
            if (encoder != null) {
                encoder.closeRealtimeTrans(RealTimeController.CLOASETYPE_CLOSE_ALL);
            }
            synchronized (this) {
                if (rtmpHelpers[channel - 1] != null) {
                    rtmpHelpers[channel - 1].stop();
                    rtmpHelpers[channel - 1] = null;
                }
            }
        } else {
            avRealtimeControl(channel, control, closeType, streamType);
        }
    }
}
