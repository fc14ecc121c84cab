/*
 * Uploads two queues of files kept in the FtpEvidenceHelper database: evidence files through the
 * shared FTPUtil.getInstance(), and event pictures through ftpUtilForPic. It also starts one-off
 * uploads for callers. A 10-second timer on the single-thread service loads a batch from the
 * database, takes the bean at the end of the list and starts at most one upload per queue, guarded
 * by isUploadingFtp or isUploading. Event pictures are first stamped by markEventPic, which
 * rewrites the record, and only complete records are sent. The main-looper handlers receive
 * FTPUtil result codes, clear the busy flag, delete finished records through the name-to-id maps
 * and move on, so batches and flags are touched from the timer thread and the main thread. init or
 * init111 must run first to set context and start the timer; doSleep halts everything and reset
 * restarts the timer.
 */
package com.bellebex.mei_utils.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import com.bellebex.mei_utils.Data.Parameter
import com.bellebex.mei_utils.ImageUtil
import com.bellebex.mei_utils.KLogUtil
import com.bellebex.mei_utils.MyApp
import com.bellebex.mei_utils.R
import com.bellebex.mei_utils.command.BaseCommandUtil
import com.bellebex.mei_utils.ftp.FTPUtil
import com.bratara.eep2idhelper.FtpEvidenceBean
import com.bratara.eep2idhelper.FtpEvidenceHelper
import java.io.File
import java.io.FileOutputStream
import java.util.TimerTask
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Normally reached through the companion instance; the timer, both batches and all handlers share
 * the fields of that one object.
 */
class UploadUtil {
    private val TAG="UploadUtil"
    /**
     * Set by init and init111. markEventPic needs it for ImageUtil and the white color; while it
     * is null the stamping step ends in a caught NullPointerException and returns -1.
     */
    var context: Context? =null
     var commandUtil: BaseCommandUtil?=null
    /**
     * Receives progress from all three handlers. uploadFileForA9F sets it only while it is null,
     * so the first listener given stays for every later call.
     */
    var listener:FtpUploadListener? =null
    /**
     * Gates only the evidence queue in each timer tick; the event queue runs whenever
     * ftpUtilForPic is set. init sets it true, init111 sets it to its enable argument.
     */
    var enableUpload:Boolean=false
    /**
     * Connection for event pictures, built or closed by init111 and wired to ftpHanderForEvent;
     * while it is null readUnUnloadFtpEventPic does nothing.
     */
    var ftpUtilForPic: FTPUtil?=null
     /**
      * One FTPUtil per uploadFileForA9F transfer, keyed by the bare file name (File.name). An
      * entry blocks a repeat upload of that name until cancelUploadFile removes it.
      */
     var uploadFilesMap:HashMap<String, FTPUtil> = HashMap()
        /**
         * File name to record id for the current evidence batch, rebuilt by
         * loadAllUnUploadEdvince. Keys are bean.fileName as stored, so a handler's filename must
         * match it exactly to be deleted by id; otherwise deleteByFilename is used.
         */
        private val mapEdvince= HashMap<String, Long>()
        /**
         * Bare name to record id for the current event batch. The key is newName when set, else
         * the name of an existing fileName, which matches the File(filename).name lookup in
         * deleteFtpbeanEventByFileName.
         */
        private val mapEvent=HashMap<String, Long>()
        /**
         * True while an event picture is in flight. It is set only just before ftpUploadNew and
         * cleared by ftpHanderForEvent or by the 100-second timeout in readUnUnloadFtpEventPic.
         */
        private var isUploading= AtomicBoolean(false)
        /**
         * Busy flag for the evidence queue, set before FTPUtil.getInstance().ftpUpload and cleared
         * by ftpHander or after three busy calls.
         */
        private var isUploadingFtp= AtomicBoolean(false)
        /**
         * Counts calls to readUnUnloadFtpEviinceFiles that found an evidence upload still busy;
         * reset to 0 each time a new upload starts.
         */
        private var retryTime=0
        /**
         * Time the current event bean was taken; the busy check measures seconds from here.
         * Example: taken at t ms and checked at t+105000 ms gives 105 >= 100, so the flag is
         * forced off.
         */
        private var retryTimeEvent= System.currentTimeMillis()
        /**
         * Single thread that runs the timer task and, after an event upload succeeds, the next
         * readUnUnloadFtpEventPic. It is null after doSleep, which turns those execute calls into
         * no-ops.
         */
        var service: ScheduledExecutorService? =Executors.newScheduledThreadPool(1)
            /**
             * Evidence batch from the database, consumed from its last element; the handlers drop
             * its last bean or reload it.
             */
            private var unUploadEdvince= ArrayList<FtpEvidenceBean>()
            /**保存所有未上传的鉴证文件*/
            private var unUploadEventPic= ArrayList<FtpEvidenceBean>()
            /**
             * Set by doSleep; both queue readers return at once while it is true, and reset clears
             * it.
             */
            var isSleep=false
    /***
     * FTP断点续传初始化,Edvince鉴证图图片断点续传
     * */
    fun init(imei: String,context:Context) {
                // Enables evidence uploads to the server of the settings mei_utils.ftp.host / .port /
                // .user / .password (unset: the built-in account) and starts the timer. ftpUtilForPic
                // is left as is, so event pictures only move once init111 has set it.
                this.context=context
                Log.e("MMM","Upload init")
                Log.e(TAG,"init")
                enableUpload=true
                if (true){
                    // A port property that is not numeric throws NumberFormatException out of init
                    // before the timer is scheduled.
                    FTPUtil.getInstance().init(imei,System.getProperty("mei_utils.ftp.host") ?: "ftp.vendor.example",
                        System.getProperty("mei_utils.ftp.port")?.toInt() ?: 9876,
                        System.getProperty("mei_utils.ftp.user") ?: "FTP_USER",
                        System.getProperty("mei_utils.ftp.password") ?: "FTP_PASSWORD", ftpHander)
                }
                // Recreates the executor when doSleep has set it to null.
                if (service==null){
                    service = Executors.newScheduledThreadPool(1)
                }

                // First run after 10 s, then every 10 s. Each call to init adds one more such task
                // to the current executor, while init111 and reset start from a fresh one.
                service?.scheduleAtFixedRate(object: TimerTask() {
                    override fun run() {
                        Log.e(TAG,"init timer")
                        readUnUnloadFtpEventPic()
                        if (enableUpload){
                            readUnUnloadFtpEviinceFiles()
                        }
                    }
                },10,10, TimeUnit.SECONDS)

    }

