/*
 * Converts between byte arrays and text forms: hex strings, one-char-per-byte strings, binary bit
 * strings and packed BCD. It also has a lenient float parser, and each static method stands alone.
 */
package com.bratara.adas_dms_controller.Util;

/*
 * Description:
 *  16进制的转换类
 * 		hexStringToBytes(String hex) 16进制字符串转字节数组  " 00 11 BB"->{0x00,0x11,0xBB}
 * 		bytesToHexString(byte[] b) 字节数组转16进制字符串    {0x00,0x11,0xBB}->"0011bb"
 */
public class HexUtil {
    //Hex字符串转byte
    public static byte[] hexStringToBytes(String hexStr){
        if(hexStr!=null && !hexStr.equals("")){
            hexStr = hexStr.replace(" ","");
            hexStr = hexStr.toUpperCase();
            // Spaces are removed first, so " 00 11 BB" becomes "0011BB" and yields three bytes. An
            // odd trailing character is dropped by the integer division, so "ABC" gives only
            // {0xAB}.
            int length = hexStr.length() / 2;
            char[] hexChars = hexStr.toCharArray();
            byte[] d = new byte[length];
            for(int i=0; i < length; i++){
                int pos = i * 2;
                // The high digit is shifted into the top four bits and ORed with the low digit,
                // e.g. '1','B' gives 0x10 | 0x0B = 0x1B.
                d[i] = (byte)(charToByte(hexChars[pos])<< 4 | charToByte(hexChars[pos + 1])
                );
            }
            return d;
        }else
            return null;
    }

    private static byte charToByte(char c){
        return (byte)"0123456789ABCDEF".indexOf(c);
    }

    public static String bytesToString(byte[] bytes){

        if(bytes.length==0)  {
            return null;
        }
        StringBuilder builder = new StringBuilder("");
        for(int i=0;i<bytes.length;i++){
            // Masking with 0xff keeps each value in 0 to 255, so byte 0x80 becomes char U+0080
            // rather than a negative number.
            builder.append((char)(bytes[i]&0xff));
        }
        return builder.toString();
    }

    //将指定byte数组转换成16进制字符串
    public static String bytesToHexString(byte[] b){
        if(b==null || b.length==0)
            return null;
        StringBuilder hexString = new StringBuilder("");
        for(int i=0;i<b.length;i++){
            String hex=Integer.toHexString(b[i]&0xFF);
            // Single-digit values get a leading 0, so 0x05 prints as "05" and every byte takes
            // exactly two characters.
            if(hex.length()<2){hexString.append(0);}
            hexString.append(hex);
        }
        return hexString.toString();
    }
    //byte数组转二进制字符串, 每字节8位, 如 {0x05,0x80}->"0000010110000000"
    public static String conver2HexStr(byte[] b){
        StringBuilder result = new StringBuilder();
        for(int i=0;i<b.length;i++){
            String bits = Integer.toBinaryString(b[i]&0xFF);
            for(int j=bits.length();j<8;j++){result.append('0');}
            result.append(bits);
        }
        return result.toString();
    }

    //数字字符串转BCD码, 两位一字节, 如 "240131"->{0x24,0x01,0x31}; 奇数位前补0
    public static byte[] str2Bcd(String asc){
        if(asc.length()%2!=0){
            asc = "0"+asc;
        }
        byte[] bcd = new byte[asc.length()/2];
        for(int i=0;i<bcd.length;i++){
            int high = Character.digit(asc.charAt(2*i),16);
            int low = Character.digit(asc.charAt(2*i+1),16);
            bcd[i] = (byte)((high<<4)|low);
        }
        return bcd;
    }
    public static float getFloat(String data){
        return getFloat(data,-1f);
    }
    public static float getFloat(String data,float defdata){
        // Null, empty or unparseable text all return the default, which is -1 for the one-argument
        // form.
        if(data==null || data.equals("")){
            return defdata;
        }
        try{
            return Float.parseFloat(data);
        }catch (NumberFormatException e){
            return defdata;
        }
    }
}
