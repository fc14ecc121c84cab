/*
 * Parses a length-prefixed connection parameter block. Byte 0 is the mode, byte 1 the link number
 * and byte 2 the IP length, followed by the IP, then a length and text for the port, the APN user,
 * the APN and the APN password, in that order. Each offset depends on every earlier length.
 * checkRange runs before each read, so a short or null array throws IllegalArgumentException
 * instead of going out of bounds.
 */
package com.bellebex.mei_utils.Data;

import com.bratara.eep2idhelper.ByteUtilPlus;

/**
 * TCP连接
 * UDP连接
 */
public class TCPAndUDP {

    private int ConnectMode;  //连接模式
    private int LinkNumer;    //连接序号
    private int IPLen;        //IP长度
    private String IP;
    private int PortLen;      //端口长度
    private String Port;
    private int ApnLen;      //接入点长度
    private String Apn;
    private int ApnUserLen;   //接入点用户名长度
    private String ApnUser;
    private int ApnPwLen;       //接入点密码长度
    private String ApnPw;

    public TCPAndUDP(byte[] param) {
        // Needs the three fixed header bytes; a null array fails here.
        checkRange(param, 0, 3);
        //连接模式
        ConnectMode = ByteUtilPlus.getByte(param[0]);
        //连接序号
        LinkNumer = ByteUtilPlus.getByte(param[1]);
        //IP长度
        IPLen = ByteUtilPlus.getByte(param[2]);
        // IPLen + 1 covers the IP text and the port length byte right after it. For example, IPLen
        // 9 puts the IP at 3 to 11 and the port length at 12.
        checkRange(param, 3, IPLen + 1);
        //IP
        IP = ByteUtilPlus.getString(ByteUtilPlus.subBytes(param, 3, IPLen));
        //端口长度
        PortLen = ByteUtilPlus.getByte(param[IPLen+3]);
        // Continuing that example with PortLen 4, the port sits at 13 to 16 and the APN user
        // length at IPLen + PortLen + 4 = 17.
        checkRange(param, IPLen + 4, PortLen + 1);
        //端口
        Port = ByteUtilPlus.getString(ByteUtilPlus.subBytes(param, IPLen+ 4, PortLen));
        //接入点用户名长度
        ApnUserLen = ByteUtilPlus.getByte(param[IPLen + PortLen + 4]);
        // The APN user comes before the APN itself, unlike the field order above.
        checkRange(param, IPLen + PortLen + 5, ApnUserLen + 1);
        //接入点用户名
        ApnUser = ByteUtilPlus.getString(ByteUtilPlus.subBytes(param, IPLen + PortLen + 5, ApnUserLen));
        //接入点长度
        ApnLen = ByteUtilPlus.getByte(param[IPLen + PortLen + 5 + ApnUserLen]);
        checkRange(param, IPLen + PortLen + 6 + ApnUserLen, ApnLen + 1);
        //接入点
        Apn = ByteUtilPlus.getString(ByteUtilPlus.subBytes(param, IPLen + PortLen + 6 + ApnUserLen, ApnLen));
        //接入点密码长度
        ApnPwLen = ByteUtilPlus.getByte(param[IPLen + PortLen + 6 + ApnUserLen + ApnLen]);
        // The password is the last field and has no byte after it, so only ApnPwLen is checked,
        // without the + 1.
        checkRange(param, IPLen + PortLen + 7 + ApnUserLen + ApnLen, ApnPwLen);
        //接入点密码
        ApnPw = ByteUtilPlus.getString(ByteUtilPlus.subBytes(param, IPLen + PortLen + 7 + ApnUserLen + ApnLen, ApnPwLen));
    }

    /**
     * Also rejects a negative offset or length, so a negative value from getByte fails here rather
     * than in subBytes.
     */
    private static void checkRange(byte[] param, int offset, int length) {
        if (param == null || offset < 0 || length < 0 || offset + length > param.length) {
            throw new IllegalArgumentException("connection parameters too short: need "
                    + (offset + length) + " bytes, got " + (param == null ? 0 : param.length));
        }
    }

    public int getConnectMode() {
        return ConnectMode;
    }

    /**
     * Setters change one field each; a length field and its string are not kept in step.
     */
    public void setConnectMode(int connectMode) {
        ConnectMode = connectMode;
    }

    public int getLinkNumer() {
        return LinkNumer;
    }

    public void setLinkNumer(int linkNumer) {
        LinkNumer = linkNumer;
    }

    public int getIPLen() {
        return IPLen;
    }

    public void setIPLen(int IPLen) {
        this.IPLen = IPLen;
    }

    public String getIP() {
        return IP;
    }

    public void setIP(String IP) {
        this.IP = IP;
    }

    public int getPortLen() {
        return PortLen;
    }

    public void setPortLen(int portLen) {
        PortLen = portLen;
    }

    public String getPort() {
        return Port;
    }

    public void setPort(String port) {
        Port = port;
    }

    public int getApnLen() {
        return ApnLen;
    }

    public void setApnLen(int apnLen) {
        ApnLen = apnLen;
    }

    public String getApn() {
        return Apn;
    }

    public void setApn(String apn) {
        Apn = apn;
    }

    public int getApnUserLen() {
        return ApnUserLen;
    }

    public void setApnUserLen(int apnUserLen) {
        ApnUserLen = apnUserLen;
    }

    public String getApnUser() {
        return ApnUser;
    }

    public void setApnUser(String apnUser) {
        ApnUser = apnUser;
    }

    public int getApnPwLen() {
        return ApnPwLen;
    }

    public void setApnPwLen(int apnPwLen) {
        ApnPwLen = apnPwLen;
    }

    public String getApnPw() {
        return ApnPw;
    }

    public void setApnPw(String apnPw) {
        ApnPw = apnPw;
    }
}
