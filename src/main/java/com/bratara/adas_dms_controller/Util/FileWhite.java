/*
 * Appends timestamped lines to a per-day text file in a folder on external storage, through one
 * shared instance built when the class loads. writeTxtToFile calls createDir on every write and
 * names the file after the current date, so each day goes to its own file.
 */
package com.bratara.adas_dms_controller.Util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.RandomAccessFile;

public class FileWhite {

    String dirname = "MTViewerAi";
    String filePath = Environment.getExternalStorageDirectory()+File.separator+ dirname;
    String fileName = "MTViewerAi";
    String fileformat =".txt";
    File file;
    private static FileWhite sFileWhite = new FileWhite();
    private boolean Isfirst = true;

    public static FileWhite getFile(){
        return sFileWhite ;
    }

    private FileWhite(){

        Log.e("hehedatest",filePath + File.separator+ MyTime.getdate()+fileformat);
    }


    /**
     * 写内容在文件上
     */
    public void writeTxtToFile(String txt) {
        createDir(filePath);
        String txtfile = filePath + File.separator+ MyTime.getdate()+fileformat;
        // Each entry is the date, two spaces, the time to milliseconds, three dashes, the text and
        // a CRLF line end.
        String ftime = MyTime.getdate()+"  "+MyTime.gettimes()+"---"+txt+"\r\n";

        try {

            File file = new File(txtfile);
            // Mode "rwd" creates a missing file and writes content straight through to storage;
            // seeking to the current length turns the write into an append.
            RandomAccessFile randomFile = new RandomAccessFile(file,"rwd");
            try {
                long fileLength = file.length();
                /*移动文件指针位置*/
                randomFile.seek(fileLength);
                randomFile.write(ftime.getBytes());
            } finally {
                randomFile.close();
            }
        } catch (Exception e) {
            Log.e("TestFile", "Error on write File:" + e);
        }
    }

    /**
     * 创建文件夹
     */
    public static String createDir(String dirPath) {
        try {
            File file = new File(dirPath);
            File parentFile = file.getParentFile();
            if (!parentFile.exists()) {
                // 递归寻找上级目录
                createDir(parentFile.getAbsolutePath());
                Log.e("FileWhite", "-----"+" 创建文件夹"+file.getAbsolutePath());
                file.mkdir();
            } else {
                Log.e("FileWhite", "-----"+" 创建文件夹"+file.getAbsolutePath());
                file.mkdir();
                return file.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dirPath;
    }
}
