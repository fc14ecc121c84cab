package com.bratara.eep2idhelper.model.jsalt;

import com.bratara.eep2idhelper.ByteUtilPlus;

/**
 * One multimedia file (picture/audio/video) of a JSALT alarm; id is the multimedia id, state is
 * true once the file is completely saved.
 */
public class MultimediaInformationInfo {
    private Long id;
    private int type;
    private boolean state;
    private String filePath;

    public MultimediaInformationInfo(Long id, int type, boolean state, String filePath) {
        this.id = id;
        this.type = type;
        this.state = state;
        this.filePath = filePath;
    }

    public MultimediaInformationInfo() {
    }

    /** Entry of the alarm record: type(1) multimedia id(4). */
    public byte[] toByte() {
        return ByteUtilPlus.bytesContact(ByteUtilPlus.get1Bytes(type), ByteUtilPlus.get4Bytes(id == null ? 0 : id));
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean getState() {
        return this.state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public String toString() {
        return "MultimediaInformationInfo{id=" + id + ", type=" + type + ", state=" + state + ", filePath=" + filePath + "}";
    }
}
