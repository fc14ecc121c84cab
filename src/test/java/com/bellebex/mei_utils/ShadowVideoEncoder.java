package com.bellebex.mei_utils;

import android.media.MediaCodec;
import android.media.MediaFormat;
import java.nio.ByteBuffer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;

/**
 * Stand-in for the device's hardware H.264 encoder, on top of Robolectric's MediaCodec: each
 * video input becomes one access unit (start code, IDR or non-IDR slice NAL, a few bytes of the
 * picture), every 25th from the first is a key frame, and the output format carries SPS and PPS
 * as csd-0/csd-1 the way encoders report them. The AAC encoder passes its input through.
 */
@Implements(MediaCodec.class)
public class ShadowVideoEncoder extends ShadowMediaCodec {

    public static final byte[] SPS = {0, 0, 0, 1, 0x67, 0x42, (byte) 0x80, 0x1E, (byte) 0xDA, 0x02};
    public static final byte[] PPS = {0, 0, 0, 1, 0x68, (byte) 0xCE, 0x06, (byte) 0xE2};
    private static volatile boolean keyNext;
    private boolean video;
    private int frames;

    public static void register() {
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new CodecConfig(2 * 1024 * 1024, 64 * 1024, (in, out) -> {
                    // slice header: first_mb 0, slice_type 7 (I) or 5 (P)
                    out.put(new byte[]{0, 0, 0, 1, (byte) (keyNext ? 0x65 : 0x41), (byte) (keyNext ? 0x88 : 0x9A)});
                    int n = Math.min(in.remaining(), keyNext ? 600 : 120);
                    for (int i = 0; i < n; i++) {
                        out.put(in.get());
                    }
                }));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC,
                new CodecConfig(100 * 1024, 100 * 1024, (in, out) -> out.put(in)));
    }

    @Override
    @Implementation
    protected void __constructor__(String name, boolean nameIsType, boolean encoder) {
        video = name.startsWith("video/");
        super.__constructor__(name, nameIsType, encoder);
    }

    @Override
    @Implementation
    protected void native_queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {
        if (video) {
            keyNext = frames++ % 25 == 0;
            if (keyNext) {
                flags |= MediaCodec.BUFFER_FLAG_KEY_FRAME;
            }
        }
        super.native_queueInputBuffer(index, offset, size, presentationTimeUs, flags);
    }

    @Override
    @Implementation
    protected MediaFormat getOutputFormat() {
        MediaFormat format = super.getOutputFormat();
        if (video) {
            format.setByteBuffer("csd-0", ByteBuffer.wrap(SPS));
            format.setByteBuffer("csd-1", ByteBuffer.wrap(PPS));
        }
        return format;
    }
}