    /**
     * Reconfigures both queues with the given connection settings. With enable, it builds a new
     * event-picture FTPUtil and initialises the shared evidence one. With enable false, it closes
     * the event connection and turns the evidence queue off, so the timer still ticks but does
     * nothing for either queue.
     */
    fun init111(imei: String,host:String,port:Int,userName:String,password:String,enable:Boolean,context:Context) {
        Log.e("MMM","Upload init")
        Log.e(TAG,"init111")
        this.context=context
        if (enable){
            Log.e(TAG,"init111 init ftpUtilForPic")
            ftpUtilForPic= FTPUtil(Parameter.IMEI ,true,host,port,userName,password,null)
        }else{
            ftpUtilForPic?.closeTest()
            ftpUtilForPic=null
        }
        enableUpload=enable
        // Guarded by ?. because there is no connection to attach the handler to when disabled.
        ftpUtilForPic?.setMyHandler(ftpHanderForEvent)
                if (enableUpload){
                    FTPUtil.getInstance().init(imei,host, port,userName,password, ftpHander)
                }
                if (service==null){
                    service = Executors.newScheduledThreadPool(1)
                }

            // A running executor is shut down (its current tick may still finish) and replaced, so
            // only the task scheduled below stays periodic. After doSleep, the executor built just
            // above is replaced the same way.
            if (service!=null){
                if (!service?.isShutdown!!){
                    service?.shutdown()
                    service= Executors.newScheduledThreadPool(1)
                }
                service?.scheduleAtFixedRate(object: TimerTask() {
                    override fun run() {
                        Log.e(TAG,"init111 timer")
                        readUnUnloadFtpEventPic()
                        if (enableUpload){
                            readUnUnloadFtpEviinceFiles()
                        }
                    }
                },10,10, TimeUnit.SECONDS)
            }


    }

