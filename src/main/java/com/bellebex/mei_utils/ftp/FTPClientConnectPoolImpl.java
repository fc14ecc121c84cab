/*
 * A pool built on the FTP base class, with one shared instance that starts with initCount 1. The
 * initFTPPool methods close every pooled client, optionally replace the settings, and then open up
 * to initCount new clients. They return true when at least one connected. getFTPClient hands out a
 * pooled client that passes NOOP and already sits in the day folder the file name implies, and
 * otherwise opens a new one. releaseFTPClient puts a live client back while the pool holds fewer
 * than initCount, and otherwise destroys it.
 */
package com.bellebex.mei_utils.ftp;

import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.net.ftp.FTPClient;

/**
 * ftp初始化
 */
public class FTPClientConnectPoolImpl extends FTPClientConnectPool {

    //单例模式
    private static final FTPClientConnectPoolImpl FTP_CLIENT_CONNECT_POOL = new FTPClientConnectPoolImpl(1);
    private Lock lock = new ReentrantLock();
    private Condition condition = lock.newCondition();

    /**
     * Only sets the target size; nothing connects until an initFTPPool method runs.
     */
    public FTPClientConnectPoolImpl(int initCount) {
        this.initCount = initCount;
    }


    /**
     * Affects only clients created afterwards; clients already pooled keep their current
     * directory.
     */
    public void setNeedTimeFolder(boolean b) {
        needTimeFolder = b;
    }

    /**
     * As with setNeedTimeFolder, pooled clients stay in the folder they entered when they were
     * created.
     */
    public void setimeipath(String imeipath) {
        this.imeipath = imeipath;
    }

