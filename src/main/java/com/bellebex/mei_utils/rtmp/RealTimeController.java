/*
 * Streams media frames to a server over a TCP socket and, on channels above 128, reads talk audio
 * back from it. feedData cuts each frame into packets of at most 950 bytes. It wraps each packet
 * with ProtocolUtil.addPakget together with the imei, channel, slice type and elapsed-time fields,
 * writes them in order, and sends nothing until a sync frame has arrived. A reader thread pulls
 * fixed 192-byte packets and hands their payload to the ReadDataListener. The constructor opens
 * the socket; isConnect gates both directions, and a write or read error clears it.
 */
package com.bellebex.mei_utils.rtmp;

import android.util.Log;

import com.bratara.adas_dms_controller.Util.HexUtil;
import com.bellebex.mei_utils.ProtocolUtil;
import com.bratara.eep2idhelper.ByteUtilPlus;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class RealTimeController {

    public static final int CLOASETYPE_PAUSE = 3;
    public static final int CLOASETYPE_RESUME = 4;
    public static final int CLOASETYPE_CLOSE_ALL = 0;
    public static final int CLOASETYPE_CLOSE_AUDIO = 1;
    public static final int CLOASETYPE_CLOSE_VIDEO = 2;

    /**
     * time_4 of the last sync frame and of the last real frame (flag other than -100); the send
     * methods turn them into the playTimeSecond and frameTimeSecond fields.
     */
    private long lastIFrameTime = 0;
    private long lastFrmaeTime = 0;
    private Socket socket;
    private OutputStream outputStream;

    private int port = 26997;
    private String ip = "tracker.example";
    /**
     * Set on a successful connect and cleared by send or read errors, closeStream and disConnect.
     * While false, feedData and feedSpeakData write nothing and the reader loop exits.
     */
    private boolean isConnect = false;

    private String imei = "";
    private int channel = 0;
    private short pageIndex = 0;
    /**
     * Payload bytes per packet. Example: a 2000-byte frame gives ceil(2000/950) = 3 packets of
     * 950, 950 and 100 bytes.
     */
    private final short MAX_LENGTH = 950;
    private InputStream inputStream;
    /**
     * Created with the object but started only by startReadDataThread.
     */
    private ThreadReadData threadReadData = new ThreadReadData();


    /**
     * The constructor connects immediately and blocks, so it must not run on the Android main
     * thread. If the connection fails, isConnect stays false and feedData sends nothing. Channels
     * above 128 start the talk-data reader when their listener is set.
     */
    public RealTimeController(String imei, int channel,int port,String ip) {
        try {
            Log.e("RealTimeController", "init realtime,port="+port+",host="+ip);
            this.imei = imei;
            this.channel = channel;
            this.ip=ip;
            this.port=port;
            socket = new Socket(this.ip, this.port);
            outputStream = socket.getOutputStream();//获取为服务端写数据的流
            inputStream = socket.getInputStream();
            isConnect = true;
        } catch (Exception e) {
            Log.e("RealTimeController", "连接失败 error="+e.getMessage());
            String msg = e.getMessage();
            isConnect = false;
        }
    }

    private ReadDataListener listener;

    public void setListener(ReadDataListener listener) {
        this.listener = listener;
        // the talk data is read only once it has a taker: read before, the first packets were lost
        if (channel > 128 && isConnect) {
            startReadDataThread();
        }
    }

    /**
     * Closing the socket also makes a blocked read in the reader thread fail, which ends that
     * thread through disConnect. firstIFrame is reset, so the sync-frame gate in feedData applies
     * again.
     */
    public void closeStream() {
        Log.e("RealTimeController","closeStream");
        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
            isConnect = false;
            firstIFrame=false;
        } catch (Exception e) {
            Log.e("RealTimeController","closeStream error="+e.getMessage());
        }
    }

    /**
     * Closes any old socket and streams, then reconnects; on failure it waits 10 s and calls
     * itself again, so it returns only after a connection succeeds.
     */
    private void initSocket() {
        try {
            if (socket != null) {
                Log.e("RealTimeController","init to closeStream");
                socket.close();
                socket = null;
            }
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
            socket = new Socket(ip, port);
            outputStream = socket.getOutputStream();//获取为服务端写数据的流
            inputStream = socket.getInputStream();
            isConnect = true;
        } catch (Exception e) {
            Log.e("RealTimeController", "error:" + e.getMessage());
            try {
                Thread.sleep(10 * 1000);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            isConnect = false;
            initSocket();
        }
    }

    private void restartSocket(){

    }

    /**
     * Clearing isConnect ends the reader loop and stops sending. Dropping threadReadData lets
     * startReadDataThread build a fresh thread, since a finished Thread cannot be restarted.
     */
    private void disConnect(){
        Log.e("RealTImeController","disConnect");
        isConnect=false;
        socket=null;
        if (threadReadData!=null){
            threadReadData.interrupt();
            threadReadData=null;
        }
    }

    /**
     * Starts the reader at most once per thread object; a thread that was already started is left
     * alone.
     */
    private void startReadDataThread(){
        Log.e("RealTimeController","startReadDataThread");
        if (threadReadData==null){
            threadReadData=new ThreadReadData();
        }
        if (threadReadData.getState()==Thread.State.NEW){
            threadReadData.start();
        }
    }

    class ThreadReadData extends Thread {
        /**
         * Incoming talk packets are 192 bytes: a 32-byte header and 160 bytes of payload. A short
         * tail at the end of the stream is dropped.
         */
        byte[] buffer = new byte[192];

        public ThreadReadData() {
            super("ThreadReadData");
        }

        @Override
        public void run() {
            try {
                while (isConnect) {
                    if (inputStream != null) {
                        int length = 0;
                        // read may return fewer bytes than asked, so the loop keeps reading until
                        // the packet is full or the stream ends.
                        while (length < buffer.length) {
                            int n = inputStream.read(buffer, length, buffer.length - length);
                            if (n <= 0) {
                                break;
                            }
                            length += n;
                        }

                        // kk counts down across reads, logging the first read and then every 51st.
                        if (kk-- <= 0) {
                            Log.e("SpeakerUtil", "length ==" + length);
                            kk = 50;
                        }

                        if (length > 0) {
                            // The payload is bytes 32 to 191, always 160 bytes, and the listener
                            // gets it only for full packets.
                            if (length==192){
                                byte[] daa = ByteUtilPlus.subByte(buffer, 32, 160);//有效的数据内容
                                if (listener != null) {
                                    String kkt = ByteUtilPlus.getHexString(buffer);
                                    listener.readData(daa,160);
                                }
                            }
                        } else if (length <= 0) {
                            // Nothing was read before the stream ended; disConnect clears
                            // isConnect, which ends the outer loop.
                            Log.e("RealTImeController", "length ==0无数据");
                            Log.e("SpeakerUtil", "length ==0无数据 kkbkb");
                            disConnect();
                        }
                    }
                }
                Log.e("RealTImeController", "由平台发送过来的对讲通讯断开了");
                Log.e("SpeakerUtil", "由平台发送过来的对讲通讯断开了");
            } catch (Exception e) {
                // Any read error, including the one from a socket closed by closeStream, also ends
                // reading through disConnect.
                Log.e("SpeakerUtil", "读取对讲机时,出现错误了=" + e.getMessage());
                e.printStackTrace();
                disConnect();
            }
        }


    }

    private int kk = 0;
    private int kkk=0;//总数据计数器
    /**
     * Gate for feedData: until a sync frame (flag 1) arrives, every other frame is dropped,
     * including flag -100 data, so the server's stream starts with a sync frame.
     */
    private boolean firstIFrame = false;

    /**
     * flag is the extractor's sample flags (1 for a sync frame) or -100 for side data such as GPS
     * records; time_4 is the caller's frame time and is passed into every packet.
     */
    public void feedData(byte[] buffer, int flag, long time_4, int MsgType) {
        try {
            // Side data (-100) leaves the frame times alone, so it does not reset frameTimeSecond.
            if (flag != -100) {
                lastFrmaeTime = time_4;
            }

            if (flag == 1) {
                lastIFrameTime = time_4;
                firstIFrame = true;
            } else if (!firstIFrame) {
                return;
            }

            if (isConnect) {
                int totalCount = (int) Math.ceil((buffer.length * 1.0 / (double) MAX_LENGTH));
                int sliceType = 1;


                // For non-sync frames whose leading four bytes ByteUtilPlus reads as 1,
                // ProtocolUtil derives the slice type from the two bytes taken at offset 5; all
                // other frames keep slice type 1.
                if (flag == 0 && ByteUtilPlus.getBigInt(ByteUtilPlus.subBytes(buffer, 0, 4)) == 1) {
                    String hex = HexUtil.conver2HexStr(ByteUtilPlus.subBytes(buffer, 5, 2));
                    String clumbuValue = ProtocolUtil.getclumbuValue(hex);
                    String typeHex = hex.replaceFirst(clumbuValue, "");
                    String typeValue = ProtocolUtil.getclumbuValue(typeHex);
                    sliceType = ProtocolUtil.getSliceType(typeValue);
                }

                for (short index = 0; index < totalCount; index++) {
                    byte[] mData = null;
                    int type = 0;
                    int length = MAX_LENGTH;
                    // Frame packets shift MsgType left one bit and set the low bit on the last
                    // packet: with MsgType 99, earlier packets carry 198 and the last one 199.
                    // Side data (-100) uses MsgType as it is for every packet.
                    if (flag != -100) {
                        if (index == totalCount - 1) {
                            // The last packet holds the remainder: for 2000 bytes, index 2 gives
                            // 2000 - 1900 = 100, and for 1900 bytes the second packet is a full
                            // 950. An empty buffer gives totalCount 0, so nothing is sent.
                            length = buffer.length - (index * MAX_LENGTH);
                            type = MsgType << 1 | 1;
                        } else {
                            type = MsgType << 1;
                        }
                    } else {
                        if (index == totalCount - 1) {
                            length = buffer.length - (index * MAX_LENGTH);
                        }
                        type = MsgType;
                    }

                    long now = System.currentTimeMillis();
                    // Whole seconds between the wall clock and the stored frame times, cut to 16
                    // bits by the short cast.
                    short playTimeSecond = (short) ((now - lastIFrameTime) / 1000);
                    short frameTimeSecond = (short) ((now - lastFrmaeTime) / 1000);
                    mData = new byte[length];
                    System.arraycopy(buffer, index * MAX_LENGTH, mData, 0, length);

                    // index is the packet's position within this frame, starting again at 0 on
                    // each call.
                    byte[] pageDatas = ProtocolUtil.addPakget(type, index, imei, channel, flag, time_4, playTimeSecond, frameTimeSecond, mData,sliceType);


                    // Packets are written and flushed one at a time, in order; kkk logs once per
                    // 200 packets across calls.
                    if (outputStream != null) {
                        outputStream.write(pageDatas);
                        if (++kkk >= 200) {
                            kkk = 0;
                            Log.e("RealTimeController", "channel=" + channel+" flags="+flag);
                        }
                        outputStream.flush();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("RealTimeController", "出错了,e=" + e.getMessage());
            Log.e("avreal", "出错了,e=" + e.getMessage());
            // After an error the controller stays disconnected with its streams closed, so later
            // feedData calls only update the frame times and the gate; the listener, if set, gets
            // the message.
            isConnect = false;
            if (listener != null) {
                listener.onError(e.getMessage());
            }
            try {
                if (outputStream != null) {
                    outputStream.close();
                    outputStream = null;
                }
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
            } catch (Exception e2) {

            }
        }
    }

    /**
     * Same packet split and type rules as feedData, but with no sync-frame gate, no update of the
     * frame times, and the channel given by the caller instead of the field. On error it only
     * clears isConnect; the streams stay open and no listener is told.
     */
    public void feedSpeakData(byte[] buffer, int flag, long time_4, int MsgType,int channel) {
        try {
            if (isConnect) {
                int totalCount = (int) Math.ceil((buffer.length * 1.0 / (double) MAX_LENGTH));
                int sliceType = 1;
                if (flag == 0 && ByteUtilPlus.getBigInt(ByteUtilPlus.subBytes(buffer, 0, 4)) == 1) {
                    String hex = HexUtil.conver2HexStr(ByteUtilPlus.subBytes(buffer, 5, 2));
                    String clumbuValue = ProtocolUtil.getclumbuValue(hex);
                    String typeHex = hex.replaceFirst(clumbuValue, "");
                    String typeValue = ProtocolUtil.getclumbuValue(typeHex);
                    sliceType = ProtocolUtil.getSliceType(typeValue);
                }
                for (short index = 0; index < totalCount; index++) {
                    byte[] mData = null;
                    int type = 0;
                    int length = MAX_LENGTH;
                    if (flag != -100) {
                        if (index == totalCount - 1) {
                            type = MsgType << 1 | 1;
                            length = buffer.length - (index * MAX_LENGTH);
                        } else {
                            type = MsgType << 1;
                        }
                    } else {
                        if (index == totalCount - 1) {
                            length = buffer.length - (index * MAX_LENGTH);
                        }
                        type = MsgType;
                    }

                    long now = System.currentTimeMillis();
                    short playTimeSecond = (short) ((now - lastIFrameTime) / 1000);
                    short frameTimeSecond = (short) ((now - lastFrmaeTime) / 1000);
                    mData = new byte[length];
                    System.arraycopy(buffer, index * MAX_LENGTH, mData, 0, length);

                    byte[] pageDatas = ProtocolUtil.addPakget(type, index, imei, channel, flag, time_4, playTimeSecond, frameTimeSecond, mData,sliceType);
                    if (outputStream != null) {
                        outputStream.write(pageDatas);
                        outputStream.flush();
                    }

                }
            }
        } catch (Exception e) {
            Log.e("RealTimeController", "出错了,e=" + e.getMessage());
            if (isConnect) {
                isConnect = false;
            }
        }
    }




    /**
     * readData gets each 160-byte talk payload on the reader thread; onError gets feedData's
     * exception message.
     */
    public interface ReadDataListener {
        void readData(byte[] buffer, int length);

        void onError(String msg);
    }



}
