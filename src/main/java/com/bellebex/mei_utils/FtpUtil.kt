/*
 * Wraps an Apache Commons Net FTPClient to connect and log in, list a remote directory, upload a
 * file or a local directory tree, and download one file with resume. openConnection must run
 * first: it sets passive and binary mode and returns a status code that is also kept in
 * connectdResult. uploading creates and enters the target directory plus a date-named
 * subdirectory. uploadingSingle or the recursive uploadingMany then store files there, while
 * response sums the bytes sent. downloadSingleFile closes the connection when it finishes, so
 * another openConnection is needed before the next transfer.
 */
package com.bellebex.mei_utils

import android.annotation.SuppressLint
import android.util.Log

import com.bellebex.mei_utils.Data.FtpResult
import com.bellebex.mei_utils.Data.Util
import com.example.trackergps.Util.DateUtil

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.time.Duration
import java.util.Date

import org.apache.commons.net.ftp.FTP
import org.apache.commons.net.ftp.FTPClient
import org.apache.commons.net.ftp.FTPClientConfig
import org.apache.commons.net.ftp.FTPFile
import org.apache.commons.net.ftp.FTPReply

class FtpUtil(private var host: String, private var port: Int, private var name: String, private var password: String) {
    /**
     * Status of the last openConnection: 1 logged in, 0 login returned false, -1 connect reply not
     * positive, -2 login reply not positive, -100 an exception was thrown. It starts at 0 before
     * any attempt, the same value as a failed login.
     */
    var connectdResult = 0

    constructor() : this("203.0.113.10", 9876, "test_user", "YOUR_FTP_PASSWORD")

    /**
     * Running byte total for the current uploading call, reset at its start and formatted into the
     * FtpResult size.
     */
    private var response = 0.0

    private val TAG = "FtpUtil"

    //默认连接时间60秒
    private var timeout = 60

    fun isConnectedSuccess(): Boolean {
        return connectdResult == 1
    }

    //FTP客户端
    var client: FTPClient = FTPClient()

    /**
     * The timeouts are applied once, at construction, from timeout in seconds: 60 becomes 60000 ms
     * for the default, connect and data timeouts.
     */
    init {
        //设置超时时间，单位毫秒
        client.defaultTimeout = timeout * 1000
        client.connectTimeout = timeout * 1000
        client.dataTimeout = Duration.ofMillis(timeout * 1000L)
        client.controlEncoding = "UTF-8"
    }

    @SuppressLint("LongLogTag")
    fun openConnection(): Int {
        Log.e(TAG, "准备上传文件了")
        // Marked failed up front so that any early return reports failure unless login succeeds.
        connectdResult = -1
        try {
            client.connect(host, port)
            var replyCode = client.replyCode
            //判断FTP服务器共返回的数据中，是否包含正常的响应编码--FTPReply.isPositiveCompletion(replyCode)
            if (!FTPReply.isPositiveCompletion(replyCode)) {
                Log.e(TAG, "无法连接到ftp服务器，错误码为：$replyCode")
                connectdResult = -1
                return connectdResult
            } else {
                //登录成功为1，否则为0
                connectdResult = if (client.login(name, password)) 1 else 0
            }

            //得到返回状态
            replyCode = client.replyCode
            // A non-positive reply after login overrides the 0 or 1 just stored with -2.
            if (!FTPReply.isPositiveCompletion(replyCode)) {
                Log.e(TAG, "无法登录到ftp服务器，错误码为：$replyCode")
                connectdResult = -2
                return connectdResult
            }


            //拿到FTP服务端启动的类型
            var type = client.systemType
            //根据服务端的系统类型创建配置
            type = type.split(" ")[0]
            // systemType is the SYST reply, for example "UNIX Type: L8", so only its first word,
            // "UNIX", is passed to FTPClientConfig to choose the listing parser.
            val config = FTPClientConfig(type)
            config.serverLanguageCode = "zh"
            client.configure(config)

            //启动被动模式
            client.enterLocalPassiveMode()
            //使用二进制传输模式
            client.setFileType(FTP.BINARY_FILE_TYPE)
        } catch (e: Exception) {
            // A failure after login, including in configure or setFileType, also lands here and
            // replaces a 1 already stored with -100.
            connectdResult = -100
            Log.e(TAG, "Updata 连接ftp的结果：" + e.message)
        }
        Log.e(TAG, "Updata 连接ftp的结果：$connectdResult")
        return connectdResult
    }

