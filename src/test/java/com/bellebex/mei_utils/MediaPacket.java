/*
 * Parses one packet from a stream. It checks a 4-byte header and a 0x81 byte, then reads the
 * marker bit with the payload type, the sequence, the 8-byte SIM, the channel, and the data-type
 * and split nibbles. What follows depends on the data type, and a body prefixed by a 2-byte length
 * ends the packet.
 */
package com.bellebex.mei_utils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/** One realtime media packet as a loopback listener reads it off the socket (test side). */
public final class MediaPacket {
    public boolean last;
    public int pt;
    public int seq;
    public byte[] sim = new byte[8];
    public int channel;
    public int dataType;
    public int split;
    public long timestamp;
    public byte[] body;

    public static MediaPacket read(InputStream in) throws IOException {
        DataInputStream d = new DataInputStream(in);
        // Any other first int, or a second field other than 0x81, throws IOException and leaves
        // the stream mid-packet.
        if (d.readInt() != 0x30316364) {
            throw new IOException("no frame header");
        }
        MediaPacket p = new MediaPacket();
        if (d.readUnsignedByte() != 0x81) {
            throw new IOException("bad V/P/X/CC");
        }
        int mpt = d.readUnsignedByte();
        p.last = (mpt & 0x80) != 0;
        p.pt = mpt & 0x7F;
        p.seq = d.readUnsignedShort();
        d.readFully(p.sim);
        p.channel = d.readUnsignedByte();
        int t = d.readUnsignedByte();
        p.dataType = t >> 4;
        p.split = t & 0x0F;
        // Type 4 has no timestamp. Types 0 to 2 have two more shorts after the timestamp, which
        // are skipped.
        if (p.dataType != 4) {
            p.timestamp = d.readLong();
            if (p.dataType <= 2) {
                d.readShort();
                d.readShort();
            }
        }
        // The unsigned 16-bit length allows bodies of 0 to 65535 bytes.
        p.body = new byte[d.readUnsignedShort()];
        d.readFully(p.body);
        return p;
    }
}
