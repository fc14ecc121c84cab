/*
 * Wraps one integer setting together with its width in bytes (1, 2 or 4) and a flag that tells
 * whether the last read replaced it. Reads treat the 0xFF marker as "no change", and toBytes
 * writes the value back at the current width.
 */
package com.bratara.eep2idhelper.model.jsalt;

import com.bratara.eep2idhelper.ByteUtilPlus;

public class JsaltInt {
    /**
     * Marker that incoming bytes are compared against; the Byte is unboxed for each comparison.
     */
    private final Byte noChangeByte = ByteUtilPlus.getByte(0x0ff);
    private int value;
    public int SIZE = 0;
    private boolean isUpdate;

    public JsaltInt(int value) {
        this.value = value;
        SIZE = 1;
        isUpdate = true;
    }

    public JsaltInt(int value, int size) {
        this.value = value;
        SIZE = size;
        isUpdate = true;
    }

    /**
     * Always switches the width to one byte, even for a field created with size 2.
     */
    public void setValue(byte value) {
        SIZE = 1;
        if (value != noChangeByte) {
            this.value = ByteUtilPlus.getInt(value);
            isUpdate = true;
        } else {
            isUpdate = false;
        }
    }

    /**
     * The width becomes the array length; only lengths 2 and 4 are decoded, and any other length
     * still sets isUpdate but leaves value as it was.
     */
    public void setValue(byte[] value) {

        SIZE = value.length;
        isUpdate = false;
        // All bytes equal to 0xFF means "no change"
        for (byte oneByte : value) {
            if (oneByte != noChangeByte) {
                if (SIZE == 2) {
                    this.value = ByteUtilPlus.getShort2Int(value, 0);
                } else if (SIZE == 4) {
                    this.value = ByteUtilPlus.getInt(value, 0);
                }

                isUpdate = true;
                break;
            }
        }
    }

    /**
     * Widths other than 1, 2 or 4 return the get00Bytes buffer unchanged.
     */
    public byte[] toBytes() {
        byte[] buffer = ByteUtilPlus.get00Bytes(SIZE);
        if (SIZE == 1) {
            buffer[0] = ByteUtilPlus.getByte(value);
        } else if (SIZE == 2) {
            ByteUtilPlus.upbyte(buffer, 0, ByteUtilPlus.get2lenBigEnd(value));
        } else if (SIZE == 4) {
            ByteUtilPlus.upbyte(buffer, 0, ByteUtilPlus.getBytes(value));
        }
        return buffer;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value + "";
    }
}
