/*
 * Writes encoded video and audio frames into an MP4 file through MediaMuxer. doInit creates the
 * muxer on the base class's path, and addTrackIndex registers the video and audio formats,
 * starting the muxer only once both tracks exist. writeVideoData and writeAudioData then pass
 * samples through writeMeidaData, which drops every frame until a video key frame has been seen.
 * The calls must come in order: doInit, then both addTrackIndex calls, then writes, then release,
 * with isReady and the track indices shared between them.
 */
package com.bellebex.mei_utils

import android.content.Context
import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer

import com.bellebex.mei_utils.Data.FrameData

class Mp4Util(
    context: Context,
    channel: Int,
    folderName: String,
    otherFolder: String,
    recordPre: Int,
    recoderDuration: Int,
    frameRate: Int,
    rWidth: Int,
    rHeight: Int,
    fileName: String = "",
    needFtp: Boolean = false
) : BaseRecorderUtil(context, channel, folderName, otherFolder, recordPre, recoderDuration, frameRate, rWidth, rHeight, fileName, needFtp) {
    /**
     * Created by startMuxer; reading it before doInit throws UninitializedPropertyAccessException,
     * which addTrackIndex does not catch.
     */
    lateinit var muxer: MediaMuxer
    private var isAddVideoTrack: Boolean = false
    /**
     * Stays -1 until MediaMuxer.addTrack returns a non-negative index for the video format.
     */
    private var videoTrack: Int = -1
    private var audioTrack: Int = -1
    private var isAddAudioTrack: Boolean = false
    //是否已经初始化封装器完成
    private var isReady = false
    private var existedPath = ""

    override fun writeVideoData(data: FrameData) {
        writeMeidaData(TRACK_VIDEO, data)
    }

    /**
     * The caller gets back the same byte array it passed in, whether or not the frame was written.
     */
    override fun writeAudioData(data: FrameData): ByteArray {
        writeMeidaData(TRACK_AUDIO, data)
        return data.byteArray
    }

    override fun writeGPSData(data: ByteArray) {
    }

    /**
     * 写入录像或者音频数据
     */
    private fun writeMeidaData(type: String, data: FrameData) {
        try {
            // A frame is dropped silently unless the base class's jugeNeedWriteData allows writing
            // and both tracks have started the muxer.
            if (jugeNeedWriteData() && isMuxerReady()) {
                val track = if (type == TRACK_VIDEO) videoTrack else audioTrack
                // The flags must equal BUFFER_FLAG_KEY_FRAME exactly, and only on the video track;
                // once set, alreadyWriteIframe is never cleared here.
                if (data.bufferInfo.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME && track == videoTrack)
                    alreadyWriteIframe = true
                KLogUtil.get().e(TAG, "writeMediaData channel=$channel length=${data.size} time=${data.bufferInfo.presentationTimeUs}")
                // Until the first key frame, audio frames are discarded too, so the file's first
                // video sample is a key frame.
                if (alreadyWriteIframe) {
                    muxer.writeSampleData(track, data.byteBuffer, data.bufferInfo)
                }
            }
        } catch (e: Exception) {
            KLogUtil.get().e(TAG, "writeMediaData_error e=${e.message} channel=$channel ")
        }
    }

    companion object {
        val TRACK_VIDEO = "track_video"
        val TRACK_AUDIO = "track_audio"
    }

    override fun doInit() {
        startMuxer()
    }

    private var muxerStartTime: Long = 0
    /**
     * 录像开始前，先初始化好封装器
     */
    private fun startMuxer() {
        // The start time is recorded even when the path check below returns early.
        recordStartTime = System.currentTimeMillis()
        if (path.isNullOrEmpty()) {
            KLogUtil.get().e(TAG, "导出mp4的目录为空")
            return
        }
        muxer = MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
    }

    fun isAllTrackAdded() = isAddAudioTrack && isAddVideoTrack

    /**
     * Synchronized so that the two track registrations and the single start call cannot interleave
     * when video and audio formats arrive on different threads.
     */
    @Synchronized
    override fun addTrackIndex(track: String, format: MediaFormat?) {
        // After both tracks exist, further calls do nothing, so a repeated format report cannot
        // add a third track or start the muxer twice.
        if (isAddAudioTrack && isAddVideoTrack) return
        if (!isAddVideoTrack && track == TRACK_VIDEO) {
            KLogUtil.get().e(TAG, "添加视频轨")
            videoTrack = muxer.addTrack(format)
            // A negative index leaves the flag false, so a later call for the same track tries
            // addTrack again.
            if (videoTrack >= 0) {
                isAddVideoTrack = true
                KLogUtil.get().e(TAG, "添加视频轨完成,轨道号$videoTrack")
            }
        }
        if (!isAddAudioTrack && track == TRACK_AUDIO) {
            KLogUtil.get().e(TAG, "添加音频轨")
            audioTrack = muxer.addTrack(format)
            if (audioTrack >= 0) {
                isAddAudioTrack = true
                KLogUtil.get().e(TAG, "添加音频轨完成,轨道号$audioTrack")
            }
        }
        // Example: the video format arrives first and only videoTrack is set; when the audio
        // format arrives, both flags are true and start runs exactly once.
        if (isAllTrackAdded()) {
            muxer.start()
            muxerStartTime = System.currentTimeMillis()
            isReady = true
        }
    }

    fun isMuxerReady() = isReady && isAllTrackAdded()

    /**
     * 释放并关闭文件mux
     */
    override fun release() {
        try {
            KLogUtil.get().e("abbdbads", "aaaaaaaa")
            // stop is called only on a started muxer, since MediaMuxer throws
            // IllegalStateException when stopped before start; the finally block still releases it
            // if stop throws.
            if (muxer != null && isReady) {
                KLogUtil.get().e("abbdbads", "aaaaaaaabbbbbbbb")
                try {
                    muxer.stop()
                } finally {
                    muxer.release()
                }
                KLogUtil.get().e("abbdbads", "close path=$path")
            } else if (::muxer.isInitialized) {
                muxer.release()
            }
            // With isReady cleared, isMuxerReady turns false and any later write is dropped.
            isReady = false
            KLogUtil.get().e(TAG, "close video path=$path")
        } catch (e: Exception) {
            println(e.message)
            KLogUtil.get().e("abbdbads", "release error e=${e.message}")
        }
    }
}
