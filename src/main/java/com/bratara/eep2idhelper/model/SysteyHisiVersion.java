/*
 * Holds five version strings of 64 bytes each (uboot, kernel, rootfs, app, web) in a 320-byte
 * block. The byte constructor slices them in that order, and toBytes concatenates them back in the
 * same order. EEPId, maxlen and version are never read or written in the byte form, and toString
 * leaves them out.
 */
package com.bratara.eep2idhelper.model;

import com.bratara.eep2idhelper.ByteUtilPlus;

import java.io.Serializable;

public class SysteyHisiVersion implements Serializable {

    /**
     * 320 = 5 strings × 64 bytes.
     */
    public final static int SIZE=320;
    private int EEPId = 0x0000;
    private int maxlen = 0;
    private byte version;                       // 版本，高4位表示大版本，低4位表示小版本
    private String uboot;           //Uboot版本
    private String kernel;          //kernel版本
    private String rootfs;          //rootfs版本
    private String app;             //app版本
    private String web;             //web版本

    public SysteyHisiVersion() {
    }

    /**
     * Any length other than 320 returns at once and leaves all five strings null.
     */
    public SysteyHisiVersion(byte[] by) {
        if(by.length!=SIZE){
            return;
        }
        uboot = ByteUtilPlus.getString(ByteUtilPlus.subByte(by, 0, 64));
        kernel = ByteUtilPlus.getString(ByteUtilPlus.subByte(by, 64, 64));
        rootfs = ByteUtilPlus.getString(ByteUtilPlus.subByte(by, 128, 64));
        app = ByteUtilPlus.getString(ByteUtilPlus.subByte(by, 192, 64));
        web = ByteUtilPlus.getString(ByteUtilPlus.subByte(by, 256, 64));
    }

    public SysteyHisiVersion(String str){
        this(ByteUtilPlus.toByteArray(str));
    }

    public byte[] toBytes() {
        // Each append adds one 64-byte field, so the concatenation order sets the offsets: uboot
        // 0, kernel 64, rootfs 128, app 192, web 256, matching the constructor.
        byte[] by = {};
        by = ByteUtilPlus.bytesContact(by, ByteUtilPlus.getBytes(uboot, 64));
        by = ByteUtilPlus.bytesContact(by, ByteUtilPlus.getBytes(kernel, 64));
        by = ByteUtilPlus.bytesContact(by, ByteUtilPlus.getBytes(rootfs, 64));
        by = ByteUtilPlus.bytesContact(by, ByteUtilPlus.getBytes(app, 64));
        by = ByteUtilPlus.bytesContact(by, ByteUtilPlus.getBytes(web, 64));

        return by;
    }

    public String getUboot() {
        return uboot;
    }

    public void setUboot(String uboot) {
        this.uboot = uboot;
    }

    public String getKernel() {
        return kernel;
    }

    public void setKernel(String kernel) {
        this.kernel = kernel;
    }

    public String getRootfs() {
        return rootfs;
    }

    public void setRootfs(String rootfs) {
        this.rootfs = rootfs;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getWeb() {
        return web;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    @Override
    public String toString() {
        return "SysteyHisiVersion{" +
                "uboot='" + uboot + '\'' +
                ", kernel='" + kernel + '\'' +
                ", rootfs='" + rootfs + '\'' +
                ", app='" + app + '\'' +
                ", web='" + web + '\'' +
                '}';
    }
}
