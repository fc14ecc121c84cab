/*
 * Packs a list of scanned Wi-Fi networks into a byte message made of a count followed by one
 * record per network. The list can be filled straight from Android ScanResult objects, each
 * wrapped as a WifiInfo. toBytes writes Cnt and then each record in list order, and toHexString
 * returns the same bytes as hex text. Cnt is kept apart from the list, so the two must agree
 * before serializing.
 */
package com.bratara.eep2idhelper.model;

import android.net.wifi.ScanResult;
import android.util.Log;

import com.bratara.eep2idhelper.ByteUtilPlus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TermUploadSrcList implements Serializable {
    /**
     * Number of records toBytes writes; set by the constructors or setCnt, never by addWifilist.
     */
    private int Cnt;

    private List<WifiInfo> wifilist = new ArrayList<WifiInfo>();


    public TermUploadSrcList() {
    }

    public TermUploadSrcList(int cnt) {
        Cnt = cnt;
    }

    /**
     * A null scan list gives Cnt 0 and an empty list; otherwise Cnt equals the scan size and each
     * result becomes a record in scan order.
     */
    public TermUploadSrcList(List<ScanResult> wifiList) {
        if(wifiList!=null)
        {
            Cnt = wifiList.size();
            for(ScanResult wi:wifiList)
            {
                addWifilist(new WifiInfo(wi));
            }
        }
        else
            Cnt=0;
    }


    /**
     * Cnt drives the loop, so it must not exceed the list size or get(i) throws; list entries past
     * Cnt are left out.
     */
    public byte[] toBytes() {
        byte[] bytes = ByteUtilPlus.intsContact(new int[]{Cnt});
        if (Cnt > 0) {
            for (int i = 0; i < Cnt; i++) {
                bytes = ByteUtilPlus.bytesAdd(bytes, wifilist.get(i).toBytes());
            }
        }
        return bytes;
    }
    public String toHexString()
    {
        return ByteUtilPlus.getHexString(toBytes());
    }

    public int getCnt() {
        return Cnt;
    }

    public void setCnt(int cnt) {
        Cnt = cnt;
    }

    public List<WifiInfo> getWifilist() {
        return wifilist;
    }

    public void setWifilist(List<WifiInfo> wifilist) {
        this.wifilist = wifilist;
    }

    /**
     * Appends without changing Cnt, so callers adding by hand must also call setCnt; the null
     * check rebuilds the list after setWifilist(null).
     */
    public void addWifilist(WifiInfo wifi) {
        if (this.wifilist == null)
            this.wifilist = new ArrayList<WifiInfo>();
        if(this.wifilist!=null)
        this.wifilist.add(wifi);
    }

    public class WifiInfo implements Serializable {
        public final static int TYPE_UNICODE = 0;
        public final static int TYPE_ACSII = 1;

        private int SSID1_Type;
        private int SSID1_Len;
        private String SSID1;
        private int SSID1_Rssi;

        public WifiInfo() {
        }

        /**
         * Always tagged TYPE_ACSII; the length is the SSID's char count and level is the signal in
         * dBm.
         */
        public WifiInfo(ScanResult wi) {
            this.SSID1_Type = WifiInfo.TYPE_ACSII;
            this.SSID1_Len = wi.SSID.length();
            this.SSID1 = wi.SSID;
            this.SSID1_Rssi = wi.level;
        }

        public WifiInfo(int type,String SSID,int rssi) {
            this.SSID1_Type = type;
            this.SSID1_Len = SSID.length();
            this.SSID1 =SSID;
            this.SSID1_Rssi = rssi;
        }

        /**
         * Writes type and length, then the SSID bytes in the encoding chosen by type, then one
         * signal byte; a type other than the two constants writes no SSID bytes.
         */
        public byte[] toBytes() {
            byte[] bytes = ByteUtilPlus.intsContact(new int[]{SSID1_Type, SSID1_Len});
            if(SSID1_Type==TYPE_UNICODE)
            bytes = ByteUtilPlus.bytesAdd(bytes, ByteUtilPlus.UnicodeString2BigBytes(SSID1));
            else if(SSID1_Type==TYPE_ACSII)
                bytes = ByteUtilPlus.bytesAdd(bytes, ByteUtilPlus.getBytes(SSID1));
            int r=0;
            // Maps -100..-50 dBm linearly onto 0..100, e.g. -75 gives (-75+100)*2 = 50; anything
            // above -50 becomes 100, and anything below -100 stays 0.
            if(SSID1_Rssi>=-100&&SSID1_Rssi<=-50)
            {
                //-100~-50对应转成0~100（*2）
                r=(SSID1_Rssi+100)*2;
            }
            else if(SSID1_Rssi>-50)
                r=100;
            //else <-100 保持0
            Log.e("kkkkl_mcu_order","CC:c3c wifi,list:"+SSID1+"|"+SSID1_Rssi+"  计算后："+r);
            bytes = ByteUtilPlus.bytesAdd(bytes, ByteUtilPlus.getByte(r));
            return bytes;
        }


        public int getSSID1_Type() {
            return SSID1_Type;
        }

        public void setSSID1_Type(int SSID1_Type) {
            this.SSID1_Type = SSID1_Type;
        }

        public int getSSID1_Len() {
            return SSID1_Len;
        }

        public void setSSID1_Len(int SSID1_Len) {
            this.SSID1_Len = SSID1_Len;
        }

        public String getSSID1() {
            return SSID1;
        }

        public void setSSID1(String SSID1) {
            this.SSID1 = SSID1;
        }

        public int getSSID1_Rssi() {
            return SSID1_Rssi;
        }

        public void setSSID1_Rssi(int SSID1_Rssi) {
            this.SSID1_Rssi = SSID1_Rssi;
        }
    }


}