    /***
     * 检查图片鉴证是否还有未上传的,如果有就读取出来上传
     * */
    fun readUnUnloadFtpEventPic() {
        // Works on the last bean of the event batch and recurses after every bean it drops, so one
        // call can walk the whole batch. It returns once an upload starts, the busy flag is set,
        // or the batch is empty; in the empty case the reload is only worked on by the next call.
        // It runs on the timer thread, on the service thread after a success, or on the main
        // thread after a failure.
        if (isSleep){
            return
        }


        if (ftpUtilForPic!=null){
            Log.e("UploadUtil", "readUnUnloadFtpEventPic readUnUnloadFtpEventPic")
            try {
                // While busy, it gives up on the in-flight upload only once 100 seconds have
                // passed since the bean was taken; a handler message normally clears the flag
                // first.
                if (isUploading.get()){
                    //正在上传
                    val time=(System.currentTimeMillis()-retryTimeEvent)/1000
                    Log.e("Vendor_F", "正在上传,超时时间:${time}")
                    if (time>=100){
                        //业务出错了
                        retryTimeEvent=System.currentTimeMillis()
                        Log.e("Vendor_F", "正在上传,超时到达reset上传")
                        isUploading.set(false)
                        // After clearing the flag, the recursive call works on the batch again,
                        // starting from the same last bean.
                        readUnUnloadFtpEventPic()
                    }

                    return
                }

                val size = unUploadEventPic.size
                Log.e("Vendor_FTPUtil", "readUnUnloadFtpEventPic size=$size")
                Log.e("UploadUtil", "readUnUnloadFtpEventPic size=$size")
                if (size > 0) {
                    val bean = unUploadEventPic[size - 1]
                    if (bean.fileName==null){
                        return
                    }
                    val id=bean.id
                    // Attempts per record id are kept in mapTry across passes and batch reloads.
                    // The first pass of a bean stores 1, so the 15th pass of the same id reaches
                    // the limit below.
                    var tryTime:Int=1
                    try {
                        Log.e("Vendor_FTPUtil", "fffffffffff bean.fileName=" + bean.fileName)
                        retryTimeEvent=System.currentTimeMillis()
                        if (mapTry.containsKey(id)){
                           tryTime=mapTry[id]!! +1
                        }
                        mapTry[id] = tryTime

                    }catch (e: Exception) {
                        Log.e("Vendor_F", "error:" + e.message)
                        return
                    }
                    try {
                        // At 15 attempts the count is dropped and the whole batch cleared. The
                        // recursive call then finds it empty and reloads from the database, where
                        // this record is not deleted.
                        if (tryTime>=15){
                            mapTry.remove(id)
                            Log.d("dsfsdxsasd","尝试了很多次还没上传放弃了bean.fileName="+bean.fileName)
                            unUploadEventPic.clear()
                            isUploading.set(false)
                            readUnUnloadFtpEventPic()
                            return
                        }
                        // When the file is missing, fall back to backupPic. If that file exists,
                        // the record is repointed to it and saved, and it returns as a normal bean
                        // on a later reload; otherwise the record is deleted.
                        if (!bean.isExist){
                            //图片文件不存在,检查下备份文件在不在
                            val backupFile=bean.backupPic
                            if (backupFile==null || backupFile.isEmpty()){
                                //备份也不存在直接删除
                                Log.e("dsfsdxsasd","备份文件名字为空")
                                FtpEvidenceHelper.getFtpdbHelper().delete(bean.id)
                            }else{
                                Log.d("dsfsdxsasd","尝试上传备份文件"+backupFile)
                                val file=File(backupFile)
                                if (file.exists()) {
                                    //备份存在
                                    Log.d("dsfsdxsasd","图图图片存在")
                                    Thread.sleep(100)
                                    bean.isExist=true
                                    bean.fileName=bean.backupPic
                                    FtpEvidenceHelper.getFtpdbHelper().update(bean)
                                }else{
                                    //备份都找不到
                                    Log.e("dsfsdxsasd","备份文件都找不到了")
                                    FtpEvidenceHelper.getFtpdbHelper().delete(bean.id)
                                }
                            }
                                // In every missing-file case the bean leaves the batch and the
                                // next one is tried at once.
                                unUploadEventPic.removeAt(size-1)
                            isUploading.set(false)
                            readUnUnloadFtpEventPic()
                            return
                        }else if (!bean.isCompelete){
                                val result= markEventPic(bean)
                                Thread.sleep(250)
                                Log.d("dsfsdxsasd","result=$result")
                                if (result<0 || result==1){
                                    //打印不成功跳过,
                                    if (result==-6){
                                        Log.e("UploadUtil","print not Nebula photo")
                                        FtpEvidenceHelper.getFtpdbHelper().delete(bean.id)
                                    }
                                    unUploadEventPic.removeAt(size-1)
                                    Thread.sleep(20)

                                }
                                isUploading.set(false)
                                readUnUnloadFtpEventPic()
                            return
                        }
                        //不需要打印直接上传


                        Log.e("biubiu_send_event", "准备上传ftp event文件:" + bean.fileName)
                        //有可能不需要上传的没上传
                        var lowerCaseFile=bean.fileName.lowercase()
                        // Complete records whose path contains nebula in any case are dropped from
                        // the batch without being uploaded; their database record stays.
                        if (lowerCaseFile.indexOf("nebula") >= 0) {
                            Log.e("biubiu_send_event", "准备上传ftp event文件1111:" + bean.fileName)
                            unUploadEventPic.removeAt(unUploadEventPic.size - 1)
                            Thread.sleep(20)
                            isUploading.set(false)
                            readUnUnloadFtpEventPic()
                            return
                        }
                        // Only an existing file is handed to ftpUploadNew, and ftpHanderForEvent
                        // reports the outcome and clears isUploading. A vanished file has its
                        // record deleted and the next bean is tried.
                        if (File(bean.fileName).exists()) {
                            isUploading.set(true)
                            ftpUtilForPic?.ftpUploadNew(bean.fileName)
                        } else {
                            isUploading.set(false)
                            val id = bean.id
                            Log.e("Vendor_F", "bean.getId()=$id")
                            FtpEvidenceHelper.getFtpdbHelper().delete(id)
                            unUploadEventPic.removeAt(size - 1)
                            readUnUnloadFtpEventPic()
                            Log.e("Vendor_F", "bean.getId222222()=$id")
                        }
                    } catch (e: Exception) {
                        // An exception leaves the bean in the batch. A flag set just before a
                        // failing ftpUploadNew is cleared only by the 100-second timeout.
                        Log.e("Vendor_F", "error:" + e.message)
                    }
                } else {
                    // Empty batch: reload from the database and clear the flag; nothing is
                    // uploaded until the next call.
                    loadAllUnUploadEvent()
                    isUploading.set(false)
                }
            } catch (e: Exception) {
                Log.e("Vendor_F", "eeeeeeee:" + e.message)
            }
        }
    }
    /**
     * Evidence counterpart of the event reader, without stamping or attempt counting. It starts
     * one FTPUtil.getInstance().ftpUpload for the last bean of the batch and lets ftpHander finish
     * it. Missing files are deleted from the database and skipped by recursion; an empty batch is
     * reloaded for the next call.
     */
    fun readUnUnloadFtpEviinceFiles() {
       if (isSleep){
           return
       }

        val size = unUploadEdvince.size
        if (size > 0) {
            val bean = unUploadEdvince[size - 1]
            if (!isUploadingFtp.get()) {
                if (bean.fileName==null){
                    return
                }
                try {
                    // A new upload restarts the busy count.
                    retryTime=0

                    Log.e("biubiu_send", "准备上传ftp文件:" + bean.fileName)
                    if (File(bean.fileName).exists()) {
                        isUploadingFtp.set(true)
                        FTPUtil.getInstance().ftpUpload(bean.fileName)

                    } else {
                        isUploadingFtp.set(false)
                        val id = bean.id
                        Log.e("Vendor_F", "bean.getId()=$id")
                        FtpEvidenceHelper.getFtpdbHelper().delete(id)
                        unUploadEdvince.removeAt(size - 1)
                        readUnUnloadFtpEviinceFiles()
                        Log.e("Vendor_F", "bean.getId222222()=$id")
                    }
                } catch (e: Exception) {
                    Log.e("Vendor_F", "error:" + e.message)
                }
            } else {
                // While busy: after three calls that find the flag still set (about 30 s when only
                // the 10 s timer calls), the flag is dropped and the batch reloaded, so the same
                // record may be sent again.
                retryTime++
                Log.e("Vendor_F", "正在上传,尝试次数为:$retryTime")
                if (retryTime==3){
                    retryTime=0
                    isUploadingFtp.set(false)
                    loadAllUnUploadEdvince()
                }
            }
        } else {
            // Empty batch: reload and clear the flag; the first bean goes out on the next call.
            loadAllUnUploadEdvince()
            isUploadingFtp.set(false)
        }
    }

