/*
 * Singleton that plays two bundled prompts and recorded microphone clips through one shared
 * MediaPlayer. The constructor loads both raw resources into a SoundPool and overwrites
 * TYPE_TESTVIDIO and TYPE_OPENPORTFAIL with the returned sound ids, so callers must pass those
 * instance fields, not the starting numbers, to playBeep. addMICload likewise swaps a mic type
 * value for its load id and keeps the clip path. playBeep maps an id to a resource or path and
 * hands it to playStartVoice, which resets the player, starts playback and releases it on
 * completion; stopBeep resets it.
 */
package com.bellebex.mei_utils.production;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.util.Log;

import com.bellebex.mei_utils.R;

public class Beep{
    private static Beep instance;
    private static SoundPool soundPool;
    /**
     * Starting values only; the constructor and addMICload replace them with SoundPool ids, and
     * the negative mic values let addMICload match slots -1 and -2 before any load.
     */
    public int  TYPE_TESTVIDIO=1 ,TYPE_OPENPORTFAIL=2 ,TYPE_MIC1 = -1,TYPE_MIC2=-2;
    private static final int max = 7;
    private  int lastSound = 0;
    private Context mContext;
    private int TESTVIDIO = R.raw.testvidio;

    public String MIC1FilePath = "";
    public String MIC2FilePath = "";
    private MediaPlayer mMediaPlayer;
    private String TGA;

    private Beep(Context context){
        mContext = context;
        soundPool = new SoundPool(max, AudioManager.STREAM_SYSTEM, 5);
        TYPE_TESTVIDIO = soundPool.load(context, R.raw.testvidio, 1);
        TYPE_OPENPORTFAIL = soundPool.load(context, R.raw.openportfail, 1);

        TGA = "productiontest";
        mMediaPlayer =  new MediaPlayer();

    }

    /**
     * The slot is compared with the current field, so after a first load a reload must pass the id
     * that load returned, not -1 or -2.
     */
    public void addMICload(int slot,String filepath) {
        if (slot ==TYPE_MIC1) {
            TYPE_MIC1 = soundPool.load(filepath, 1);
            MIC1FilePath = filepath;
            Log.e(TGA, "TYPE_MIC1:" + TYPE_MIC1 + "filepath:" + filepath);
        }else if(slot ==TYPE_MIC2){
            TYPE_MIC2 = soundPool.load(filepath, 1);
            MIC2FilePath = filepath;
            Log.e(TGA, "TYPE_MIC2:" + TYPE_MIC2 + "filepath:" + filepath);
        }
    }

    /**
     * The context from the first call is kept for the singleton's lifetime; later contexts are
     * ignored.
     */
    public static Beep getInstance(Context context) {
        if (instance == null) {
            instance = new Beep(context);
        }
        return instance;
    }

    public void playBeep(int TYPE) {
        // Ids that are zero or negative, including the unloaded mic values -1 and -2, play
        // nothing.
        if (TYPE > 0) {
            Log.e(TGA, "播放音频 type:" + TYPE );
            if (TYPE == TYPE_TESTVIDIO) {
                playStartVoice(TESTVIDIO ,0);
            }else if(TYPE == TYPE_OPENPORTFAIL){
                playStartVoice(R.raw.openportfail ,0);
            }else if(TYPE == TYPE_MIC1){
                playStartVoice(MIC1FilePath,0);
            }else  if(TYPE == TYPE_MIC2){
                playStartVoice(MIC2FilePath,0);
            }
        }
    }

    /*停止播放*/
    public void stopBeep() {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.reset();
            }
        }catch (Exception e){
            Log.e(TGA,"停止正在播放音频出错" + e.getMessage());
        }
    }

    /**
     * When no AudioManager is available, it schedules one retry after 2000 ms; the retry passes
     * delay 5, so it never schedules another.
     */
    private void playStartVoice(final int resid,int delay) {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            try {
                if (mMediaPlayer == null) {
                    mMediaPlayer = new MediaPlayer();
                }
                mMediaPlayer.reset();
                AssetFileDescriptor fileDescriptor = mContext.getResources().openRawResourceFd(resid);
                mMediaPlayer.setDataSource(fileDescriptor);
                // The descriptor can be closed once setDataSource has taken it, and prepare then
                // loads the source synchronously.
                fileDescriptor.close();
                mMediaPlayer.prepare();
                mMediaPlayer.start();
                // Releasing and nulling the player on completion makes the next call build a fresh
                // one. A call made while a sound is still playing resets the shared player first,
                // which stops that sound before the new source is set.
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mMediaPlayer.stop();
                        mMediaPlayer.release();
                        mMediaPlayer = null;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            if (delay == 0) {
                // A Handler made with no arguments binds to the calling thread's Looper, so this
                // branch needs a thread that has one.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playStartVoice(resid, 5);
                    }
                }, 2000);
            }
        }
    }

    /**
     * Same flow as the resource version, but the source is a file path such as MIC1FilePath; an
     * empty path makes setDataSource throw, and the exception is printed.
     */
    private void playStartVoice(final String filepath, int delay) {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            try {
                if (mMediaPlayer == null) {
                    mMediaPlayer = new MediaPlayer();
                }
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(filepath);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mMediaPlayer.stop();
                        mMediaPlayer.release();
                        mMediaPlayer = null;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            if (delay == 0) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playStartVoice(filepath, 5);
                    }
                }, 2000);
            }
        }
    }
}
