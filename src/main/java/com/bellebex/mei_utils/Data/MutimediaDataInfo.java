/*
 * Holds one multimedia upload split into packets: a header, the total packet count, the peripheral
 * number and a list of body chunks filled by callers through getPacketData. getmutimediaData
 * builds the frame for one packet index and records the send time. sendSuccessIndex is only stored
 * and read here, for callers to track progress.
 */
package com.bellebex.mei_utils.Data;

import android.util.Log;

import com.bellebex.mei_utils.Agreement.jsalt.JsaltFunctionCode;
import com.bellebex.mei_utils.Agreement.jsalt.JsaltOrderUtil;
import com.bratara.eep2idhelper.ByteUtilPlus;

import java.util.ArrayList;
import java.util.List;

public class MutimediaDataInfo {
    private int totalNumber;  //总包数
    private int PeripheralNumber;  //外设序号
    private byte[] packetHead; //数据包头部
    private String packetHeadHex;
    private List<byte[]> packetData; //数据包体
    private int sendSuccessIndex;
    private long lastSendTime;

    private MutimediaDataInfo() {
    }

    public MutimediaDataInfo(int totalNumber, int peripheralNumber, byte[] packetHead) {
        this.totalNumber = totalNumber;
        PeripheralNumber = peripheralNumber;
        this.packetHead = packetHead;
        this.packetHeadHex = ByteUtilPlus.getHexString(packetHead);
        this.packetData = new ArrayList<>();
    }

    /**
     * Leaves packetHead and packetHeadHex null and the peripheral number at 0.
     */
    public MutimediaDataInfo(int totalNumber) {
        this.totalNumber = totalNumber;
        this.packetData = new ArrayList<>();
    }

    /**
     * The body is the header, the total count and packetNo (each encoded by get2lenBigEnd), then
     * chunk packetNo. It is wrapped by combination with the upload function code. packetNo must be
     * a valid index into packetData, or ArrayList throws IndexOutOfBoundsException.
     */
    public byte[] getmutimediaData(int serialNUmber,  int packetNo) {
        this.lastSendTime = System.currentTimeMillis();
        Log.e("kkkkl_jsalt", "getmutimediaData:" + toString());
        byte[] bytes = JsaltOrderUtil.INSTANCE.combination(serialNUmber, PeripheralNumber, JsaltFunctionCode.INSTANCE.getUPLOAD_MULTIMEDIA_DATA(),
                ByteUtilPlus.bytesContact(packetHead, ByteUtilPlus.get2lenBigEnd(totalNumber), ByteUtilPlus.get2lenBigEnd(packetNo), packetData.get(packetNo)));
        Log.e("kkkkl_jsalt","getmutimediaData 2  包序号:" +  packetNo + " bytes.length: " + bytes.length);
        return bytes;
    }

    public int getTotalNumber() {
        return totalNumber;
    }

    public List<byte[]> getPacketData() {
        return packetData;
    }


    public int getSendSuccessIndex() {
        return sendSuccessIndex;
    }

    public void setSendSuccessIndex(int sendSuccessIndex) {
        this.sendSuccessIndex = sendSuccessIndex;
    }

    @Override
    public String toString() {
        return "MutimediaDataInfo{" +
                "totalNumber=" + totalNumber +
                ", PeripheralNumber=" + PeripheralNumber +
                ", sendSuccessIndex=" + sendSuccessIndex +
                ", lastSendTime=" + lastSendTime +
                ", packetHead=" + packetHeadHex +
                '}';
    }
}
