/*
 * Static storage helpers for an Android recorder: they choose a storage volume by reflecting on
 * StorageManager, build timestamped media and log paths, measure and format sizes, copy, move,
 * delete, zip and unzip files, write byte chunks at offsets, and check unpacked update files
 * against an MD5 list. createDiskFile, createDiskFolder, getLogFileList and switchLogEnableFile
 * all choose their base directory with the same test: the removable volume when primary storage is
 * mounted or not removable, otherwise the app's files dir. zipFiles copies files into a staging
 * folder, zips it with ZipFolder, then removes the folder with rm. For updates,
 * checkfile(UpdataSP, File) calls unZipFile(UpdataSP, ...), which saves the extracted entry names
 * in UpdataSP, then compares those files' MD5s with MD5.txt. Most methods catch their own
 * exceptions and return 0, null, "", false or -1.
 */
package com.bellebex.mei_utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.util.Log;

import com.bellebex.mei_utils.Data.Parameter;
import com.bellebex.mei_utils.Updata.UpdataSP;
import com.bratara.eep2idhelper.ByteUtilPlus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Instances hold only the last URI and MIME type picked by getOutputMediaFile; all other members
 * are static.
 */
public class FileUtils2 {

	/**
	 * Picks the filename prefix, extension and MIME type that getOutputMediaFile uses.
	 */
	public enum MediaType {MEDIA_TYPE_IMAGE,MEDIA_TYPE_IMAGE_FRONT,MEDIA_TYPE_IMAGE_BACK
		,MEDIA_TYPE_VIDEO_FRONT,MEDIA_TYPE_VIDEO_FRONT_PREVIEW_H264,MEDIA_TYPE_VIDEO_FRONT_PREVIEW_MP4,
		MEDIA_TYPE_VIDEO_BACK,MEDIA_TYPE_VIDEO_BACK_PREVIEW_H264,MEDIA_TYPE_VIDEO_BACK_PREVIEW_MP4,};

	/**
	 * Serves as the log tag and also as the name of the DCIM subfolder that getOutputMediaFile
	 * writes into.
	 */
	public final static String TAG = "CameraDemo.FU";
	
	/**
	 * These are the only selectors FormetFileSize(long,int) recognises; any other value makes it
	 * return 0.
	 */
	public static final int SIZETYPE_B = 1;//获取文件大小单位为B的double值
	public static final int SIZETYPE_KB = 2;//获取文件大小单位为KB的double值
	public static final int SIZETYPE_MB = 3;//获取文件大小单位为MB的double值
	public static final int SIZETYPE_GB = 4;//获取文件大小单位为GB的double值

	/**
	 * Each extension includes its leading dot, so callers append it straight to a base name.
	 */
	public static final String VIDEO_FORMAT = ".mp4";
	public static final String PIC_FORMAT = ".jpg";
	public static final String ZIP_FILE_SUFFIX = ".zip";
	
	/**
	 * Set by each getOutputMediaFile call that gets past directory creation; null until then.
	 */
	private Uri outputMediaFileUri;
	private String outputMediaFileType;
	/**
	 * Public and mutable; isTFlashCardExists, testNewTfFile and getStorageDirWhenInsertSdcard all
	 * resolve their probe paths against it.
	 */
	public static String T_FLASH_PATH = "/storage/sdcard1";

