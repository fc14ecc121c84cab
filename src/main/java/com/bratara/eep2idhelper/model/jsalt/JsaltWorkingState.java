/*
 * Builds the SIZE-byte working-state body a device reports, holding a state code plus fault flags
 * packed as single bits. Callers set the state and flags through the setters in any order, then
 * call toBytes or toHexString. Both rebuild the whole array from the current fields on every call,
 * so no encoded bytes are kept between calls.
 */
package com.bratara.eep2idhelper.model.jsalt;

import com.bratara.eep2idhelper.ByteUtilPlus;

/*
* 工作状态的信息体
*    设备工作状态 + 各项故障标志
* */

public class JsaltWorkingState {
    /**
     * 正常运行
     */
    public final static byte STATE_NORMAL = 0x01;
    /**
     * 待机
     */
    public final static byte STATE_STANDBY = 0x02;
    /**
     * 升级
     */
    public final static byte STATE_UPGRADE = 0x03;
    /**
     * 故障
     */
    public final static byte STATE_ABNORMAL = 0x04;
    /**
     * 数据体长度（字节）
     */
    public final static int SIZE = 5;

    /**
     * Written into byte 0 and defaults to STATE_NORMAL. setWorkState stores any byte without
     * checking it against the STATE_ constants.
     */
    private byte workState = STATE_NORMAL;
    /**
     * 摄像头故障
     */
    private boolean isErrorCamera = false;
    /**
     * 主存储器故障
     */
    private boolean isErrorMainStorage = false;
    /**
     * 辅助存储器故障
     */
    private boolean isErrorAuxiliaryStorage = false;
    /**
     * 红外补光灯故障
     */
    private boolean isErrorInfraredLight = false;
    /**
     * 扬声器故障
     */
    private boolean isErrorSpeaker = false;
    /**
     * 电池故障
     */
    private boolean isErrorBattery = false;
    /**
     * 通讯模块故障
     */
    private boolean isErrorCommunication = false;
    /**
     * 分辨率故障
     */
    private boolean isErrorDefinition = false;

    /**
     * Starts from a fresh SIZE-byte buffer and puts the state at offset 0. Bits 0–5 of byte 4 hold
     * the camera, main storage, auxiliary storage, infrared light, speaker and battery flags. Bits
     * 2–3 of byte 3 hold the communication and resolution flags. This method writes nothing to
     * bytes 1 and 2.
     */
    public byte[] toBytes() {
        byte[] workStateByte = ByteUtilPlus.get00Bytes(SIZE);

        ByteUtilPlus.upbyte(workStateByte, 0, workState);

        // upbit receives the byte by value, so each result must be assigned back or the bit is
        // lost. For example, camera and battery faults alone leave byte 4 with bits 0 and 5 set.
        workStateByte[4] = ByteUtilPlus.upbit(workStateByte[4], 0, isErrorCamera);
        workStateByte[4] = ByteUtilPlus.upbit(workStateByte[4], 1, isErrorMainStorage);
        workStateByte[4] = ByteUtilPlus.upbit(workStateByte[4], 2, isErrorAuxiliaryStorage);
        workStateByte[4] = ByteUtilPlus.upbit(workStateByte[4], 3, isErrorInfraredLight);
        workStateByte[4] = ByteUtilPlus.upbit(workStateByte[4], 4, isErrorSpeaker);
        workStateByte[4] = ByteUtilPlus.upbit(workStateByte[4], 5, isErrorBattery);

        workStateByte[3] = ByteUtilPlus.upbit(workStateByte[3], 2, isErrorCommunication);
        workStateByte[3] = ByteUtilPlus.upbit(workStateByte[3], 3, isErrorDefinition);


        return workStateByte;
    }

    /**
     * Hex text of a freshly encoded body, built from the current field values at the moment of the
     * call.
     */
    public String toHexString() {
        return ByteUtilPlus.getHexString(toBytes());
    }

    public void setWorkState(byte workState) {
        this.workState = workState;
    }

    public void setErrorCamera(boolean isErrorCamera) {
        this.isErrorCamera = isErrorCamera;
    }

    public void setErrorMainStorage(boolean isErrorMainStorage) {
        this.isErrorMainStorage = isErrorMainStorage;
    }

    public void setErrorAuxiliaryStorage(boolean isErrorAuxiliaryStorage) {
        this.isErrorAuxiliaryStorage = isErrorAuxiliaryStorage;
    }

    public void setErrorInfraredLight(boolean isErrorInfraredLight) {
        this.isErrorInfraredLight = isErrorInfraredLight;
    }

    public void setErrorSpeaker(boolean errorSpeaker) {
        isErrorSpeaker = errorSpeaker;
    }

    public void setErrorBattery(boolean errorBattery) {
        isErrorBattery = errorBattery;
    }

    public void setErrorCommunication(boolean errorCommunication) {
        isErrorCommunication = errorCommunication;
    }

    public void setErrorDefinition(boolean errorDefinition) {
        isErrorDefinition = errorDefinition;
    }
}
