/*
 * Reads and writes a fixed-layout Wi-Fi configuration block: one byte each for support mode and
 * select mode, a 75-byte static-address block, one count byte, then that many 96-byte SSID/key
 * entries. The byte[] constructor walks the buffer with a running offset and hands each slice to
 * the nested types' own parsers. toBytes appends the same fields in the same order and widths.
 * With n entries the block is 78 + 96*n bytes, e.g. 270 for two.
 */
package com.bratara.eep2idhelper.model;

import com.bratara.eep2idhelper.ByteUtilPlus;

import java.io.Serializable;
import java.util.Arrays;

public class wifiListConfigIndo implements Serializable {
    private byte supportMode; //wifi支持模式

    private int selectMode; //选择wifi的模式

    private wifiStaticParam wifiStatic;  //wifi固定位置信息

    private int supportNumber; //模块支持的SSID个数

    private wirelessParam vwireless[];//模块支持的SSID

    private int EEPId=0;
    private int maxlen=0;

    public wifiListConfigIndo(){
    }

    /**
     * Expects the layout to start at index 0; the count is read directly at index 77, so data
     * needs at least 78 bytes before any entry is parsed.
     */
    public wifiListConfigIndo(byte[] data){
        int offset=0;
        supportMode = data[offset];
        offset+=1;
        selectMode = ByteUtilPlus.getInt(data[offset]);
        offset+=1;
        // The static block spans indices 2..76, and the count byte follows it at 77.
        this.wifiStatic = new wifiStaticParam(ByteUtilPlus.subBytes(data,offset,wifiStaticParam.SIZE));
        offset+=wifiStaticParam.SIZE;
        this.supportNumber = ByteUtilPlus.getInt(data[offset]);
        offset+=1;
        // The array is sized by the count byte, so a count of zero leaves an empty array rather
        // than null.
        this.vwireless = new wirelessParam[supportNumber];
        if(supportNumber>0)
        {
            for(int i=0;i<supportNumber;i++)
            {
                // Entry i starts at 78 + 96*i, e.g. the second entry at 174.
                this.vwireless[i]=new wirelessParam(ByteUtilPlus.subBytes(data,offset,wirelessParam.SIZE));
                offset+=wirelessParam.SIZE;
            }

        }
    }

    /**
     * wifiStatic must be set and vwireless must hold at least supportNumber entries, of which only
     * the first supportNumber are written; an object from the empty constructor needs
     * setWifiStatic and setVwireless before this call.
     */
    public byte[] toBytes(){
        byte[] bytes = new byte[0];
        // The mode byte is appended as is, while selectMode and the count go through getByte,
        // matching the single bytes the constructor read for them.
        bytes = ByteUtilPlus.bytesAdd(bytes, supportMode);
        bytes = ByteUtilPlus.bytesAdd(bytes, ByteUtilPlus.getByte(selectMode));
        bytes = ByteUtilPlus.bytesAdd(bytes, this.wifiStatic.toBytes());
        bytes = ByteUtilPlus.bytesAdd(bytes, ByteUtilPlus.getByte(this.supportNumber));
        if (this.supportNumber > 0) {
            for (int i = 0; i < supportNumber; i++) {
                bytes = ByteUtilPlus.bytesAdd(bytes, this.vwireless[i].toBytes());
            }
        }
        return bytes;
    }

    public byte getSupportMode() {
        return supportMode;
    }

    public void setSupportMode(byte supportMode) {
        this.supportMode = supportMode;
    }