    //关闭FTP服务器和客户端的连接
    @SuppressLint("LongLogTag")
    @Throws(IOException::class)
    fun closeConnection() {
        if (client != null) {
            //还需要判断是否连接着FTP，如果没有连接，是不能注销的
            if (client.isConnected) {
                //登出FTP，注销用户
                client.logout()
                client.disconnect()
                println("logout")
            }
        }
    }

    //保存文件列表的变量
    var list = ArrayList<FTPFile>()


    /**
     * Returns the shared list field, which is cleared before each listing, so an empty or failed
     * listing returns an empty list.
     */
    @SuppressLint("LongLogTag")
    @Throws(IOException::class)
    fun showFileList(remotePath: String): List<FTPFile> {
        if (client != null) {
            try {
                // The NOOP check only logs; the listing is attempted either way, and any exception
                // is caught below, leaving the list empty.
                if (validateFTPClient(client)) {
                    Log.e("Updata", "链接可用")
                } else {
                    Log.e("Updata", "链接不可用")
                }
                // The list is cleared so results never accumulate across calls. Because the same
                // list object is returned each time, a caller holding an earlier result sees it
                // replaced.
                list.clear()
                //存放服务端文件目录的数组
                val files = client.listFiles(remotePath)
                if (files != null && files.size > 0) {
                    // 循环遍历添加文件
                    for (file in files) {
                        list.add(file)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("Updata", "请稍等..." + e.message)
            }
        }
        return list
    }

    /**
     * Directory name segment that uploadingMany compares against and splices into currentPath.
     */
    val REMOTE_PATH = "adas_dms_test"
    val REMOTE_PATH2 = "\\bbb\\"

    val HOST = "ftp.example"
    val POST = 9876
    val USER_NAME = "ftp_user"
    val USER_PASSWORD = "YOUR_FTP_PASSWORD"

    /**
     * Remote path built during an upload; uploading overwrites it, and uploadingMany saves and
     * restores it around each level of recursion.
     */
    private var currentPath = ""
    @Throws(IOException::class)
    fun uploading(localFile: File, remotePath: String): FtpResult {
        currentPath = remotePath
        response = 0.0
        // Binary, passive and stream modes are set again on every upload, so each upload uses them
        // regardless of earlier settings.
        client.setFileType(FTP.BINARY_FILE_TYPE)
        client.enterLocalPassiveMode()
        client.setFileTransferMode(FTP.STREAM_TRANSFER_MODE)
        // 创建远程目录
        if (client.makeDirectory(currentPath )) {
            Log.e("ssdfsdcxc","成功创建了目录")
        }
        // 切换到远程目录
        if (client.changeWorkingDirectory(currentPath)) {
            Log.e("ssdfsdcxc","成功切换了目录")
        }
        // The results of makeDirectory and changeWorkingDirectory above are only logged, so if
        // either fails the files go into whatever directory is current. The date-named
        // subdirectory is then created inside it and entered without checking results.
        currentPath = DateUtil.instance.DateToStringSimple(Date(System.currentTimeMillis()))
        client.makeDirectory(currentPath)
        client.changeWorkingDirectory(currentPath)
        // The elapsed time covers only the file transfers, not the directory setup above.
        val startTime: Date = Date()
        Log.e("ssdfsdcxc","上传图片中")
        var isSuccess = false
        // An exception from a single file is caught and reported as a failed result, while
        // exceptions from uploadingMany propagate to the caller.
        if (localFile.isDirectory) {
            Log.e("ssdfsdcxc","上传多个图片")
            isSuccess = uploadingMany(localFile)
        } else {
            Log.e("ssdfsdcxc","上传单个图片")
            try {
                isSuccess = uploadingSingle(localFile)
            } catch (e: Exception) {
                Log.e("ssdfsdcxc","e:" + e.message)
                isSuccess = false
            }
        }
        val time =  Util.getFormatTime(Date().time - startTime.time)
        val fTPResult = FtpResult(isSuccess, time, Util.getFormatSize(response) )
        return fTPResult
    }

    @Throws(IOException::class)
    private fun uploadingSingle(localFile: File): Boolean {
        Log.e("ssdfsdcxc","读取文件流")
        val dataInputStream = FileInputStream(localFile)
        // The stream's readable byte count is added before sending, so it is counted even when
        // storeFile fails.
        response += dataInputStream.available()
        Log.e("ssdfsdcxc","写入文件中")
        // Stores the file under its local name in the current remote working directory; the
        // finally block closes the local stream even if storeFile throws.
        val isSuccess = try {
            client.storeFile(localFile.name, dataInputStream)
        } finally {
            dataInputStream.close()
        }
        Log.e("ssdfsdcxc","写入文件结果:"+isSuccess)
        return isSuccess
    }

    @Throws(IOException::class)
    private fun uploadingMany(localFile: File): Boolean {
        var isSuccess = true
        // The remote working directory is saved and restored after this subtree, so sibling
        // entries land back in the parent directory.
        val parentDir = client.printWorkingDirectory()
        val parentPath = currentPath
        if(currentPath != REMOTE_PATH){
            currentPath = currentPath + REMOTE_PATH  + localFile.name
        }else{
            currentPath = currentPath + localFile.name
        }

        client.makeDirectory(currentPath )
        client.changeWorkingDirectory(currentPath )
        val files: Array<File> = localFile.listFiles()
        for (path in files) {
            if (path.isHidden) continue
            // The recursive call comes before && isSuccess, so every entry is still uploaded after
            // a failure, and the result is false if any entry failed.
            isSuccess =
                (if (path.isDirectory) uploadingMany(path) else uploadingSingle(path)) && isSuccess

        }
        client.changeWorkingDirectory(parentDir)
        currentPath = parentPath
        return isSuccess
    }

    /**
     * Returns true only when the client reports a connection and the server answers a NOOP
     * positively; an IOException during the NOOP counts as not connected.
     */
    private fun validateFTPClient(ftpClient: FTPClient?): Boolean {
        var isConnected = false
        //可以根据返回true或false来判断链接是否可用

        if (ftpClient != null && ftpClient.isConnected) {
            try {
                isConnected = ftpClient.sendNoOp()
            } catch (e: IOException) {
                e.printStackTrace()
                isConnected = false
            }
        }
        return isConnected
    }
    @SuppressLint("LongLogTag")
    @Throws(Exception::class)
    fun downloadSingleFile(serverPath: String, localPath: String, fileName: String): String {

        // The check only logs; the download proceeds either way.
        if (validateFTPClient(client)) {
            Log.e("Updata", "链接可用")
        } else {
            Log.e("Updata", "链接不可用")
        }

        /** 服务器上的文件完整路径名称  */
        val sourceFile = serverPath
        // files[0] gives the remote size; an empty listing returns an empty string before anything
        // is created locally.
        val files = client.listFiles(sourceFile)
        if (files.size == 0) {
            return ""
        }

        //存放本地文件的文件夹不存在，则新建
        val FilePath = localPath
        val FileFolder = File(FilePath)
        /**
         * 如果本地文件的目录不存在会报错，因此检查本地文件的目录
         */
        if (!FileFolder.exists()) {
            FileFolder.mkdirs()
        }

        val destFileName = localPath + File.separator + fileName

        //远程文件的大小
        val  remoteSize = files[0].size
        //本地文件的大小
        val destFile = File(destFileName)
        var localSize: Long = 0
        // Resume example: with a remote size of 1000 and a local size of 300, the restart offset
        // is 300 and the remaining 700 bytes are appended. A 1200-byte local file is larger, so it
        // is deleted and the download starts from 0.
        if (destFile.exists()) {
            val localLength =  destFile.length()
            Log.e("Updata","本地文件存在 ： "+ localLength +"     " + remoteSize)
            if( localLength > remoteSize){
                destFile.delete()
                Log.e("Updata","本地文件大于服务器文件删除本地 ： ")
            } else {
                //从本地已有的大小处续传
                localSize = localLength
            }
        }

        // Append mode keeps the existing bytes so resumed data follows them; after a delete it
        // creates a new file.
        val output = FileOutputStream(destFile, true)
        var input: InputStream? = null
        try {
            // The restart offset must be set before retrieveFileStream so that the server sends
            // data starting at localSize.
            client.setRestartOffset(localSize)
            input = client.retrieveFileStream(sourceFile)
            // A null stream means the server refused the transfer, so its reply text becomes the
            // exception message; the finally block still closes the local file.
            if (input == null) {
                throw IOException(client.replyString)
            }
            // Reads in 100 KiB chunks, and localSize tracks the total bytes on disk for the
            // progress log.
            val b = ByteArray(100 * 1024)
            var length: Int = input.read(b)
            while (length != -1) {
                output.write(b, 0, length)
                localSize += length.toLong()
                length = input.read(b)
                Log.e("Updata","FTP升级文件下载"+localSize)
            }

            output.flush()
        } finally {
            output.close()
            input?.close()
        }
        // completePendingCommand reads the transfer's final reply after the data stream is closed,
        // which Commons Net requires before the next command; its result is not checked.
        client.completePendingCommand()
        /**
         * 关闭FTP连接
         */
        closeConnection()
        return destFileName
    }

}
