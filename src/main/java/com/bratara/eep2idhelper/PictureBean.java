package com.bratara.eep2idhelper;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

import java.util.Date;

@Entity
public class PictureBean {

    @Id(autoincrement = true)
    private Long id;

    private String brataraPictureName;
    private String hobotPictureName;
    private Date createDate = new Date(System.currentTimeMillis());
    private int eventCode = 0;
    private int processIndex = 0;
    private boolean finishUpload = false;
    private Date finishDate = new Date(System.currentTimeMillis());
    private boolean isNeedDelete = true;

    @Generated(hash = 1538959824)
    public PictureBean(Long id, String brataraPictureName, String hobotPictureName,
            Date createDate, int eventCode, int processIndex, boolean finishUpload,
            Date finishDate, boolean isNeedDelete) {
        this.id = id;
        this.brataraPictureName = brataraPictureName;
        this.hobotPictureName = hobotPictureName;
        this.createDate = createDate;
        this.eventCode = eventCode;
        this.processIndex = processIndex;
        this.finishUpload = finishUpload;
        this.finishDate = finishDate;
        this.isNeedDelete = isNeedDelete;
    }

    public PictureBean() {
    }

    public String getBrataraPictureName() {
        return brataraPictureName;
    }

    public void setBrataraPictureName(String brataraPictureName) {
        this.brataraPictureName = brataraPictureName;
    }

    public String getHobotPictureName() {
        return hobotPictureName;
    }

    public void setHobotPictureName(String hobotPictureName) {
        this.hobotPictureName = hobotPictureName;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public int getEventCode() {
        return eventCode;
    }

    public void setEventCode(int eventCode) {
        this.eventCode = eventCode;
    }

    public int getProcessIndex() {
        return processIndex;
    }

    public void setProcessIndex(int processIndex) {
        this.processIndex = processIndex;
    }

    public boolean isFinishUpload() {
        return finishUpload;
    }

    public void setFinishUpload(boolean finishUpload) {
        this.finishUpload = finishUpload;
    }

    public Date getFinishDate() {
        return finishDate;
    }

    public void setFinishDate(Date finishDate) {
        this.finishDate = finishDate;
    }

    public boolean getFinishUpload() {
        return this.finishUpload;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "PictureBean{" +
                "id=" + id +
                ", brataraPictureName='" + brataraPictureName + '\'' +
                ", hobotPictureName='" + hobotPictureName + '\'' +
                ", createDate=" + createDate +
                ", eventCode=" + eventCode +
                ", processIndex=" + processIndex +
                ", finishUpload=" + finishUpload +
                ", finishDate=" + finishDate +
                '}';
    }

    public boolean getIsNeedDelete() {
        return this.isNeedDelete;
    }

    public void setIsNeedDelete(boolean isNeedDelete) {
        this.isNeedDelete = isNeedDelete;
    }
}