	/**
	 * Builds DCIM/<TAG>/<prefix><yyyyMMdd_HHmmss><ext> and records its URI and MIME type in the
	 * instance fields. Only the folder is created here; the media file itself is left for the
	 * caller to create.
	 */
	public File getOutputMediaFile(MediaType type){
		// To be safe, you should check that the SDCard is mounted
		// using Environment.getExternalStorageState() before doing this.
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
		Environment.DIRECTORY_DCIM), TAG);
		// This location works best if you want the created images to be shared
		// between applications and persist after your app has been uninstalled.

		// Create the storage directory if it does not exist
		if (! mediaStorageDir.exists()){
			// mkdirs also creates missing parents. On failure the method returns before touching
			// the fields, so the getters still report the previous call.
			if (! mediaStorageDir.mkdirs()){
				Log.d(TAG, "failed to create directory");
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		// The stamp has one-second resolution, so two calls of the same type within one second
		// give the same path. Nothing here checks whether that file already exists.
		File mediaFile = null;
		switch (type) {
		case MEDIA_TYPE_IMAGE:
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "IMG_" + timeStamp + PIC_FORMAT);
			outputMediaFileType = "image/*";
			break;

		case MEDIA_TYPE_IMAGE_FRONT:
			mediaFile =	new File(mediaStorageDir.getPath() + File.separator
					+ "IMG_FRONT_" + timeStamp + PIC_FORMAT);
			outputMediaFileType = "image/*";
			break;
			
		case MEDIA_TYPE_IMAGE_BACK:
			mediaFile =	new File(mediaStorageDir.getPath() + File.separator
					+ "IMG_BACK_" + timeStamp + PIC_FORMAT);
			outputMediaFileType = "image/*";
			break;
			/*
			 * 正式视频文件，录制视频时直接存为mp4格式
			 */
		case MEDIA_TYPE_VIDEO_FRONT:
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "VID_Front_" + timeStamp + VIDEO_FORMAT);
			outputMediaFileType = "video/*";
			break;
			/*
			 * 预览视频文件，录制视频时直接存为h264的文件格式
			 */
		case MEDIA_TYPE_VIDEO_FRONT_PREVIEW_H264:
			// The raw H264 preview and its MP4 conversion share the prefix VID_Front_Preview_.
			// When both are made in the same second, their names differ only in extension.
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "VID_Front_Preview_" + timeStamp + ".h264");
			outputMediaFileType = "video/*";
			break;
			/*
			 * 预览视频文件，将h264的文件源文件转码为mp4格式文件，用于预览
			 */
		case MEDIA_TYPE_VIDEO_FRONT_PREVIEW_MP4:
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "VID_Front_Preview_" + timeStamp + ".mp4");
			outputMediaFileType = "video/*";
			break;
			/*
			 * 正式视频文件，录制视频时直接存为mp4格式
			 */
		case MEDIA_TYPE_VIDEO_BACK:
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "VID_Back_" + timeStamp + VIDEO_FORMAT);
			outputMediaFileType = "video/*";
			break;
			/*
			 * 预览视频文件，将h264的文件源文件转码为mp4格式文件，用于预览
			 */
		case MEDIA_TYPE_VIDEO_BACK_PREVIEW_MP4:
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "VID_Back_Preview_" + timeStamp + ".mp4");
			outputMediaFileType = "video/*";
			break;
		default:
			Log.d(TAG, "no file type found");
			break;
		}

		// Runs after the switch, so the URI field and the type field both describe this call's
		// file.
		outputMediaFileUri = Uri.fromFile(mediaFile);
		Log.e(TAG, " media getFile path = " +mediaFile.getPath());
		return mediaFile;
	}

	/**
	 * Returns the URI of the file from the most recent getOutputMediaFile call on this instance.
	 */
	public Uri getOutputMediaFileUri(){
		return outputMediaFileUri;
	}

	public String getOutputMediaFileType(){
		return outputMediaFileType;
	}

	/**
	 * 检测外部存储设备MicroSD卡是否存在
	 * 
	 * @return 如果存在，返回true，否则返回false
	 */
	public static boolean isTFlashCardExists() {

		// Two probes, either of which is enough: an Android folder already exists under
		// T_FLASH_PATH, or a test file can be created there. The first probe is overwritten only
		// when the second one succeeds.
		boolean result = false;

		File tfCardFile = new File(T_FLASH_PATH, "Android");
		result = tfCardFile.exists();
		
		// This call has the side effect of creating T_FLASH_PATH/dudu before the write probe runs.
		if(getStorageDirWhenInsertSdcard() != null) {
		    if(testNewTfFile())
		    	result = true;
		}
	

		return result;
		

	}
	
	//向插入的SD卡中创建文件夹
	public static File getStorageDirWhenInsertSdcard(){
        // getMainDirName starts with a slash, and File(parent, child) joins the two as
        // T_FLASH_PATH/dudu. The File is returned whether or not mkdirs succeeded, so callers must
        // use exists() to learn whether the folder is there.
        File dirFile = null;
        try {
        	dirFile = new File(T_FLASH_PATH,getMainDirName());
        } catch (Exception e) {
            return null;
        }
        if(!dirFile.exists()) dirFile.mkdirs();
        return dirFile;
   }
	
	/**
	 * Write probe: creating testNewFile and deleting it again counts as writable. A leftover
	 * testNewFile also counts as writable and is deleted. The delete result is not checked.
	 */
	public static boolean testNewTfFile(){
		 boolean fileCreateResult = false;
		  File tempFile = new File(T_FLASH_PATH, "testNewFile");
		  if (!tempFile.exists()) {
		   try {
		    if (tempFile.createNewFile()) {
		     fileCreateResult = true;
		     tempFile.delete();

		    } else {
		   fileCreateResult = false;
		    }
		   } catch (IOException e) {
			   fileCreateResult = false;
		   }
		  } else {
			  fileCreateResult = true;
		   tempFile.delete();
		  }

		  return fileCreateResult;
	}

	/**
	 * Path of the primary external storage, which may be a different volume from the removable one
	 * that getStoragePath(context, true) returns.
	 */
	public static String getExternalStorageDirectory() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * The leading slash is kept because File(parent, child) in getStorageDirWhenInsertSdcard
	 * tolerates it.
	 */
	public static String getMainDirName() {
		return "/dudu";
	}

	/**
	 * 获取文件夹或文件大小，按指定单位返回
	 * 
	 * @param filePath
	 * @param sizeType
	 * @return double值的文件大小
	 */
	public static double getFileOrFilesSize(String filePath,int sizeType){		
		// A directory is summed recursively and a file is read directly. blockSize changes only
		// when the call returns, so any exception gives 0. Example: a 1536-byte file with
		// SIZETYPE_KB gives 1536/1024 = 1.5.
		File file=new File(filePath);
		long blockSize=0;
		 try {
        	if(file.isDirectory()){
        		blockSize = getFileSizes(file);
        	}else{
        		blockSize = getFileSize(file);
        	}				
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("获取文件大小","获取失败!");
		}
		return FormetFileSize(blockSize, sizeType);
	}
	
	/**
	 * Measures the same way as getFileOrFilesSize but returns text with a unit picked
	 * automatically. Example: 1536 bytes gives "1.50KB", and a failure gives "0B".
	 */
	public static String getAutoFileOrFilesSize(String filePath){		
		File file=new File(filePath);
		long blockSize=0;
		 try {
        	if(file.isDirectory()){
        		blockSize = getFileSizes(file);
        	}else{
        		blockSize = getFileSize(file);
        	}				
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("获取文件大小","获取失败!");
		}
		return FormetFileSize(blockSize);
	}
	
	/**
	 * 获取指定文件大小
	 * @param f
	 * @return 文件大小字节
	 * @throws Exception
	 */
	private static long getFileSize(File f)throws Exception
	{
	    // A missing file is created empty as a side effect and reported as 0 bytes. For an
	    // existing local file, available() on a new stream is its byte count.
	    long size=0;
	    if (f.exists()){
	        FileInputStream fis=null;
	        fis = new FileInputStream(f);
	        size=fis.available();
	    }else{
	    	f.createNewFile();
	    	Log.e("获取文件大小","文件不存在!");
	    }
	    return size;
	}

	/**
	 * 获取指定文件夹内所有文件大小的和
	 * @param f
	 * @return 文件夹大小字节数
	 * @throws Exception
	 */
	public static long getFileSizes(File f)throws Exception{
	    // Precondition: f must be a listable directory. Otherwise listFiles returns null and the
	    // loop throws, and getFileOrFilesSize turns that into a size of 0.
	    long size=0;
	    File flist[]=f.listFiles();
	    for(int i=0;i<flist.length;i++){
	        if(flist[i].isDirectory()){
	            size=size+getFileSizes(flist[i]);
	        }else{
	            size=size+getFileSize(flist[i]);
	        }
	    }
	    return size;
	}


    /**
     * Asks the shell du -sh for a human-readable size, removes the path and an "M" from the first
     * output line, and scales the result to bytes. Example: "12M\t/p" becomes 12 * 1048576 =
     * 12582912. Output in K, G or with decimals fails Long.valueOf; that failure is caught and
     * gives 0.
     */
    public static long getFileSizes1(File f) throws Exception {
        long total=0;
        try{
            if(f.exists()){
                if (f.isDirectory()){
                    String path = f.getAbsolutePath();
                    Process process = Runtime.getRuntime().exec("du -sh "+path);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line = reader.readLine();

                    if (line.indexOf(path) >= 0) {
                        total = Long.valueOf(line.replace(path,"").trim().replace("M", ""))*1024*1024;
                    }
                    KLogUtil.Companion.get().e("sdcsesd","path="+path+" size="+total);
                }

            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return total;
    }


	
	/**
	 * 转换文件大小,自动选择单位
	 * 
	 * @param fileS
	 * @return 带单位的文件大小字符串
	 */
	private static String FormetFileSize(long fileS) {
		// Zero is handled first because the "#.00" pattern would render it as ".00". Thresholds
		// are binary: 500 gives "500.00B", 1536 gives "1.50KB" and 3145728 gives "3.00MB".
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
	    if (fileS == 0) {
	        fileSizeString = "0B";
	    } else if (fileS < 1024) {
	        fileSizeString = df.format((double) fileS) + "B";
	    } else if (fileS < 1048576) {
	        fileSizeString = df.format((double) fileS / 1024) + "KB";
	    } else if (fileS < 1073741824) {
	        fileSizeString = df.format((double) fileS / 1048576) + "MB";
	    } else {
	        fileSizeString = df.format((double) fileS / 1073741824) + "GB";
	    }
	    return fileSizeString;
	}
	
	/**
	 * 转换文件大小,指定转换的类型
	 * 
	 * @param fileS
	 * @param sizeType
	 * @return double值的文件大小
	 */
	private static double FormetFileSize(long fileS, int sizeType) {
		// Rounds to two decimals by formatting the value and parsing it back. Example: 1500000
		// bytes with SIZETYPE_MB gives 1.43051... and then 1.43. An unknown sizeType leaves the
		// result at 0.
		DecimalFormat df = new DecimalFormat("#.00");
		double fileSizeLong = 0;
	    switch (sizeType) {
	    case SIZETYPE_B:
	    	fileSizeLong = Double.valueOf(df.format((double) fileS));
	        break;
	    case SIZETYPE_KB:
	    	fileSizeLong = Double.valueOf(df.format((double) fileS / 1024));
	        break;
	    case SIZETYPE_MB:
	    	fileSizeLong = Double.valueOf(df.format((double) fileS / 1048576));
	        break;
	    case SIZETYPE_GB:
	    	fileSizeLong = Double.valueOf(df.format((double) fileS / 1073741824));
	        break;
	    default:
	        break;
	    }
	    return fileSizeLong;
	}
	
	/**
	 * Get the size of the sdcard 
	 * @param path
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static long getTotalSize(String path)
	{ 	File file=new File(path);
		// Total bytes divided by 1000 twice gives decimal megabytes, unlike the 1024-based
		// formatters above. Example: 8,000,000,000 bytes gives 8000. A path that is not an
		// existing directory gives -1.
		if(file.exists()&&file.isDirectory()){
			StatFs stat = new StatFs(path); 
			return ((long)stat.getBlockCount() * (long)stat.getBlockSize())/1000/1000;
		}else{
			return -1;
		}
         
	}
	
	/**
	 * Based on the removable volume path. If getStoragePath returns null, string concatenation
	 * produces the text "null/Log_Zip".
	 */
	public static String getZipFolder(Context context) {
        String savePath = getStoragePath(context,true) + File.separator+ "Log_Zip";
        return savePath;
	}

	/**
	 * Copies each given file into a staging folder Log_Zip/<zipFileName>, zips that folder into
	 * Log_Zip/<zipFileName>.zip, and then the staging folder is removed. The zip path is returned
	 * even when copying or zipping failed. mkdir creates only the last level, so the base volume
	 * path must already exist.
	 */
	public static String zipFiles(Context context, String[] filePaths, String zipFileName){
		String folder = getZipFolder(context);
		File zipDir = new File(folder + File.separator + zipFileName);
		String zipFilePath = folder + File.separator + zipFileName + ZIP_FILE_SUFFIX;
		File zip = new File(folder);
		if(!zip.exists()){
			zip.mkdir();
		}
		if(!zipDir.exists()){
			zipDir.mkdir();
		}
		for(int i = 0;i < filePaths.length; i++) {
			copyFile(filePaths[i],zipDir.getAbsolutePath());	
		}
		ZipFolder(zipDir.getAbsolutePath(),zipFilePath);
		return zipFilePath;

	}
    /**
     * 将一个文件夹打成zip包
     *
     * @param srcFolderPath 需要压缩的文件夹路径
     * @param zipFilePath   保存的zip文件路径
     */
    private static void ZipFolder(String srcFolderPath, String zipFilePath)
    {
        try
        {
            // Entries are built by ZipFiles from the folder's parent and name. Staging removal
            // runs only after the stream is finished and closed, so every copied file has been
            // read into the archive first.
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(zipFilePath)));
            File folder = new File(srcFolderPath);
            String basePath = folder.getParent()+File.separator;
            String dirName = folder.getName();
            ZipFiles(basePath,dirName, out);
            out.finish();
            out.close();
            deleteFileDirByRM(srcFolderPath+File.separator);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

	/**
	 * Recursive delete through the shell. exec does not wait for the process, so the folder may
	 * still be disappearing when this returns. The log line is written whatever rm's outcome.
	 */
	public static void deleteFileDirByRM(String dirPath){
		try {
			File dir = new File(dirPath);
			if( dir.exists()&&dir.isDirectory()) {
				String cmd ="rm -rf " + dirPath;
				Runtime.getRuntime().exec(cmd);
				String dirName = dir.getName();
				KLogUtil.Companion.get().e("StorageControl","rm 删除了文件夹:"+dirName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    /*
    压缩
     */
    private static void ZipFiles(String folderPath, String filePath,ZipOutputStream zipOut){
        // folderPath must end with a separator, because it is joined straight onto filePath. Each
        // file's entry name is only its own name: for folder abc holding s/b.txt, the recursion
        // reaches ZipFiles(".../abc/s/", "b.txt") and writes entry "b.txt".
        if(zipOut==null){
            return;
        }
        try{
            File file = new File(folderPath+filePath);
            if(file.isFile()){
                ZipEntry zipEntry =  new ZipEntry(filePath);
                FileInputStream inputStream = new FileInputStream(file);
                zipOut.putNextEntry(zipEntry);

                int len;
                byte[] buffer = new byte[4096];
                while((len=inputStream.read(buffer)) != -1)
                {
                    zipOut.write(buffer, 0, len);
                }
                zipOut.closeEntry();
            }
            else{
                String fileList[] = file.list();
                //如果没有子文件, 则添加进去即可
                if(fileList.length <= 0){
                    // The trailing separator marks a directory entry, so an empty folder still
                    // appears in the archive.
                    ZipEntry zipEntry =  new ZipEntry(filePath+File.separator);
                    zipOut.putNextEntry(zipEntry);
                    zipOut.closeEntry();
                }
                //如果有子文件, 遍历子文件
                for(int i = 0; i < fileList.length; i++){
                    ZipFiles(folderPath + filePath + "/", fileList[i], zipOut);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

	/**
	 * Same arithmetic as getTotalSize but counts only blocks available to the app, in decimal
	 * megabytes. Gives -1 when the path is not an existing directory.
	 */
	@SuppressWarnings("deprecation")
	public static long getAvailableSize(String path)
	{ 	File file=new File(path);
		if(file.exists()&&file.isDirectory()){
			StatFs stat = new StatFs(path);
			return ((long)stat.getBlockSize() * (long)stat.getAvailableBlocks())/1000/1000;
		}else{
			return -1;
		}
	}

	//转换文件大小,以MB为单位
	private static double FormetFileSizeMB(long fileS) {
		// Binary megabytes as an unrounded double. Example: 3145728 gives 3.0.
		if(fileS==0){
			return 0;
		}
		else{
			return ((double)fileS/(double)(1024*1024));
		}
	}
	
	//文件夹内所有子文件夹文件都必须要传独立的，不能都放在一起
	public static void moveFile(String sourceDir,String newDirPath){
		// Tries a rename first, which keeps the original name inside newDirPath. renameTo returns
		// false instead of throwing when it cannot move, for example across mount points. The
		// fallback then copies the source into newDirPath with copyFile and deletes it with
		// removeFile.
		if(sourceDir==null || sourceDir.length()==0||newDirPath==null || newDirPath.length()==0){
			return;
		}
		try {
			File sourceDirFile = new File(sourceDir);
			if(sourceDirFile.exists()){
				String newFilePath = newDirPath + File.separator + sourceDirFile.getName();
				boolean isSuccess = sourceDirFile.renameTo(new File(newFilePath));
				if(!isSuccess){
                    KLogUtil.Companion.get().e("CameraDemo.FU_mv1","111");

					copyFile(sourceDir,newDirPath);
					removeFile(sourceDir);
                    KLogUtil.Companion.get().e("CameraDemo.FU_mv1","222");

				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

    /**
     * Moves through the shell's mv after making sure the target folder exists, so the source lands
     * inside it. exec(String) splits the command on whitespace, so neither path may contain
     * spaces. The call does not wait for mv, and mv's exit status is never read.
     */
    public static void moveFilePlus(String sourceDir,String newDirPath){

        if(sourceDir==null || sourceDir.length()==0||newDirPath==null || newDirPath.length()==0){
            return;
        }
        try {
            File newDirFile = new File(newDirPath);
            if(!newDirFile.exists()){
                newDirFile.mkdirs();
            }
            String cmd ="mv "+sourceDir + " "+newDirPath;
            KLogUtil.Companion.get().e("CameraDemo.FU_mv","move pic filePath="+sourceDir+" to newDirPath="+newDirPath);
            KLogUtil.Companion.get().e("CameraDemo.FU_mv","command="+cmd);
            KLogUtil.Companion.get().e("CameraDemo.FU_mv1","111");

            Runtime.getRuntime().exec(cmd);
            KLogUtil.Companion.get().e("CameraDemo.FU_mv1","222");

        } catch (Exception e) {
            KLogUtil.Companion.get().e("CameraDemo.FU_mv","error="+e.getMessage());
            e.printStackTrace();
        }
    }
	
	/**
	 * Moves by copying the whole tree and then deleting the source, so unlike a rename it works
	 * across volumes.
	 */
	public static void moveDir(String sourceDir, String newDirPath) {
		if(sourceDir==null || sourceDir.length()==0||newDirPath==null || newDirPath.length()==0){
			return;
		}
		try {
			copyDir(sourceDir, newDirPath);
			removeFile(sourceDir);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Recreates each subfolder as newDirPath/<name> and copies files flat into their level. A
	 * source folder with no entries returns before newDirPath is created, so empty folders are not
	 * reproduced.
	 */
	public static void copyDir(String sourcePath, String newDirPath) {
		if(sourcePath==null || sourcePath.length()==0||newDirPath==null || newDirPath.length()==0){
			return;
		}
		try {
			File file = new File(sourcePath);
			if(file.exists()||file.isDirectory()){
				File[] files = file.listFiles();// 取得源路径下的所有文件
				if(files==null || files.length==0){
					return;
				}
				File newDir = new File(newDirPath);
				newDir.mkdirs();
				
				for (File f : files) {
					// 如果是目录
					if (f.isDirectory()) {
						// 在新目录下重新创建该目录，即获取该子目录下的所有文件
						copyDir(f.getPath(), newDirPath+"/"+f.getName());
					} else {
						// 获取出要操作的源子文件，然后进行拷贝动作
						copyFile(f.getPath(), newDirPath);
					}
				}
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Padding block built once by ByteUtilPlus.get00Bytes(1024). The offset-writing overloads use
	 * it to extend a file in fixed chunks.
	 */
	static byte[] zeroBlock = ByteUtilPlus.get00Bytes(1024);

	/**
	 * Passes fileName through unchanged. createPicDiskFile, by contrast, wraps the name in a
	 * timestamped pattern.
	 */
	public static File createVideoDiskFile(Context context, String fileName, String videoFolderPath, String mainPath){
		File videoFile = createDiskFile(context,fileName,videoFolderPath,mainPath);
		return videoFile;
	}

	/**
	 * Example: prefix "front" becomes "<yyyyMMdd_HHmmss>_front.jpg" inside
	 * <base>/<mainPath>/<picFolderPath>.
	 */
	public static File createPicDiskFile(Context context, String fileName, String picFolderPath, String mainPath){
		File picFile = createDiskFile(context,createPicFileName(fileName),picFolderPath,mainPath);
		return picFile;
	}



	/**
	 * The timestamp comes before the prefix here, the reverse of the names built by
	 * getOutputMediaFile.
	 */
	public static String createVideoFileName(String prefix){
		return createFileNameWithTime() + "_"+prefix + VIDEO_FORMAT;
	}
	
	public static String createPicFileName(String prefix){
		return createFileNameWithTime() + "_"+prefix + PIC_FORMAT;
	}
	
	/**
	 * A new SimpleDateFormat on each call, using the default time zone and one-second resolution.
	 */
	private static String createFileNameWithTime(){
		return new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	}

	/**
	 * Collects the day of month (Date.getDate, local time) of each log file's last-modified time,
	 * without duplicates. Days from different months in the range merge into one value, and the
	 * array order follows the HashSet, so it is not sorted.
	 */
	public static Integer[] getHasLogFileDate(Context context,Date startDate,Date endDate){
		List<File> list = getLogFileList(context,startDate,endDate);
		Set<Integer> set = new HashSet<Integer>();
		for(File f : list){
			set.add(new Date(f.lastModified()).getDate());
		}
		return set.toArray(new Integer[0]);
	}
	
	//summary: 0-1min, 1 1-2min...
	public static HashMap<Integer, List<File>> getLogFileListSummary(Context context,Date startDate,Date endDate, int summary){
		// Groups log files by time: the list is sorted oldest first, and keys count up from 1. A
		// new group starts once a file is more than summary minutes after the first file of the
		// current group. Example, summary 1 with times 0s, 50s, 70s, 130s: group 1 gets 0 and 50;
		// 70 opens group 2; 130-70 = 60 is not over 60, so 130 joins group 2.
		List<File> list = getLogFileList(context,startDate,endDate);
        //sort
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(final File object1,final File object2) {
                // Sorts ascending by last-modified time, which the grouping below relies on.
                if(object1.lastModified() > object2.lastModified()){
                    return 1;
                }else{
                    return -1;
                }
            }
        });

        //summary
		HashMap<Integer, List<File>> map = new HashMap<Integer, List<File>>();
		int count = 1;
		for (final File ff : list){
			if(!(map.containsKey(count))){
				map.put(count,new ArrayList<File>(){{
					add(ff);
				}});
			}
			else{
				List<File> list2 = map.get(count);
				File logFile = list2.get(0);
				// The gap is measured from the group's first file, not from the previous file, so
				// a group never spans more than summary minutes.
				long time2 = (ff.lastModified() - logFile.lastModified())/1000;
				if(time2 > summary * 60){
					count++;
					map.put(count, new ArrayList<File>(){{
						add(ff);
					}});
				}
				else{
					list2.add(new File(ff.getAbsolutePath()));
					map.put(count, list2);
				}	

			}
		}


		return map;
	}

	/**
	 * Chooses the base directory with the shared mount test, falls back to the non-removable
	 * volume if the path is still null, and then collects files under MD500S_Log.
	 */
	public static List<File> getLogFileList(Context context,Date startDate,Date endDate){
		boolean rebool = Environment.isExternalStorageRemovable() ;
		String status = Environment.getExternalStorageState();
		String dir = null;
		if (Environment.MEDIA_MOUNTED.equals(status)
				|| !rebool) {
			// makes sure the app's external cache directory exists
			context.getExternalCacheDir();
			dir = FileUtils2.getStoragePath(context, true);
		} else {
			dir = context.getFilesDir().getAbsolutePath();
		}
		if (dir == null) {
			dir = FileUtils2.getStoragePath(context, false);
		}

		File file = new File(dir + File.separator + "MD500S_Log");
		return getFileList(file,startDate,endDate);
	}
	
	/**
	 * Walks subfolders recursively and keeps files whose last-modified time lies within
	 * [startDate, endDate], inclusive at both ends.
	 */
	private static List<File> getFileList(File path,Date startDate,Date endDate){
		List<File> list = new ArrayList<File>();	
		if(path.exists()&&path.isDirectory()){
		   File[] fileArray = path.listFiles();
		   for(File f:fileArray){
			   if(f.isDirectory()){
				   list.addAll(getFileList(f,startDate,endDate));
			   }
			   else{
				   //文件时间
				   if((f.lastModified()>=startDate.getTime())&&(f.lastModified()<=endDate.getTime())){
					   list.add(f);
				   }
			   } 
		   }
		}
		return list;
	}
	
	/**
	 * The presence of log_enable.txt in the chosen base directory is the flag. Enabling creates
	 * the file and disabling deletes it. An exception is logged and gives false.
	 */
	public static boolean switchLogEnableFile(Context context,boolean enable){
		boolean rebool = Environment.isExternalStorageRemovable();
		String status = Environment.getExternalStorageState();
		String dir = null;
		if (Environment.MEDIA_MOUNTED.equals(status)
				|| !rebool) {
			// makes sure the app's external cache directory exists
			context.getExternalCacheDir();
			dir = FileUtils2.getStoragePath(context, true);
		} else {
			dir = context.getFilesDir().getAbsolutePath();
		}
		if (dir == null) {
			dir = FileUtils2.getStoragePath(context, false);
		}

		String path = dir + File.separator+"log_enable.txt";

		boolean isSuccess = false;
		try {
			File file = new File(path);
			// already in the requested state counts as success
			boolean result = true;
			if(!enable){
				if(file.exists()){
					result = file.delete();
				}
			}
			else{
				if(!file.exists()){
					result = file.createNewFile();
				}
			}
			isSuccess = result;
		} catch (Exception e){
			KLogUtil.Companion.get().e("FileUtils2","switchLogEnableFile e="+e.getMessage());
		}
		return isSuccess;
	}
	/**
	 * 
	 * @param context
	 * @param fileName    : filename with extension
	 * @param folderName
	 * @param otherFolderName
	 * @return
	 */
	public static File createDiskFile(Context context, String fileName, String folderName, String otherFolderName ){
		// Records folderName under the key otherFolderName in MyApp's current-folder map before
		// any folder is made. The path becomes <base>/<otherFolderName>/<folderName>/<fileName>,
		// with an empty otherFolderName skipping that level. Example: ("a.mp4", "Video", "Main")
		// gives <base>/Main/Video/a.mp4. Only the folders are created, not the file.
		Log.e("dsfsdxsasd","folderName="+folderName+",otherFolderName="+otherFolderName+",fileName="+fileName);
        MyApp.Companion.getCurrentFolder().put(otherFolderName,folderName);
		boolean rebool = Environment.isExternalStorageRemovable();
		String status = Environment.getExternalStorageState();
		String cachePath = null;
		if (Environment.MEDIA_MOUNTED.equals(status)
				|| !rebool) {
			// makes sure the app's external cache directory exists
			context.getExternalCacheDir();
			cachePath = FileUtils2.getStoragePath(context, true);
		} else {
			cachePath = context.getFilesDir().getAbsolutePath();	
		}
		if (cachePath == null) {
			cachePath = FileUtils2.getStoragePath(context, false);
		}
		// Each level uses mkdir, not mkdirs, so it succeeds only if the level above exists. A
		// failure is logged and the path is still returned.
		if (!otherFolderName.isEmpty())
		{
			cachePath += File.separator + otherFolderName;
			File cachePathFile = new File(cachePath);
			if(!cachePathFile.exists())
			if (!cachePathFile.mkdir()) {
				Log.e(TAG, "创建文件夹失败 cachePath =" + cachePath);

			}
		}
		cachePath += File.separator + folderName;
		File cachePathFile = new File(cachePath);
		if(!cachePathFile.exists())
		if (!cachePathFile.mkdir()) {
			Log.e(TAG, "创建文件夹失败 cachePath =" + cachePath);
		}
		return new File(cachePath + File.separator + fileName);
	}
	
	/**
	 * The argument roles are swapped compared with createDiskFile: here folderName is the outer
	 * folder and otherFolderName the inner one. Example: ("Main", "Video") gives
	 * <base>/Main/Video. The path is returned even if mkdir failed.
	 */
	public static String createDiskFolder(Context context, String folderName, String otherFolderName ){
		Log.e(TAG,"createDiskFolder mainFolder="+folderName+",otherFolder="+otherFolderName);
		boolean rebool = Environment.isExternalStorageRemovable();
		String status = Environment.getExternalStorageState();
		String cachePath = null;
		if (Environment.MEDIA_MOUNTED.equals(status)
				|| !rebool) {
			// makes sure the app's external cache directory exists
			context.getExternalCacheDir();
			cachePath = FileUtils2.getStoragePath(context, true);
		} else {
			cachePath = context.getFilesDir().getAbsolutePath();	
		}
		if (cachePath == null) {
			cachePath = FileUtils2.getStoragePath(context, false);
		}
		if (!folderName.isEmpty())
		{
			cachePath += File.separator + folderName;
			File cachePathFile = new File(cachePath);
			if(!cachePathFile.exists())
			if (!cachePathFile.mkdir()) {
				Log.e(TAG, "创建文件夹失败 cachePathf =" + cachePath);

			}
		}
		
		cachePath += File.separator + otherFolderName;
		File cachePathFile = new File(cachePath);
		if(!cachePathFile.exists())
		if (!cachePathFile.mkdir()) {
			Log.e(TAG, "创建文件夹失败 cachePathf =" + cachePath);
		}
		return cachePath;
	}
	
	
	
	/**
	 * Uses reflection on the hidden getVolumeList, StorageVolume.getPath and isRemovable. Returns
	 * the first volume whose removable flag equals isRemovableEnable, so true means a removable
	 * card and false means built-in storage. Returns null if no volume matches or a listed
	 * reflection exception occurs.
	 */
	public static String getStoragePath(Context context, boolean isRemovableEnable) {
		StorageManager sm = (StorageManager) context
				.getSystemService(Context.STORAGE_SERVICE);
		try {
			Class<?> storageVolumeClazz = Class
					.forName("android.os.storage.StorageVolume");
			Method getVolumeList = sm.getClass().getMethod("getVolumeList");
			Method getPath = storageVolumeClazz.getMethod("getPath");
			Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
			Object result = getVolumeList.invoke(sm);
			final int length = Array.getLength(result);
			for (int i = 0; i < length; i++) {
				Object storageVolumeElement = Array.get(result, i);
				String path = (String) getPath.invoke(storageVolumeElement);
				boolean removable = (Boolean) isRemovable
						.invoke(storageVolumeElement);
				if (isRemovableEnable == removable) {
					return path + "";
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 格式化指定路径的存储卡
	 * @param context
	 * @param path
	 */
	public static void diskFormat(Context context, String path) {
		// Sends the platform's internal format request for the removable volume whose path
		// matches. If no volume matches, the extra is null.
		ComponentName formatter = new ComponentName("android", "com.android.internal.os.storage.ExternalStorageFormatter");
		Intent intent = new Intent("com.android.internal.os.storage.FORMAT_ONLY");
		intent.setComponent(formatter);
		intent.putExtra("android.os.storage.extra.STORAGE_VOLUME", getStoragePath(context, path));
		context.startService(intent);
	}

	public static void unMount(Context context) {
		try {
			Log.v("DWXD", "issfvs");
			StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
			// getVolumes and VolumeInfo are hidden platform APIs reached by reflection. One catch
			// covers the whole loop, so the first failure stops processing of any later volumes.
			List<?> volumes = (List<?>) StorageManager.class.getMethod("getVolumes").invoke(sm);
			Log.v("DWXD", "list" + volumes.toString());
			for (int i = 0; i < volumes.size(); i++) {
				Object volumeInfo = volumes.get(i);
				if (volumeInfo != null) {
					String volumeId = (String) Class.forName("android.os.storage.VolumeInfo").getMethod("getId").invoke(volumeInfo);
					Log.v("DWXD", "is " + volumeId);
					int volumeType = (Integer) Class.forName("android.os.storage.VolumeInfo").getMethod("getType")
							.invoke(volumeInfo);
					Log.v("DWXD", "is " + volumeType);
					// type 0: public (removable) volume
					if (volumeType == 0) {
						// Unmounts by volume id, which comes from VolumeInfo.getId rather than
						// from the mount path.
						StorageManager.class.getMethod("unmount", String.class).invoke(sm, volumeId);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.v("DWXD", e.getStackTrace().toString());
		}
	}

	public static void Mount(Context context) {
		try {
			Log.v("DWXD", "issfvs");
			StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
			// Mirrors unMount: lists volumes the same way and calls mount for the same type-0
			// volumes.
			List<?> volumes = (List<?>) StorageManager.class.getMethod("getVolumes").invoke(sm);
			Log.v("DWXD", "list" + volumes.toString());
			for (int i = 0; i < volumes.size(); i++) {
				Object volumeInfo = volumes.get(i);
				if (volumeInfo != null) {
					String volumeId = (String) Class.forName("android.os.storage.VolumeInfo").getMethod("getId").invoke(volumeInfo);
					Log.v("DWXD", "is " + volumeId);
					int volumeType = (Integer) Class.forName("android.os.storage.VolumeInfo").getMethod("getType")
							.invoke(volumeInfo);
					Log.v("DWXD", "is " + volumeType);
					// type 0: public (removable) volume
					if (volumeType == 0) {
						StorageManager.class.getMethod("mount", String.class).invoke(sm, volumeId);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.v("DWXD", e.getStackTrace().toString());
		}
	}

	//查找路径对应的可移除存储卷
	private static Parcelable getStoragePath(Context context, String targetPath) {
		// Matches by exact string equality on the path, so "/storage/x/" will not match a volume
		// reported as "/storage/x". Every exception is caught and gives null.
		StorageManager sm = (StorageManager) context
				.getSystemService(Context.STORAGE_SERVICE);
		try {
			Class<?> storageVolumeClazz = Class
					.forName("android.os.storage.StorageVolume");
			Method getVolumeList = sm.getClass().getMethod("getVolumeList");
			Method getPath = storageVolumeClazz.getMethod("getPath");
			Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
			Object result = getVolumeList.invoke(sm);
			final int length = Array.getLength(result);
			for (int i = 0; i < length; i++) {
				Object storageVolumeElement = Array.get(result, i);
				String path = (String) getPath.invoke(storageVolumeElement);
				boolean removable = (Boolean) isRemovable
						.invoke(storageVolumeElement);
				if (removable && path.equals(targetPath)) {
					return (Parcelable) storageVolumeElement;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Writes one chunk of a file of known total size in the app's external cache. The file is
	 * padded until its length reaches offsetAddr, and then the chunk overwrites at that offset.
	 * checkfile(context, ...) later treats the file as complete once its length equals totalSize
	 * exactly. "rwd" mode writes content through to storage on each write.
	 */
	public static boolean writebytestoFile(Context context, String filename,long totalSize,long offsetAddr,byte[] writebyte){
		// Rejects a chunk that would end past totalSize before touching the file. Example:
		// totalSize 1000, offset 900 and 200 bytes gives 1100 > 1000, so false is returned.
		if((offsetAddr + writebyte.length) > totalSize){
			return false;
		}
		boolean isSuccess = false;
		String cachePath = context.getExternalCacheDir().getPath();
		Log.e("FileUtils", cachePath);
		createDir(cachePath);
		String filepath = cachePath +File.separator+ filename;			
		File file = new File(filepath);
		try {
			if(!file.exists()){
				Log.e("FileUtils", "文件不存在");
				file.createNewFile();
			}
			RandomAccessFile raf = new RandomAccessFile(file,"rwd");
			// Each padding step is sized by the distance to totalSize, not to offsetAddr: a whole
			// zeroBlock while more than 1024 bytes remain, otherwise exactly the remainder. The
			// file can therefore grow past offsetAddr, and later chunks overwrite that padding in
			// place.
			while(offsetAddr > file.length()){
				raf.seek(file.length());
				if(totalSize-file.length()>1024){
					raf.write(zeroBlock);
				}
				else{
					raf.write(ByteUtilPlus.get00Bytes((int) (totalSize-file.length())));
				}
			}
			raf.seek(offsetAddr);
			raf.write(writebyte);
			isSuccess = true;
		} catch (Exception e) {
			Log.e("FileUtils", e.getMessage());
		}
		return isSuccess;
	}
	
	/**
	 * Pads the file until it is totalSize bytes long and then writes the bytes at offset
	 * totalSize, so they follow that region. If the file is already longer, the bytes overwrite
	 * from totalSize onward. Example: totalSize 0 on a new file writes the bytes at the start.
	 */
	public static boolean writebytestoFile(String cachePath, String filename, long totalSize, byte[] writebyte){
		boolean isSuccess = false;
		createDir(cachePath);
		String filepath = cachePath +File.separator+ filename;			
		File file = new File(filepath);
		try {
			if(!file.exists()){
				Log.e("FileUtils", "文件不存在");
				file.createNewFile();	
			}
			RandomAccessFile raf = new RandomAccessFile(file,"rwd");
			while(totalSize > file.length()){
				raf.seek(file.length());
				if(totalSize-file.length()>1024){
					raf.write(zeroBlock);
				}
				else{
					raf.write(ByteUtilPlus.get00Bytes((int) (totalSize-file.length())));
				}
			}
			raf.seek(totalSize);
			raf.write(writebyte);
			isSuccess = true;
		} catch (Exception e) {
			Log.e("FileUtils", e.getMessage());
		}
		return isSuccess;
	}
	
	/**
	 * Replaces the file entirely and returns its absolute path, or "" on failure. The return value
	 * is computed inside try, but the finally block closes the buffered stream before the method
	 * returns, so the bytes are flushed by the time the caller has the path.
	 */
	public static String writebytestoFile(String cachePath, String filename, byte[] writebyte){
		Log.e("FileUtils", cachePath);
		createDir(cachePath);
		String filepath = cachePath +File.separator+ filename;			
		File file = new File(filepath);
		if(file.exists()&&file.length()>0){
			file.delete();
		}							
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			bos.write(writebyte);
			return file.getAbsolutePath();
		} catch (Exception e) {
			Log.e("FileUtils", e.getMessage());
			return "";
		}finally{
			try {
				if(bos != null){
					bos.close();
				}
				if(fos != null){
					fos.close();
				}
			} catch (Exception e) {
				Log.e("FileUtils", e.getMessage());
			}
		}

	}
	
	/**
	 * A completion test for chunked writes: returns the path only when the file exists and its
	 * length equals totalSize exactly, otherwise "".
	 */
	public static String checkfile(Context context, String filename, long totalSize){
		String cachePath = context.getExternalCacheDir().getPath();
		String filepath = cachePath + File.separator+ filename;			
		File file = new File(filepath);
		if(file.exists()&&file.length()==totalSize){
			return filepath;
		}else {
			return "";
		}		
	}
	
	/**
	 * Creates missing ancestors recursively and then this level with mkdir, logging each level,
	 * which gives the effect of mkdirs. At the filesystem root getParentFile returns null, and the
	 * resulting exception is caught and printed.
	 */
	public static void createDir(String dirPath){
		
		try {
			File file = new File(dirPath);
			if(file.getParentFile().exists()){
				Log.e("FileWhite","----- 创建文件夹"+file.getAbsolutePath());
				file.mkdir();
			}else{
				createDir(file.getParentFile().getAbsolutePath());
				Log.e("FileWhite","----- 创建文件夹"+file.getAbsolutePath());
				file.mkdir();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

    /**
     * Returns the absolute path when the parent already existed. After creating ancestors it
     * returns dirPath as given, which may be relative.
     */
    public static String createDirgetpath(String dirPath){

        try {
            File file = new File(dirPath);
            if(file.getParentFile().exists()){
                Log.e(TAG,"----- 创建文件夹"+file.getAbsolutePath());
                file.mkdir();
                return   file.getAbsolutePath();
            }else{
                createDirgetpath(file.getParentFile().getAbsolutePath());
                Log.e(TAG,"----- 创建文件夹"+file.getAbsolutePath());
                file.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dirPath;
    }

    /**
     * Extracts every file entry flat into filePath, dropping its folder part and a trailing ".zip"
     * from filePath. Returns that folder plus the MCU file's name without its suffix. Example:
     * filePath "/d/pkg.zip" and entry "fw/x<suffix>" write "/d/pkg/x<suffix>" and return
     * "/d/pkg/x". The archive must contain an entry with the MCU suffix; otherwise lastIndexOf
     * gives -1 and the final substring throws.
     */
    public static String unZipFile(String fileName, String filePath, boolean isDeleteZip) throws IOException {
        ZipFile zipFile = new ZipFile(fileName);
        Enumeration<?> entries = zipFile.entries();
        String mcuFileName = "";
        while (entries.hasMoreElements()) {
            /*
             *得到压缩包中的对应文件 ZipEntry
             */
            ZipEntry entry = (ZipEntry) entries.nextElement();
            /*
             * 用压缩文件名称命名 解压之后存放的文件，后面接上被解压的文件名
             */
            String entryName = entry.getName();
            String _filePath = filePath+"/" + entryName;
            // Directory entries are created under the filePath value at that moment, which may
            // still carry ".zip" if no file entry has been seen yet.
            if (entry.isDirectory()) {
                File dir = new File(_filePath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            } else {
                int index = _filePath.lastIndexOf("/");
                String str = _filePath.substring(0, index);
                if(filePath.endsWith(".zip")){
                    filePath = filePath.substring(0, filePath.lastIndexOf(".zip"));
                }
            	File f = new File(filePath);
                if(!f.exists()){
                	f.mkdirs();
                }            	
                // Keeps only the text after the last "/": "a/b/c.txt" becomes "c.txt". Entries
                // with the same base name go to the same output file, and the later one wins.
                entryName = entryName.substring(entryName.lastIndexOf("/")+1, entryName.length());
                if(entryName.endsWith(Parameter.INSTANCE.getOTA_MCU_FILE_SUFFIX())){
                	mcuFileName = entryName;
                }
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath+"/"+entryName));
                /*
                 * zipFile.getInputStream(entry) 等价于  zipFile.getInputStream(zipFile.getEntry(entry.getName()))
                 */
                BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(entry));
                byte[] bufferbyte = new byte[1024];
                int readCount = bis.read(bufferbyte);
                while (readCount != -1) {
                    bos.write(bufferbyte, 0, readCount);
                    readCount = bis.read(bufferbyte);
                }
                bos.close();
                
            }
        }
        zipFile.close();
        // Deletes the archive only when asked and only when its name ends in ".zip".
        if (isDeleteZip) {
            File check = new File(fileName);
            if (check.exists() && (check.getName().endsWith(".zip"))) {
                check.delete();
            }
        }
        return filePath+File.separator+mcuFileName.substring(0,mcuFileName.lastIndexOf(Parameter.INSTANCE.getOTA_MCU_FILE_SUFFIX()));
    }

	/**
	 * Same flat extraction, but stores results in UpdataSP: file_mcu_name and file_android_name
	 * for entries with the MCU and Android suffixes, and filepath for the output folder. It
	 * returns the archive path, not an extracted one. checkfile(UpdataSP, String, String) reads
	 * the two stored names to find the files to hash.
	 */
	public static String unZipFile(UpdataSP up, String fileName, String filePath, boolean isDeleteZip) throws IOException {
		ZipFile zipFile = new ZipFile(fileName);
		Enumeration<?> entries = zipFile.entries();
		while (entries.hasMoreElements()) {
			/*
			 *得到压缩包中的对应文件 ZipEntry
			 */
			ZipEntry entry = (ZipEntry) entries.nextElement();
			/*
			 * 用压缩文件名称命名 解压之后存放的文件，后面接上被解压的文件名
			 */
			String entryName = entry.getName();
			String _filePath = filePath+"/" + entryName;
			if (entry.isDirectory()) {
				File dir = new File(_filePath);
				if (!dir.exists()) {
					dir.mkdirs();
				}
			} else {
				int index = _filePath.lastIndexOf("/");
				String str = _filePath.substring(0, index);
				if(filePath.endsWith(".zip")){
					filePath = filePath.substring(0, filePath.lastIndexOf(".zip"));
				}
				File f = new File(filePath);
				if(!f.exists()){
					f.mkdirs();
				}
				entryName = entryName.substring(entryName.lastIndexOf("/")+1, entryName.length());
				if(entryName.endsWith(Parameter.INSTANCE.getOTA_MCU_FILE_SUFFIX())){
					up.putString("file_mcu_name", entryName);
				}
				if (entryName.endsWith(Parameter.INSTANCE.getOTA_ANDROID_FILE_SUFFIX())) {
					up.putString("file_android_name", entryName);
				}
				//如果存在这个文件，先删除
				File file=new File(filePath+"/"+entryName);
				Log.e("Updata", "解压的文件：" + filePath + "/" + entryName);
				if (file.exists()) {
					file.delete();
					Log.e("Updata", "文件已存在，先删除文件");
				}
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath+"/"+entryName));

				/*
				 * zipFile.getInputStream(entry) 等价于  zipFile.getInputStream(zipFile.getEntry(entry.getName()))
				 */
				BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(entry));
				byte[] bufferbyte = new byte[1024];
				int readCount = bis.read(bufferbyte);
				while (readCount != -1) {
					bos.write(bufferbyte, 0, readCount);
					readCount = bis.read(bufferbyte);
				}
				bos.close();
				Log.e("Updata", "解压完成：" + filePath + "/" + entryName);
			}
		}
		zipFile.close();
		Log.e("Updata", "解压完成");
		if (isDeleteZip) {
			File check = new File(fileName);
			if (check.exists() && (check.getName().endsWith(".zip"))) {
				check.delete();
			}
		}
		// Stores the folder after any ".zip" has been removed, which is where the entries were
		// written.
		up.putString("filepath", filePath);
		return fileName;
	}

	/**
	 * Reads the whole file into an array sized by available(). Returns null for a missing or empty
	 * file or on an IO error.
	 */
	public static byte[] getbytes(String filename){
        byte[] buffer;
        File file = new File(filename);
        try {
			if(file.exists()){
				FileInputStream inputstream = new FileInputStream(file);
				if(inputstream.getChannel().size() == 0){
					Log.d(TAG, "The FileInputStream has no content!");
					return null;
				}
				buffer = new byte[inputstream.available()];
                inputstream.read(buffer);
                return buffer;
			}		
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		
		return null;
	}
	/**
	 * Splits filename at its last dot into a name key and an extension. Example: "update.zip"
	 * gives "update" and "zip". A name with no dot searches nothing. Both volumes are searched,
	 * but the removable one is dropped when its path text contains "null".
	 */
	public static void searchKeyWord(Context context, Map<String,String> filemap,String filename){
        Log.e("Updata","1111111111");
		String StoragePath = FileUtils2.getStoragePath(context, false);
		String SDStoragePath = FileUtils2.getStoragePath(context, true);
        String Path[] = new String[]{StoragePath, SDStoragePath};
        if(SDStoragePath.indexOf("null")>=0){
            Path = new String[]{StoragePath};
        }

		Log.e("Updata", "StoragePath:" + StoragePath);
		Log.e("Updata", "SDStoragePath:" + SDStoragePath);
        if(filename.indexOf(".")>=0){
            String keyWordFileName = filename.substring(0, filename.lastIndexOf("."));
            String keyWordSuffixName = filename.substring(filename.lastIndexOf(".")+1);
            searchKeyWord(filemap, Path, keyWordFileName, keyWordSuffixName);
        }
	}

	/**
	 * 查询内存卡里含有关键字的文件
	 * @param context
	 * @param filemap
	 */
	public static void searchKeyWord(Context context, Map<String, String> filemap, String keyWordFileName, String keyWordSuffixName){
        // Searches only the removable volume, skipping it when its path text contains "null".
        Log.e("Updata","1111111111");
        String SDStoragePath = FileUtils2.getStoragePath(context, true);
        Log.e("Updata", "SDStoragePath:" + SDStoragePath);
        if(SDStoragePath.indexOf("null")<0) {
            String Path[] = new String[]{SDStoragePath};
            searchKeyWord(filemap, Path, keyWordFileName, keyWordSuffixName);
        }
    }

    /**
     * Recursive walk: a file matches when its name contains keyWordFileName and ends with
     * keyWordSuffixName (compared without a dot). Results are keyed by bare file name, so a
     * same-named file found later replaces the earlier path.
     */
    public static void searchKeyWord(Map<String,String> filemap, String path[], String keyWordFileName, String keyWordSuffixName){
        String filepath;
        for(int p=0;p<path.length;p++){
            File file = new File(path[p]);
            //取得根目录的所有文件和文件夹
            File files[] = file.listFiles();
            for(int i=0;i<files.length;i++){
                if(files[i].isDirectory()){
                    searchKeyWord(filemap,new String[]{files[i].getPath()},keyWordFileName,keyWordSuffixName);
                }else{
                    filepath = files[i].getName();
                    if(filepath.indexOf(keyWordFileName)>=0&&filepath.endsWith(keyWordSuffixName)){
                        filemap.put(files[i].getName(),files[i].getAbsolutePath());
                    }
                }
            }
        }
	}

	/**
	 * Precondition: primary external storage must be mounted. Otherwise sdpath stays null and
	 * toString throws NullPointerException.
	 */
	public static String getSDPath(){
        File sdpath = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);//判断sd卡是否存在
        if(sdCardExist)
        { 
             sdpath = Environment.getExternalStorageDirectory();//获取根目录
        }
        return sdpath.toString();
	}
	
	/**
	 * Unpacks the archive into its own folder, keeping the zip, and then checks the unpacked
	 * files' MD5s there. An IOException from unpacking gives false.
	 */
	public static boolean checkfile(UpdataSP up,File file){
       String filename = "";
       try {
			filename = FileUtils2.unZipFile(up, file.getAbsolutePath(), file.getParent(), false);
			return checkfile(up,filename,file.getParent());
		} catch (IOException e) {
			e.printStackTrace();
		}
       return false;
	}
	
	/**
	 * Reads MD5.txt in path and hashes the MCU and Android files named in UpdataSP. Each hash that
	 * is present must appear, case-insensitively, somewhere in MD5.txt's text. A missing MD5.txt
	 * or a missing named file counts as passing, and any exception gives false. filename is used
	 * only for logging.
	 */
	public static boolean checkfile(UpdataSP up,String filename,String path) {
    	try {
    	    Log.e("Updata","filename："+filename);
            String md5file = path+ File.separator+"MD5.txt";
			File md5f=new File(md5file);
			if(md5f.exists()){
				byte[] md5s = getbytes(md5f.getAbsolutePath());
				Log.e("Updata","md5s："+ByteUtilPlus.getString(md5s));
				boolean mdcheck = false;
				String md = ByteUtilPlus.getString(md5s);
				File mcufile = new File(path+File.separator+up.getString("file_mcu_name"));
				Log.e("Updata","mcufile："+mcufile.getAbsolutePath());
				if(mcufile.isFile()){
                    // The hash text may be shorter than 32 characters when the digest starts with
                    // zero bits, but a substring search still finds it inside a full-length entry.
                    String mcuMD5 = getFileMD5s(mcufile, 16).toUpperCase();
                    Log.e("Updata","mcuMD5："+mcuMD5);
                    if(md.toUpperCase().indexOf(mcuMD5)<0){
                        mdcheck = true;
                    }
                }
                File apkfile = new File(path+File.separator+up.getString("file_android_name"));
                Log.e("Updata","apkfile："+apkfile.getAbsolutePath());
                if(apkfile.isFile()){
                    String apkMD5 = getFileMD5s(apkfile, 16).toUpperCase();
                    Log.e("Updata","apkMD5："+apkMD5);
                    if(md.toUpperCase().indexOf(apkMD5)<0){
                        mdcheck = true;
	                }
                }
				if(mdcheck){
					return false;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			return false;
		}
    	return true;
	}


	/**
	 * 获取文件的MD5
	 * @param filename
	 * @param radix
	 * @return
	 */
	public static String getFileMD5s(String filename, int radix)
	{
		// Opens the named file and hashes it through the File overload.
		return getFileMD5s(new File(filename), radix);
	}

	/**
	 * 获取文件的MD5字符串
	 * @param file
	 * @param radix
	 * @return
	 */
    public static String getFileMD5s(File file, int radix) 
    {   
        // Returns null for a path that is not a regular file or on a read error. BigInteger(1,
        // ...) treats the digest as positive, and toString(radix) does not pad with zeros.
        // Example: a digest starting 0x0A gives 31 hex digits with radix 16.
        if (!file.isFile())
        {  
            return null;  
        } 
        MessageDigest digest = null;
        byte buffer[] = new byte[1024];
        FileInputStream in = null;
        int len;
        try
        {  
            digest = MessageDigest.getInstance("MD5");  
            in = new FileInputStream(file);  
            while ((len = in.read(buffer, 0, buffer.length)) != -1)
            {  
                digest.update(buffer, 0, len);  
            }  
            in.close();
        }  
        catch (Exception e)
        {   
            e.printStackTrace();  
            return null;  
        }
        String md5 = new BigInteger(1, digest.digest()).toString(radix);
        return md5;  
    } 
    
    /**
     * Round-trip test of the removable card: write the current time to
     * ProductionDetection/TFDetection.txt, read it back, and require an exact match and a
     * successful delete. Any exception gives false. Because writeTxtToFile appends, leftover
     * content in the file makes the match fail.
     */
    public static boolean checkTFCard(Context context){
    	try {
    		Log.e("FileUtil","检测TF状态");
    		String path = FileUtils2.getStoragePath(context, true)+"/ProductionDetection";
    		createDir(path);
    		long createtime = System.currentTimeMillis();
    		writeTxtToFile(path,"TFDetection.txt",createtime+"");
			String tfstring = readFileTxt(path+File.separator+"TFDetection.txt");
			if(tfstring.equals(createtime+"")){
				File file = new File(path+File.separator+"TFDetection.txt");
				if(file.delete()){
					return true;
				}
			}			
		} catch (Exception e) {
		}
    	return false;
    }
    
    /**
     * Appends the text's bytes (default charset) at the end of the file, creating the folder first
     * and the file through "rwd" mode if it is missing.
     */
    public static void writeTxtToFile(String dirpath, String filename, String strcontent) {
    	createDir(dirpath);
		String filePath = dirpath +File.separator+ filename;   
		        try {   
		            File file = new File(filePath);  
		            RandomAccessFile raf = new RandomAccessFile(file,"rwd");
		            try {
					raf.seek(file.length());
		            raf.write(strcontent.getBytes());   
		            } finally {
		            raf.close(); 
		            }
		        } catch (Exception e) {   
		                Log.e(TAG, "Error on write File:" + e);   
		        }   
	}
    
    //读取指定文本文件的内容
    public static String readFileTxt(String path){
    	// Joins lines with "\n" and adds no trailing newline. While nothing has been appended yet,
    	// empty lines are appended as empty text, so leading blank lines vanish: "\n\nabc" gives
    	// "abc". A missing file gives "".
    	StringBuffer sb = new StringBuffer("");
    	String line = null;
    	 File file = new File(path);   
    	  if(file.isDirectory()){
    		  Log.d(TAG, "The File doesn't not exist.");   
    	  }
    	  try {
    		   InputStream instream = new FileInputStream(file);   
    		   InputStreamReader inputreader = new InputStreamReader(instream);   
    		   BufferedReader buffreader = new BufferedReader(inputreader);                      
    		   while (( line = buffreader.readLine()) != null) {
                if(sb.toString().equals("")){
               	sb.append(line);
                }
                else{
               	 sb.append("\n" + line);
                }
    		   }
    		   instream.close();
    		   buffreader.close();
    	  } catch (FileNotFoundException e) {   
    		   Log.d(TAG, "The File doesn't not exist.");   
    	  } catch (IOException e) {   
    		   Log.d(TAG, e.getMessage());   
    	  }
		  return sb.toString();
    }
    
    /**
     * Deletes only regular files. A directory or a missing path gives false.
     */
    public static boolean delectFile(String path){
    	File fileDir= new File(path);
		if (!fileDir.exists()) {
			Log.d(TAG, "删除文件失败:" + path + "不存在！");
			return false;
		} else {
			if (fileDir.isFile())
				return deleteSingleFile(path);
		}
		return false;
    }
    
    /**
     * Checks that the path exists and is a file before deleting, and returns the delete result.
     */
    private static boolean  deleteSingleFile(String filePath) {
		File file = new File(filePath);
		// 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
		if (file.exists() && file.isFile()) {
			if (file.delete()) {
				Log.e(TAG, "Copy_Delete.deleteSingleFile: 删除单个文件" + filePath
						+ "成功！");
				return true;
			} else {
				Log.d(TAG, "删除单个文件" + filePath + "失败！");
				return false;
			}
		} else {
			Log.d(TAG, "删除单个文件失败：" + filePath + "不存在！");
			return false;
		}
	}

    /**
     * Size in bytes from the file channel. An empty name, a missing file or an IO error gives 0.
     */
    public static long getbyteSize(String filename){
        long size = 0;
        if(filename.equals("")){
        	return  size;
        }
        File file = new File(filename);
        try {
			if(file.exists()){
				FileInputStream inputstream = new FileInputStream(file);				
				size = inputstream.getChannel().size();
			}		
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
		return size;
	}    
   
	/**
	 * Deletes a file, or a folder with everything in it. null, "" and missing paths are ignored.
	 */
	public static void removeFile(String delDir) {
		if(delDir==null || delDir.length()==0){
			return;
		}
		try {
			File sourceDirFile = new File(delDir);
			if(sourceDirFile.exists()){
				removeFile(sourceDirFile);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Depth first: children are removed before their folder, because deleting a folder only
	 * succeeds once it is empty. The delete results are not checked.
	 */
	private static void removeFile(File file){
		//如果为文件
		if(file.isFile()){
			file.delete();
		}
		//如果为目录
		else if(file.isDirectory()){
			File folderFiles[] = file.listFiles();
			if(folderFiles==null || folderFiles.length==0){
				file.delete();
				return;
			}
			for(File f : folderFiles){
				removeFile(f);	
			}
				
			file.delete();		
		}
			
	}
    
    /**
	 * 复制文件
	 * @param sourcePath
	 * @param newDirPath
	 */
	public static void copyFile(String sourcePath, String newDirPath) {
		// Copies one file into newDirPath under its own name, creating the folder and replacing
		// any file of that name. A missing source returns quietly, and a directory source fails
		// when the stream opens and is caught.
		if(sourcePath==null || sourcePath.length()==0){
			return;
		}
		try {
			File oldFile = new File(sourcePath);
			if(!oldFile.exists()){
				return;
			}
			File dirFile = new File(newDirPath);
			//若要复制源路径下的所有文件，需先创建目标路径
			if(!dirFile.exists()){
				dirFile.mkdirs();
			}
			File newFile = new File(newDirPath, oldFile.getName());

			InputStream inStream = new FileInputStream(oldFile); // 读入原文件
			FileOutputStream fs = new FileOutputStream(newFile);
			byte[] buffer = new byte[4096];
			int byteread = 0; // 读取的字节数
			while ((byteread = inStream.read(buffer)) != -1) {
				fs.write(buffer, 0, byteread);
			}
			fs.flush();
			inStream.close();
			fs.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
