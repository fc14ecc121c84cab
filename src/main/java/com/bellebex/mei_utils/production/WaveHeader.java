/*
 * Builds a WAV header from public fields the caller fills in, then serializes them in the fixed
 * RIFF order: the RIFF chunk, the fmt chunk and the data chunk header. The caller must set the
 * lengths and format numbers before calling getHeader; any int left unset is written as zero. Each
 * tag character is written as a single byte.
 */
package com.bellebex.mei_utils.production;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The 44-byte RIFF/WAVE header written in front of PCM data (AudioRecorderUtils2). All numbers are
 * little-endian, as the WAV format requires.
 */
public class WaveHeader {
    public final char[] fileID = {'R', 'I', 'F', 'F'};
    /**
     * Set by the caller. In the standard layout it is the total file size minus 8, so 1000 bytes
     * of PCM give 1036.
     */
    public int fileLength;
    public char[] wavTag = {'W', 'A', 'V', 'E'};
    public char[] FmtHdrID = {'f', 'm', 't', ' '};
    public int FmtHdrLeth;
    public short FormatTag;
    public short Channels;
    public int SamplesPerSec;
    public int AvgBytesPerSec;
    public short BlockAlign;
    public short BitsPerSample;
    public char[] DataHdrID = {'d', 'a', 't', 'a'};
    /**
     * Byte count of the PCM data that follows the header.
     */
    public int DataHdrLeth;

    public byte[] getHeader() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        WriteChar(bos, fileID);
        WriteInt(bos, fileLength);
        WriteChar(bos, wavTag);
        WriteChar(bos, FmtHdrID);
        WriteInt(bos, FmtHdrLeth);
        WriteShort(bos, FormatTag);
        WriteShort(bos, Channels);
        WriteInt(bos, SamplesPerSec);
        WriteInt(bos, AvgBytesPerSec);
        WriteShort(bos, BlockAlign);
        WriteShort(bos, BitsPerSample);
        WriteChar(bos, DataHdrID);
        WriteInt(bos, DataHdrLeth);
        bos.flush();
        byte[] r = bos.toByteArray();
        bos.close();
        return r;
    }

    private void WriteShort(ByteArrayOutputStream bos, int s) {
        // Low byte first, so 16 is written as 0x10 0x00.
        bos.write(s & 0xff);
        bos.write((s >> 8) & 0xff);
    }

    private void WriteInt(ByteArrayOutputStream bos, int n) {
        bos.write(n & 0xff);
        bos.write((n >> 8) & 0xff);
        bos.write((n >> 16) & 0xff);
        bos.write((n >> 24) & 0xff);
    }

    private void WriteChar(ByteArrayOutputStream bos, char[] id) {
        for (char c : id) {
            bos.write(c);
        }
    }
}
