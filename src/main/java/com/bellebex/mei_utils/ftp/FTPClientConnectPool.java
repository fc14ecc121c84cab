/*
 * Keeps a list of Apache Commons Net FTP clients and the connection settings they are built from,
 * and supplies the steps that subclasses use to hand clients out and take them back. initFTPClient
 * connects, checks the greeting and the login, and switches to binary, passive mode. It then
 * enters imeipath and, when needTimeFolder is set, a yyyy-MM-dd folder taken from the file name,
 * creating each folder if it cannot be entered. validateFTPClient probes a client with NOOP, and
 * destroyFTPClient logs out and closes it. Subclasses build getFTPClient and releaseFTPClient on
 * these steps and on the shared pool list.
 */
package com.bellebex.mei_utils.ftp;

import android.util.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * 维护ftpclient连接池,需要传出的参数有:<ul>
 * <li>连接池的初始连接数量 </li>
 * <li>连接的等待时间</li>
 * <li>锁定连接的等待时间</li>
 * <li>ftp服务器地址</li>
 * <li>端口号</li>
 * <li>用户名</li>
 * <li>密码</li>
 * <ul>
 */
public abstract class FTPClientConnectPool {
    private static final String TAG = "Acme_FTPClientConnectPool";

    //保持最小连接数，多了就去除，少了就补齐，去除后执行补齐
    protected int initCount = 3;
    protected int connectCount = 0;

    //等待时间
    protected Long waitTime = (long) 10000;
    //加锁等待时间
    protected Long waitTimeLock = (long) 30000;

    //ftp服务器地址
    protected String hostname = "ftp.example";
    //端口号
    protected int port = 9876;
    //用户名
    protected String username = "MDVR";
    //密码
    protected String password = "PASSWORD_PLACEHOLDER";
    protected String path = "";
    /**
     * Folder entered right after login and created if missing. Any per-day folder is then made
     * inside it, because MKD and CWD are relative to the current directory.
     */
    protected String imeipath = "";
    /**
     * When true, initFTPClient also enters or creates a yyyy-MM-dd folder under imeipath.
     */
    protected boolean needTimeFolder = true;

    //维护连接池的集合
    protected LinkedList<FTPClient> pool = new LinkedList<>();

