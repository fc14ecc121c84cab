/*
 * Plain data holder for one evidence row, with a getter and setter for every field and a field set
 * that mirrors the columns of the FTP_EVIDENCE_BEAN table one to one. FtpEvidenceBeanDao builds it
 * either through the 21-argument constructor or through the setters when reading a cursor row. It
 * reads the object back through the getters when binding insert or update statements. The id stays
 * null until the object is stored; the DAO then writes the new row id into it.
 */
package com.bratara.eep2idhelper;

import java.util.Date;

/**
 * One recorded evidence file (video or picture) and its FTP upload state; fileType is "VIDEO", "PIC" or "PIC_EVENT".
 */
public class FtpEvidenceBean {
    /**
     * Boxed so it can be null: a null id is left unbound on insert, so the AUTOINCREMENT primary
     * key assigns one, and the DAO's hasKey reports false.
     */
    private Long id;
    private String fileName;
    private String newName;
    private String fileType;
    private String folderName;
    private String backupPic;
    private String eventName;
    /**
     * The four dates may be null and are stored as epoch milliseconds from Date.getTime(); a null
     * date becomes a NULL column and reads back as null.
     */
    private Date createDate;
    private Date startDate;
    private Date endDate;
    private Date lastWriteDate;
    /**
     * Primitive flags and counters cannot be null; they map to NOT NULL columns, with booleans
     * stored as 1 or 0, and stay false or 0 after the no-argument constructor.
     */
    private boolean isFinish;
    private boolean isCompelete;
    private boolean isExist;
    private boolean autoUpload;
    private int uploadIndex;
    private int alarmType;
    private int extAlarmType;
    private int channnel;
    private int priority;
    /**
     * Held as long so sizes above Integer.MAX_VALUE (about 2 GB) fit; the DAO binds and reads it
     * as a long.
     */
    private long fileSize;

    /**
     * Parameter order must match column order 0 to 20, because FtpEvidenceBeanDao.readEntity
     * passes cursor values to this constructor by position; moving a parameter here without moving
     * it there would silently swap values of the same type.
     */
    public FtpEvidenceBean(Long id, String fileName, String newName, String fileType, String folderName, String backupPic, String eventName, Date createDate, Date startDate, Date endDate, Date lastWriteDate, boolean isFinish, boolean isCompelete, boolean isExist, boolean autoUpload, int uploadIndex, int alarmType, int extAlarmType, int channnel, int priority, long fileSize) {
        this.id = id;
        this.fileName = fileName;
        this.newName = newName;
        this.fileType = fileType;
        this.folderName = folderName;
        this.backupPic = backupPic;
        this.eventName = eventName;
        this.createDate = createDate;
        this.startDate = startDate;
        this.endDate = endDate;
        this.lastWriteDate = lastWriteDate;
        this.isFinish = isFinish;
        this.isCompelete = isCompelete;
        this.isExist = isExist;
        this.autoUpload = autoUpload;
        this.uploadIndex = uploadIndex;
        this.alarmType = alarmType;
        this.extAlarmType = extAlarmType;
        this.channnel = channnel;
        this.priority = priority;
        this.fileSize = fileSize;
    }

    /**
     * Leaves every field at its default (null, false or 0), which suits filling the object through
     * setters, as the DAO's in-place readEntity does.
     */
    public FtpEvidenceBean() {
    }

    /**
     * Null for an object that has not been inserted yet.
     */
    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getNewName() {
        return this.newName;
    }

    public void setNewName(String newName) {
        this.newName = newName;
    }

    public String getFileType() {
        return this.fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFolderName() {
        return this.folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getBackupPic() {
        return this.backupPic;
    }

    public void setBackupPic(String backupPic) {
        this.backupPic = backupPic;
    }

    public String getEventName() {
        return this.eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public Date getCreateDate() {
        return this.createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getStartDate() {
        return this.startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return this.endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Date getLastWriteDate() {
        return this.lastWriteDate;
    }

    public void setLastWriteDate(Date lastWriteDate) {
        this.lastWriteDate = lastWriteDate;
    }

    public boolean getIsFinish() {
        return this.isFinish;
    }

    public void setIsFinish(boolean isFinish) {
        this.isFinish = isFinish;
    }

    public boolean getIsCompelete() {
        return this.isCompelete;
    }

    public void setIsCompelete(boolean isCompelete) {
        this.isCompelete = isCompelete;
    }

    public boolean getIsExist() {
        return this.isExist;
    }

    public void setIsExist(boolean isExist) {
        this.isExist = isExist;
    }

    public boolean getAutoUpload() {
        return this.autoUpload;
    }

    public void setAutoUpload(boolean autoUpload) {
        this.autoUpload = autoUpload;
    }

    public int getUploadIndex() {
        return this.uploadIndex;
    }

    public void setUploadIndex(int uploadIndex) {
        this.uploadIndex = uploadIndex;
    }

    public int getAlarmType() {
        return this.alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public int getExtAlarmType() {
        return this.extAlarmType;
    }

    public void setExtAlarmType(int extAlarmType) {
        this.extAlarmType = extAlarmType;
    }

    public int getChannnel() {
        return this.channnel;
    }

    public void setChannnel(int channnel) {
        this.channnel = channnel;
    }

    public int getPriority() {
        return this.priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public long getFileSize() {
        return this.fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
