/*
 * Connects to an FTP server through client pools and pushes local files to it, comparing each file
 * with any remote copy of the same name to skip it, resume it by appending, or send it whole.
 * Setup has to come first: init or UpFTPSetting prepares the singleton pool used by ftpUpload, and
 * initnew prepares the per-instance poolNew used by ftpUploadNew. The two-argument initnew copies
 * its connection settings from pool. Outcomes travel as Handler messages whose what field holds
 * the status codes declared here and whose data names the file, and progress also goes to an
 * optional FtpNewListeners. Callers that register a file name in fileSendState beforehand can
 * later read a compact result for it.
 */
package com.bellebex.mei_utils.ftp;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

/**
 * Uploads files over FTP with resume support, one at a time on a single worker thread, with a
 * watchdog thread that abandons an upload that stops making progress. Each task uploads through
 * its own client and streams; the fields raf and out only let a failing task or closeTest close
 * them, and a task knows it was abandoned when threadName is no longer its thread.
 */
public class FTPUtil {


    private static final String TAG = "Bratara_FTPUtil";
    private static final String TAG_New = "Bratara_FTPUtil_new";
    /**
     * 连接 ftp
     */
    public static final int FTP_CONNECTING
            = 1;
    /**
     * 连接成功
     */
    public static final int FTP_CONNECTED = 2;
    /**
     * 连接失败
     */
    public static final int FTP_CONNECTED_FAILED = -2;
    /**
     * 断开 ftp
     */
    public static final int FTP_DISCONNECT
            = 3;
    /**
     * 文件上传成功
     */
    public static final int Upload_File_Success
            = 4;
    /**
     * 文件存在，不需要上传
     */
    public static final int File_Exits = 5;
    /**
     * 文件续传成功
     */
    public static final int Upload_From_Break_Success
            = 6;
    /**
     * 文件上传失败
     */
    public static final int Upload_File_Failed
            = -4;
    /**
     * 远程文件大于本地文件
     */
    public static final int Remote_Bigger_Local = -5;
    /**
     * 文件续传失败
     */
    public static final int Upload_From_Break_Failed
            = -6;
    /**
     * 删除远程文件失败
     */
    public static final int Delete_Remote_Faild = 7;
    /**
     * 准备上传
     */
    public static final int Start_Upload = 8;
    /**
     * 文件不存在
     */
    public static final int Local_File_Not_Found = 9;
    /**
     * 文件上传中（进度）
     */
    public static final int Local_File_UPLOADING = 999;
    /**
     * Created eagerly and returned by getInstance. The constructors stay public, and each extra
     * instance gets its own executor, watchdog, poolNew and upload state.
     */
    private static FTPUtil ftpUtil = new FTPUtil();
    private String srcFilePath = Environment.getExternalStorageDirectory()
            + File.separator + "ftpTest" + File.separator;
    /**
     * ftp 客户端连接池
     */
    FTPClientConnectPoolImpl pool = FTPClientConnectPoolImpl.getInstance();
    /**
     * Per-instance pool that only initnew sets up and only ftpUploadNew draws from, whereas pool
     * comes from getInstance and is shared.
     */
    FTPClientConnectPoolImpl poolNew = new FTPClientConnectPoolImpl(1);

    /**
     * 上传 handler(上传后的动作)
     */
    private Handler myHandler;
    /**
     * Set only by initnew. uploadFile calls its process method from the worker thread on each
     * whole-percent change, whichever pool the upload came from.
     */
    private FtpNewListeners ftpNewListeners;
    /**
     * 上传线程池（可控制线程数）
     */
    private ExecutorService UploadThreadExecutor = Executors.newFixedThreadPool(1);
    /**
     * 输入流
     */
    private RandomAccessFile raf = null;
    /**
     * 输出流
     */
    private OutputStream out = null;
    /**
     * Compared with the idle time since lastUpData. Because the watchdog wakes every 10 s, a
     * stalled upload is abandoned between 60 and 70 s after its last progress.
     */
    private static final int UPLOAD_TIMEOUT = 60 * 1000;//超时时间
    /**
     * Reset at the start of each task and set by the watchdog on timeout. It is read only for
     * logging.
     */
    private boolean isUploadTimeout = false;
    /**
     * Set by hasFailure and cleared before each upload's try block. When it is set, the finally
     * block destroys the client instead of releasing it.
     */
    private boolean isFailure = false;
    /**
     * Path of the task most recently started, so the watchdog can name that file in the failure
     * message it posts on timeout.
     */
    private String filenamebyTimeOut;
    /**
     * Keyed by the bare file name, as the MCU queries it. Only files the caller put in this map
     * beforehand get a result recorded. 2 means success,
     * file already present or resumed. 1 means failure.
     */
    private Map<String, Integer> fileSendState = new HashMap<>();

