/*
 * Runs tasks off the main thread, either on a one-thread queue or on a five-thread pool, and posts
 * tasks to the main thread through a Handler on the main Looper. docloseSubThread shuts both
 * executors down and clears them, and the next runOnSubThread or runOnSubThreads call builds a
 * fresh one.
 */
package com.bratara.adas_dms_controller.Util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @Description: 线程任务类
 */
public class  ThreadUtils {

    private static Handler mHandler = new Handler(Looper.getMainLooper());
    private static ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private static ExecutorService mExecutors = Executors.newFixedThreadPool(5);
    /**
     * 启动子线程
     */
    public static void runOnSubThread(Runnable r){
        if(mExecutor==null){
            mExecutor = Executors.newSingleThreadExecutor();
        }
        // The single thread runs tasks one at a time in submission order.
        mExecutor.execute(r);
    }

    /**
     * 启动子子线程
     */
    public static void runOnSubThreads(Runnable r){
        if(mExecutors==null){
            mExecutors = Executors.newFixedThreadPool(5);
        }
        mExecutors.execute(r);
    }

    /**
     * 关闭子线程
     */
    public static void docloseSubThread(){
        try{
            if(mExecutor!=null){
                // shutdown lets queued tasks finish but accepts no new ones, so the field is
                // cleared to let the next call recreate it.
                mExecutor.shutdown();
                mExecutor = null;
            }
            if(mExecutors!=null){
                mExecutors.shutdown();
                mExecutors = null;
            }
        }catch (Exception e){

        }

    }

    /**
     * 启动UI线程
     */
    public static void runOnUiThread(Runnable r){
        mHandler.post(r);
    }

    /**
     * 延时delayMs毫秒后在UI线程执行
     */
    public static void runOnUiThread(Runnable r, long delayMs){
        mHandler.postDelayed(r, delayMs);
    }

}