    /**
     * 初始化ftp连接池,使用当前连接参数
     */
    public boolean initFTPPool() {
        // The size is read once before the loop because each removeFirst shrinks the list.
        int size = pool.size();
        for (int i = 0; i < size; i++) {
            super.destroyFTPClient(pool.removeFirst());
        }
        for (int i = 0; i < initCount; i++) {
            // The empty file name makes any day folder use today's date.
            FTPClient ftpClient = super.initFTPClient("");
            if (ftpClient != null) {
                pool.addLast(ftpClient);
            }
        }
        // Partial success still returns true: with initCount 3 and two failed logins, the pool
        // holds 1 client and the result is true.
        if (pool.size() == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 初始化ftp连接池,重置连接参数
     */
    public boolean initFTPPool(String hostname, int port, String username, String password) {
        // The settings are stored before reconnecting so the new clients use them; the old clients
        // are closed either way.
        this.hostname = hostname;
        this.port = port;
        this.username = username;
        this.password = password;

        int size = pool.size();
        try {
            for (int i = 0; i < size; i++) {
                super.destroyFTPClient(pool.removeFirst());
            }
            for (int i = 0; i < initCount; i++) {
                FTPClient ftpClient = super.initFTPClient("");
                if (ftpClient != null) {
                    pool.addLast(ftpClient);
                }
            }
        } catch (Exception e) {
            // Errors are swallowed, and the result is still decided by how many clients ended up
            // in the pool.
            e.getMessage();
        }
        if (pool.size() == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 初始化ftp连接池,重置连接参数
     */
    public boolean initFTPPoolNew(String hostname, int port, String username, String password, boolean needTimeFolder) {
        this.hostname = hostname;
        this.port = port;
        this.username = username;
        this.password = password;
        // Identical to the four-argument version apart from also setting needTimeFolder before the
        // clients are built.
        this.needTimeFolder = needTimeFolder;

        int size = pool.size();
        try {
            for (int i = 0; i < size; i++) {
                super.destroyFTPClient(pool.removeFirst());
            }
            for (int i = 0; i < initCount; i++) {
                FTPClient ftpClient = super.initFTPClient("");
                if (ftpClient != null) {
                    pool.addLast(ftpClient);
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
        if (pool.size() == 0) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * 获取单例
     */
    public static FTPClientConnectPoolImpl getInstance() {
        return FTP_CLIENT_CONNECT_POOL;
    }

    @Override
    protected FTPClient getFTPClient(String filePath) {

        FTPClient ftpClient = null; //声明
        Log.e("adbddddddddddddda", "aaaaaaaaaaaaaa");
        try {
            //等待时间
            Long finish = System.currentTimeMillis() + waitTime;
            // Every branch of the loop body returns, so at most one pass runs. The code after the
            // loop is reached only after a caught exception or when the deadline has already
            // passed.
            while (finish >= System.currentTimeMillis()) {
                //直到有ftp连接或者到达等待时间
                if (pool.isEmpty()) {

                    Log.e("adbddddddddddddda", "aaaaaaaaaaaaaa");

                    // An empty pool yields a new client straight away; it may be null, and it is
                    // not counted against initCount until it is released.
                    return super.initFTPClient(filePath);
                }

                if (!pool.isEmpty()) {

                    Log.e("adbddddddddddddda", "111111111111");

                    // The client leaves the pool before it is checked; from here it is either
                    // returned to the caller or destroyed.
                    ftpClient = pool.removeFirst();
                    if (super.validateFTPClient(ftpClient)) {

                        //ftp存放按日期时间命名的文件夹下，但是考虑到连接池方式，连接创建好后ftpclient就不会进行销毁了
                        //所以就有了每次获取连接的连接时，如果日期改变后，就需要重新初始化

                        String fileName = new File(filePath).getName();

                        // formats of this call's own, as in initFTPClient (several threads at once)
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyMMddHHmmss");
                        // Same parsing as initFTPClient, but on the bare file name without its
                        // directories.
                        String[] fileNames = fileName.split("_");
                        Date filedate = new Date(System.currentTimeMillis());
                        if (fileNames.length > 0) {
                            if (fileName.indexOf(".avmsg") > 0) {
                                filedate = simpleDateFormat2.parse(fileNames[1]);
                            } else if (fileName.indexOf(".jpg") > 0) {
                                filedate = simpleDateFormat2.parse(fileNames[0]);
                            }
                        }

                        String currentDateMkDir = ftpClient.printWorkingDirectory();
                        // A plain substring test: a working directory of "/imei/2024-03-15"
                        // contains "2024-03-15", so the client is reused. Any other date makes it
                        // be destroyed and rebuilt inside the right day folder.
                        if (currentDateMkDir.indexOf(simpleDateFormat.format(filedate)) >= 0) {
                            //用消息的日期是否和控制台现在的日期对比，如果不同，要重新初始化ftp
                            Log.e("Acme_adbddddddddddddda", "Acme_FTPUtil：" + filedate + " 使用存有的,现有的地址为:" + currentDateMkDir);
                        } else {
                            //如果消息的日期和当前目录的日期不同，则重新初始化ftp并获取
                            super.destroyFTPClient(ftpClient);
                            // If reconnecting fails this is null; the next call then throws, and
                            // the catch below leads to returning null.
                            ftpClient = super.initFTPClient(filePath);
                            String currentDateMkDirAfter = ftpClient.printWorkingDirectory();
                            Log.e("Acme_adbddddddddddddda", "Acme_FTPUtil：" + filedate + " 日期不一样,再次初始化ftp,初始化后现有的地址为:" + currentDateMkDirAfter);
                        }

                        return ftpClient;

                    } else {
                        Log.e("adbddddddddddddda", "ccccccccccccccccccccccccc");
                        // 连接不可用，销毁
                        super.destroyFTPClient(ftpClient);
                        // 重新创建一个连接返回
                        return super.initFTPClient(filePath);
                    }
                }
            }
        } catch (Exception e) {
            // Reached, for example, when a date stamp fails to parse; the client taken from the
            // pool is destroyed, and null is returned.
            Log.e("adbddddddddddddda", "ddd error message:" + e.getMessage());
            e.printStackTrace();
            if (ftpClient != null) {
                super.destroyFTPClient(ftpClient);
            }
        }

        Log.e("adbddddddddddddda", "null null");
        System.out.println(Thread.currentThread().getName() + "获取超时返回null");
        return null;
    }

    @Override
    protected void releaseFTPClient(FTPClient ftpClient) {
        try {
            // 如果为空，不放入连接池
            // FTPClient是连接对象，是一个类似延展功能的客户端
            // 不是简单的连接，关闭流之类的操作，所以释放不用做操作
            // 检测是否可用
            boolean isNotTimeOut = super.validateFTPClient(ftpClient);
            Log.e("Acme_FTPUtil", "池子数量:" + pool.size() + "  initCount:" + initCount + "   validateFTPClient:" + isNotTimeOut);
            // The pool is capped at initCount: with initCount 1 and one idle client already
            // pooled, the released client is destroyed instead.
            if (pool.size() < initCount && isNotTimeOut) {
                // 如果未过期，且池子的总客户端数小于池子大小，放进池子里备用
                pool.addLast(ftpClient);
                Log.e("Acme_FTPUtil", "releaseFTPClient 连接可复用，放回连接池数量" + pool.size());
            } else {
                // 上面条件都不满足，销毁连接
                Log.e("Acme_FTPUtil", "releaseFTPClient 连接不可复用，销毁");
                super.destroyFTPClient(ftpClient);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
