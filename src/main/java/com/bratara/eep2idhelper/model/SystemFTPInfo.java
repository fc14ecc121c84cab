/*
 * Holds an upload setting of exactly 466 bytes: an enable flag, a 201-byte remote server block, a
 * 260-byte remote directory and a 4-byte file size limit. The constructors decode those fixed
 * offsets and toBytes writes them back. The server block is parsed and written by the inner
 * System_RemoteServerConfig_t, which needs an enclosing SystemFTPInfo instance.
 */
package com.bratara.eep2idhelper.model;

import com.bratara.eep2idhelper.ByteUtilPlus;

import java.io.Serializable;

public class SystemFTPInfo implements Serializable{
    /**
     * 466 = 1 enable byte + 201 server bytes + 260 directory bytes + 4 size bytes.
     */
    public final static int SIZE=466;
    private int EEPId = 0x0000;
    private int maxlen = 0;
    private  byte version;
    private boolean bEnable;                        // 是否启用上传          读写            页面上现有
    private System_RemoteServerConfig_t server;     // 上传服务器配置        读写            页面上现有
    private String cRemoteDir;                      // 远程存储目录          写              
    private long iMaxFileLen;                       // 最大上传文件大小,0  无限制   读写          


    public SystemFTPInfo() {
    }

    /**
     * If the length is not exactly 466, it returns with every field at its default, so server
     * stays null and toBytes would throw NullPointerException on server.toBytes().
     */
    public SystemFTPInfo(byte[] by) {
        if(by.length!=SIZE){
            return;
        }
        bEnable = ByteUtilPlus.getBoolean(by[0]);
        // Server bytes occupy offsets 1–201, so the directory begins right after, at 202.
        server = new System_RemoteServerConfig_t(ByteUtilPlus.subBytes(by, 1, 201));
        cRemoteDir= ByteUtilPlus.BigbyteArray2UnicodeString(ByteUtilPlus.subBytes(by,202,260));
        // The size limit is the last four bytes, 462–465.
        iMaxFileLen = ByteUtilPlus.get4Long(by, 462);
    }

    public SystemFTPInfo(String str){
        this(ByteUtilPlus.toByteArray(str));
    }

    /**
     * Writes into a fixed SIZE array at the same offsets the constructor reads, so a decoded
     * instance re-encodes to the same layout.
     */
    public byte[] toBytes() {
        byte[] by = new byte[SIZE];
        ByteUtilPlus.upbyte(by, 0, ByteUtilPlus.getByte(bEnable));
        ByteUtilPlus.upbyte(by, 1, server.toBytes());
        // The directory field is written twice at offset 202: first get00Bytes(260) across the
        // whole field, then the encoded directory over its start.
        ByteUtilPlus.upbyte(by, 202, ByteUtilPlus.get00Bytes(260));
        ByteUtilPlus.upbyte(by, 202, ByteUtilPlus.UnicodeString2BigBytes(cRemoteDir));
        ByteUtilPlus.upbyte(by, 462, ByteUtilPlus.get4Bytes(iMaxFileLen));

        return by;
    }

    public int getEEPId() {
        return EEPId;
    }

    public void setEEPId(int EEPId) {
        this.EEPId = EEPId;
    }

    public int getMaxlen() {
        return maxlen;
    }

    public void setMaxlen(int maxlen) {
        this.maxlen = maxlen;
    }

    public boolean isbEnable() {
        return bEnable;
    }

    public void setbEnable(boolean bEnable) {
        this.bEnable = bEnable;
    }

    public System_RemoteServerConfig_t getServer() {
        return server;
    }

    public void setServer(System_RemoteServerConfig_t server) {
        this.server = server;
    }

    public String getcRemoteDir() {
        return cRemoteDir;
    }

    public void setcRemoteDir(String cRemoteDir) {
        this.cRemoteDir = cRemoteDir;
    }

    public long getiMaxFileLen() {
        return iMaxFileLen;
    }

    public void setiMaxFileLen(long iMaxFileLen) {
        this.iMaxFileLen = iMaxFileLen;
    }

    @Override
    public String toString() {
        return "SystemFTPInfo{" +
                "EEPId=" + EEPId +
                ", maxlen=" + maxlen +
                ", version=" + version +
                ", bEnable=" + bEnable +
                ", server=" + server +
                ", cRemoteDir='" + cRemoteDir + '\'' +
                ", iMaxFileLen=" + iMaxFileLen +
                '}';
    }

    /**
     * Server block layout: 0 serverName (64 bytes), 64 ip (4 bytes), 68 port (4 bytes), 72
     * userName (64 bytes), 136 password (64 bytes), 200 anonymity flag.
     */
    public class System_RemoteServerConfig_t implements Serializable{
        /**
         * 201 = 64 + 4 + 4 + 64 + 64 + 1.
         */
        public final static int SIZE=201;

        private String serverName;                  // 服务器名称  NULL  类型为0时，需要填写," "
        private long ip;                            // ip 地址
        private long port;                          // 端口号
        private String userName;                    //用户名    NULL  类型为0时，需要填写," "
        private String password;                    // 密码      NULL  类型为0时，需要填写," "
        private boolean anonymity;                  // 是否匿名

        public System_RemoteServerConfig_t() {
        }

        /**
         * There is no length check; by[200] is indexed directly, so an array shorter than 201
         * bytes throws ArrayIndexOutOfBoundsException.
         */
        public System_RemoteServerConfig_t(byte[] by) {
            serverName = ByteUtilPlus.getString(ByteUtilPlus.subBytes(by, 0, 64));
            ip = ByteUtilPlus.get4Long(by, 64);
            // Port is read with getInt and stored as a long, then written back with the same
            // four-byte get4Bytes used for ip.
            port = ByteUtilPlus.getInt(by, 68);
            userName = ByteUtilPlus.getString(ByteUtilPlus.subBytes(by, 72, 64));
            password = ByteUtilPlus.getString(ByteUtilPlus.subBytes(by, 136, 64));
            anonymity = ByteUtilPlus.getBoolean(by[200]);
        }

        public byte[] toBytes() {
            byte[] by = new byte[SIZE];
            ByteUtilPlus.upbyte(by,0,ByteUtilPlus.getBytes(serverName, 64));
            ByteUtilPlus.upbyte(by,64,ByteUtilPlus.get4Bytes(ip));
            ByteUtilPlus.upbyte(by,68,ByteUtilPlus.get4Bytes(port));
            ByteUtilPlus.upbyte(by,72,ByteUtilPlus.getBytes(userName, 64));
            ByteUtilPlus.upbyte(by,136,ByteUtilPlus.getBytes(password, 64));
            ByteUtilPlus.upbyte(by,200,ByteUtilPlus.getByte(anonymity));
            return by;
        }

        public String getServerName() {
            return serverName;
        }

        public void setServerName(String serverName) {
            this.serverName = serverName;
        }

        public long getIp() {
            return ip;
        }

        public void setIp(long ip) {
            this.ip = ip;
        }

        public long getPort() {
            return port;
        }

        public void setPort(long port) {
            this.port = port;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public boolean isAnonymity() {
            return anonymity;
        }

        public void setAnonymity(boolean anonymity) {
            this.anonymity = anonymity;
        }
    }
}
