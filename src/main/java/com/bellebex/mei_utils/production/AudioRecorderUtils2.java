/*
 * Records 16-bit mono PCM at 8000 Hz from a chosen audio source on a background thread into a raw
 * file, then wraps that data in a WAV header. startRecord opens an AudioRecord and launches
 * RecorderTask. The task reads until isRecording is cleared, closes the stream, stops and releases
 * the recorder, converts the raw file into a timestamped .wav and sets isOver. stopRecord clears
 * the flag, joins that thread and returns the WAV path only when conversion succeeded, so
 * startRecord must come first. Every recording of one instance reuses the same raw file path,
 * which a successful conversion deletes.
 */
package com.bellebex.mei_utils.production;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Environment;
import android.util.Log;

import com.bellebex.mei_utils.AudioRecorder;
import com.bellebex.mei_utils.FileUtils2;
import com.bellebex.mei_utils.MyApp;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AudioRecorderUtils2 {

    private static final String TGA = "productiontest";

    /**
     * Set only by the two-argument constructor, as the storage path followed by the test item type
     * as a subfolder, ending in a slash.
     */
    private String FolderPath ;

    // 采样率
    public static final int FREQUNCEHZ = 8000;
    // 音频通道（单声道）
    private int channelInConfig = AudioFormat.CHANNEL_IN_MONO;
    //音频格式
    private int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * Volatile because the caller's thread writes it and the recorder thread polls it on every
     * loop pass.
     */
    private volatile boolean isRecording = false;
    private Thread recorderThread;
    private AudioRecord audioRecord;
    private int minBufferSize = 0;
    private int playBufSize = 0;
    private String filePath;
    /**
     * Default raw-file location, used only by the no-argument constructor; the other constructor
     * replaces it with a file inside FolderPath.
     */
    private String pcmfile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/reverseme.pcm";
    /**
     * Written by the recorder thread and read by stopRecord only after join, so the join orders
     * the two.
     */
    private boolean isOver = false;
    private AudioRecorder.AudioListener audioListener;
    private Context context;

    /**
     * For example, TestItemType "MIC" and filesuffix "1" give a raw file named reverseme1.pcm
     * inside the MIC folder, so instances with different suffixes don't overwrite each other's raw
     * data.
     */
    public AudioRecorderUtils2(String TestItemType, String filesuffix) {
        FolderPath = FileUtils2.getStoragePath(MyApp.Companion.getAppContext(), true) + "/" + TestItemType + "/";
        FileUtils2.createDir(FolderPath);
        pcmfile = FolderPath + "reverseme"+filesuffix +".pcm";
    }

    public AudioRecorderUtils2() {
    }

    private void init11() {

    }

    public void setAudioListener(AudioRecorder.AudioListener audioListener) {
        this.audioListener = audioListener;
    }

    //开始录音
    public void startRecord(int slot,String testType) {
        // Doubling the minimum for the recorder's own buffer leaves room while each read below
        // pulls one minimum-sized chunk.
        minBufferSize = AudioRecord.getMinBufferSize(FREQUNCEHZ, channelInConfig, audioEncoding);
        // slot is passed straight through as the AudioRecord audio source.
        audioRecord = new AudioRecord(slot, FREQUNCEHZ, channelInConfig, audioEncoding, minBufferSize * 2);
        // The WAV name joins a second-resolution yyyy-MM-dd-HH-mm-ss timestamp with testType.
        filePath = FolderPath + getData() +"_" + testType + ".wav";
        isOver = false;
        isRecording = true;
        Thread thread;
        thread = new Thread(new RecorderTask());
        thread.setName("AudioThread");
        thread.start();
        // Kept so stopRecord can join this exact thread.
        recorderThread = thread;
    }

    //线程任务
    class RecorderTask implements Runnable {

        @Override
        public void run() {
            //开始录音
            if (audioRecord != null) {
                try {
                    // Sized to match each read request, so one read fills at most this array.
                    byte[] audiodata = new byte[minBufferSize];
                    audioRecord.startRecording();
                    Log.e(TGA," MIC开始录音:"+filePath);
                    File file = new File(pcmfile);
                    OutputStream os = new FileOutputStream(file);
                    BufferedOutputStream bos = new BufferedOutputStream(os);
                    DataOutputStream dos = new DataOutputStream(bos);
                    boolean writeFailed = false;
                    while (isRecording) {
                        // read returns the byte count or a negative error code; only positive
                        // counts are written, and zero or error results just loop again while the
                        // flag is set.
                        int read = audioRecord.read(audiodata, 0, minBufferSize);
                        if (read > 0) {
                            try {
                                dos.write(audiodata, 0, read);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Marking the failure forces isOver to false below even though the
                                // WAV conversion is skipped.
                                writeFailed = true;
                                break;
                            }
                        }
                    }
                    try {
                        // dos first: closing it flushes the buffered tail into bos and os
                        dos.close();
                        // Nulling all three after a successful close makes the finally block skip
                        // them, so they are closed only once.
                        dos = null;
                        bos = null;
                        os = null;
                    } catch (Exception e) {
                        Log.e(TGA,"文件关闭异常"+e.getMessage());
                    }
                    finally {
                        if (os != null) {
                            try {
                                os.close();
                            } catch (IOException e) {
                                Log.e(TGA,"os"+e.getMessage());
                            }
                        }
                        if (bos != null) {
                            try {
                                bos.close();
                            } catch (IOException e) {
                                Log.e(TGA,"bos"+e.getMessage());
                            }
                        }
                        if (dos != null) {
                            try {
                                dos.close();
                            } catch (IOException e) {
                                Log.e(TGA,"dos"+e.getMessage());
                            }
                        }
                    }
                    // stop() is only called while recording, and release() follows in either
                    // case.
                    if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                        audioRecord.stop();
                    }
                    audioRecord.release();
                    // Nulling here keeps the catch block below from stopping or releasing the same
                    // recorder again.
                    audioRecord = null;
                    File pcmFile = new File(pcmfile);
                    Log.e(TGA, "pcmfile.lenght " + pcmFile.length()+ pcmFile.getAbsolutePath());
                    // isOver is only set true here, after the PCM streams are closed, and stopRecord
                    // reads it.
                    isOver = !writeFailed && makePCMFileToWAVFile(pcmfile, filePath, true);
                } catch (Exception e) {
                    // Any failure here, such as the raw file failing to open, leaves isOver false,
                    // so stopRecord returns "".
                    e.printStackTrace();
                    if (audioRecord != null) {
                        if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                            audioRecord.stop();
                        }
                        audioRecord.release();
                        audioRecord = null;
                    }
                }
            }
        }

    }

    //结束录音
    public String stopRecord() {
        // Clearing the flag ends the recorder loop. Waiting for the recorder thread lets it
        // close, release and convert. The path is returned only when isOver is set, else "", and
        // "" is also returned if the wait is interrupted.
        isRecording = false;
        try {
            if (recorderThread != null) {
                recorderThread.join();
            }
            Log.e(TGA, "PCM文件编码为wav :"+isOver);
            return isOver ? filePath : "";
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.e(TGA,"stopRecord error"+e.getMessage());
            return "";
        }
    }

    /**
     * Gives the timestamp used in the WAV file name, from the current time.
     */
    private String getData() {
        return new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date(System.currentTimeMillis()));
    }


    /**
     * Converts in two passes over the raw file: the first only counts bytes so the header sizes
     * are known, and the second copies the data after the header. It returns false on any
     * exception, and the raw file is deleted only when the copy finished and deletePcmFile is
     * true.
     */
    public static boolean makePCMFileToWAVFile(String inFilename, String outFilename,
                                               boolean deletePcmFile) {
        FileInputStream in = null;
        FileOutputStream out = null;
        long totalAudioLen = 0;
        byte[] data = new byte[1024 * 100];
        int length ;
        try {
            in = new FileInputStream(inFilename);
            File file = new File(outFilename);
            if (!file.exists()) {
                file.createNewFile();
            }
            out = new FileOutputStream(outFilename);
            totalAudioLen = 0;
            length = in.read(data);
            while (length != -1) {
                totalAudioLen += length;
                length = in.read(data);
            }
            in.close();
            Log.e(TGA,"PCMSize.length"+totalAudioLen);
            // 填入参数，比特率等等。这里用的是16位单声道 8000 hz
            WaveHeader header = new WaveHeader();
            // The RIFF size excludes its first 8 bytes, so a 44-byte header gives data plus 36;
            // one second of audio is 16000 bytes, so 16036.
            header.fileLength = (int) (totalAudioLen + 36);
            header.FmtHdrLeth = 16;
            header.BitsPerSample = 16;
            header.Channels = 1;
            header.FormatTag = 0x0001;
            header.SamplesPerSec = 8000;
            // One mono 16-bit sample frame is 1 * 16 / 8 = 2 bytes.
            header.BlockAlign = (short)(header.Channels * header.BitsPerSample / 8);
            // 2 bytes per frame times 8000 frames per second gives 16000 bytes per second.
            header.AvgBytesPerSec = header.BlockAlign * header.SamplesPerSec;
            header.DataHdrLeth = (int)totalAudioLen;
            byte[] h = header.getHeader();
            Log.e(TGA,"makePCMFileToWAVFile h.length"+h.length);
            // write header
            out.write(h, 0, h.length);
            // write data stream
            in = new FileInputStream(inFilename);

            length = in.read(data);
            while (length != -1) {
                out.write(data, 0, length);
                length = in.read(data);
            }
            Log.e(TGA,"写成WAV文件:"+new File(outFilename).length());
            in.close();
            in = null;
            out.close();
            out = null;
        } catch (Exception e) {
            Log.e(TGA,"makePCMFileToWAVFile1"+e.getMessage());
            return false;
        }
        finally {
            Log.e(TGA,"makePCMFileToWAVFile2");
            if (in != null) {
                Log.e(TGA,"makePCMFileToWAVFile3");
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(TGA,"makePCMFileToWAVFile4"+e.getMessage());
                }
            }
            if (out != null) {
                Log.e(TGA,"makePCMFileToWAVFile5");
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TGA,"makePCMFileToWAVFile6"+e.getMessage());
                    e.printStackTrace();
                }
            }
        }

        // Reached only after a successful copy, because the catch block has already returned
        // false.
        if (deletePcmFile) {
            File file = new File(inFilename);
            boolean delete = file.delete();
            Log.e(TGA,"删除" + delete);
        }
        return true;
    }
}
