/*
 * A raw LinkedList used as a byte queue. Bytes are added one by one as boxed Byte values and cast
 * back to byte when read or removed.
 */
package com.bellebex.mei_utils.Data;

import android.util.Log;

import com.bratara.eep2idhelper.ByteUtilPlus;

import java.util.LinkedList;

public class MyLinkedList<Byte> extends LinkedList {

    /**
     * A null or empty array adds nothing.
     */
    public void addbyteslist(byte[] bytes) {
        if (bytes != null && bytes.length > 0) {
            for (byte b : bytes) {
                add(b);
            }
        }
    }

    /**
     * Adds the first length bytes only when the array is at least length long; a shorter
     * array adds nothing.
     */
    public void addbyteslist(byte[] bytes, int length) {
        if (bytes != null && bytes.length > 0 && bytes.length >= length) {
            for (int i = 0; i < length; i++) {
                add(bytes[i]);
            }
        }
    }

    /**
     * Throws NoSuchElementException on an empty list, as LinkedList.removeFirst does.
     */
    public byte removeFirstbybyte() {
        return (byte) super.removeFirst();
    }

    /**
     * Each get walks the linked list, and a range past the end throws IndexOutOfBoundsException.
     */
    public byte[] getbytes(int start, int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) get(start + i);
        }
        return bytes;
    }


    /**
     * Copies every element in order. If a read fails, it logs the index reached and the bytes
     * before it, then returns an empty array.
     */
    public byte[] getbytes() {
        byte[] bytes = new byte[size()];
        int i = 0;
        try {
            for (; i < size(); i++) {
                bytes[i] = (byte) get(i);
            }
        } catch (Exception e) {
            byte[] bytess = ByteUtilPlus.intsContact((byte) get(i - 5), (byte) get(i - 4), (byte) get(i - 3), (byte) get(i - 2), (byte) get(i - 1));
            Log.e("kkkkl_jsalt", "MyLinkedList" + e.getMessage() + i + "     "  + ByteUtilPlus.getHexString(bytess));
            return new byte[0];
        }
        return bytes;
    }
}
