/*
 * Encodes and decodes the byte framing used to exchange tag values, and answers GET and SET
 * commands against the tag store held by EEP2DBHelper. mapToArrays and arraysToMap convert between
 * an id-to-bytes map and a run of id, length and data records. translateToFullCommand wraps a
 * payload in an 0xAB 0xAB header, a length, a command type and a CRC-16 trailer, and
 * analyseFullCommand strips that frame off again. analyseGenCommand reads a command's two leading
 * bytes, queries or updates the store, builds the reply body, and prefixes it for the GPRS or
 * serial channel the caller picks.
 */
package com.bratara.eep2idhelper;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EEP2CommHelper {
    /**
     * Fetched once when the class loads and shared by all calls. analyseGenCommand fetches it
     * again if it is still null when that method runs.
     */
    public static EEP2DBHelper eep2DBHelper = EEP2DBHelper.getEep2DBHelper();
    public EEP2CommHelper() {
    }
    /***
     * 将EEP2的Hashmap转化成二进制流格式的数据
     * @param EEP2Map
     * @return
     */
    public static byte[] mapToArrays(Map<EEP2ID, byte[]> EEP2Map) {
        // Records are written in the map's iteration order, each as the enum ordinal, the data
        // length, then the data. Because the key is the ordinal, arraysToMap indexes values() by
        // that same number to read records back.
        byte[] outBytes = new byte[]{};
        for (Map.Entry<EEP2ID, byte[]> entry : EEP2Map.entrySet()) {
            int id = entry.getKey().ordinal();
            byte[] data = entry.getValue();
            outBytes = ByteUtilPlus.bytesAdd(outBytes, ByteUtilPlus.get2len((short) id));
            outBytes = ByteUtilPlus.bytesAdd(outBytes, ByteUtilPlus.get2len((short) data.length));
            outBytes = ByteUtilPlus.bytesAdd(outBytes, data);
        }
        return outBytes;
    }
    /***
     * 将二进制数据转换成EEP2的Hashmap格式的数据
     * @param arraysBytes
     * @return
     */
    public static Map<EEP2ID, byte[]> arraysToMap(byte[] arraysBytes) {
        Map<EEP2ID,byte[]> map = new HashMap<EEP2ID,byte[]>();
        int pos = 0;
        EEP2ID[] ids = EEP2ID.values();
        // Each record needs at least 4 bytes for its id and length, so an empty or shorter array
        // yields an empty map.
        while (pos + 4 <= arraysBytes.length) {
            short id = ByteUtilPlus.getShortBig(arraysBytes,pos);
            pos += 2;
            short len = ByteUtilPlus.getShortBig(arraysBytes,pos);
            pos += 2;
            // A negative length, or one that runs past the end, stops parsing; records already
            // read stay in the map.
            if (len < 0 || pos + len > arraysBytes.length)
                break;
            // The from argument takes pos before the += runs. With pos 4 and len 3 this copies
            // bytes 4 to 6 and leaves pos at 7 for the next record.
            byte[] data = Arrays.copyOfRange(arraysBytes,pos,pos+=len);
            // An id outside the enum range is skipped after its data has been consumed. A repeated
            // id overwrites the earlier entry.
            if (id >= 0 && id < ids.length)
                map.put(ids[id],data);
        }
            return map;
    }
    /***
     * 将数据包转化为完整包
     * @param commType
     * @param contentBytes
     * @return
     */
    public static byte[] translateToFullCommand(CommandType commType, byte[] contentBytes) {
        byte[] outBytes = new byte[]{};
        outBytes = ByteUtilPlus.bytesAdd(outBytes, new byte[]{(byte) 0xAB, (byte) 0xAB});
        // The length counts the command-type byte plus the content, so a 3-byte payload gives 4.
        outBytes = ByteUtilPlus.bytesAdd(outBytes, ByteUtilPlus.get2len(contentBytes.length + 1));
        outBytes = ByteUtilPlus.bytesAdd(outBytes, ByteUtilPlus.getByte(commType.getValue()));
        if (contentBytes.length != 0)
            outBytes = ByteUtilPlus.bytesAdd(outBytes, contentBytes);
        // The checksum covers the header, length, type and content, and is appended last.
        byte[] crc16Bytes = new Crc16Ccitt(0xffff).ComputeChecksumBytes(outBytes);
        outBytes = ByteUtilPlus.bytesAdd(outBytes,crc16Bytes);
        return outBytes;
    }
    /***
     * 把完整数据包解析,去头去尾,得到内部内容
     * @param dataParam
     * @return
     */
    public static byte[] analyseFullCommand(byte[] dataParam) {
        int startPos = ByteUtilPlus.bytesIndexOf(dataParam, (byte) 0xAB, (byte) 0xAB);
        if (startPos >= 0) {
            byte[] data = Arrays.copyOfRange(dataParam, startPos, dataParam.length);
            // Seven bytes is the smallest frame: two header bytes, two length bytes, the type byte
            // and two CRC bytes, with no content.
            if (data.length >= 7) {
                // Masking with 0xFF00 and 0x00FF undoes the sign extension of the two bytes, so
                // the length reads as unsigned big-endian.
                int len = ((data[2] << 8) & 0xFF00 | data[3] & 0x00FF) & 0xFFFF;
                // len+6 covers the header, the length field, the len bytes and the two trailing
                // CRC bytes.
                if (len >= 1 && data.length >= len + 6) {
                    // Skips the type byte at index 4 and returns len-1 content bytes. For a 3-byte
                    // payload len is 4, and indices 5 to 7 are returned.
                    byte[] returnBytes = Arrays.copyOfRange(data, 5, len + 4);
                    return returnBytes;
                }
            }
        }
        // Null means no header was found, or the frame was shorter than its length field requires.
        return null;
    }
    /***
     * 包装包头和内容,生成GPRS或短信命令
     * @param commandHead
     * @param commandContent
     * @return
     */
    public static byte[] GenCommand(byte[] commandHead, byte[] commandContent) {
        //命令包头
        byte[] commandData = ByteUtilPlus.bytesAdd(commandHead, new byte[]{(byte) (commandContent.length / 256), (byte) (commandContent.length % 256)});
        // commandData now holds the head followed by a big-endian 2-byte content length, for
        // example 0x01 0x2C for 300 bytes. The content is added after that.
        commandData = ByteUtilPlus.bytesAdd(commandData, commandContent);
        return commandData;
    }

    public static String toHexString(byte[] b) {
        StringBuilder buffer = new StringBuilder("");
        // Null and empty input both return null rather than an empty string.
        if(b != null && b.length > 0){
            for (int i=0; i<b.length; i++)
            {
                String temp = Integer.toHexString(0xFF & b[i]);
                // Pads single-digit values so each byte becomes exactly two hex characters; 0x0A
                // gives "0a".
                if (temp.length() < 2)
                    buffer.append(0);
                buffer.append(temp);
            }
            return buffer.toString().toLowerCase();
        }else{
            return null;
        }
    }
    /**
     * 解析GPRS或短信的命令,生成响应数据包的正文
     *
     * @param IdentityBytes  标识符(流水号、通道号、包序号)
     * @param channelByte    通道号
     * @param isSet          是SET命令还是GET命令
     * @param commandHead    命令数据,前2字节为命令头
     * @param genCommandType 生成的命令类型
     * @return 返回结果正文
     */
    public static byte[] analyseGenCommand(byte IdentityBytes, byte channelByte, boolean isSet, byte[] commandHead, GenCommandType genCommandType) {
        //判断是否调用过了连接函数连接数据库
        if (eep2DBHelper == null)
            eep2DBHelper = EEP2DBHelper.getEep2DBHelper();
        byte[] returnBytes = new byte[]{};
        //返回结果主体内容
        byte[] returnBody = new byte[]{};
        //第一字节是命令主码 ; 第二字节是命令从码
        byte[] commandBytes = ByteUtilPlus.subBytes(commandHead, 0, 2);
        Log.e("EEPUtil","XXXXXXXXXXX:"+toHexString(commandHead));
        if (!isSet) { //GET命令
            if (commandBytes[0] == 0x02 && commandBytes[1] == (byte) 0xA1) {
                // Both 0x02 0xA1 and 0x02 0xBA are answered with a single 0x01 content byte, and
                // nothing is looked up in the store.
                returnBytes = GenCommand(commandBytes,new byte[]{0x01});
            } else if (commandBytes[0] == 0x02 && commandBytes[1] == (byte) 0xBA) {
                returnBytes = GenCommand(commandBytes,new byte[]{0x01});
            } else if (commandBytes[0] == 0x20) {//获取所有标签的信息
                if (commandBytes[1] == 0x00) { //获取标签数量
                    int count = eep2DBHelper.getEEP2Count();
                    // The tag count is split into two big-endian bytes and followed by the fixed
                    // bytes 0x00 0x01.
                    returnBytes = GenCommand(commandBytes,new byte[]{(byte) (count / 256), (byte) (count % 256), 0x00, 0x01});
                } else if (commandBytes[1] == 0x01) { //获取所有标签的ID和长度
                    List<EEP2> eep2List = eep2DBHelper.getAllEEP2();
                    // Bytes 4 and 5 of the request are echoed back as the count field, not the
                    // number of tags found.
                    byte[] count = ByteUtilPlus.subBytes(commandHead, 4, 2);
                    byte[] body = new byte[]{};
                    for (int i = 0; i < eep2List.size(); i++) {
                        EEP2 eep2 = eep2List.get(i);
                        // Each tag adds six bytes: its id, its actual data length, then 0x00 0x01.
                        byte[] tmpBytes = ByteUtilPlus.bytesContact(ByteUtilPlus.getBytesBig((short) eep2.getintEEPId()), ByteUtilPlus.getBytesBig((short) eep2.getEEPData().length), new byte[]{0x00, 0x01});
                        body = ByteUtilPlus.bytesAdd(body, tmpBytes);
                    }
                    returnBytes = GenCommand(commandBytes,ByteUtilPlus.bytesAdd(count, body));
                } else if (commandBytes[1] == 0x07) { //获取所有需要更新的标签头
                    // Bytes 2 and 3 act as a switch, and any value other than 1 gives an empty
                    // body.
                    int onOff = ByteUtilPlus.getShortBig2Int(commandHead, 2);
                    byte[] body = new byte[]{};
                    if (onOff == 1) {
                        List<EEP2> eep2List = eep2DBHelper.getAllEEP2();
                        for (int i = 0; i < eep2List.size(); i++) {
                            EEP2 eep2 = eep2List.get(i);
                            if (eep2.isNeedUpdate()) {
                                body = ByteUtilPlus.bytesAdd(body, ByteUtilPlus.get2len((short) eep2.getintEEPId()));
                            }
                        }
                    }
                    returnBytes = GenCommand(commandBytes,body);
                }

            }else if(ByteUtilPlus.getInt(commandBytes[0]) >= 0x28){
                //获取单一标签的值,每4字节为一个请求(标签ID + 长度)
                int count = commandHead.length / 4;
                // Every 4-byte group from offset 0, including the command bytes themselves, is
                // read as an id and a length. The length is read but not used, and trailing bytes
                // short of a full group are ignored.
                List<Integer> idList = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    int pos = i * 4;
                    int id = ByteUtilPlus.getShortBig2Int(commandHead, pos);
                    ByteUtilPlus.getShortBig2Int(commandHead, pos + 2);
                    idList.add(id);
                }
                List<EEP2> eep2List = eep2DBHelper.getAllEEP2();
                returnBytes = new byte[]{};
                // Records follow the store's order, not the request's, and an id requested twice
                // is returned twice. Ids not in the store produce nothing, and the records carry
                // no GenCommand header.
                for (int i = 0; i < eep2List.size(); i++) {
                    EEP2 eep2 = eep2List.get(i);
                    for (int j = 0; j < idList.size(); j++) {
                        if (eep2.getintEEPId() == idList.get(j).intValue()) {
                            returnBytes = ByteUtilPlus.bytesContact(returnBytes, ByteUtilPlus.getBytesBig((short) eep2.getintEEPId()), ByteUtilPlus.getBytesBig((short) eep2.getEEPData().length), eep2.getEEPData());
                        }
                    }
                }
            }
        } else { //SET命令
            if (commandBytes[0] == 0x20 && commandBytes[1] == 0x07) { //清除指定标签的更新标记
                // Bytes 2 and 3 give the byte size of the id list, so 4 means two 2-byte ids
                // starting at offset 4.
                int count = ByteUtilPlus.getShortBig2Int(commandHead, 2) / 2;
                //需要清除的标签id
                List<Integer> tmpIdList = new ArrayList<>();
                // Stops early if the request is shorter than the declared count.
                for (int i = 0, pos = 4; i < count && pos + 2 <= commandHead.length; i++) {
                    int id = ByteUtilPlus.getShortBig2Int(commandHead, pos);
                    pos += 2;
                    tmpIdList.add(id);
                }
                eep2DBHelper.clearUpdateEEP2(tmpIdList);
                //返回结果
                returnBytes = GenCommand(commandBytes,new byte[]{0x00, 0x00});
            }else if (ByteUtilPlus.getInt(commandBytes[0]) >= 0x28) {
                //返回结果内容
                returnBody = new byte[]{};
                //设置单一标签的值
                List<EEP2> eep2List = eep2DBHelper.getAllEEP2();
                // Each record is an id, a length and data, starting at offset 0. A truncated
                // record ends the loop, and earlier updates stay applied.
                for(int pos = 0;pos + 4 <= commandHead.length;){
                    int EEPId = ByteUtilPlus.getShortBig2Int(commandHead,pos);
                    byte[] id = ByteUtilPlus.subBytes(commandHead,pos,2);
                    pos += 2;
                    int len = ByteUtilPlus.getShortBig2Int(commandHead,pos);
                    byte[] length = ByteUtilPlus.subBytes(commandHead,pos,2);
                    pos += 2;
                    if (len < 0 || pos + len > commandHead.length)
                        break;
                    byte[] data = ByteUtilPlus.subBytes(commandHead,pos,len);
                    pos += len;
                    for(int i = 0;i < eep2List.size();i++){
                        EEP2 eep2 = eep2List.get(i);
                        //找到需要更新的标签ID
                        if(eep2.getintEEPId() == EEPId){
                            eep2DBHelper.updateEEP2(eep2.getintEEPId(),data);
                            if(eep2.getintEEPId() == EEP2ID.EEP2_OVER_SPEED.getValue())
                                Log.e("EEPUtil","设置了超速,Hex数值为:"+toHexString(data));
                            else if(eep2.getintEEPId() == EEP2ID.EEP2_DISTANCE_REPORT.getValue())
                                Log.e("EEPUtil","设置了定距,Hex数值为:"+toHexString(data));
                            // Each matched record is acknowledged with its id, the requested
                            // length and 0x00 0x00. Ids that match no stored tag get no
                            // acknowledgement.
                            returnBody = ByteUtilPlus.bytesContact(returnBody, id, length, new byte[]{0x00, 0x00});
                        }
                    }
                }
                returnBytes = returnBody;
            }
        }

        // GPRS replies are prefixed with 0x01 for GET or 0x00 for SET, followed by the channel
        // byte and the identity byte.
        if (genCommandType == GenCommandType.GenGPRSE01Command) { //生成GPRS命令
            returnBytes = ByteUtilPlus.bytesAdd(new byte[]{(!isSet ? (byte) 0x01 : (byte) 0x00), channelByte, IdentityBytes}, returnBytes);
        } else if (genCommandType == GenCommandType.GenSerialPortCommand) {
            // Serial replies get one prefix byte: 0x94 for SET and 0x95 for GET. Any other command
            // type returns the body without a prefix.
            returnBytes = ByteUtilPlus.bytesAdd(new byte[]{(isSet ? (byte) 0x94 : (byte) 0x95)}, returnBytes);
        }
        return returnBytes;
    }
}