    /**
     * Builds the handler passed to FTPUtil.getInstance().init for the evidence queue. Every code
     * except the connection and progress ones clears isUploadingFtp, and the codes that end a file
     * delete its record, and for some its local file, before moving on.
     */
    fun getHandlerFtp(): Handler {
        // On the main looper: the first reader of instance may be a server command's pool thread.
        return object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    FTPUtil.FTP_CONNECTED -> {
                        Log.e("FTPUtil", "初始化成功")
                    }
                    FTPUtil.FTP_CONNECTED_FAILED -> {
                        Log.e("FTPUtil", "初始化失败")
                    }
                    FTPUtil.Local_File_UPLOADING -> {
                        val fileName=msg.data.getString("filename")
                        var process=msg.data.getLong("process")
                        Log.e("Vendor_FTPUtil",  msg.data.getString("threadname")+"    文件:"+fileName+"上传中,上传进度:"+process)
                        // linkNO is the value left by the latest uploadFileForA9F call, or -1
                        // before any.
                        listener?.process(process,fileName,linkNO)
                    }
                    FTPUtil.Upload_File_Success -> {
                        val fileName=msg.data.getString("filename")
                        Log.e("Vendor_FTPUtil",  msg.data.getString("threadname")+"    文件:"+fileName+"上传成功")
                        // Success deletes the record and its local file. deleteFtpbeanByFileName
                        // also reloads the batch, so the call below starts the next bean on the
                        // main thread.
                        isUploadingFtp.set(false)
                        //上传成功,删除对应的FtpEvidenceBean
                        deleteFtpbeanByFileName(fileName,true,"upload succeed")
                        readUnUnloadFtpEviinceFiles()
                    }
                    FTPUtil.File_Exits ->
                    {
                        val fileName=msg.data.getString("filename")
                        Log.e("Vendor_FTPUtil", msg.data.getString("threadname")+ "    文件:"+fileName+"文件已存在")
                        //文件已存在,删除对应的FtpEvidenceBean
                        deleteFtpbeanByFileName(fileName,true,"file is existed")
                        isUploadingFtp.set(false)
                        readUnUnloadFtpEviinceFiles()
                    }
                    // Resumed upload finished: the record goes but the local file is kept, and the
                    // next bean waits for the timer.
                    FTPUtil.Upload_From_Break_Success -> {
                        val fileName=msg.data.getString("filename")
                        Log.e("Vendor_FTPUtil",  msg.data.getString("threadname")+"    文件:"+fileName+"断点续传成功")
                        isUploadingFtp.set(false)
                        deleteFtpbeanByFileName(fileName,false,"upload from break success")
                    }
                    // Only the flag is cleared; the bean stays last in the batch and is sent again
                    // on the next tick.
                    FTPUtil.Delete_Remote_Faild -> {
                        val fileName=msg.data.getString("filename")
                        Log.e("Vendor_FTPUtil",  msg.data.getString("threadname")+"    文件:"+fileName+"删除远程文件失败")
                        isUploadingFtp.set(false)
                    }
                    // Record deleted and file kept; deleteFtpbeanByFileName reloads the batch, and
                    // the next upload waits for the timer.
                    FTPUtil.Local_File_Not_Found -> {
                        val fileName=msg.data.getString("filename")
                        isUploadingFtp.set(false)
                        deleteFtpbeanByFileName(fileName, false,"local file not found")
                    }

                    // Removes the last bean, the one readUnUnloadFtpEviinceFiles started, from the
                    // batch only. Its record stays in the database and comes back after the next
                    // reload; the next bean starts at once.
                    FTPUtil.Upload_File_Failed -> {
                        val fileName=msg.data.getString("filename")
                        Log.e("Vendor_FTPUtil",  msg.data.getString("threadname")+"    文件:"+fileName+"上传失败")
                        if (unUploadEdvince.size - 1 >= 0) {
                            unUploadEdvince.removeAt(unUploadEdvince.size - 1)
                        }
                        isUploadingFtp.set(false)
                        readUnUnloadFtpEviinceFiles()
                    }
                    // A remote copy larger than the local one counts as done: the record and local
                    // file are deleted, and the next bean is started.
                    FTPUtil.Remote_Bigger_Local -> {
                        val fileName=msg.data.getString("filename")
                        Log.e("Vendor_FTPUtil",  msg.data.getString("threadname")+"    文件:"+fileName+"远程文件大于本地文件")
                        isUploadingFtp.set(false)
                        deleteFtpbeanByFileName(fileName,true,"bigger than local file")
                        readUnUnloadFtpEviinceFiles()
                    }

                    // Flag cleared only; the same bean is retried on the next tick.
                    FTPUtil.Upload_From_Break_Failed -> {
                        val fileName=msg.data.getString("filename")
                        Log.e("Vendor_FTPUtil",  msg.data.getString("threadname")+"    文件:"+fileName+"断点续传失败")
                        isUploadingFtp.set(false)
                    }

                }
            }
        }
    }
    /**
     * Created once per UploadUtil and shared by every init and init111 call for the evidence
     * connection.
     */
    private val ftpHander=getHandlerFtp()
    /**
     * Handler for uploadFileForA9F transfers. Only progress is forwarded, so completion or failure
     * of those transfers never clears uploadFilesMap.
     */
    private val ftpHanderForFile=object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what==FTPUtil.Local_File_UPLOADING) {
                listener?.process(msg.data.getLong("process"),msg.data.getString("filename"),linkNO)
            }
        }
    }
    /**
     * Attached to ftpUtilForPic by init111 and mirrors ftpHander for the event queue. Its deletes
     * match on the bare file name, act only while the file is still on disk, and do not reload the
     * batch themselves.
     */
    private val ftpHanderForEvent=object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                FTPUtil.FTP_CONNECTED -> {
                    Log.e("FTPUtil", "初始化成功")
                }
                FTPUtil.FTP_CONNECTED_FAILED -> {
                    Log.e("FTPUtil", "初始化失败")
                }
                FTPUtil.Local_File_UPLOADING -> {
                    val fileName=msg.data.getString("filename")
                    var process=msg.data.getLong("process")
                    Log.e("Vendor_FTPUtil",  msg.data.getString("threadname")+"    文件:"+fileName+"上传中,上传进度11111111111:"+process)
                    listener?.process(process,fileName,linkNO)
                }
                FTPUtil.Upload_File_Success -> {
                    val fileName=msg.data.getString("filename")
                    Log.e("Vendor_FTPUtil",  msg.data.getString("threadname")+"    文件:"+fileName+"上传成功1111")
                    // After success the bean is still last in the batch; once its file is deleted,
                    // the next pass finds it gone and removes it. That pass runs on the service
                    // thread, keeping markEventPic's decoding and sleeps off the main looper, and
                    // with service null after doSleep it does not run.
                    isUploading.set(false)
                    //上传成功,删除对应的FtpEvidenceBean
                    deleteFtpbeanEventByFileName(fileName,true,"upload succeed")
                    service?.execute { readUnUnloadFtpEventPic() }
                }
                FTPUtil.File_Exits ->
                {
                    val fileName=msg.data.getString("filename")
                    Log.e("Vendor_FTPUtil", msg.data.getString("threadname")+ "    文件:"+fileName+"文件已存在")
                    //文件已存在,删除对应的FtpEvidenceBean
                    deleteFtpbeanEventByFileName(fileName,true,"file is existed")
                    // Record and file deleted, then the batch reloaded before the flag clears; the
                    // next upload waits for the timer.
                    loadAllUnUploadEvent()
                    isUploading.set(false)
                }
                FTPUtil.Upload_From_Break_Success -> {
                    val fileName=msg.data.getString("filename")
                    Log.e("Vendor_FTPUtil",  msg.data.getString("threadname")+"    文件:"+fileName+"断点续传成功")
                    isUploading.set(false)
                    deleteFtpbeanEventByFileName(fileName,false,"upload from break success")
                }
                FTPUtil.Delete_Remote_Faild -> {
                    val fileName=msg.data.getString("filename")
                    Log.e("Vendor_FTPUtil",  msg.data.getString("threadname")+"    文件:"+fileName+"删除远程文件失败")
                    isUploading.set(false)
                }
                // deleteFtpbeanEventByFileName only logs when the file is absent, so a later pass
                // of readUnUnloadFtpEventPic handles the missing file.
                FTPUtil.Local_File_Not_Found -> {
                    val fileName=msg.data.getString("filename")
                    isUploading.set(false)
                    Log.e("Vendor_FTPUtil","   文件:"+fileName+" Local_File_Not_Found")
                    deleteFtpbeanEventByFileName(fileName, false,"local file not found")
                }

                // Drops the last bean from the batch only. The record stays and returns after a
                // reload, with mapTry counting the attempt. The next pass runs here on the main
                // thread.
                FTPUtil.Upload_File_Failed -> {
                    val fileName=msg.data.getString("filename")
                    Log.e("Vendor_FTPUtil",  msg.data.getString("threadname")+"    文件:"+fileName+"上传失败")
                    if (unUploadEventPic.size - 1 >= 0) {
                        unUploadEventPic.removeAt(unUploadEventPic.size - 1)
                    }
                    isUploading.set(false)
                    readUnUnloadFtpEventPic()
                }
                // Treated as done: record and file deleted and the batch reloaded; the next upload
                // happens on the timer.
                FTPUtil.Remote_Bigger_Local -> {
                    val fileName=msg.data.getString("filename")
                    Log.e("Vendor_FTPUtil",  msg.data.getString("threadname")+"    文件:"+fileName+"远程文件大于本地文件")
                    isUploading.set(false)
                    deleteFtpbeanEventByFileName(fileName,true,"bigger than local file")
                    loadAllUnUploadEvent()
                }

                // Flag cleared only; the bean stays last and is resent on the next pass.
                FTPUtil.Upload_From_Break_Failed -> {
                    val fileName=msg.data.getString("filename")
                    Log.e("Vendor_FTPUtil",  msg.data.getString("threadname")+"    文件:"+fileName+"断点续传失败")
                    isUploading.set(false)
                }

            }
        }
    }

    /**
     * Tag passed back with every progress callback. As a single field, concurrent uploadFileForA9F
     * calls all report the latest value.
     */
    var linkNO: Int =-1
    /**
     * Starts a separate FTPUtil for a one-off file. It is skipped when the file does not exist or
     * a transfer with the same name is already in uploadFilesMap. Example: uploading /a/x.zip then
     * /b/x.zip starts only the first, because both map to x.zip.
     */
    fun uploadFileForA9F(ip:String,port:Int,userName:String,password:String,imei:String,filePath:String,uploadListener:FtpUploadListener,linkNO:Int){
        this.linkNO=linkNO
        Log.e("uploadFile","upload file ip=$ip,port=$port,username=$userName,file=$filePath")
        val file=File(filePath)
        if (file.exists()){
            val name=file.name
            if (!uploadFilesMap.containsKey(name)){
                val ftpUtil=FTPUtil()
                ftpUtil.init(imei,ip, port,userName,password, ftpHanderForFile)
                ftpUtil.ftpUploadA9F(filePath)
                if (this.listener==null) {
                    this.listener = uploadListener
                }
                uploadFilesMap[name] = ftpUtil
            }

        }

    }

    /**
     * Closes and forgets the transfer stored under this key; an unknown key does nothing. Entries
     * are stored under File.name, so the argument must be the bare name.
     */
    fun cancelUploadFile(filePath: String) {
        if (uploadFilesMap.containsKey(filePath)){
            uploadFilesMap[filePath]!!.closeTest()
            uploadFilesMap.remove(filePath)
        }
    }
    fun pauseUploadFile(filePath: String){

    }
    fun continueUploadFile(filePath: String){

    }

    private  var markThreadServices:ExecutorService?= Executors.newFixedThreadPool(10)
    /**
     * Attempt count per event record id; entries are removed only when the 15-attempt limit is
     * hit.
     */
    private var mapTry= HashMap<Long,Int>()
    var myFlag = ""
    /**
     * Uploads on a fresh FTPUtil that reports to the given listener. Nothing is stored, so it
     * cannot be cancelled here, and repeated calls upload again.
     */
    fun uploadFileNew(ip:String,port:Int,userName:String,password:String,imei:String,filePath:String,uploadListener:FTPUtil.FtpNewListeners,needTime:Boolean) {
        Log.e("ssfsdfsdf","productiontest uploadFileNew:"+Thread.currentThread().name+":"+filePath)
        val ftpUtil=FTPUtil()
        ftpUtil.initnew(imei,needTime,ip,port,userName,password,uploadListener)
        ftpUtil.ftpUploadNew(filePath)
    }

    /**
     * Replaces the evidence batch with the database query for MyApp.ftpResourceType and rebuilds
     * mapEdvince from it. The old list is cleared first, so if the query throws, the batch is left
     * empty and the next reader call reloads again.
     */
    private fun loadAllUnUploadEdvince() {
        try {
            unUploadEdvince.clear()
            unUploadEdvince =FtpEvidenceHelper.getFtpdbHelper().searchUnSendFtpFilesTop10(MyApp.ftpResourceType) as ArrayList<FtpEvidenceBean>
            if (unUploadEdvince == null) {
                unUploadEdvince = ArrayList<FtpEvidenceBean>()
            } else {
                mapEdvince.clear()
                for (bean in unUploadEdvince!!) {
                    mapEdvince[bean.fileName] = bean.id
                }
            }
            Log.e("UploadUtil"  ,"剩余未上传证据文件:" + unUploadEdvince!!.size)
        } catch (e: Exception) {
            KLogUtil.get().e(TAG, "loadAllUnUploadEdvince error:" + e.message)
        }
    }

    /**
     * Event counterpart without a type filter, also leaving the list cleared if the query throws.
     * A bean with no usable newName and no existing file gets no key, so a success message for it
     * falls back to deleteByFilename.
     */
    private fun loadAllUnUploadEvent() {
        try {
            synchronized(unUploadEventPic) {
                unUploadEventPic.clear()
                unUploadEventPic = FtpEvidenceHelper.getFtpdbHelper()
                        .searchUnSendFtpEventPictureTop10() as ArrayList<FtpEvidenceBean>
                if (unUploadEventPic == null) {
                    unUploadEventPic = ArrayList<FtpEvidenceBean>()
                } else {
                    mapEvent.clear()
                    for (bean in unUploadEventPic!!) {
                        // Example: fileName /p/a.jpg with newName b.jpg is keyed b.jpg, which is
                        // also the name of the stamped file markEventPic writes beside it.
                        if (bean.newName is String && bean.newName.length != 0) {
                            mapEvent[bean.newName as String] = bean.id
                        } else {
                            val file = File(bean.fileName)
                            if (file.exists()) {
                                mapEvent[file.name] = bean.id
                            }
                        }
                    }
                }
                Log.e(TAG, "剩余未上传证据文件:" + unUploadEventPic!!.size)
            }
        } catch (e: Exception) {
            KLogUtil.get().e(TAG, "error="+e.message)
        }
    }
    /***
     * 鉴识文件
     * */
    private fun deleteFtpbeanByFileName(filename: String, needDeleteFile: Boolean,message:String) {
        Log.e("DeleteFtpRecord","map edvince size="+mapEdvince.size)
        if (filename.length==0){
            Log.e("DeleteFtpRecord","file name is empty")
        }else{
            if (mapEdvince.containsKey(filename)){
                val id=mapEdvince[filename]?:throw NullPointerException()
                Log.e("DeleteFtpRecord","message:"+message)
                Log.e("DeleteFtpRecord","ready to delete ftpbean by id="+id.toLong())
                FtpEvidenceHelper.getFtpdbHelper().delete(id.toLong())
                Log.e("DeleteFtpRecord","finished delete ftpbead by id="+id.toLong())
                if (needDeleteFile){
                    deleteEdvinceFile(filename)
                }
                mapEdvince.remove(filename)
            }else{
                FtpEvidenceHelper.getFtpdbHelper().deleteByFilename(filename)
                Log.e("DeleteFtpRecord","mapEdvince cannot find filename="+filename)
                if (needDeleteFile){
                    deleteEdvinceFile(filename)
                }
            }
            loadAllUnUploadEdvince()

        }
    }
    /**
     * Event version: looks up the bare name of the reported path and only logs when the file is
     * not on disk. It does no batch reload; callers that need one call loadAllUnUploadEvent.
     */
    private fun deleteFtpbeanEventByFileName(filename: String, needDeleteFile: Boolean,message:String) {
        Log.e("DeleteFtpRecord","map11111 edvince size="+mapEvent.size+",message="+message)
        if (filename.length==0){
            Log.e("DeleteFtpRecord","file name is empty")
        }else{
            val file=File(filename)
            if (file.exists()){
                val newFilename=file.name
                if (mapEvent.containsKey(newFilename)){
                    val id=mapEvent[newFilename]?:throw NullPointerException()
                    Log.e("DeleteFtpRecord","message:"+message)
                    Log.e("DeleteFtpRecord","ready to delete ftpbean by id="+id.toLong())
                    FtpEvidenceHelper.getFtpdbHelper().delete(id.toLong())
                    Log.e("DeleteFtpRecord","finished delete ftpbead by id="+id.toLong())
                    if (needDeleteFile){
                        deleteEdvinceFile(filename)
                    }
                    mapEvent.remove(newFilename)
                }else{
                    FtpEvidenceHelper.getFtpdbHelper().deleteByFilename(filename)
                    if (needDeleteFile){
                        deleteEdvinceFile(filename)
                    }
                    Log.e("DeleteFtpRecord","mapEdvince cannot22222 find filename="+filename)
                }
            }else{
                Log.e("DeleteFtpRecord","文件找不到了filename="+filename)
            }

        }
    }
    /**
     * Deletes the file if present and logs the result. A failed delete or an exception is only
     * logged, and the deletion line is logged even for a missing file.
     */
    private fun deleteEdvinceFile(path: String) {
        try {
            val file = File(path)
            if (file.exists()) {
               val  b=file.delete()
                Log.e(TAG,"是否删除成功"+b)
            }
            Log.e(TAG,"删除了文件:$path")
        } catch (e: Exception) {
            Log.e(TAG,"error:"+e.message)
        }
    }

    /**
     * isSleep is set first so later handler-driven reader calls return at once. shutdownNow
     * interrupts a running tick, which can be inside Thread.sleep in the reader or markEventPic.
     * Both FTPUtil connections are then told to sleep.
     */
    fun doSleep(){
        isSleep=true
        Log.e(TAG,"doSleep")
        service?.shutdownNow()
        service=null
        markThreadServices?.shutdown()
        markThreadServices=null
        ftpUtilForPic?.sleep()
        if (FTPUtil.getInstance()!=null){
            FTPUtil.getInstance().sleep()
        }

    }
    /**
     * Stops everything via doSleep, then restarts only the timer on a new executor. enableUpload,
     * ftpUtilForPic, the batches and the maps are kept as they were.
     */
    fun reset(){
        Log.e(TAG,"reset")
        doSleep()

        isSleep=false
        service = Executors.newScheduledThreadPool(1)
        service?.scheduleAtFixedRate(object: TimerTask() {
            override fun run() {
                Log.e(TAG,"reset timer")
                readUnUnloadFtpEventPic()
                if (enableUpload){
                    readUnUnloadFtpEviinceFiles()
                }
            }
        },10,10, TimeUnit.SECONDS)
    }
    /**
     * Draws the bean's eventName onto the picture with ImageUtil.drawTextToCenterTop, saves it as
     * JPEG quality 30 over the original or as newName in the same folder, and marks the record
     * complete. Returns 1 on success, -6 path not accepted, -5 file gone (record deleted), -4 size
     * changed, -3 output too small, -2 unreadable or at most 1024 bytes (record marked complete
     * unstamped), -1 null bean or exception.
     */
    protected fun markEventPic(ftpEvidenceBean: FtpEvidenceBean?):Int{
        if (ftpEvidenceBean!=null){
            val path=ftpEvidenceBean.fileName
            val newName=ftpEvidenceBean.newName
            val logText=ftpEvidenceBean.eventName
            try {
                // Accepted paths contain nebula, backuppic or driver in any case; anything else
                // returns -6 and the caller deletes the record.
                if (path.lowercase().indexOf("nebula")<0
                        && path.lowercase().indexOf("backuppic")<0
                        && path.lowercase().indexOf("driver")<0){
                    return -6
                }
                val oriFile=File(path)
                if (oriFile.exists()){
                    //如果需要改名,文件为newPath
                    var newPath=path
                    // Example: path /p/a.jpg with newName b.jpg writes /p/b.jpg and deletes a.jpg
                    // after success; with no newName, the stamped image overwrites /p/a.jpg.
                    if (newName.length!=0){
                        newPath=oriFile.parent+File.separator+newName
                    }
                    val newFile=File(newPath)

                    val bitmap= BitmapFactory.decodeFile(path)
                    Log.d("dsfsdxsasdkk","打水印之前 size=${oriFile.length()},path:"+path+",beanid="+ftpEvidenceBean.id)
                    // An undecodable file or one of at most 1024 bytes goes to the else branch,
                    // which lets the picture be uploaded as it is.
                    if (bitmap!=null && oriFile.length()>1024){
                        val bitmapsWithText= ImageUtil.drawTextToCenterTop(context,bitmap,logText,20, context?.getColor(R.color.white)?:throw NullPointerException())
                        Log.d("dsfsdxsasd","正常读取file:"+oriFile.absolutePath)
                        // Output is written only if the stamped bitmap kept the original width and
                        // height. Otherwise it returns -4, writes nothing and leaves the record
                        // incomplete for a later attempt.
                        if (bitmapsWithText.width==bitmap.width && bitmapsWithText.height==bitmap.height){
                            Log.d("dsfsdxsasd","长宽对等")
                            val fos= FileOutputStream(newFile)
                            // 将盖过图章的生成新的图片替换掉原本的图片
                            bitmapsWithText.compress(Bitmap.CompressFormat.JPEG, 30, fos)
                            fos.flush()
                            fos.close()
                            Log.d("dsfsdxsasd","压缩文件成功")
                            // A result of 1000 bytes or less returns -3; the written file and the
                            // incomplete record both stay.
                            if (newFile.length()>1000){
                                // The record is looked up again by the original path and repointed
                                // to newPath with priority 9998. If no record matches the path,
                                // the stamping still returns 1.
                                val ftpBeanByPath=FtpEvidenceHelper.getFtpdbHelper().getFtpBeanByPath(path)
                                if (ftpBeanByPath!=null){
                                    Log.d("dsfsdxsasd","成功打了水印")
                                    val size=newFile.length()
                                    Log.d("dsfsdxsasdkk","结束打水印的size="+size+",原来的图片path:"+path+",新图片:"+newFile.name)
                                    if (size<=1){
                                        Log.d("dsfsdxsasdkk","size 异常,延迟200ms")
                                        Thread.sleep(200)
                                        val size2=newFile.length()
                                        Log.d("dsfsdxsasdkk","size="+size2)
                                        if (size2<=1){
                                            Log.d("dsfsdxsasdkk",newFile.path+" 打印size=0,需要重新打印")
                                            return  markEventPic(ftpEvidenceBean)
                                        }else{
                                            Log.d("dsfsdxsasdkk","size1111="+newFile.length())
                                        }
                                    }
                                    ftpBeanByPath.fileName=newPath
                                    ftpBeanByPath.isCompelete=true
                                    ftpBeanByPath.priority=9998
                                    Log.d("dsfsdxsasdkk","newPath="+newPath)
                                    FtpEvidenceHelper.getFtpdbHelper().update(ftpBeanByPath)
                                }
                                //打印成功,删掉原来的文件
                                if (newName.length!=0){
                                    // The original is deleted only when a separate file was
                                    // written, i.e. when newName is set.
                                    val b = oriFile.delete()
                                    Log.d("dsfsdxsasd","删除文件" + oriFile.path + ",结果:" + b)
                                }
                                return 1
                            }
                            Log.d("dsfsdxsasdkk","结束打水印的size=" + oriFile.length()+",path:"+path+",打印失败了")
                            return -3
                        }else{
                            Log.d("dsfsdxsasdkkbb","打印水印后出来的长度不一样,width="+bitmapsWithText.width+",height="+bitmapsWithText.height)
                            Log.d("dsfsdxsasd","打印出来的分辨率不一样:"+newName)
                            return -4
                        }
                    }else{
                        Log.d("dsfsdxsasd","file is null,size="+oriFile.length()+",path:"+path+"0.2秒后重新测试一下测试一下")
                        // The record is marked complete on its original path, so a later batch
                        // reload uploads it unstamped.
                        val ftpEvidenceBean=FtpEvidenceHelper.getFtpdbHelper().getFtpBeanByPath(path)
                        if (ftpEvidenceBean!=null){
                            ftpEvidenceBean.fileName=path
                            ftpEvidenceBean.isCompelete=true
                            ftpEvidenceBean.priority=9998
                            FtpEvidenceHelper.getFtpdbHelper().update(ftpEvidenceBean)
                        }
                        Log.d("dsfsdxsasd","图片bitmao=:"+bitmap+",size="+oriFile.length())
                        Log.d("dsfsdxsasd","file is null,不再打水印")
                        return -2
                    }
                }else{
                    Log.d("dsfsdxsasd","不打印了,图片都不存在:"+newName)
                    // The record found by path is deleted; the caller also drops the bean from the
                    // batch.
                    val ftpEvidenceBean=FtpEvidenceHelper.getFtpdbHelper().getFtpBeanByPath(path)
                    if (ftpEvidenceBean!=null){
                        FtpEvidenceHelper.getFtpdbHelper().delete(ftpEvidenceBean)
                    }
                    Log.d("dsfsdxsasd","图片都不存在")
                    return -5
                }
            }catch (e:Exception){
                // Any exception, including a missing context, ends in -1 with the record
                // untouched, so the bean is stamped again after the next reload.
                Log.d("dsfsdxsasd","error:"+e.message+",path="+path)
                Log.d("dsfsdxsasd","出现异常图片:"+newName)
                e.printStackTrace()
            }

        }
        return -1
    }


    /**
     * Created on first access under a lock and shared by all callers in the process.
     */
    companion object{
        val instance: UploadUtil by lazy(LazyThreadSafetyMode.SYNCHRONIZED){ UploadUtil() }
    }

    /**
     * value is the process long from the FTPUtil message, name is its filename, and linkNO is the
     * current linkNO field.
     */
    interface FtpUploadListener{
        fun process(value: Long,name: String,linkNO: Int)
    }




}
