/*
 * Converts between strings, hex text, UTF-16 byte pairs, MAC and IPv4 text and byte arrays, and
 * also computes one-byte additive checksums and trims frames at CR LF or zero markers. Most
 * functions work alone. checknum pads its result through StringPadLeft, which keeps its working
 * string in the shared field nstr. checkAcsiiEx stores its Pattern and Matcher in the public
 * fields patter and mMatcher, so both pass through object-wide state. Byte buffers for UTF-16, IP
 * and MAC output come from ByteUtilPlus, and MAC hex decoding comes from HexUtil.
 */
package com.bellebex.mei_utils

import com.bratara.adas_dms_controller.Util.HexUtil
import com.bratara.eep2idhelper.ByteUtilPlus
import java.util.regex.Matcher
import java.util.regex.Pattern

object StringUtil {

    /**
     * Working value of StringPadLeft, shared by every caller of this object, including checknum.
     */
    private var nstr: String? = null

    private var nullByte = ByteArray(1024)

    /**
     * 左补字符串
     *
     * @param str
     * @param num
     * @param s   需要补的字符串
     * @return
     */
    fun StringPadLeft(str: String, num: Int, s: String): String {
        var i = 0
        nstr = str
        // Prepends s once per missing character, so StringPadLeft("7", 2, "0") gives "07", and a
        // two-character s adds two characters per step; a str already num long or longer comes
        // back unchanged.
        if (str.length < num) {
            i = num - str.length
            while (i-- > 0) {
                nstr = s + nstr
            }
        }
        return nstr as String
    }

    /**
     * 截取字符数组
     *
     * @param bytes
     * @return
     */
    fun BreakByteArray(bytes: ByteArray): ByteArray {
        var len = bytes.size
        var i:Int
        var found = false
        // Scanning starts at index 4 so bytes[i - 4] stays in range; a match is a 0x2A byte ('*')
        // four positions before a CR LF pair, and i then moves past the LF so the copy keeps
        // everything up to and including it. For "*AB\r\n" the match is at i = 4 and 5 bytes are
        // returned; arrays shorter than 5 bytes never enter the loop and give an empty array.
        i = 4
        while (i < len) {
            if (bytes[i].toInt().and(0xff) == 0x0a && bytes[i - 1].toInt().and(
                    0xff
                ) == 0x0d && bytes[i - 4].toInt().and(
                    0xff
                ) == 0x2a /* * */
            ) {
                i++
                found = true
                break
            }
            i++
        }
        // 未找到结束符时返回空数组
        if (!found) i = 0
        var dst = ByteArray(i)
        System.arraycopy(bytes, 0, dst, 0, i)
        return dst

    }

    /**
     * 截取字符数组
     *
     * @param bytes
     * @return
     */
    fun Break00ByteArray(bytes: ByteArray): ByteArray {
        var len = bytes.size
        var i:Int
        var found = false
        // Same scan as BreakByteArray, but the marker is a zero byte at i, i - 1 and i - 4; the
        // earliest match wins, so five zero bytes at the start give a 5-byte result.
        i = 4
        while (i < len) {
            if (bytes[i].toInt().and(0xff) == 0x00 && bytes[i - 1].toInt().and(
                    0xff
                ) == 0x00 && bytes[i - 4].toInt().and(
                    0xff
                ) == 0x00
            ) {
                i++
                found = true
                break
            }
            i++
        }
        // 未找到结束符时返回空数组
        if (!found) i = 0
        var dst = ByteArray(i)
        System.arraycopy(bytes, 0, dst, 0, i)
        return dst

    }

    /**
     * Widens the first length bytes to unsigned values 0–255, so 0xFF becomes 255 rather than -1;
     * length must not exceed bytes.size.
     */
    fun ByteArray2ShortArray(bytes: ByteArray, length: Int): ShortArray {
        var shortArray = ShortArray(length)
        for (i in 0..length - 1) {
            var num = bytes[i].toInt().and(0xff).toShort()
            shortArray[i] = num
        }
        return shortArray
    }

