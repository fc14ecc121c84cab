package com.bellebex.mei_utils.command.mcu

import com.bellebex.mei_utils.Data.CCEInfo
import com.bellebex.mei_utils.Data.GpsMCU
import com.bellebex.mei_utils.Data.TCPAndUDP
import com.bellebex.mei_utils.HexUtil
import com.bratara.eep2idhelper.ByteUtilPlus
import com.bratara.eep2idhelper.GpsBeanFromMCU

class MCUAgreementOrder : MCUAgreementBase() {



    /**
     * 透传测试
     * count     1个字节
     */
    fun test(bytes: ByteArray) {
        // Reads the frame count from the first byte, so an empty array throws instead of sending
        // nothing. A count of zero sends no frames.
        val count = ByteUtilPlus.getInt(bytes[0])
        for (i in 0 until count) {
            // Even and odd indices alternate the two fixed frames. For example, a count of 3 sends
            // the first, then the second, then the first again.
            if (i % 2 == 0) {
                val sendMessage = "40 40 47 32 37 2C 38 36 34 32 38 31 30 34 31 30 38 36 31 30 30 2C 43 46 46 2C 31 2A 44 46 0D 0A"
                this.sendGPRStoMCU(0x0000, HexUtil.hexStringToBytes(sendMessage))
            } else {
                val sendMessage = "40 40 66 33 33 2C 38 36 34 32 38 31 30 34 31 30 38 36 31 30 30 2C 45 30 31 2C 01 01 00 20 07 00 01 2A 43 42 0D 0A "
                this.sendGPRStoMCU(0x0000, HexUtil.hexStringToBytes(sendMessage))
            }
            // Blocks the calling thread for 2 ms after each frame. Total blocking is about 2 ms
            // times the count, so do not call this from a thread that must stay responsive.
            Thread.sleep(2)
        }
    }

    /**
     * 判断一下MCU连接类型可否休眠
     */
    fun checkDormancyAllowed(cc: Int): Boolean {
        // Only these seven connection types allow dormancy. Any other value, including 0, returns
        // false.
        return when (cc) {
            0xc31,
            0xc95,
            0xc96,
            0xc90,
            0xc91,
            0xc92,
            0xc93 -> {
                true
            }
            else -> {
                false
            }
        }
    }


    /**
     * 报警数据
     */
    data class AlarmData(var alarmEventNumber: Int, var extAlarmNumber: Int, var message: String)

    /**
     * TCP命令监听
     */
    interface MCUTCPOrderListen {

        /**
         * 收到启动TCP命令
         */
        fun dostartTCP(link: TCPAndUDP?)

        /**
         * 收到关闭TCP命令
         */
        fun doshutDownTCP(linkNO: Int)

        /**
         * 收到关闭所有TCP命令
         */
        fun doshotDownAll()

    }


    /**
     * MCU 控制命令监听
     */
    interface MCUCONTROLOrderListen {
        /**
         * 收到进入休眠命令
         */
        fun doenterTheDormant(type: Int): Boolean

        /**
         * 收到取消休眠命令
         */
        fun cancelTheDormant(type: Int): Boolean

    }

    /**
     * 控制命令
     */
    interface MCUControlListen {

        /**
         * 控制震荡
         * @param state 1 开启震荡 0 关闭震荡
         */
        fun controlRing(state: Boolean)

        /**
         * 启动校准命令
         */
        fun startCalibration()

        /**
         * 发送的AT控制命令结果
         */
        fun ATCMD(type: Int, cmd: Array<String>): Int

        /**
         * 格式化SD卡
         */
        fun FormatSD(index: Int): Boolean

    }

    
    
    /**
     * MCU CCE 消息命令解析
     */
    interface MCUCCEListen {

        /**
         * 拿到CCE数据
         */
        fun getCCEData(cceInfo: CCEInfo?)

        /**
         * 获取CCE 事件
         * @param [cceInfo]需要处理的的类型
         */
        fun getevent35(cceInfo: CCEInfo?)
    }


    /**
     * GPS 监听
     */
    interface MCUGPSListen {

        /**
         * 拿到GPS数据
         * @param gpsinfo
         */
        fun onGPS(gpsinfo: GpsMCU?)

        /**
         * 拿到事件数据
         * @param event
         */
        fun onEvent(event: Int)

        /**
         * 拿到MCU EEP数据 并且发送数据完成
         */
        fun onEEPUpdata()
    }

    interface MCUSaveEventListen {
        /**
         * 拿到MCU EEP 数据
         */
        fun onSaveEvent(bean: GpsBeanFromMCU?)
    }


    /**
     * 监听MDV侧的检查升级结果
     */
    interface MCUUpdataListen {
        /**
         * 最终的结果
         */
        fun MCUUpdataResults(resuluts: Boolean)


        /**
         * MCU的bin文件是否合法
         */
        fun checkUpdataMCUFile(resuluts: Boolean)

        /**
         * 是否允许升级
         */
        fun allowResults(resuluts: Int)

        fun MCUUpgrade(resuluts: Boolean)
    }

    /**
     * 测试监听模式
     */
    interface MCUProductionTestListen {

        /**
         * 驾驶员相机
         */
        fun VideoProductionTest()

        /**
         * 麦克风测试
         */
        fun MICProductionTest()

        /**
         * USBOTG+RJ45网口测试
         */
        fun USBOTGProductionTest()


        /**
         * 上传视频便否测试走通
         */
        fun SetVideoUpload(bytes: ByteArray?):Boolean

        /**
         * 重新上传
         */
        fun ReUploadVideoUpload(filepath: String?)

    }

    companion object {
        /**
         * 以下这个作为重启消息的全局变量  每次调用都需要置空
         */
        var NOTICE_RESTART_MDVR = 0x55.toByte()
            /**
             * The setter is private, so other classes can read these values but cannot reassign
             * them.
             */
            private set
        var NOTICE_RESTART_ALL = 0X33.toByte()
            private set
    }


}