    public int getSelectMode() {
        return selectMode;
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    public wifiStaticParam getWifiStatic() {
        return wifiStatic;
    }

    public void setWifiStatic(wifiStaticParam wifiStatic) {
        this.wifiStatic = wifiStatic;
    }

    public int getSupportNumber() {
        return supportNumber;
    }

    public void setSupportNumber(int supportNumber) {
        this.supportNumber = supportNumber;
    }

    public wirelessParam[] getVwireless() {
        return vwireless;
    }

    public void setVwireless(wirelessParam[] vwireless) {
        this.vwireless = vwireless;
    }

    @Override
    public String toString() {
        return "wifiListConfigIndo{" +
                "supportMode=" + supportMode +
                ", selectMode=" + selectMode +
                ", wifiStatic=" + wifiStatic +
                ", supportNumber=" + supportNumber +
                ", vwireless=" + Arrays.toString(vwireless) +
                '}';
    }

    /**
     * Five address strings, each in a 15-byte slot, in the order both the constructor and toBytes
     * use, which is why SIZE is 75.
     */
    public class wifiStaticParam implements Serializable{
        private String Address;//IP地址
        private String SubnetMast;//子网掩码
        private String DefaultGateway;//默认网关
        private String PrimaryDNSServer;//首选dns服务器
        private String SecondaryDNSServer;//备选dns服务器
        public final static int SIZE=15*5;
        public wifiStaticParam(){
        }
        /**
         * Slots start at offsets 0, 15, 30, 45 and 60 of the 75-byte slice.
         */
        public wifiStaticParam(byte[] data){
            int offset=0;
            this.Address = ByteUtilPlus.getString(ByteUtilPlus.subBytes(data,offset,15));
            offset+=15;
            this.SubnetMast = ByteUtilPlus.getString(ByteUtilPlus.subBytes(data,offset,15));
            offset+=15;
            this.DefaultGateway = ByteUtilPlus.getString(ByteUtilPlus.subBytes(data,offset,15));
            offset+=15;
            this.PrimaryDNSServer = ByteUtilPlus.getString(ByteUtilPlus.subBytes(data,offset,15));
            offset+=15;
            this.SecondaryDNSServer = ByteUtilPlus.getString(ByteUtilPlus.subBytes(data,offset,15));

        }

        /**
         * Each field is passed width 15, the slot size the constructor reads back, in the same
         * order.
         */
        public byte[] toBytes(){
            byte[] bytes = new byte[0];
            bytes = ByteUtilPlus.bytesAdd(bytes, ByteUtilPlus.getBytes(this.Address,15));
            bytes = ByteUtilPlus.bytesAdd(bytes, ByteUtilPlus.getBytes(this.SubnetMast,15));
            bytes = ByteUtilPlus.bytesAdd(bytes, ByteUtilPlus.getBytes(this.DefaultGateway,15));
            bytes = ByteUtilPlus.bytesAdd(bytes, ByteUtilPlus.getBytes(this.PrimaryDNSServer,15));
            bytes = ByteUtilPlus.bytesAdd(bytes, ByteUtilPlus.getBytes(this.SecondaryDNSServer,15));
            return bytes;
        }

        public String getAddress() {
            return Address;
        }

        public void setAddress(String address) {
            Address = address;
        }

        public String getSubnetMast() {
            return SubnetMast;
        }

        public void setSubnetMast(String subnetMast) {
            SubnetMast = subnetMast;
        }

        public String getDefaultGateway() {
            return DefaultGateway;
        }

        public void setDefaultGateway(String defaultGateway) {
            DefaultGateway = defaultGateway;
        }

        public String getPrimaryDNSServer() {
            return PrimaryDNSServer;
        }

        public void setPrimaryDNSServer(String primaryDNSServer) {
            PrimaryDNSServer = primaryDNSServer;
        }

        public String getSecondaryDNSServer() {
            return SecondaryDNSServer;
        }

        public void setSecondaryDNSServer(String secondaryDNSServer) {
            SecondaryDNSServer = secondaryDNSServer;
        }
    }

    /**
     * One SSID/key pair in a 96-byte slot: 64 bytes of SSID, then 32 bytes of key.
     */
    public class wirelessParam implements Serializable{
        private String ssid; //64utf8编码存储
        private String key; //32ACSII 存储

        public final static int SIZE=64+32;
        public wirelessParam(){}
        /**
         * The SSID comes from bytes 0..63 through the UTF-8 decoder and the key from bytes 64..95
         * through the plain string decoder.
         */
        public wirelessParam(byte[] data){
            int offset=0;
            this.ssid = ByteUtilPlus.getStringUtf8(ByteUtilPlus.subBytes(data,offset,64));
            offset+=64;
            this.key = ByteUtilPlus.getString(ByteUtilPlus.subBytes(data,offset,32));
        }

        /**
         * Mirrors the constructor: SSID encoded as UTF-8 at width 64, then the key at width 32.
         */
        public byte[] toBytes(){
            byte[] bytes = new byte[0];
            bytes = ByteUtilPlus.bytesAdd(bytes, ByteUtilPlus.getBytesUTf8(ssid,64));
            bytes = ByteUtilPlus.bytesAdd(bytes, ByteUtilPlus.getBytes(this.key,32));
            return bytes;
        }

        public String getSsid() {
            return ssid;
        }

        public void setSsid(String ssid) {
            this.ssid = ssid;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }
    }


}
