/*
 * Holds the settings for one photo-capture request: trigger time, starting sequence number, photo
 * count, interval, name prefix, resolution code, peripheral number and alarm id. It also holds a
 * save listener and a growing list of multimedia records. The resolution code is kept raw, and two
 * parallel getters turn it into a pixel width and height. Both constructors create the record list
 * and there is no setter for it, so it is always non-null.
 */
package com.bellebex.mei_utils.Data;

import com.bellebex.mei_utils.Agreement.jsalt.ISavePicListener;
import com.bratara.eep2idhelper.model.jsalt.MultimediaInformationInfo;

import java.util.ArrayList;
import java.util.List;

public class JsaltPicInfo {
    private Long triggeringTime;   //触发事件
    private int saveNumber;   //起始序号
    private int PhotoNumber;  //拍摄张数
    private int PhotoTimeInterval; //摄影间隔
    private String picNameHead; //命名条件
    /**
     * Raw resolution code. The getters map 2 to 704x288, 3 to 704x576, 4 to 640x480, and 5 and 6
     * to 1280x720; any other value, including 0 and 1, gives 352x288.
     */
    private int phoneResolution;  //摄像分辨率
    private int PeripheralNumber;  //外围设备
    private long alarmID;
    private ISavePicListener iSavePicListener;
    private List<MultimediaInformationInfo> multimediaInformationInfos;

    /**
     * Only creates the empty record list; every other field keeps its Java default, such as a null
     * trigger time and listener.
     */
    private JsaltPicInfo() {
        multimediaInformationInfos = new ArrayList<>();
    }

    public JsaltPicInfo(Long triggeringTime, int saveNumber, int photoNumber,
                        int photoTimeInterval, String picNameHead,
                        int phoneResolution, int peripheralNumber,
                        long alarmID, ISavePicListener iSavePicListener) {
        this.multimediaInformationInfos = new ArrayList<>();
        this.triggeringTime = triggeringTime;
        this.saveNumber = saveNumber;
        PhotoNumber = photoNumber;
        PhotoTimeInterval = photoTimeInterval;
        this.picNameHead = picNameHead;
        this.phoneResolution = phoneResolution;
        PeripheralNumber = peripheralNumber;
        this.alarmID = alarmID;
        this.iSavePicListener = iSavePicListener;
    }

    public Long getTriggeringTime() {
        return triggeringTime;
    }

    public void setTriggeringTime(Long triggeringTime) {
        this.triggeringTime = triggeringTime;
    }

    public int getSaveNumber() {
        return saveNumber;
    }

    public void setSaveNumber(int saveNumber) {
        this.saveNumber = saveNumber;
    }

    public int getPhotoNumber() {
        return PhotoNumber;
    }

    public void setPhotoNumber(int photoNumber) {
        PhotoNumber = photoNumber;
    }

    public int getPhotoTimeInterval() {
        return PhotoTimeInterval;
    }

    public void setPhotoTimeInterval(int photoTimeInterval) {
        PhotoTimeInterval = photoTimeInterval;
    }

    public String getPicNameHead() {
        return picNameHead;
    }

    public void setPicNameHead(String picNameHead) {
        this.picNameHead = picNameHead;
    }

    public int getPeripheralNumber() {
        return PeripheralNumber;
    }

    public void setPeripheralNumber(int peripheralNumber) {
        PeripheralNumber = peripheralNumber;
    }

    public long getAlarmID() {
        return alarmID;
    }

    public void setAlarmID(long alarmID) {
        this.alarmID = alarmID;
    }

    /**
     * Width half of the resolution mapping; any new code must be added here and in
     * getPhoneResolutionH together, or width and height will disagree.
     */
    public int getPhoneResolutionW() {
        if (phoneResolution == 2) {
            return 704;
        } else if (phoneResolution == 3) {
            return  704;
        } else if (phoneResolution == 4) {
            return 640;
        } else if (phoneResolution == 5) {
            return 1280;
        } else if (phoneResolution == 6) {
            return 1280;
        } else {
            return 352;
        }
    }

    /**
     * For example, code 3 gives 576 here and 704 from the width getter, so 704x576.
     */
    public int getPhoneResolutionH() {
        if (phoneResolution == 2) {
            return 288;
        } else if (phoneResolution == 3) {
            return  576;
        } else if (phoneResolution == 4) {
            return  480;
        } else if (phoneResolution == 5) {
            return 720;
        } else if (phoneResolution == 6) {
            return 720;
        } else {
            return 288;
        }
    }

    public ISavePicListener getiSavePicListener() {
        return iSavePicListener;
    }

    /**
     * Returns the live list, not a copy, so a caller that changes it changes this object's
     * records.
     */
    public List<MultimediaInformationInfo> getMultimediaInformationInfos() {
        return multimediaInformationInfos;
    }

    /**
     * Appends without checking, so duplicates and null entries are kept in insertion order.
     */
    public void addMultimediaInformationInfo(MultimediaInformationInfo m){
        this.multimediaInformationInfos.add(m);
    }
}