    /**
     * Heartbeat the watchdog measures idle time from. It is set at task start, on each
     * whole-percent progress change, and when the owning task finishes.
     */
    private long lastUpData = 0;//最后一个数据包发送的时间
    /**
     * Stops a second watchdog from being started. startimingThread sets it true before the thread
     * starts, and the thread sets it false when it exits.
     */
    private boolean isRunTimeOutThread = false;
    /**
     * True while a task holds the worker. The watchdog measures a timeout only while it is set.
     */
    private boolean isUploadIng = false;
    /**
     * Ownership token. Each task stores its own thread here and the watchdog clears it on timeout,
     * so a task whose thread no longer matches has been abandoned. It is volatile so the worker
     * sees the watchdog's write.
     */
    private volatile Thread threadName = null;
    /**
     * Current watchdog thread, kept so that sleep can interrupt it.
     */
    private Thread imingThread = null;

    /**
     * Runs initnew on the calling thread, so the listener's FtpConnecting or FtpConnectFail
     * callback fires before the constructor returns.
     */
    public FTPUtil(String imei, boolean needTimeFolder, String hostName, int port, String userName, String password, FtpNewListeners myFtpListeners) {
        initnew(imei, needTimeFolder, hostName, port, userName, password, myFtpListeners);
    }

    public FTPUtil() {

    }

    public static FTPUtil getInstance() {
        return ftpUtil;
    }

    /**
     * @Title setMyHandler
     * @Description 设置上传回调handler
     */
    public void setMyHandler(Handler myHandler) {
        this.myHandler = myHandler;
    }

