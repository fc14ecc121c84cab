/*
 * Captures 16-bit mono PCM from an AudioRecord on a background thread and passes each chunk to an
 * AudioListener. startRecord joins any earlier worker, then starts a RecorderTask whose loop runs
 * while isRecording is set and recordThread still names it. stopRecord ends and joins the worker
 * before stopping and releasing the AudioRecord, and a later startRecord builds a new one.
 */
package com.bellebex.mei_utils;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.FileOutputStream;
import java.util.Arrays;

public class AudioRecorder {

    private final String TAG = "AudioRecorder";
    public static final int FREQUNCEHZ = 8000;
    private int channelInConfig = AudioFormat.CHANNEL_IN_MONO;
    private int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
    private AudioRecord audioRecord;
    private volatile boolean isRecording = false;
    private volatile Thread recordThread;
    private int minBufferSize = 0;
    private int playBufSize = 0;
    private Context context;
    private AudioRecord audioRecordMic;
    private int minBufferSizeForMic = 0;
    private AudioListener audioListener;
    private int audioSource = MediaRecorder.AudioSource.MIC;
    private FileOutputStream fileOutputStream = null;
    private int printInterval=0;
    private int threadIndex=111;
    public void setAudioListener(AudioListener audioListener) {
        this.audioListener = audioListener;
    }

    public AudioRecorder(Context context) {
        this.context = context;
        init11(MediaRecorder.AudioSource.MIC, FREQUNCEHZ);
    }

    public AudioRecorder(Context context,int audioSource, int samplerate) {
        this.context = context;
        this.audioSource = audioSource;
        init11(audioSource, samplerate);
    }

    private void init11(int audioSource, int samplerate) {
        Log.e("SpeakerUtil","audioSource="+audioSource+",fre="+samplerate);
        minBufferSize = AudioRecord.getMinBufferSize(samplerate, channelInConfig, audioEncoding);
        minBufferSizeForMic = minBufferSize;
        // The platform buffer is ten times the read size, while each read takes minBufferSize
        // bytes, so a chunk lasts minBufferSize / (2 × samplerate) seconds; 640 bytes at 8000 Hz
        // would be 40 ms.
        audioRecord = new AudioRecord(audioSource, samplerate, channelInConfig, audioEncoding, minBufferSize * 10);

    }

    public static AudioRecorder getInstance(Context context) {
        return new AudioRecorder(context);
    }

    public void startRecord(int pid, int samplerate) {
        // threadIndex begins at 111, so the first thread is named AudioT_<pid>_112.
        threadIndex++;
        // This is only true after stopRecord released the recorder; then samplerate sets the rate
        // of the new one, and otherwise the argument is ignored.
        if (audioRecord == null) {
            init11(audioSource, samplerate);
        }
        Log.e(TAG, "audioRecord start 11111111111");
        stopRecordThread();
        RecorderTask task = new RecorderTask();
        Thread thread = new Thread(task);
        thread.setName("AudioT_" + pid+"_"+threadIndex);
        recordThread = thread;
        isRecording = true;
        thread.start();
    }

    public void stopRecord() {
        Log.e(TAG, "audioRecord stop 11111111111");
        // The worker is joined before stop and release so it is no longer reading when the
        // recorder goes away.
        stopRecordThread();
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
    }

    private void stopRecordThread() {
        Thread old = recordThread;
        recordThread = null;
        isRecording = false;
        // Skipping the join when called from the worker itself, such as from a listener callback,
        // avoids a thread waiting forever on its own end; its loop then exits on the cleared
        // fields.
        if (old != null && old != Thread.currentThread()) {
            try {
                old.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }


    class RecorderTask implements Runnable {
        @Override
        public void run() {
            if (audioRecord == null) return;
            try {
                // One buffer is reused for every read and handed to the listener as is. Listeners
                // must copy the bytes before the next read overwrites them. Only the bytes read
                // are passed when read returns fewer.
                byte[] buffer = new byte[minBufferSize];
                audioRecord.startRecording();
                // If a stop ran before this line, recordThread is already cleared, so the identity
                // check below still ends the loop.
                isRecording = true;
                while (isRecording && recordThread == Thread.currentThread()) {
                    int bufferReadResult = audioRecord.read(buffer, 0, minBufferSize);
                    // Zero and negative results, the latter being AudioRecord error codes, are
                    // skipped and the loop reads again.
                    if (bufferReadResult > 0) {
                        try {
                            if (audioListener != null) {
                                printInterval++;
                                if (printInterval >= 50) {
                                    Log.e("AudioThread_",  "Thread name="+Thread.currentThread().getName()+",size="+buffer.length);
                                    printInterval = 0;
                                }
                                audioListener.callbackData(bufferReadResult == buffer.length ? buffer : Arrays.copyOf(buffer, bufferReadResult));
                            }
                        } catch (Exception e) {
                            // A listener failure is logged and only drops that chunk; the loop
                            // keeps reading.
                            Log.e("AudioThread_", "error=" + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Only callbackData is called by this class; callbackDataMic receives nothing from it.
     */
    public interface AudioListener {
        void callbackData(byte[] bytes);

        void callbackDataMic(byte[] bytes);
    }
}
