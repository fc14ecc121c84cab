/*
 * Builds the byte form of an alarm record whose middle section depends on type. Type 100 writes
 * five one-byte detection fields there, and type 101 writes the fatigue value plus four filler
 * bytes, so both take five bytes. A real-time block and a counted list of multimedia entries
 * follow, each encoded by its own class. The type comes from the constructor, and the other fields
 * are filled through setters before calling toByte.
 */
package com.bratara.eep2idhelper.model.jsalt;

import com.bratara.eep2idhelper.ByteUtilPlus;

import java.util.List;

public class JsaltAlarmInfo {
    public final int SIZE = 0;
    //报警标识号
    private long alarmId = 0;
    //状态标志
    private int flagState = 0;
    //事件类型
    private int eventType;
    //车速
    private int vehicleSpeed = 0;
    //车辆与前车的距离
    private int pedestrianSpace = 0;
    //车道偏离类型
    private int deviatingType = 0;
    //道路标识类型
    private int roadIdentificationtype = 0;
    //道路标识数据
    private int roadIdentificationdata = 0;
    //疲劳程度
    private int degreeFatigue = 0;
    //100: ADAS报警, 101: DMS报警
    private int type;
    private int multimediaInformationNumber = 0;

    private RealTimeDataInfo realTimeDataInfo;
    private List<MultimediaInformationInfo> multimediaInformationInfos;

    /**
     * Private, so every instance is created with a type; setType can still change it later.
     */
    private JsaltAlarmInfo() {
    }
    public JsaltAlarmInfo(int type) {
        this.type = type;
    }
    /**
     * Writes alarmId through get4Bytes, then flagState and eventType as one byte each, then the
     * type section, the real-time section, a one-byte entry count and the entries. For type 100
     * with no real-time data and an empty list, that is 4+1+1+5+19+1 = 31 bytes. A type other than
     * 100 or 101 writes no type section, which moves everything after it forward by five bytes.
     * multimediaInformationInfos must be set before calling, because its size is read.
     */
    public byte[] toByte(){
        byte[] data = new byte[0];
        data = ByteUtilPlus.bytesContact(data,ByteUtilPlus.get4Bytes(this.alarmId));
        data = ByteUtilPlus.bytesContact(data,ByteUtilPlus.get1Bytes(this.flagState));
        data = ByteUtilPlus.bytesContact(data,ByteUtilPlus.get1Bytes(this.eventType));
        if(this.type == 100){
            data = ByteUtilPlus.bytesContact(data,ByteUtilPlus.get1Bytes(this.vehicleSpeed));
            data = ByteUtilPlus.bytesContact(data,ByteUtilPlus.get1Bytes(this.pedestrianSpace));
            data = ByteUtilPlus.bytesContact(data,ByteUtilPlus.get1Bytes(this.deviatingType));
            data = ByteUtilPlus.bytesContact(data,ByteUtilPlus.get1Bytes(this.roadIdentificationtype));
            data = ByteUtilPlus.bytesContact(data,ByteUtilPlus.get1Bytes(this.roadIdentificationdata));
        }else if(this.type == 101){
            data = ByteUtilPlus.bytesContact(data,ByteUtilPlus.get1Bytes(this.degreeFatigue));
            // The four bytes from get00Bytes(4) bring the type-101 section to the same five bytes
            // as the type-100 one. This keeps the sections that follow at the same offsets for
            // both types.
            data = ByteUtilPlus.bytesContact(data,ByteUtilPlus.get00Bytes(4));
        }

        // With no real-time data, 19 bytes from get00Bytes fill the section. The two branches
        // yield the same width only when toAlarmRealData returns 19 bytes.
        if (this.realTimeDataInfo == null) {
            data = ByteUtilPlus.bytesContact(data,ByteUtilPlus.get00Bytes(19));
        } else {
            data = ByteUtilPlus.bytesContact(data,this.realTimeDataInfo.toAlarmRealData());
        }

        // The entry count is written as a single byte, followed by each entry's toByte output in
        // list order.
        data = ByteUtilPlus.bytesContact(data,ByteUtilPlus.get1Bytes(this.multimediaInformationInfos.size()));
        for (int i = 0; i <multimediaInformationInfos.size() ; i++) {
            data = ByteUtilPlus.bytesContact(data,multimediaInformationInfos.get(i).toByte());
        }

        return data;
    }

    public long getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(long value) {
        this.alarmId = value;
    }


    public int getFlagState() {
        return flagState;
    }

    public void setFlagState(int flagState) {
        this.flagState = flagState;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public int getVehicleSpeed() {
        return vehicleSpeed;
    }

    public void setVehicleSpeed(int vehicleSpeed) {
        this.vehicleSpeed = vehicleSpeed;
    }

    public int getPedestrianSpace() {
        return pedestrianSpace;
    }

    public void setPedestrianSpace(int pedestrianSpace) {
        this.pedestrianSpace = pedestrianSpace;
    }

    public int getDeviatingType() {
        return deviatingType;
    }

    public void setDeviatingType(int deviatingType) {
        this.deviatingType = deviatingType;
    }

    public int getRoadIdentificationtype() {
        return roadIdentificationtype;
    }

    public void setRoadIdentificationtype(int roadIdentificationtype) {
        this.roadIdentificationtype = roadIdentificationtype;
    }

    public int getDegreeFatigue() {
        return degreeFatigue;
    }

    public void setDegreeFatigue(int degreeFatigue) {
        this.degreeFatigue = degreeFatigue;
    }

    public RealTimeDataInfo getRealTimeDataInfo() {
        return realTimeDataInfo;
    }

    public void setRealTimeDataInfo(RealTimeDataInfo realTimeDataInfo) {
        this.realTimeDataInfo = realTimeDataInfo;
    }

    public int getMultimediaInformationNumber() {
        return multimediaInformationNumber;
    }

    public void setMultimediaInformationNumber(int multimediaInformationNumber) {
        this.multimediaInformationNumber = multimediaInformationNumber;
    }
    public List<MultimediaInformationInfo> getMultimediaInformationInfos() {
        return multimediaInformationInfos;
    }

    public void setMultimediaInformationInfos(List<MultimediaInformationInfo> multimediaInformationInfos) {
        this.multimediaInformationInfos = multimediaInformationInfos;
    }

    public int getType() {
        return type;
    }

    public void setType(int value) {
        this.type = value;
    }

    @Override
    public String toString() {
        // Prints the list size under the label multimediaInformationNumber, so the list must be
        // non-null here as well.
        return "JsaltAlarmInfo{" +
                "type=" + type +
                ", alarmId=" + alarmId +
                ", eventType=" + eventType +
                ", vehicleSpeed=" + vehicleSpeed +
                ", pedestrianSpace=" + pedestrianSpace +
                ", deviatingType=" + deviatingType +
                ", roadIdentificationtype=" + roadIdentificationtype +
                ", degreeFatigue=" + degreeFatigue +
                ", multimediaInformationNumber=" + multimediaInformationInfos.size() +
                '}';
    }

    /**
     * 0x64 and 0x65 equal 100 and 101, the type values toByte branches on.
     */
    public static final int PERIPHERALNUMBER_ADAS = 0x64 ;
    public static final int PERIPHERALNUMBER_DMS = 0x65 ;
}