    /**
     * These are instance-wide formats; initFTPClient and the subclass's getFTPClient declare local
     * formats with the same patterns that shadow them.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("HH");
    SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyMMddHHmmss");


    /**
     * 初始化ftp,初始化失败则返回null
     * @param filePath 文件名称,用于按日期创建文件夹
     */
    protected FTPClient initFTPClient(String filePath) {
        // Each call builds a new client, and the caller owns it: it must either be released to a
        // pool or destroyed.
        FTPClient ftpClient = new FTPClient();

        Log.d(TAG, "初始化连接0");
        try {
            Log.d(TAG, "初始化连接1");
            // An IOException from connect or any later call in this block reaches the outer catch,
            // and null is returned.
            ftpClient.connect(hostname, port);

            Log.d(TAG, "初始化连接2");
            // Connect succeeds even when the server's greeting rejects the session, so the reply
            // code is checked. The socket is closed before returning null so that no open
            // connection is left behind.
            if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
                Log.d(TAG, "初始化连接3");
                ftpClient.disconnect();
                Log.d(TAG, "初始化连接4");
                Log.d("adbddddddddddddda", "FTPServer refused connection");
                System.out.println("FTPServer refused connection");
                return null;
            }
            // A bad user name or password makes login return false rather than throw, hence the
            // explicit check and disconnect.
            boolean loginResult = ftpClient.login(username, password);
            Log.d(TAG, "初始化连接5");

            if (!loginResult) {
                Log.d(TAG, "初始化连接6");
                ftpClient.disconnect();
                Log.d(TAG, "初始化连接7");
                Log.d("adbddddddddddddda", "FTPServer login failed");
                System.out.println("FTPServer login failed");
                return null;
            }
            // Binary type keeps uploaded bytes unchanged by ASCII line-ending conversion, and
            // local passive mode makes the client open the data connections to the server.
            ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
            ftpClient.setControlEncoding("ISO-8859-1");
            ftpClient.enterLocalPassiveMode();

            // A failed CWD is taken to mean the folder is missing; makeDirectory then creates it
            // and also changes into it.
            boolean ftpChangeDirResult = ftpChangeDir(ftpClient, imeipath);
            if (!ftpChangeDirResult) {
                makeDirectory(ftpClient, imeipath);
            }


            if (needTimeFolder) {
                //按时间创建文件夹，可配
                try {

                    //上传不同文件存放同一时间文件夹内
                    // formats of this call's own: the pool's clients are made on several threads at
                    // once, and shared ones mixed their dates (a 2023 clip went to 2023-<today>)
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyMMddHHmmss");
                    // The file name is split on underscores, and the token for a .avmsg name is
                    // the second while for a .jpg name it is the first, read as yyMMddHHmmss. For
                    // example, "240315093000_x.jpg" gives 2024-03-15, so the folder becomes
                    // "2024-03-15". Any other name, including the empty string from initFTPPool,
                    // falls back to the current date.
                    String[] fileNames = filePath.split("_");
                    Date filedate = new Date(System.currentTimeMillis());
                    if (fileNames.length > 0) {
                        if (filePath.indexOf(".avmsg") > 0) {
                            filedate = simpleDateFormat2.parse(fileNames[1]);
                        } else if (filePath.indexOf(".jpg") > 0) {
                            filedate = simpleDateFormat2.parse(fileNames[0]);
                        }
                    }

                    String fileDate = simpleDateFormat.format(filedate);
                    boolean ftpChangeDirResult2 = ftpChangeDir(ftpClient, fileDate);
                    if (!ftpChangeDirResult2) {
                        makeDirectory(ftpClient, fileDate);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        } catch (IOException e) {
            Log.d("adbddddddddddddda", "initFTPClient result : " + e.getMessage());
            System.out.println("initFTPClient result : " + ftpClient.getReplyString());
            e.printStackTrace();
            // null is returned on a refused connection, a failed login or an IOException;
            // callers must check for it.
            return null;
        }
        Log.d("adbddddddddddddda222222", "initFTPClient result : " + ftpClient.getReplyString());
        System.out.println("initFTPClient result : " + ftpClient.getReplyString());

        return ftpClient;
    }

    /**
     * MKD runs relative to the current working directory. The client then moves into the folder,
     * also when MKD failed because another connection created it meanwhile, so callers need not
     * change directory again.
     */
    public boolean makeDirectory(FTPClient ftpClient, String dir) {
        // result starts true and keeps that value if makeDirectory throws.
        boolean result = true;
        try {
            result = ftpClient.makeDirectory(dir);
            if (result) {
                Log.d(TAG, "创建文件夹" + dir + " 成功！");
            } else {
                Log.d(TAG, "创建文件夹" + dir + " 失败！");
            }
            // CWD runs whether MKD succeeded or not, so an existing folder is still entered.
            ftpChangeDir(ftpClient, dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns false both when the server refuses the change and when an exception is thrown. A
     * relative name moves down from the current directory, so a second call with the same name
     * goes one level deeper.
     */
    public boolean ftpChangeDir(FTPClient ftpClient, String file) {
        boolean result = false;
        try {
            result = ftpClient.changeWorkingDirectory(file);
            // printWorkingDirectory costs an extra PWD round trip and is used here only for
            // logging.
            Log.d(TAG, result + "当前目录" + ftpClient.printWorkingDirectory());

        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "change directory failed: " + e.getLocalizedMessage());
        }
        return result;
    }


    /**
     * Lists only the current working directory and compares names exactly, so a file in another
     * folder or differing in case is not found. IO errors from the listing are passed to the
     * caller.
     */
    public boolean existFile(FTPClient ftpClient, String fileName) throws IOException {

        ftpClient.enterLocalPassiveMode();

        FTPFile[] ftpFiles = ftpClient.listFiles();

        for (FTPFile ftpFile : ftpFiles) {
            if (ftpFile.getName().equals(fileName))
                return true;
        }
        return false;
    }
    /**
     * 销毁ftpClient
     */
    protected void destroyFTPClient(FTPClient ftpClient) {
        // Logout is attempted first; the finally block still disconnects if logout fails, and a
        // null client is ignored at every step.
        try {
            Log.d(TAG, "销毁1");
            Log.e("adbddddddddddddda", "ready destory ftpClient");
            if (ftpClient != null && ftpClient.isConnected()) {
                Log.d(TAG, "销毁2");
                ftpClient.logout();
                Log.d(TAG, "销毁3");
            }
            Log.e("adbddddddddddddda", "finish Destory");
        } catch (IOException e) {
            Log.d(TAG, "销毁4+" + e.getMessage());
            Log.e("adbddddddddddddda", "destory client error:" + e.getMessage());
            e.printStackTrace();
        } catch (Exception ex) {
            Log.e("adbddddddddddddda11", "destory client other error:" + ex.getMessage());
            ex.printStackTrace();
        } finally {
            try {
                if (ftpClient != null) {
                    Log.d(TAG, "销毁5");
                    if (ftpClient.isConnected()) {
                        ftpClient.disconnect();
                    }
                    Log.d(TAG, "销毁6");
                }
            } catch (IOException e) {
                Log.d(TAG, "销毁7,error:" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * 检查连接有没有断开
     */
    protected boolean validateFTPClient(FTPClient ftpClient) {
        // NOOP is a full round trip. A client counts as usable only if it is non-null, still
        // connected and gets a positive reply; an IOException gives false.
        if (ftpClient != null && ftpClient.isConnected()) {
            try {
                Log.e("Acme_FTPUtil", "validateFTPClient ftp.isConnected() :" + ftpClient.isConnected());
                return ftpClient.sendNoOp();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 获取ftp连接
     */
    protected abstract FTPClient getFTPClient(String filePath);

    /**
     * 释放ftp连接
     */
    protected abstract void releaseFTPClient(FTPClient client);

    public int getInitCount() {
        return initCount;
    }

    public void setInitCount(int initCount) {
        this.initCount = initCount;
    }

    public int getConnectCount() {
        return connectCount;
    }

    public void setConnectCount(int connectCount) {
        this.connectCount = connectCount;
    }

    public Long getWaitTime() {
        return waitTime;
    }

    public void setWaitTime(Long waitTime) {
        this.waitTime = waitTime;
    }

    public Long getWaitTimeLock() {
        return waitTimeLock;
    }

    public void setWaitTimeLock(Long waitTimeLock) {
        this.waitTimeLock = waitTimeLock;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Callers get the same list the pool adds to and removes from, so changes made through it
     * affect the pool directly.
     */
    public LinkedList<FTPClient> getPool() {
        return pool;
    }

    public void setPool(LinkedList<FTPClient> pool) {
        this.pool = pool;
    }

}
