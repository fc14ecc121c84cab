/*
 * Holds a 2-byte FTP upload record made of a version byte and an upload mode. The byte-array
 * constructor parses it, the String constructor converts text to bytes first, and toBytes writes
 * the two bytes back in the same order.
 */
package com.bratara.eep2idhelper.model;

import com.bratara.eep2idhelper.ByteUtilPlus;

import java.io.Serializable;

/*
typedef struct{
  uint8 Version; //版本号
  uint8 upload_mode; //上传模式
}MDVR_FTPUpload_Info;

 */

public class MdvrFTPUploadInfo implements Serializable{

    public static final int SIZE = 2;


    private int EEPId=0;
    private int maxlen=0;
    private int version;
    /**
     * Defaults to 2 and keeps that value whenever the constructor rejects its input.
     */
    private int upload_mode =2;

    public MdvrFTPUploadInfo(){}

    public MdvrFTPUploadInfo(byte[] data){
        // Null input, or any length other than 2, leaves version at 0 and upload_mode at 2 instead
        // of throwing.
        if(data!=null&&data.length==SIZE){
            version = ByteUtilPlus.getInt(data[0]);//1
            upload_mode = ByteUtilPlus.getInt(data[1]);//1
        }
    }

    public MdvrFTPUploadInfo(String data){
        this(ByteUtilPlus.toByteArray(data));
    }


    /**
     * Always returns exactly 2 bytes, with version at offset 0 and the mode at offset 1.
     */
    public byte[] toBytes(){
        byte[] result = new byte[SIZE];
        ByteUtilPlus.upbyte(result,0,ByteUtilPlus.getByte(this.version));
        ByteUtilPlus.upbyte(result,1,ByteUtilPlus.getByte(this.upload_mode));
        return  result;
    }




    public int getVersion() {
        return version;
    }

    public int getUpload_mode() {
        return upload_mode;
    }

    public void setUpload_mode(int upload_mode) {
        this.upload_mode = upload_mode;
    }

    @Override
    public String toString() {
        return "MdvrFTPUploadInfo{" +
                "version=" + version +
                ", upload_mode=" + upload_mode +
                '}';
    }
}
