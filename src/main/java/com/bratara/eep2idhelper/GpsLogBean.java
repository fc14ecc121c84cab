/*
 * Holds one GPS log entry: an id, save and fix times, a text payload and an export flag, persisted
 * by GpsLogBeanDao.
 */
package com.bratara.eep2idhelper;

import java.util.Date;

/**
 * GPS日志实体类
 */
public class GpsLogBean {
    private Long id;

    private Date saveTime;

    private Date gpsTime;

    private String conent;

    /**
     * Starts false; GpsLogBeanDao always writes it as 1 or 0 and reads any non-zero value as true.
     */
    private boolean isExport = false;

    /**
     * The argument order matches the order in which GpsLogBeanDao.readEntity reads the columns:
     * id, save time, GPS time, content, export flag.
     */
    public GpsLogBean(Long id, Date saveTime, Date gpsTime, String conent, boolean isExport) {
        this.id = id;
        this.saveTime = saveTime;
        this.gpsTime = gpsTime;
        this.conent = conent;
        this.isExport = isExport;
    }

    public GpsLogBean() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getSaveTime() {
        return this.saveTime;
    }

    public void setSaveTime(Date saveTime) {
        this.saveTime = saveTime;
    }

    public Date getGpsTime() {
        return this.gpsTime;
    }

    public void setGpsTime(Date gpsTime) {
        this.gpsTime = gpsTime;
    }

    public String getConent() {
        return this.conent;
    }

    public void setConent(String conent) {
        this.conent = conent;
    }

    public boolean getIsExport() {
        return this.isExport;
    }

    public void setIsExport(boolean isExport) {
        this.isExport = isExport;
    }
}
