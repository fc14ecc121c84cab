/*
 * Appends GPS log lines to CSV files named by IMEI and 8-hour slot in a GPSLog folder, and prunes
 * the oldest file once there are too many. exportGpsLog2Csv keeps one BufferedWriter open across
 * calls for the current file and closes it when the slot changes. close releases that writer, and
 * deleteCsvFiles removes at most one file per call.
 */
package com.bellebex.mei_utils;

import android.content.Context;
import android.util.Log;

import com.example.trackergps.Util.DateUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CSVUtil {

    public String imei ="";
    private File csvFile = null;
    private BufferedWriter bw = null;
    private final String TAG = "CSVUtil";
    private String foldPath = "";
    public static final String FOLODER_NAME = "GPSLog";
    private final String HEADER = "GPS Time,IMEI,Latitude,Longitude," +
            "Speed(km/h),Altitude(m),Event,Distance(m),Driver time(minute),Driver ID";
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHH");

    public CSVUtil(String imei, Context context) {
        this.imei = imei;
        foldPath = FileUtils2.getStoragePath(context, true)
                + File.separator + FOLODER_NAME;
        File fold = new File(foldPath);
        if(!fold.exists()){
            // mkdir makes only the last level, so the storage path returned by FileUtils2 must
            // already exist.
            fold.mkdir();
        }
    }

    /**
     * Appends the lines to the CSV file of the 8-hour slot that gpsTime falls in.
     * @return true if the lines were written
     */
    public boolean exportGpsLog2Csv(List<String> list, Date gpsTime) {
        Log.e(TAG,"list size="+list.size());
        for(String l:list){
            Log.e(TAG,l);
        }
        boolean isSucess = false;
        if(list.size()<=0){
            Log.e(TAG,"size = 0");
            return false;
        }
        if(imei==null||imei.isEmpty()){
            Log.e(TAG,"imei null");
            return false;
        }
        String strDate = DateUtil.Companion.getInstance().DateToStringYMD(gpsTime);
        String fileName = imei + "_" + strDate ;
        // Hours 0-7, 8-15 and 16-23 map to suffixes 00, 08 and 16; a gpsTime at 13:00 in the
        // default time zone gives imei_<date>08.csv.
        if(gpsTime.getHours()>=16){
            fileName = fileName+"16";
        }else if(gpsTime.getHours()>=8){
            fileName = fileName+"08";
        }else{
            fileName = fileName+"00";
        }
        fileName = fileName + ".csv";
        String filePathAndName = foldPath + File.separator + fileName;
        //判断是否对应当前文件
        if(csvFile==null||!csvFile.getName().equals(fileName)){
            // This runs on the first call and whenever the target name changes; the previous
            // writer is closed so lines from a new slot never reach the old file.
            csvFile = new File(filePathAndName);
            close();
        }

        try {
            OutputStreamWriter osw;
            boolean isNewFile = false;
            // A file missing on disk, for example after deletion, is recreated and the old writer
            // is dropped, so the header goes at the top of the new file.
            if (!csvFile.exists()) {
                csvFile.createNewFile();
                isNewFile = true;
                Log.e(TAG,"创建文件");
                if(bw!=null){
                    close();
                }
            }
            if(bw==null){
                osw =  new OutputStreamWriter(
                        new FileOutputStream(csvFile,true));
                bw = new BufferedWriter(osw);
                // 写入文件头部
                if(isNewFile){
                    // Only a file this call created gets the header; reopening an existing file
                    // appends without it.
                    bw.append(HEADER).append("\r\n");
                }
            }
            // 写入文件内容
            for(String line:list){
                if(line==null||line.isEmpty())continue;
                bw.append(line).append("\r\n");
            }
            // Flushing on each call puts the lines on disk even while the writer stays open.
            bw.flush();
            isSucess = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSucess;
    }

    public void close(){
        if(bw!=null){
            try {
                bw.close();
                bw = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void deleteCsvFiles(){
        if(imei==null||imei.isEmpty())return;
        File file = new File(foldPath);
        if(!file.exists()||!file.isDirectory())return;
        File[] listFiles = file.listFiles();
        long min = Long.MAX_VALUE;
        String filePath = "";
        Log.e(TAG,"file num="+listFiles.length);
        // Pruning starts only above 90 files; otherwise filePath stays empty and the delete below
        // removes nothing.
        if(listFiles.length>90){
            for(File f:listFiles){
                String name = f.getName();
                int inx = name.indexOf(".");
                name = name.substring(0,inx);
                // The second underscore-separated field of the name before its first dot is parsed
                // as yyyyMMddHH; files that fail to parse are skipped, and the earliest parsed
                // time wins.
                name = name.split("_")[1];
                try {
                    Date date = simpleDateFormat.parse(name);
                    if(min>date.getTime()){
                        min = date.getTime();
                        filePath=f.getPath();
                    }
                }catch (Exception e){
                    e.getMessage();
                }
            }
        }
        File min_file = new File(filePath);
        if(min_file.delete()){
            Log.e(TAG,"succeed to delete "+min_file.getAbsolutePath());
        }
    }
}
