/*
 * Drives a RealTimeController against a loopback ServerSocket and reads back what it sends with
 * MediaPacket.read. The controller's connection is taken by server.accept() after construction.
 * The test then feeds, in this order, a P slice, a key frame, a B slice, a P slice and an AAC
 * frame, and checks each packet's header fields and body. The order matters: the first packet read
 * must be the key frame, which holds only because the earlier P slice is dropped.
 */
package com.bellebex.mei_utils.rtmp;

import com.bellebex.mei_utils.MediaPacket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Live stream (job 6): frames handed to RealTimeController reach a loopback listener as
 * JT/T 1078-style packets, split at 950 bytes, starting at the first key frame.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RealTimeControllerTest {

    @Test
    public void keyFrameGatesTheStreamAndFramesArriveAsPackets() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            // The 16-digit number comes back in each packet as the 8-byte sim field checked below,
            // packed two digits per byte.
            RealTimeController controller = new RealTimeController("0861234567890123", 1,
                    server.getLocalPort(), "127.0.0.1");
            try (Socket peer = server.accept()) {
                peer.setSoTimeout(5000);
                InputStream in = peer.getInputStream();
                // a P slice before any key frame is not sent
                byte[] early = {0, 0, 0, 1, 0x41, (byte) 0x9A, 0, 0};
                // Dropped, because no key frame has gone out yet.
                controller.feedData(early, 0, 1000L, 98);

                byte[] key = new byte[2000];
                key[3] = 1;
                key[4] = 0x65;
                for (int i = 5; i < key.length; i++) {
                    key[i] = (byte) i;
                }
                controller.feedData(key, 1, 2000L, 98);
                ByteArrayOutputStream joined = new ByteArrayOutputStream();
                // 2000 bytes cut at 950 give 950 + 950 + 100, so three packets marked 1 (first), 3
                // (middle) and 2 (last), and only the third has last set.
                int[] splits = {1, 3, 2};
                for (int i = 0; i < 3; i++) {
                    MediaPacket p = MediaPacket.read(in);
                    assertEquals(98, p.pt);
                    assertEquals(i == 2, p.last);
                    assertEquals(0, p.dataType);
                    assertEquals(splits[i], p.split);
                    assertEquals(1, p.channel);
                    assertEquals(2000L, p.timestamp);
                    assertArrayEquals(new byte[]{0x08, 0x61, 0x23, 0x45, 0x67, (byte) 0x89, 0x01, 0x23}, p.sim);
                    joined.write(p.body);
                }
                // The three bodies joined in order must rebuild the whole key frame, start code
                // included.
                assertArrayEquals(key, joined.toByteArray());

                // slice_type ue(v) 1 = B slice, 0 (code "1") = P slice
                byte[] bSlice = {0, 0, 0, 1, 0x01, (byte) 0xA0, 0, 7};
                // Header 0x01 is NAL type 1, and 0xA0 is bits 1 then 010: first_mb is 0 and
                // slice_type is 1. A frame this small goes out as one packet with split 0.
                controller.feedData(bSlice, 0, 2040L, 98);
                MediaPacket b = MediaPacket.read(in);
                assertEquals(2, b.dataType);
                assertEquals(0, b.split);
                assertTrue(b.last);
                assertArrayEquals(bSlice, b.body);
                byte[] pSlice = {0, 0, 0, 1, 0x41, (byte) 0xC0, 0, 9};
                // 0xC0 is bits 1 then 1: first_mb 0 and slice_type 0, which is sent as dataType 1.
                controller.feedData(pSlice, 0, 2080L, 98);
                assertEquals(1, MediaPacket.read(in).dataType);

                byte[] aac = {0x21, 0x10, 0x05};
                // The audio goes out with pt 19 and dataType 3, and its body is left unchanged.
                controller.feedData(aac, -101, 2100L, 19);
                MediaPacket a = MediaPacket.read(in);
                assertEquals(19, a.pt);
                assertEquals(3, a.dataType);
                assertArrayEquals(aac, a.body);
                // closeStream ends the stream from the controller's side. The reader sees -1,
                // while the socket this test accepted is still open.
                controller.closeStream();
                assertEquals(-1, in.read());
                assertFalse(peer.isClosed());
            }
        }
    }
}