    fun ShortArray2HexString(shortArray: ShortArray): String {
        var result = ""
        if (shortArray.size <= 0) return result

        var sb = StringBuilder("")
        // Each element contributes its low 8 bits as two uppercase hex digits and a trailing
        // space, so [10, 255] gives "0A FF "; an empty array gives "".
        for (short in shortArray) {
            var num = short.toInt().and(0xff).toString(16)
            num = num.uppercase()
            if (num.length == 1) {
                sb.append("0$num" + " ")
            } else {
                sb.append("$num" + " ")
            }
        }
        result = sb.toString()
        return result
    }

    fun ByteArray2String(byteArray: ByteArray): String {
        var result = ""
        if (byteArray.size <= 0) return result

        var sb = StringBuilder("")
        // Maps each byte to one Char with no charset decoding, so ASCII bytes come out as the same
        // letters.
        byteArray.forEach { char ->
            sb.append(char.toChar())
        }
        result = sb.toString()

        return result
    }

    /** The low 8 bits of short as a byte. */
    fun Shrot2byte(short: Short): Byte {
        return short.toByte()
    }

    fun Shrot2String(short: Short): String {
        var result = ""


        var sb = StringBuilder("")
        // Formats only the low 8 bits, like ShortArray2HexString, so 0x1AB gives "AB " with a
        // trailing space.
        var num = short.toInt().and(0xff).toString(16)
        num = num.uppercase()
        if (num.length == 1) {
            sb.append("0$num" + " ")
        } else {
            sb.append("$num" + " ")
        }
        result = sb.toString()

        return result
    }

    fun ByteArray2HexString(byteArray: ByteArray): String {
        var result = ""
        if (byteArray.size <= 0) return result

        var sb = StringBuilder("")
        for (byte in byteArray) {
            // Masking with 0xff turns the signed byte -1 into "FF" instead of a negative hex
            // value.
            var num = byte.toInt().and(0xff).toString(16)
            num = num.uppercase()
            if (num.length == 1) {
                sb.append("0$num" + " ")
            } else {
                sb.append("$num" + " ")
            }
        }
        result = sb.toString()
        return result
    }

    fun BigbyteArray2UnicodeString(byteArray: ByteArray): String {
        var result = ""
        if (byteArray.size <= 0) return result

        var sb = StringBuilder("")
        var char: Char
        // Reads big-endian UTF-16 code units, two bytes per char, and stops at the first zero
        // char, so [00 41 00 00 00 42] gives "A"; an even length is expected because byteArray[i +
        // 1] is read for each pair.
        for (i in (0..byteArray.size - 1) step 2) {
            char = (byteArray[i].toInt().and(0xFF).shl(8) or byteArray[i + 1].toInt().and(0xFF)).toChar()
            if (char == 0.toChar()) break
            sb.append(char)
        }

        result = sb.toString()
        return result
    }

    fun byteArray2UnicodeString(byteArray: ByteArray): String {
        var result = ""
        if (byteArray.size <= 0) return result

        var sb = StringBuilder("")
        var char: Char
        for (i in (0..byteArray.size - 1) step 2) {
            // Little-endian counterpart, in which the second byte of each pair is the high byte,
            // so [41 00 42 00] gives "AB".
            char = (byteArray[i + 1].toInt().and(0xFF).shl(8) or byteArray[i].toInt().and(0xFF)).toChar()
            if (char == 0.toChar()) break
            sb.append(char)
        }

        result = sb.toString()
        return result
    }

