/*
 * Holds a variable-length list of per-channel camera rotation records: a count byte followed by
 * that many 5-byte RotateInfo entries. The byte[] constructor sizes the cameras array from the
 * count and fills it while whole records remain. toBytes rebuilds the same shape from number and
 * cameras, and getCameraMap indexes the parsed entries by channel. number, not the array length,
 * decides how many records are written.
 */
package com.bratara.eep2idhelper.model;

import com.bratara.eep2idhelper.ByteUtilPlus;

import java.util.HashMap;

public class CameraRotateInfo {
    int number;

    private byte version;
    private int maxlen = 0;
    private int EEPId = 0;

    public CameraRotateInfo() {

    }


    /**
     * Example: a count of 3 with a 12-byte buffer reads records at offsets 1 and 6; at offset 11,
     * 11 + 5 > 12 ends the loop and cameras[2] stays null. An empty buffer throws
     * ArrayIndexOutOfBoundsException at the count read.
     */
    public CameraRotateInfo(byte[] buffer) {

        int offset = 0;
        number = ByteUtilPlus.getInt(buffer[offset++]);

        // A count of 0 or below leaves cameras null.
        if (number > 0) {
            cameras = new RotateInfo[number];

            for (int i = 0; i < number; i++) {
                if(offset+5 > buffer.length)
                    break;

                cameras[i] = new RotateInfo(ByteUtilPlus.subBytes(buffer, offset, 5));
                offset+=5;
            }
        }
    }


    public CameraRotateInfo(String hex) {
        this(ByteUtilPlus.toByteArray(hex));
    }

    /**
     * When number > 0 the output is 1 + 5×number bytes: entries that are null or beyond the array
     * are padded with get00Bytes(5), and array entries past number are dropped.
     */
    public byte[] toBytes() {
        byte[] buffer = new byte[0];

        buffer = ByteUtilPlus.bytesAdd(buffer, ByteUtilPlus.getByte(number));

        if (number > 0) {
            for (int i = 0; i < number; i++) {
                if(cameras!=null && i<cameras.length && cameras[i]!=null) {
                    buffer = ByteUtilPlus.bytesAdd(buffer, cameras[i].toBytes());
                }
                else{
                    buffer = ByteUtilPlus.bytesAdd(buffer, ByteUtilPlus.get00Bytes(5));
                }
            }
        }
        return buffer;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    RotateInfo[] cameras;

    public RotateInfo[] getCameras() {
        return cameras;
    }

    /**
     * Keys entries by channel; if two entries share a chn, the later one in the array replaces the
     * earlier.
     */
    public HashMap<Integer,RotateInfo> getCameraMap() {
        HashMap<Integer,RotateInfo> map = new HashMap<>();

        // entries stay null when the buffer was shorter than the announced count
        if (cameras != null) {
            for(RotateInfo item:cameras){
                if (item != null) {
                    map.put(item.chn,item);
                }
            }
        }

        return map;
    }

    public void setCameras(RotateInfo[] cameras) {
        this.cameras = cameras;
    }

    /**
     * Non-static inner class, so an instance needs an enclosing CameraRotateInfo; SIZE can still
     * be static because it is a compile-time constant.
     */
    public class RotateInfo {
        /**
         * 数据包内容总长度
         */
        public static final int SIZE = 5;

        int chn;
        int mode;
        int option;
        int degrees;

        public RotateInfo() {

        }


        /**
         * Mode values 1 and 2 both count as mirrored; every other value returns false.
         */
        public boolean isOpenMirror(){
            return mode == 1||mode == 2;
        }

        /**
         * Layout is chn at 0, mode at 1, option at 2 and degrees at 3–4; a slice of any other
         * length leaves all four at 0.
         */
        public RotateInfo(byte[] buffer) {
            if (buffer.length != SIZE) {
                return;
            }
            int b = 0;
            this.chn = ByteUtilPlus.getInt(buffer[b++]);
            this.mode = ByteUtilPlus.getInt(buffer[b++]);
            this.option = ByteUtilPlus.getInt(buffer[b++]);
            this.degrees = ByteUtilPlus.getShort2Int(buffer, b);b+=2;
        }

        public RotateInfo(String hex) {
            this(ByteUtilPlus.toByteArray(hex));
        }

        /**
         * Mirrors the byte[] constructor; chn, mode and option are each narrowed to one byte with
         * getByte, and degrees is packed with get2lenBigEnd.
         */
        public byte[] toBytes() {
            byte[] buffer = new byte[SIZE];
            int b = 0;
            ByteUtilPlus.upbyte(buffer, b, ByteUtilPlus.getByte(chn));b+=1;
            ByteUtilPlus.upbyte(buffer, b, ByteUtilPlus.getByte(mode));b+=1;
            ByteUtilPlus.upbyte(buffer, b, ByteUtilPlus.getByte(option));b+=1;
            ByteUtilPlus.upbyte(buffer, b, ByteUtilPlus.get2lenBigEnd(degrees));b+=2;
            return buffer;
        }

        public int getChn() {
            return chn;
        }

        public void setChn(int chn) {
            this.chn = chn;
        }

        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public int getOption() {
            return option;
        }

        public void setOption(int option) {
            this.option = option;
        }

        public int getDegrees() {
            return degrees;
        }

        public void setDegrees(int degrees) {
            this.degrees = degrees;
        }
    }
}
