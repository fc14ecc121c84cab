/*
 * Plain entity for one stored peripheral report: a row id, a creation time, a sent flag, the raw
 * report bytes and two integer codes. JsaltReportDataDao maps each field to a column, and
 * JsaltReportDataHelper stores and queries these objects.
 */
package com.bratara.eep2idhelper.model.jsalt;

import java.util.Date;

/**外设数据 Peripheral device report data**/

public class JsaltReportData {
    /**
     * Null until the row is inserted; the DAO then writes the generated row id back through setId.
     */
    private Long id;

    /**
     * Stored as epoch milliseconds and used by the time-range and latest-row queries; may be null.
     */
    private Date createData;

    private boolean isSend = false;
    /**
     * Stored as a BLOB; the constructor and setter keep the caller's array itself, not a copy.
     */
    private byte[] reprotData;
    private int peripheralNumber;
    private int functionCode;


    /**
     * Argument order matches the column order in which JsaltReportDataDao.readEntity passes
     * values.
     */
    public JsaltReportData(Long id, Date createData, boolean isSend,
            byte[] reprotData, int peripheralNumber, int functionCode) {
        this.id = id;
        this.createData = createData;
        this.isSend = isSend;
        this.reprotData = reprotData;
        this.peripheralNumber = peripheralNumber;
        this.functionCode = functionCode;
    }



    public JsaltReportData() {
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
    public boolean getIsSend() {
        return this.isSend;
    }
    public void setIsSend(boolean isSend) {
        this.isSend = isSend;
    }

    public byte[] getReprotData() {
        return this.reprotData;
    }

    public void setReprotData(byte[] reprotData) {
        this.reprotData = reprotData;
    }


    public int getPeripheralNumber() {
        return this.peripheralNumber;
    }

    public void setPeripheralNumber(int peripheralNumber) {
        this.peripheralNumber = peripheralNumber;
    }

    public int getFunctionCode() {
        return this.functionCode;
    }

    public void setFunctionCode(int functionCode) {
        this.functionCode = functionCode;
    }

    /**
     * Leaves out createData and the report bytes.
     */
    @Override
    public String toString() {
        return "JsaltReportData{" +
                "id=" + id +
                ", isSend=" + isSend +
                ", peripheralNumber=" + peripheralNumber +
                ", functionCode=" + functionCode +
                '}';
    }
}