    /**
     * Unicode 转 字节数组
     */
    fun UnicodeString2Bytes(str: String): ByteArray {
        val charArray = str.toCharArray()
        val bytes = ByteUtilPlus.get00Bytes(charArray.size * 2)
        // Writes each UTF-16 code unit low byte first, the layout byteArray2UnicodeString reads,
        // so "A" (0x0041) becomes 41 00 and n chars give 2n bytes.
        charArray.forEachIndexed { i, char ->
            bytes[i * 2 + 0] = ByteUtilPlus.getByte(char.code.and(0x00FF))
            bytes[i * 2 + 1] = ByteUtilPlus.getByte(char.code.and(0xFF00) shr 8)
        }
        return bytes
    }


    /**
     * Unicode 转 字节数组
     */
    fun UnicodeString2BigBytes(str: String): ByteArray {
        val charArray = str.toCharArray()
        val bytes = ByteUtilPlus.get00Bytes(charArray.size * 2)
        // High byte first, matching BigbyteArray2UnicodeString, so "A" becomes 00 41.
        charArray.forEachIndexed { i, char ->
            bytes[i * 2 + 0] = ByteUtilPlus.getByte(char.code.and(0xFF00) shr 8)
            bytes[i * 2 + 1] = ByteUtilPlus.getByte(char.code.and(0x00FF))
        }
        return bytes
    }

    /**
     * 字符串转字节数组
     */
    fun String2ByteArray(str: String): ByteArray {
        var byteArray = ByteArray(str.length)
        for (i in 0..str.length - 1) {
            // Keeps only the low 8 bits of each char code, so ASCII round-trips but a char 0x4E2D
            // is stored as 0x2D.
            byteArray[i] = str.get(i).code.toByte()
        }
        return byteArray
    }

    fun Isvalue(bytes: ByteArray): Boolean {
        // Returns true as soon as any byte is zero; an empty array gives false.
        bytes.forEach {
            if (it == 0x00.toByte()) {
                return true
            }
        }
        return false
    }

    /**
     * 字节数组值累加校验
     *
     * @param array
     * @return
     */
    fun checknum(array: ByteArray): String {
        var temp: Byte = 0
        // Sums the bytes modulo 256 by wrapping in a Byte, then prints two uppercase hex digits:
        // for [0xF0, 0x20] the sum 0x110 wraps to 0x10 and gives "10", and an empty array gives
        // "00".
        for (i in array) {
            temp = (temp + i).toByte()
        }
        var str = temp.toInt().and(0x00FF).toString(16)
        str = StringPadLeft(str, 2, "0")//字符串补零
        str = str.uppercase()
        return str
    }

    /**
     * 字节数组值累加校验 返回Byte
     *
     * @param array
     * @return
     */
    fun checknumByte(array: ByteArray): Byte {
        var temp: Byte = 0
        // Same modulo-256 sum as checknum, returned as a byte through ByteUtilPlus.getByte.
        array.forEach {
            temp = (temp + it).toByte()
        }
        return ByteUtilPlus.getByte(temp.toInt().and(0x00FF))
    }

    /**
     * 整型IP转字节数组
     *
     * @param ip
     * @return
     */
    fun wifiiptobyte(ip: Int): ByteArray {
        return wifiiptobyte((ip.and(0xff)).toString() + "." + ip.shr(8).and(0xff) + "." + ip.shr(16)
            .and(0xff) + "." + ip.shr(24).and(0xff))
    }

    /**
     * IP转字节数组
     *
     * @param ipstr
     * @return
     */
    fun wifiiptobyte(ipstr: String): ByteArray {
        var ipstr = ipstr
        val wifiip = ByteUtilPlus.get00Bytes(15)
        val sb = StringBuffer()
        while (ipstr != "") {
            if (ipstr.indexOf(".") > 0) {
                val ii = ipstr.substring(0, ipstr.indexOf("."))
                sb.append(ii)
                sb.append(".")
                ipstr = ipstr.substring(ipstr.indexOf(".") + 1)
            } else {
                val ii = ipstr.substring(0)
                sb.append(ii)
                break
            }
        }
        return ByteUtilPlus.getBytes(sb.toString(), 15)
    }

