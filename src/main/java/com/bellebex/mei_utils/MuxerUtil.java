/*
 * Writes encoded video samples, and optionally audio samples, into an MP4 file through MediaMuxer.
 * initMuxer picks the output path, deletes any file already there and creates the muxer.
 * startMuxer adds the tracks and starts it, and the write methods pass samples on only after that
 * and only while inputData is true. release stops and frees the muxer and clears it, so a later
 * startMuxer builds a new one.
 */
package com.bellebex.mei_utils;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import com.example.trackergps.Util.DateUtil;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Date;

public class MuxerUtil {
    private final String TAG = "MuxerUtil";
    private MediaMuxer muxer;
    private boolean isStart = false;

    private String path;
    private int writeIndex;
    private Context context;
    private int channel;
    /**
     * Track indexes returned by addTrack; -1 means the track was not added, and the write methods
     * skip a track that is still -1.
     */
    private int videoTrack = -1;
    private int audioTrack = -1;
    private File file;
    public String getPath() {
        return path;
    }
    private String folderName = "recorder";
    private String existedPath = "";
    private String fileName = "";
    private long recordStartTime = 0;
    /**
     * When false, write calls return without writing, which pauses recording without stopping the
     * muxer.
     */
    private boolean inputData = true;
    private long pts = 0;
    private String otherFolder = "";
    public MuxerUtil(Context context,int channel,String folderName,String otherFolder){
        this.folderName = folderName;
        this.context = context;
        this.channel = channel;
        this.otherFolder = otherFolder;
    }

    public MuxerUtil(Context context,int channel,String folderName,String otherFolder,String fileName){
        this.folderName = folderName;
        this.context = context;
        this.channel = channel;
        this.fileName = fileName;
        this.otherFolder = otherFolder;
    }
    public long getRecordStartTime() {
        return recordStartTime;
    }

    public MuxerUtil(Context context,int channel,String folderName,String otherFolder,String fileName,long recordStartTime){
        this.folderName = folderName;
        this.context = context;
        this.channel = channel;
        this. recordStartTime = recordStartTime;
        this.otherFolder = otherFolder;
        this.fileName = fileName;
    }

    /**
     * Writes to the given path instead of generating one; channel stays 0 and plays no part in
     * naming.
     */
    public MuxerUtil(Context context,String existedPath){
        this.context = context;
        this.existedPath = existedPath;
    }

    public void initMuxer() {
        Log.e("DDDDDDD","initMuxer");
        // An empty existedPath means the file name is generated from the current time unless one
        // was supplied.
        if(existedPath.isEmpty()){
            long  currentTime = System.currentTimeMillis();
            Date sb = new Date(currentTime);
            String startTime = DateUtil.Companion.getInstance().DateToString11(sb);
            Date eb = new Date(currentTime+ 60*1000);
            String endTime = DateUtil.Companion.getInstance().DateToString11(eb);
            String type = "114";
            String typeName = "";
            // Channel selects the type code and label. Channels 2 and 3 share one, and any other
            // channel keeps 114 with an empty label.
            switch (channel){
                case 0:
                    type = "114";
                    typeName = "DMS";
                    break;
                case 1:
                    type = "93";
                    typeName = "ADAS";
                    break;
                case 2:
                    type = "115";
                    typeName = "Video";
                    break;
                case 3:
                    type = "115";
                    typeName = "Video";
                    break;
            }
            // Channels are numbered from 1 in the name, and the end time is the start plus one
            // minute. Example: channel 1 gives CH2_<start>_<end>_93_0_1_1_ADAS.mp4, with both
            // times formatted by DateToString11.
            String name = String.format("CH%s_%s_%s_%s_0_1_1_%s.mp4",(channel+1),startTime,endTime,type,typeName);
            if(fileName.isEmpty()){
                fileName = name;
            }
            if(fileName.isEmpty()){
                path = FileUtils2.createVideoDiskFile(context,FileUtils2.createVideoFileName(""+channel),folderName,otherFolder).getAbsolutePath();
            }else{
                path = FileUtils2.createVideoDiskFile(context,fileName,folderName,otherFolder).getAbsolutePath();
            }
            Log.e("afasabbbsf","path="+path);
        }else{
            path = existedPath;
        }
        file = new File(path);
        // Any earlier file at this path is removed, so a reused path starts a new recording rather
        // than keeping old content.
        if(file.exists()){
            file.delete();
        }
        // If construction fails, the error is only logged and muxer stays null.
        try {
            muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            Log.e("mamamia",e.getMessage());
            e.printStackTrace();
        }
    }

