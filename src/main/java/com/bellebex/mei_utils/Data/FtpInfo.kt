package com.bellebex.mei_utils.Data

class FtpInfo {
    var excute = 0
    var address: String = "192.168.1.1"// 上传文件地址
    /**
     * Short holds at most 32767, so higher port numbers cannot be stored as positive values.
     */
    var port: Short = 1111// 上传端口
    var password = "" //上传文件ftp密码
    var username = "" // 上传用户名

    var filePath = "" //上传文件路径


    var alarmFlags: Long = 0
    var startDate = ""
    var endDate = ""
    var streamType = 0
    var channel = 0//通道
    var capType = 0// 数据源
    var avType = 0// 数据类型
}
