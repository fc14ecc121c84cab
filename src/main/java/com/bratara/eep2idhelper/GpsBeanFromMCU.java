/*
 * Plain data holder for one row of the GPS_BEAN_FROM_MCU table, read and written by
 * GpsBeanFromMCUDao through its six-argument constructor and its getters and setters. The id stays
 * null until the DAO inserts the row and writes the row id back, and the frame bytes are kept as
 * the same array reference that was given.
 */
package com.bratara.eep2idhelper;

import java.util.Date;

/**
 * A GPS/event frame from the MCU waiting to go to the server: gpsData = link no, 2-byte big-endian length, payload.
 */
public class GpsBeanFromMCU {
    private Long id;
    private Date createData;
    /**
     * Stored in a BLOB column; a null array is stored as NULL and reads back as null.
     */
    private byte[] gpsData;
    private boolean isSend;
    private int eventId;
    private int eventIdExt;

    public GpsBeanFromMCU(Long id, Date createData, byte[] gpsData, boolean isSend, int eventId, int eventIdExt) {
        this.id = id;
        this.createData = createData;
        this.gpsData = gpsData;
        this.isSend = isSend;
        this.eventId = eventId;
        this.eventIdExt = eventIdExt;
    }

    public GpsBeanFromMCU() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getCreateData() {
        return this.createData;
    }

    public void setCreateData(Date createData) {
        this.createData = createData;
    }

    public byte[] getGpsData() {
        return this.gpsData;
    }

    public void setGpsData(byte[] gpsData) {
        this.gpsData = gpsData;
    }

    public boolean getIsSend() {
        return this.isSend;
    }

    public void setIsSend(boolean isSend) {
        this.isSend = isSend;
    }

    public int getEventId() {
        return this.eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public int getEventIdExt() {
        return this.eventIdExt;
    }

    public void setEventIdExt(int eventIdExt) {
        this.eventIdExt = eventIdExt;
    }
}
