/*
 * Copies one MediaCodec output buffer and its BufferInfo fields into this object's own byte array.
 */
package com.bellebex.mei_utils.Data

import android.media.MediaCodec
import java.nio.ByteBuffer

class FrameData(var byteBuffer: ByteBuffer, var bufferInfo: MediaCodec.BufferInfo, var bbb: Boolean) {

    var flag: Int

    var offset: Int
    var size: Int
    var presentationTimeUs: Long
    var pts: Long
    var byteArray: ByteArray

    init {
        val size = bufferInfo.size
        val offset = bufferInfo.offset
        byteArray = ByteArray(size + offset)

        // Reads size bytes from the buffer's current position into index offset onward, advancing
        // the buffer; the first offset bytes stay zero.
        byteBuffer.get(byteArray, offset, size)

        this.flag = bufferInfo.flags
        this.offset = offset
        this.size = size
        this.presentationTimeUs = bufferInfo.presentationTimeUs

        // Wall-clock milliseconds at construction, not the codec timestamp.
        this.pts = System.currentTimeMillis()
    }

}