    /**
     * 固定MAC显示
     *
     * @param num
     * @return
     */
    fun String2MAc(num: String): String {
        // Expects at least 10 characters: the first five pairs are joined with colons and the last
        // group takes everything from index 10, so "001A2B3C4D5E" gives "00:1A:2B:3C:4D:5E";
        // all-zero or empty input gives an empty string.
        if (num.equals("000000000000") || num.equals("")) {
            return ("")
        } else {
            var result = ""
            var str = ""
            // 数据处理
            for (i in 0..5) {
                if (i != 5) {
                    str = num.substring(i * 2 + 0, i * 2 + 2)
                    result += str
                    result += ":"
                } else {
                    val str = num.substring(10)
                    result += str
                    result = "" + result
                }
            }
            return result
        }
    }

    /**
     * 可变MAC显示
     *
     * @param num
     * @param s 转换的字节数
     * @return
     */
    fun String2MAc(num: String, s: Int): String {
        var result = ""
        var str = ""
        if (num.equals("")) {
            return ("")
        }
        // 数据处理
        for (i in 0..s - 1) {
            if (i != s - 1) {
                str = num.substring(i * 2 + 0, i * 2 + 2)
                result += str
                result += ":"
            } else {
                str = num.substring(i * 2)
                result += str
            }
        }
        return result
    }

    /**
     * 6个字节长度
     *
     * @param num
     * @return
     */
    fun Mac2Byte(num: String): ByteArray {
        // Empty input, or input made only of colons, gives the 6-byte buffer from get00Bytes;
        // otherwise the colon-free text goes to HexUtil.hexStringToBytes, so the output length
        // follows the input instead of being fixed at 6.
        if (num.equals("")) {
            return ByteUtilPlus.get00Bytes(6)
        } else {
            var str = num.replace(":", "")
            // 数据处理
            if (str.equals("")) {
                return ByteUtilPlus.get00Bytes(6)
            } else {
                return HexUtil.hexStringToBytes(str)
            }
        }
    }

    /**
     * 去掉MAC中的冒号
     *
     * @param num
     * @return
     */
    fun Mac2String(num: String): String {
        if (num.equals("")) {
            return ("")
        } else {
            // Strips every colon, so "00:1A:2B" becomes "001A2B".
            var str = num.replace(":", "")
            // 数据处理
            if (str.equals("")) {
                return ""
            } else {
                return str
            }
        }
    }

    /**
     * 限制特殊符号
     */
    private const val limitEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]"

    /**
     * IP地址
     */
    private const val IpEx =
        "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$"

    private var numEx: String? = null

    /**
     * 身份证
     */
    private const val PersonalEx =
        "^[1-9]\\d{5}(18|19|([23]\\d))\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$"

    /**
     * 手机
     */
    private const val PhoneEx = "^(13[0-9]|14[579]|15[0-3,5-9]|16[6]|17[0135678]|18[0-9]|19[89])\\d{8}$"

    /**
     * 小时:分钟
     */
    private const val timeEx = "^(0\\d{1}|1\\d{1}|2[0-3]):([0-5]\\d{1})$"

    /**
     * MAc
     */
    private const val MACEx = "^([0-9a-fA-F]{2})(([/\\s:-][0-9a-fA-F]{2}){5})$"

    /**
     * Hold the Pattern and Matcher built by the latest checkAcsiiEx call; each call replaces them.
     */
    var patter: Pattern? = null
    var mMatcher: Matcher? = null

    /**
     * 限制特殊字符
     */
    fun checkAcsiiEx(username: String): Boolean {
        // Matches only when every char lies in 0x20–0x7F, which is printable ASCII plus DEL, so
        // "abc 1" passes and "é" fails; the star lets an empty string pass.
        patter = Pattern.compile("[\\x20-\\x7f]*")
        mMatcher = patter!!.matcher(username)
        return mMatcher!!.matches()
    }
}
