/*
 * Base type for map shapes. It holds an id, a shape type, a name, an entry and exit time window,
 * speed-limit settings and four zone flags, each reached through plain getters and setters.
 * Subclasses such as Rectangle set their own type and override IsPointIn; the base version matches
 * no point.
 */
package com.bratara.imap.shape;

import java.util.Date;

/**
 *
 * A Shape Object Abstract for all type of shapes.
 *
 */
public class ShapeObject {
    /**
     * Stays -1 until setShapeID is called.
     */
    protected int m_ShapeID = -1;
    protected EnumShapeType m_ShapeType = EnumShapeType.NoneShape;
    String shapename="";//路线名称
    /**
     * Both time fields stay null until set.
     */
    Date StartTime;//进入区域开始时间
    Date StopTime;//出区域结束时间

    //外部设定值
    Boolean TimeLimit = false;//是否设置了时间限制
    /**
     * Boxed Boolean fields start false, but their setters store whatever is passed, including
     * null, and the getters return it unchanged.
     */
    Boolean SpeedLimit = false;//是否设置了超速限制
    int OverSpeed = 0;// 超速速度
    int OverSpeedTime = 0;// 超速时间
    /**
     * A Java byte, so values are limited to -128 through 127.
     */
    byte PointNumber = 0;//点序号

    //区域内部属性
    Boolean InZone2Driver = false;
    /**
     * None of the four zone flags is read anywhere in this class; they are only stored and
     * returned.
     */
    Boolean InZone2Platform=false;
    Boolean OutZone2Driver=false;
    Boolean OutZone2Platform=false;

    public ShapeObject(){

    }

    /**
     * Get the ShapeID value
     *
     * @return the ShapeID value
     */
    public int getShapeID() {
        return m_ShapeID;
    }
    /**
     * Get the ShapeType value
     *
     * @return the ShapeType value
     */
    public EnumShapeType getShapeType() {
        return this.m_ShapeType;
    }
    public void setShapeID(int id){
        this.m_ShapeID=id;
    }
    public void setEnumShapeType(EnumShapeType type){
        this.m_ShapeType=type;
    }
    public void setShapename(String name){
        this.shapename=name;
    }
    public Date getStartTime(){return this.StartTime;}
    public Date getStopTime(){return this.StopTime;}
    public void setStartTime(Date starttime){this.StartTime=starttime;}
    public void setStopTime(Date stoptime){ this.StopTime=stoptime;}
    public void setTimeLimit(Boolean timelimit){this.TimeLimit=timelimit;}
    public void setSpeedLimit(Boolean speedlimit){this.SpeedLimit=speedlimit;}
    public void setOverSpeed(int overspeed){this.OverSpeed=overspeed;}
    public void setOverSpeedTime(int overspeedtime){this.OverSpeedTime=overspeedtime;}
    public void setPointNumber(byte pointnumber){this.PointNumber=pointnumber;}

    public Boolean getInZone2Driver(){return this.InZone2Driver;}
    public void setInZone2Driver(Boolean inzone2driver){this.InZone2Driver=inzone2driver;}
    public Boolean getInZone2Platform(){
        return this.InZone2Platform;
    }
    public void setInZone2Platform(Boolean inzone2platform){
        this.InZone2Platform=inzone2platform;
    }
    public Boolean getOutZone2Driver(){return this.OutZone2Driver;}
    public void setOutZone2Driver(Boolean outzone2driver){this.OutZone2Driver=outzone2driver;}
    public Boolean getOutZone2Platform(){return this.OutZone2Platform;}
    public void setOutZone2Platform(Boolean outzone2platform){this.OutZone2Platform=outzone2platform;}


    public String getShapename(){ return this.shapename;}
    public Boolean getSpeedLimit(){return this.SpeedLimit;}
    public int getOverSpeed(){return this.OverSpeed;}
    public int getOverSpeedTime(){return this.OverSpeedTime;}
    public byte getPointNumber(){return this.PointNumber;}
    public Boolean getTimeLimit(){return this.TimeLimit;}

    /**
     * A plain ShapeObject contains no point; shapes with real geometry override this.
     */
    public boolean IsPointIn(Point pt){return false;}


}
