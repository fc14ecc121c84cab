/*
 * Static helpers that turn camera NV21 frames and bitmaps into JPEG data: in-memory byte arrays,
 * alarm snapshot files created through FileUtils2, and recompression of an existing JPEG in place.
 * Quality falls from 50 for the NV21 conversion to 40 for byte arrays, 30 for saved snapshots and
 * 20 for recompression.
 */
package com.bellebex.mei_utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import android.util.Log

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class BitmapUtil {
    companion object {
        val PIC_MAX_SIZE = 1024

        /**
         * Names saveBitmap's folder by the current hour, so snapshots taken within the same hour
         * share one folder.
         */
        var sdf = SimpleDateFormat("yyyyMMddHH")


        fun getByteArrayFrmBitmap(mBitmap: Bitmap): ByteArray {

            val os = ByteArrayOutputStream()

            // Encodes at JPEG quality 40; the bitmap is recycled afterwards, so the caller must
            // not draw or reuse it after this call.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 40, os)

            var data: ByteArray = os.toByteArray()

            os.flush()

            os.close()

            if (!mBitmap.isRecycled) {
                mBitmap.recycle()
                //释放掉相关图片资源
            }
            return data

        }

        /**
         * NV21(1280x720)数据转Bitmap
         * @param b
         * @return
         */
        fun Bytes2Bimap(b: ByteArray): Bitmap? {
            var bitmap: Bitmap? = null
            // An empty array returns null without work; a non-empty one must hold a full 1280x720
            // NV21 frame, since the size is fixed rather than taken from the input.
            if (b.size != 0) {
                try {
                    // The frame is decoded through an intermediate JPEG at quality 50, so the
                    // returned bitmap carries that compression loss.
                    val image = YuvImage(b, ImageFormat.NV21, 1280, 720, null)
                    val baos = ByteArrayOutputStream()
                    image.compressToJpeg(Rect(0, 0, 1280, 720), 50, baos)
                    val jdata = baos.toByteArray()
                    bitmap = BitmapFactory.decodeByteArray(jdata, 0, jdata.size)

                    baos.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            return bitmap
        }


        fun saveBitmap(bm: Bitmap, context: Context, fileName: String): String {
            // Returns the absolute path on success and an empty string if opening or writing
            // fails, so callers test for empty.
            val file =
                FileUtils2.createDiskFile(context, fileName, sdf.format(Date(System.currentTimeMillis())), "AlarmPic")
            val path = file.absolutePath

            Log.e("diudiudiu", "准备截图，path=" + path)

            val myCaptureFile = File(path)
            val bos: FileOutputStream
            try {
                bos = FileOutputStream(myCaptureFile)
                bm.compress(Bitmap.CompressFormat.JPEG, 30, bos)
                bos.flush()
                bos.close()
                return path
            } catch (fileNotFound: FileNotFoundException) {
                fileNotFound.printStackTrace()
            } catch (io: IOException) {
                io.printStackTrace()
            }
            return ""
        }

        fun saveBitmapBackup(bm: Bitmap, context: Context, fileName: String): String {
            // Same as saveBitmap but always writes into the fixed BackUpPic folder instead of an
            // hourly one.
            val file =
                FileUtils2.createDiskFile(context, fileName, "BackUpPic", "AlarmPic")
            val path = file.absolutePath

            Log.e("diudiudiu", "准备截图，path=" + path)

            val myCaptureFile = File(path)
            val bos: FileOutputStream
            try {
                bos = FileOutputStream(myCaptureFile)
                bm.compress(Bitmap.CompressFormat.JPEG, 30, bos)
                bos.flush()
                bos.close()
                return path
            } catch (fileNotFound: FileNotFoundException) {
                fileNotFound.printStackTrace()
            } catch (io: IOException) {
                io.printStackTrace()
            }
            return ""
        }

        fun compressionPic(picturePath: String, index: Int): Boolean {
            try {
                // Decoded before the stream opens, because opening it truncates the file. A failed
                // decode returns false and leaves the file untouched.
                val bm = BitmapFactory.decodeFile(picturePath, BitmapFactory.Options())
                if (bm == null) return false


                // Overwrites the same path at quality 20; any exception, including a failed open,
                // is logged and yields false.
                val bos = FileOutputStream(File(picturePath))
                bm.compress(Bitmap.CompressFormat.JPEG, 20, bos)
                bos.flush()
                bos.close()
                return true
            } catch (e: Exception) {
                Log.e("pic", e.message)
            }

            return false
        }


    }
}