    public void setInputData(boolean inputData) {
        this.inputData = inputData;
    }

    public boolean isInputData() {
        return inputData;
    }

    public void setPts(long pts) {
        this.pts = pts;
    }
    public long getPts(){
        return pts;
    }

    /**
     * Creates the muxer on first use, then adds the video track before start, because MediaMuxer
     * rejects tracks added after start.
     */
    public void startMuxer(MediaFormat mediaFormat) {
        if(muxer == null){
            initMuxer();
        }
        addVideoTrack(mediaFormat);
        muxer.start();
        Log.e("DDDDDDD","muxer is start,videotracker="+videoTrack);
        isStart = true;
    }
    public void addVideoTrack(MediaFormat mediaFormat) {
        videoTrack = muxer.addTrack(mediaFormat);
    }
    public void addAudioTrack(MediaFormat mediaFormat) {
        audioTrack = muxer.addTrack(mediaFormat);
    }
    public void startMuxer(MediaFormat mediaFormat,MediaFormat mediaFormatAudio) {
        if(muxer == null){
            initMuxer();
        }
        addVideoTrack(mediaFormat);
        addAudioTrack(mediaFormatAudio);
        muxer.start();
        Log.e("DDDDDDD","muxer is start,videotracker="+videoTrack);
        isStart = true;
    }

    public boolean isStart() {
        return isStart;
    }

    /**
     * A positive pts replaces the caller's timestamp in bufferInfo. Otherwise the monotonic
     * System.nanoTime clock divided by 1000 gives microseconds. The passed bufferInfo is changed
     * in place.
     */
    public void writeData(ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo,long pts) {
        if(isStart&&videoTrack!=-1){
            if(!inputData){
                return;
            }
            writeIndex ++;
            if(pts>0){
                bufferInfo.presentationTimeUs = pts;
            }else{
                bufferInfo.presentationTimeUs = System.nanoTime() / 1000;
            }
            if(muxer!=null){
                muxer.writeSampleData(videoTrack,byteBuffer,bufferInfo);
            }
        }
    }
    /**
     * Unlike writeData, keeps the timestamp already in bufferInfo.
     */
    public void writeVideoDataDirect(ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo) {
        if(isStart&&videoTrack!=-1){
            if(!inputData){
                return;
            }
            writeIndex ++;
            Log.e(TAG,"video timestamp="+bufferInfo.presentationTimeUs);
            if(muxer!=null){
                muxer.writeSampleData(videoTrack,byteBuffer,bufferInfo);
            }
        }
    }
    public void writeAudioDataDirect(ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo,long pts) {
        if(isStart&&audioTrack!=-1){
           if(!inputData){
               return;
           }
            writeIndex ++;
            Log.e(TAG,"audio timestamp="+bufferInfo.presentationTimeUs);
            if(muxer!=null){
                muxer.writeSampleData(audioTrack,byteBuffer,bufferInfo);
                Log.e("sfnkkkkkk","write audio data");
            }
        }
    }
    /**
     * isStart is cleared first, so write calls stop passing their check. release runs in finally,
     * so the muxer is freed even when stop throws, for example when it was never started. muxer is
     * then null, so startMuxer initializes a new one.
     */
    public void release() {
        isStart = false;
        if(muxer!=null){
            try {
                muxer.stop();
            } finally {
                muxer.release();
                Log.e("DDDDDDD","停止合成了");
                muxer = null;
            }
        }
    }
}