    /**
     * 使用连接池已有参数初始化连接
     */
    public void init(final String imei, final Handler handler) {
        // The handler is used without a null check inside the thread below, so it must not be
        // null.
        this.myHandler = handler;
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Only the imei path is passed here; initFTPPool gets no host or credentials from
                // this call.
                pool.setimeipath(imei);
                // The outcome comes back as an empty FTP_CONNECTED or FTP_CONNECTED_FAILED
                // message, posted from this background thread.
                if (pool.initFTPPool()) {
                    myHandler.sendEmptyMessage(FTP_CONNECTED);
                } else {
                    myHandler.sendEmptyMessage(FTP_CONNECTED_FAILED);
                }
            }
        }).start();
    }

    /**
     * 初始化连接
     */
    public void init(final String imei, final String hostName, final int port,
                     final String userName, final String password, final Handler myHandler) {
        Log.e("MMM", "FTP init");
        this.myHandler = myHandler;
        // Set before the thread starts: an upload queued right after init (A9F/W9F) may ask the
        // pool for a client before the pool is filled, and must reach this server.
        pool.setimeipath(imei);
        pool.setHostname(hostName);
        pool.setPort(port);
        pool.setUsername(userName);
        pool.setPassword(password);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e("Bratara_FTPUtil", "hostname=" + hostName + "," + "port" +
                        "=" + port + ",username=" + userName + "," + "password=***");
                // Connects on a background thread so init returns at once. The outcome arrives on
                // myHandler as FTP_CONNECTED or FTP_CONNECTED_FAILED.
                if (pool.initFTPPool(hostName, port, userName, password)) {
                    myHandler.sendEmptyMessage(FTP_CONNECTED);
                } else {
                    myHandler.sendEmptyMessage(FTP_CONNECTED_FAILED);
                }
            }
        }).start();
    }

    public void initnew(final String imei, final boolean needTimeFolder, final String hostName, final int port,
                        final String userName, final String password, final FtpNewListeners myFtpListeners) {
        Log.e("MMM", "FTP initnew");
        this.ftpNewListeners = myFtpListeners;
        Log.e(TAG, " productiontest hostname=" + hostName + "," + "port" +
                "=" + port + ",username=" + userName + "," + "password=***" +
                ",imei=" + imei);
        // Only poolNew is configured here. pool is left untouched, so uploads through ftpUpload
        // keep using the other connection.
        poolNew.setimeipath(imei);
        poolNew.setNeedTimeFolder(needTimeFolder);
        // Blocks the calling thread until initFTPPoolNew returns. Success is reported as
        // FtpConnecting and failure as FtpConnectFail, and neither outcome is sent to myHandler.
        if (poolNew.initFTPPoolNew(hostName, port, userName, password, needTimeFolder)) {
            if (ftpNewListeners != null)
                ftpNewListeners.FtpConnecting();
        } else {
            if (ftpNewListeners != null)
                ftpNewListeners.FtpConnectFail();
        }

    }

    /**
     * 初始化连接
     */
    public void initnew(final boolean needTimeFolder, FtpNewListeners myFtpListeners) {
        this.ftpNewListeners = myFtpListeners;
        // Copies the imei path, host, port and credentials out of pool. This reaches the intended
        // server only after pool holds those values, as init with parameters sets them.
        poolNew.setimeipath(pool.imeipath);
        poolNew.setNeedTimeFolder(needTimeFolder);
        if (poolNew.initFTPPoolNew(pool.hostname, pool.port, pool.username, pool.password, needTimeFolder)) {
            if (ftpNewListeners != null)
                ftpNewListeners.FtpConnecting();
        } else {
            if (ftpNewListeners != null)
                ftpNewListeners.FtpConnectFail();
        }

    }

    /**
     * 设置ftp参数并初始化连接
     */
    public void UpFTPSetting(final String imei, final boolean needTimeFolder, final String hostName, final int port,
                             final String userName, final String password) {
        Log.e("efsssdsdds", "UpFTPSetting");
        new Thread(new Runnable() {

            @Override
            public void run() {

                // Sets the imei path and folder option before connecting, so the pool is
                // configured when initFTPPool runs.
                pool.setimeipath(imei);
                pool.setNeedTimeFolder(needTimeFolder);
                if (pool.initFTPPool(hostName, port, userName, password)) {
                    // Unlike init, this method sets no handler, so the result is posted only if
                    // one was set earlier.
                    if (myHandler != null)
                        myHandler.sendEmptyMessage(FTP_CONNECTED);
                } else {
                    if (myHandler != null)
                        myHandler.sendEmptyMessage(FTP_CONNECTED_FAILED);
                }
            }
        }).start();
    }


    /**
     * 上传文件(需传入文件绝对路径)
     */
    public void ftpUploadA9F(final String filename) {
        ftpUpload(filename);
    }

    /**
     * 上传文件(需传入文件绝对路径)
     */
    public void ftpUpload(final String filename) {
        // Starts the watchdog lazily on the first queued upload, and again after sleep has stopped
        // it.
        if (!isRunTimeOutThread)
            startimingThread();
        try {
            Log.e(TAG, "UploadThreadExecutor isShutdown ftpUpload" + UploadThreadExecutor.isShutdown() + "");
            // Tasks run one at a time in submission order on the single worker. If this executor
            // is already shut down, execute throws RejectedExecutionException, which the outer
            // catch only logs.
            UploadThreadExecutor.execute(new Runnable() {

                @Override
                public void run() {

                    Log.e(TAG, "开始开始开始：" + filename);
                    // Each task resets the shared per-upload fields before any work. Only the
                    // newest task writes them, although an abandoned one may still be running.
                    isUploadTimeout = false;
                    filenamebyTimeOut = filename;
                    threadName = Thread.currentThread();
                    isUploadIng = true;
                    // Starts the idle clock at task start, so a slow listing or stream open counts
                    // toward the 60 s timeout.
                    lastUpData = System.currentTimeMillis();
                    Message msg = new Message();
                    Bundle b = new Bundle();// 存放数据
                    b.putString("filename", filenamebyTimeOut);
                    b.putString("threadname", Thread.currentThread().getName());
                    msg.setData(b);
                    File file = new File(filename);
                    if (file.exists()) {
                        // Borrowed from the shared pool. The finally block below must return it
                        // through releaseFTPClient or destroyFTPClient.
                        FTPClient ftpClient = pool.getFTPClient(file.getName());
                        // Cleared before the try so that a failure in the previous task does not
                        // get this task's client destroyed.
                        isFailure = false;
                        try {
                            Log.e(TAG, Thread.currentThread().getName() + "|||upload start(" + filenamebyTimeOut + ")");
                            if (ftpClient == null) {
                                Log.e(TAG, "nulnulnulnul");
                                msg.what = Upload_File_Failed;
                            } else {
                                Log.e(TAG,
                                        "upload file:" +
                                                file.getName() +
                                                "to " + ftpClient.printWorkingDirectory());
                                // Returns one of the status codes. Exceptions from listing or
                                // stream I/O go to the catch below.
                                msg.what = ftpUploadBreakpoint(ftpClient, filenamebyTimeOut);
                            }
                            Log.e(TAG, Thread.currentThread().getName() + "|||upload stop(" + filenamebyTimeOut + ")");
                            // Other codes store 1 and call hasFailure, which also marks this
                            // client for destruction and pauses the worker.
                            if (fileSendState.containsKey(file.getName())) {
                                if (msg.what == Upload_From_Break_Success || msg.what == Upload_File_Success || msg.what == File_Exits) {
                                    // The map is trimmed before this file's result is put, so the
                                    // new entry survives the trim.
                                    checkfileSendStateclear();
                                    fileSendState.put(file.getName(), 2);
                                } else {
                                    fileSendState.put(file.getName(), 1);
                                    hasFailure();
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "出现错误，关闭流:" + isUploadTimeout + "--" + e.getMessage());
                            // Only the owning task closes raf and out. Once the watchdog has
                            // abandoned this task, those fields may belong to a newer upload.
                            if (Thread.currentThread() == threadName) {
                                try {
                                    if (raf != null) {
                                        raf.close();
                                        raf = null;
                                    }
                                    if (out != null) {
                                        out.close();
                                        out = null;
                                        // After the data stream is closed, completePendingCommand
                                        // reads the server's final reply to the transfer so the
                                        // control connection can take commands again.
                                        ftpClient.completePendingCommand();
                                    }
                                } catch (Exception e1) {
                                    Log.d(TAG, "关闭流");
                                }
                                Log.d(TAG, Thread.currentThread().getName() + "|||upload failed(" + filenamebyTimeOut + ")：" + e.getLocalizedMessage());
                                msg.what = Upload_File_Failed;
                                hasFailure();
                            }
                        } finally {
                            Log.e(TAG, "上传 finally" + isUploadTimeout);
                            // Only a client that finished cleanly under its owning task goes back
                            // to the pool. After a failure or an abandonment it is destroyed, so a
                            // client left mid-transfer is never reused.
                            if (Thread.currentThread() == threadName && !isFailure) {
                                pool.releaseFTPClient(ftpClient);
                            } else {
                                pool.destroyFTPClient(ftpClient);
                            }
                        }
                    }
                    // An abandoned task neither refreshes the heartbeat nor posts a result,
                    // because the watchdog already posted Upload_File_Failed for it.
                    if (Thread.currentThread() == threadName) {
                        lastUpData = System.currentTimeMillis();
                        isUploadIng = false;
                        Log.e(TAG, "上传完毕");
                        if (myHandler != null) {
                            myHandler.sendMessage(msg);
                        }
                    } else {
                        Log.e(TAG, "不是当前线程，不刷新超时状态");
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "errorkkk:" + e.getMessage());
        }

    }

    /**
     * 上传文件(需传入文件绝对路径)
     */
    public void ftpUploadNew(final String filename) {
        if (!isRunTimeOutThread)
            startimingThread();
        UploadThreadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                Log.e(TAG_New, "productiontest 开始开始开始：" + filename);
                isUploadTimeout = false;
                filenamebyTimeOut = filename;
                Log.e("AAAAAABDDD", "threadname14=" + Thread.currentThread().getName());
                threadName = Thread.currentThread();
                isUploadIng = true;
                lastUpData = System.currentTimeMillis();
                Message msg = new Message();
                Bundle b = new Bundle();// 存放数据
                b.putString("filename", filenamebyTimeOut);
                b.putString("threadname", Thread.currentThread().getName());
                msg.setData(b);
                File file = new File(filename);

                if (file.exists()) {
                    // Draws from poolNew, so initnew must have run. The rest of the task follows
                    // ftpUpload.
                    FTPClient ftpClient = poolNew.getFTPClient(file.getName());
                    isFailure = false;
                    try {
                        Log.e(TAG_New, Thread.currentThread().getName() + "|||upload start(" + filenamebyTimeOut + ")");
                        if (ftpClient == null) {
                            Log.e(TAG_New, "nulnulnulnul");
                        }
                        msg.what = ftpUploadBreakpoint(ftpClient, filenamebyTimeOut);
                        if (fileSendState.containsKey(file.getName())) {
                            if (msg.what == Upload_From_Break_Success || msg.what == Upload_File_Success || msg.what == File_Exits) {
                                checkfileSendStateclear();
                                fileSendState.put(file.getName(), 2);
                            } else {
                                fileSendState.put(file.getName(), 1);
                                hasFailure();
                            }
                        }
                        Log.e(TAG_New, Thread.currentThread().getName() + "productiontest |||upload stop(" + filenamebyTimeOut + ")");
                    } catch (Exception e) {
                        Log.e(TAG_New, "出现错误，关闭流:" + isUploadTimeout + "--" + e.getMessage());
                        if (Thread.currentThread() == threadName) {
                            try {
                                if (raf != null) {
                                    raf.close();
                                    raf = null;
                                }
                                if (out != null) {
                                    out.close();
                                    out = null;
                                    ftpClient.completePendingCommand();
                                }
                                // Pauses the worker 2 s after cleanup, on top of the pause in
                                // hasFailure, before the next queued upload can start.
                                Thread.sleep(2000);
                            } catch (Exception e1) {
                                Log.d(TAG_New, "关闭流");
                            }
                            Log.d(TAG_New, Thread.currentThread().getName() + "|||upload failed(" + filenamebyTimeOut + ")：" + e.getLocalizedMessage());
                            msg.what = Upload_File_Failed;
                            hasFailure();
                        }
                    } finally {
                        Log.e(TAG_New, "upload finally" + isUploadTimeout);
                        if (Thread.currentThread() == threadName && !isFailure) {
                            Log.e(TAG_New, "upload finally1" + isUploadTimeout);
                            poolNew.releaseFTPClient(ftpClient);
                        } else {
                            poolNew.destroyFTPClient(ftpClient);
                        }
                    }
                } else {
                    // Unlike ftpUpload, this method reports a missing local file through myHandler
                    // as Local_File_Not_Found.
                    msg.what = Local_File_Not_Found;
                    Log.e(TAG_New, "file not found name=" + filename);
                }
                if (Thread.currentThread() == threadName) {
                    lastUpData = System.currentTimeMillis();
                    isUploadIng = false;
                    Log.e(TAG_New, "ftpUploadNew 完毕");
                    if (myHandler != null) {
                        myHandler.sendMessage(msg);
                    }
                } else {
                    Log.e(TAG_New, "ftpUploadNew 不是当前线程，不刷新超时状态");

                }
            }
        });
    }

    /**
     * 有异常出现，休眠
     */
    private void hasFailure() {
        // Marks the current task failed so its client is destroyed in the finally block, then
        // blocks the worker for 500 ms. An interrupt cuts the pause short and is swallowed, and
        // the thread's interrupt flag is left cleared.
        isFailure = true;
        try {
            Log.e(TAG, "有异常出现，休眠5秒后继续");
            Thread.sleep(500);
            Log.e(TAG, "有异常出现，休眠结束，继续发送");
        } catch (InterruptedException e) {
        }
    }


    /**
     * @return void
     * @Title ftpUploadMultithreading
     * @Description 多线程上传
     */
    public void ftpUploadMultithreading(ArrayList<String> allfilelist) {
        // Each path is queued through ftpUpload onto the single worker, so the files upload one
        // after another in list order.
        for (int i = 0; i < allfilelist.size(); i++) {
            String filename = allfilelist.get(i);
            ftpUpload(filename);
        }
    }

    /**
     * 上传单个文件 (支持断点续传)
     */
    public int ftpUploadBreakpoint(FTPClient ftpClient, String desFileName)
            throws Exception {
        File file = new File(desFileName);//这个是本地的文件路径
        if (!file.exists()) {
            return Local_File_Not_Found;
        }
        // The remote name is the part after the last '/', so a path with no slash is used whole.
        // It is resolved against the client's working directory.
        String fileName = desFileName.substring(desFileName.lastIndexOf("/") + 1);//文件名
        Log.e(TAG, "checkfile33333 desFileName " + desFileName);
        // existFiles returns either a single-entry listing or null, and null means the file is not
        // on the server.
        FTPFile file1s[] = existFiles(ftpClient, fileName);
        Log.e(TAG, "checkfile44444 fileName");
        // Example: a remote copy of 400 bytes against a 1000-byte local file resumes by appending
        // from byte 400. Equal sizes skip the transfer, and a larger remote copy is left alone.
        if (file1s != null && file1s.length == 1) {
            long remoteSize = file1s[0].getSize();
            long localSize = file.length();
            Log.e(TAG, desFileName + "~~~本地文件大小：" + localSize + "~~~远程文件大小：" + remoteSize);
            if (remoteSize == localSize) {
                return File_Exits;
            } else if (remoteSize > localSize) {
                return Remote_Bigger_Local;
            }
            int result;

            result = uploadFile(fileName, file, ftpClient, remoteSize);

            // If the append fails, the remote copy is deleted and the file is sent again from byte
            // 0, which yields Upload_File_Success or Upload_File_Failed. A failed delete returns
            // Delete_Remote_Faild with no retry.
            if (result == Upload_From_Break_Failed) {
                if (!ftpClient.deleteFile(fileName)) {
                    return Delete_Remote_Faild;
                }
                result = uploadFile(fileName, file, ftpClient, 0);
            }
            return result;
        } else if (file1s == null) {
            //远程不存在，从头上传
            Log.e(TAG, "新文件" + desFileName);
            // A fresh upload returns Upload_File_Success or Upload_File_Failed, or
            // Upload_From_Break_Failed when no data stream could be opened.
            return uploadFile(fileName, file, ftpClient, 0);
        } else {
            return Upload_File_Failed;
        }
    }


    /**
     * 上传文件
     */
    private int uploadFile(String remoteFile, File localFile,
                           FTPClient ftpClient, long remoteSize) throws IOException {
        // Closes any stream an earlier transfer left in the shared field before this transfer
        // replaces it.
        if (out != null) {
            out.close();
            out = null;
        }
        Log.e(TAG, "productiontestupload name=" + remoteFile);
        // The file is held both locally and in the shared field; the shared copy lets closeTest
        // and a failing task's catch close it.
        RandomAccessFile raf = this.raf = new RandomAccessFile(localFile, "r");
        OutputStream out;
        int c = 0;
        long localreadbytes = 0L;
        Log.e(TAG, "productiontest" + Thread.currentThread().getName() + "remoteFile:" + remoteFile + "  localFile.length():" + localFile.length() + "raf:" + raf.length());
        if (remoteSize > 0) {
            // APPE adds to an existing remote file and STOR creates a new one. Commons Net returns
            // null from either when the server refuses the transfer.
            out = ftpClient.appendFileStream(remoteFile);
        } else {
            out = ftpClient.storeFileStream(remoteFile);
        }
        // Retries the same command every 50 ms and gives up after 10 more attempts, about half a
        // second. An interrupted pause does not count as an attempt.
        if (out == null) {
            int times = 0;
            do {
                try {
                    Thread.sleep(50);
                    Log.e(TAG, Thread.currentThread().getName() + "|||" + times);
                    times++;
                    if (remoteSize > 0) {
                        out = ftpClient.appendFileStream(remoteFile);
                    } else {
                        out = ftpClient.storeFileStream(remoteFile);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (out == null && times != 10);
        }
        // Published so the catch blocks and closeTest can close the stream.
        this.out = out;
        int process = 0;
        if (remoteSize > 0) {
            // Starting percent for a resume. For example, 400 KB of 1000 KB gives 40, so after the
            // first 10 KB chunk the count reaches 41 and the first notification goes out.
            process = (int) ((remoteSize / (float) localFile.length()) * 100);
            // Skips the bytes the server already has, so only the missing tail is sent.
            raf.seek(remoteSize);
            localreadbytes = remoteSize;
            Log.e(TAG, "productiontest" + Thread.currentThread().getName() + "remoteFile:" + remoteFile + "  remoteSize>0 有断点续传 remoteSize:" + remoteSize);
        }
        byte[] bytes = new byte[1024 * 10];
        // With no stream after the retries, this returns Upload_From_Break_Failed even for a fresh
        // upload. ftpUploadBreakpoint deletes and retries only when it was resuming.
        if (out == null) {
            raf.close();
            raf = null;
            return Upload_From_Break_Failed;
        }
        Log.e(TAG, "productiontest" + Thread.currentThread().getName() + "开始写入数据");
        boolean failed = false;
        try {
            //循环读取并写入
            while ((c = raf.read(bytes)) != -1) {
                out.write(bytes, 0, c);
                localreadbytes += c;
                float localbytes = localreadbytes;
                // Progress is counted in whole percent of the local length. A 100 KB file moves 10
                // points per 10 KB chunk, while a 10 MB file needs about ten chunks per point.
                float nowlocalbytes = localbytes / localFile.length();
                int nowlocalbytesin = (int) (nowlocalbytes * 100);
                // Only a change of whole percent refreshes the heartbeat and sends notifications.
                // So each one percent of the file must be written within the 60 s timeout, or the
                // watchdog abandons the upload.
                if (nowlocalbytesin != process) {
                    Log.e(TAG, "productiontest总大小:" + localFile.length() + "  process：" + process + "  now：" + nowlocalbytesin);
                    process = (int) (nowlocalbytes * 100);
                    lastUpData = System.currentTimeMillis();

                    if (myHandler != null) {
                        Message msg = new Message();
                        Bundle b = new Bundle();// 存放数据
                        b.putString("filename", localFile.getName());
                        b.putString("threadname", Thread.currentThread().getName());
                        // Progress travels as a long under "process", next to the bare file name.
                        b.putLong("process", process);
                        msg.setData(b);
                        msg.what = Local_File_UPLOADING;
                        myHandler.sendMessage(msg);
                    }
                    if (ftpNewListeners != null) {
                        ftpNewListeners.process(process, localFile.getName());
                    }

                    if (process == 1 || process == 100) {
                        Log.e(TAG, "productiontest" + Thread.currentThread().getName() + "raf:" + raf.length() + "!!!c:" + c + "!!!localreadbytes:" + localreadbytes + "!!!上传进度" + process);
                    }
                    if (process == 100) {
                        Log.e(TAG, "productiontest上传成功");
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Mei_Error" + e.toString());
            // A write error is recorded instead of thrown, so the streams and the pending command
            // are still closed below.
            failed = true;
        }
        // Closing out ends the data transfer, and completePendingCommand's true or false becomes
        // the result. An IOException from these calls reaches the caller's catch.
        raf.close();
        out.close();
        Log.e(TAG, Thread.currentThread().getName() + "ftpClient.completePendingCommand() 正常关闭流1");
        boolean result = ftpClient.completePendingCommand();
        Log.e(TAG, Thread.currentThread().getName() + "ftpClient.completePendingCommand():正常关闭流2");
        // Clears the shared fields only if they still hold this transfer's stream, since a newer
        // task may have replaced them.
        if (this.out == out) {
            this.raf = null;
            this.out = null;
        }
        // A task that was abandoned reports failure even if the server accepted the data.
        if (failed || Thread.currentThread() != threadName) {
            result = false;
        }
        // Resumes map to Upload_From_Break_Success or Upload_From_Break_Failed, and fresh uploads
        // to Upload_File_Success or Upload_File_Failed.
        return remoteSize > 0 ? result ? Upload_From_Break_Success : Upload_From_Break_Failed : result ? Upload_File_Success : Upload_File_Failed;
    }

    /**
     * @Title existFile
     * @Description 判断远程文件是否存在
     */
    public FTPFile existFile(FTPClient ftpClient, String name) throws IOException {
        FTPFile result = null;
        // Lists the working directory once and returns the first entry whose name matches exactly,
        // or null if none does.
        FTPFile ftpFiles[] = ftpClient.listFiles();
        for (FTPFile myftpFile : ftpFiles) {
            if (myftpFile.getName().equals(name)) {
                result = myftpFile;
                return result;
            }
        }
        return result;
    }

    public void closeTest() {
        // Closes the shared streams from any thread and swallows errors. It sends no
        // completePendingCommand and leaves threadName alone, so the owning task sees the failure
        // on its next read or write.
        try {
            if (raf != null) {
                raf.close();
                raf = null;
            }
            if (out != null) {
                out.close();
                out = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * @Title existFiles
     * @Description 判断远程文件是否存在（最多查询两次）
     */
    public FTPFile[] existFiles(FTPClient ftpClient, String dir) throws IOException {

        FTPFile result[] = null;

        // A null client gives null, which callers treat as the file being absent.
        if (ftpClient == null) {
            Log.e(TAG, "checkfile null null");
            return null;
        }
        int ihaveTime = 0;
        // Passive mode is set before every listing, because the client may come fresh from the
        // pool.
        ftpClient.enterLocalPassiveMode();

        do {
            Log.e(TAG, "checkfile555  ftppath:" + ftpClient.printWorkingDirectory() + " dir:" + dir);
            // Lists by name. Exactly one entry counts as found, and any other count is a miss.
            result = ftpClient.listFiles(dir);
            Log.e(TAG, "checkfile555 files.length：" + result.length);
            if (result.length == 1) {
                Log.e(TAG, "heheda：" + dir + "第：" + ihaveTime);
                return result;
            }
            try {
                Thread.sleep(10);
                // The file is listed at most twice, 10 ms apart: the first miss sets the counter
                // to 1 and the second returns null. An interrupt during the pause repeats the
                // listing without counting it.
                if (ihaveTime >= 1) {
                    Log.e(TAG, "checkfile666：文件不存在");
                    return null;
                }
                ihaveTime += 1;
            } catch (InterruptedException e) {
                continue;
            }
        } while (true);
    }

    /**
     * @return void
     * @Title sleep
     * @Description 停止计时线程并重建上传线程池
     */
    public void sleep() {
        Log.e(TAG, Thread.currentThread().getName() + "sleep 休眠");
        // The interrupted watchdog exits and clears isRunTimeOutThread. shutdownNow interrupts the
        // running upload's thread and drops the queued tasks, unlike a timeout, which requeues
        // them.
        if (imingThread != null)
            imingThread.interrupt();
        else
            Log.e(TAG, Thread.currentThread().getName() + "imingThread 未运行");
        if (UploadThreadExecutor != null)
            UploadThreadExecutor.shutdownNow();
        // A fresh executor lets later uploads be queued, and the next ftpUpload restarts the
        // watchdog.
        UploadThreadExecutor = Executors.newFixedThreadPool(1);
    }

    private void startimingThread() {
        Log.e(TAG, Thread.currentThread().getName() + "imingThread.start()");
        // The thread is named after the thread that queued the first upload, followed by "
        // imingThread".
        imingThread = new Thread(new Runnable() {

            @Override
            public void run() {
                isRunTimeOutThread = true;
                Log.e(TAG, Thread.currentThread().getName() + "计时开始");
                // Thread.interrupted clears the flag as it checks it, and an interrupt during the
                // sleep ends the loop through the catch.
                while (!Thread.interrupted()) {
                    try {
                        Log.e(TAG, Thread.currentThread().getName() + "   lastUpData:" + lastUpData + " 计时中");
                        Thread.sleep(10 * 1000);
                    } catch (InterruptedException e1) {
                        isRunTimeOutThread = false;
                        Log.e(TAG, Thread.currentThread().getName() + "计时线程停止");
                        break;
                    }
                    // Idle time since the last heartbeat, compared against UPLOAD_TIMEOUT only
                    // while an upload is running.
                    long times = System.currentTimeMillis() - lastUpData;
                    if (!isUploadIng) {
                        Log.e(TAG, Thread.currentThread().getName() + "没有图片上传  times" + times);
                    } else {
                        Log.e(TAG, Thread.currentThread().getName() + "上传中  times" + times);
                        if (times >= UPLOAD_TIMEOUT) {
                            isUploadTimeout = true;
                            Log.e(TAG, Thread.currentThread().getName() + "上传超时1");
                            Log.e(TAG, Thread.currentThread().getName() + "上传超时2");
                            // Clearing the token first tells the stuck task that it no longer owns
                            // the shared streams, its client's release, or the result message.
                            threadName = null;
                            isUploadIng = false;
                            // shutdownNow interrupts the stuck worker. A fresh executor takes over
                            // the queued uploads, so they run without waiting for it.
                            List<Runnable> pending = UploadThreadExecutor.shutdownNow();
                            UploadThreadExecutor = Executors.newFixedThreadPool(1);
                            Log.e(TAG, Thread.currentThread().getName() + "上传超时3");
                            Log.e(TAG, Thread.currentThread().getName() + "|||upload failed(" + filenamebyTimeOut + ")：上传超时");
                            Message msg = new Message();
                            Bundle b = new Bundle();// 存放数据
                            b.putString("filename", filenamebyTimeOut);
                            b.putString("threadname", Thread.currentThread().getName());
                            msg.setData(b);
                            msg.what = Upload_File_Failed;
                            if (myHandler != null) {
                                myHandler.sendMessage(msg);
                            }
                            // Requeued in their original order on the new worker, after the
                            // failure message for the stuck file has been posted.
                            for (Runnable task : pending) {
                                UploadThreadExecutor.execute(task);
                            }
                            Log.d(TAG, Thread.currentThread().getName() + "上传超时4");
                        }
                        if (isUploadTimeout) {
                            Log.e(TAG, Thread.currentThread().getName() + "已超时，不再计时");
                        }
                    }
                }
                // Also reached when an interrupt is seen at the loop check, so both exits leave
                // the flag false for the next ftpUpload.
                isRunTimeOutThread = false;
                Log.e(TAG, Thread.currentThread().getName() + "计时线程停止，跳出循环");
            }
        }, Thread.currentThread().getName() + " imingThread");
        // Set before start, so a second ftpUpload right away does not launch another watchdog.
        isRunTimeOutThread = true;
        imingThread.start();
    }

    public Map<String, Integer> getFileSendState() {
        // Returns the live map: callers register names by putting them in it and read the results
        // the worker writes. Access to it is not synchronized here.
        return fileSendState;
    }

    public void setFileSendState(Map<String, Integer> fileSendState) {
        // Replaces the map. Only names registered in the new map get results afterwards.
        this.fileSendState = fileSendState;
    }

    public void checkfileSendStateclear() {
        // Once the map holds more than 100 entries, every entry with a result of 1 or 2 is
        // removed, keeping only names still waiting. For example, 101 entries with 90 finished
        // leave 11.
        if (fileSendState.size() > 100) {
            Iterator<Map.Entry<String, Integer>> iterator = fileSendState.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Integer> next = iterator.next();
                if (next.getValue() == 2 || next.getValue() == 1)
                    iterator.remove();
            }
        }
    }

    /**
     * Callbacks for poolNew setup and for progress. process runs on the upload worker at each
     * percent change, while FtpConnecting and FtpConnectFail run on the thread that called
     * initnew.
     */
    public interface FtpNewListeners {
        public void process(long progress, String filename);

        public void FtpConnecting();

        public void FtpConnectFail();

    }
}
