package standin.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.bellebex.wifi_hotspot_helper.WifiHotSpotUtil;
import com.bellebex.wifi_hotspot_helper.Thread.ConnectMessageThread;
import com.bratara.eep2idhelper.ByteUtilPlus;
import com.bratara.eep2idhelper.CommandConstants;
import com.bratara.eep2idhelper.model.ADASCalibrationConfigInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the in-vehicle device as the phone sees it: wifi_hotspot_helper's own hotspot side
 * (createHotSpot: ListenerThread on ports 54321/54322, ConnectThread, sendData, the command
 * thread) with only the device's answers added: made-up JPEG frames of the chosen channel, the
 * parameter set it holds (factory records from the app's InitializeEEP plus IMEI, name, function
 * version) sent in sync_params chunks, settings stored, calibration pages, disk format and reset
 * replies. Everything the phone sends is kept in received().
 */
public class DeviceStandIn implements WifiHotSpotUtil.ApListeners {
    public static final String IMEI = "860000000000001";
    public static final String NAME = "MD500S stand-in";
    public static final String FUNCTION_VERSION = "MD500S-PT1W2B4";

    private static FileLock portsLock;

    private final WifiHotSpotUtil hotspot;
    private final Map<Integer, String> factory = new LinkedHashMap<>();
    private final Map<Integer, String> parameters = new LinkedHashMap<>();
    private final List<String> received = new ArrayList<>();
    private final List<String> sent = new ArrayList<>();
    private final ExecutorService replies = Executors.newSingleThreadExecutor();
    private volatile Thread frames;
    private volatile String channel = "ADAS";
    private volatile boolean adasOn;
    private volatile boolean dmsOn;
    private volatile int framesSent;
    /** The next sync_params goes unanswered (silentOnce), or is answered with one record left out
     *  while the count names them all (shortOnce); each once, silentOnce first. */
    public volatile boolean silentOnce;
    public volatile boolean shortOnce;

    public DeviceStandIn(Context context) throws PackageManager.NameNotFoundException {
        hotspot = new WifiHotSpotUtil(context);
        hotspot.setApListeners(this);
        String init = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("InitializeEEP");
        for (int pos = 0; pos < init.length(); ) {
            int id = Integer.parseInt(init.substring(pos, pos + 4), 16);
            int len = Integer.parseInt(init.substring(pos + 4, pos + 8), 16);
            factory.put(id, init.substring(pos + 8, pos + 8 + len * 2));
            pos += 8 + len * 2;
        }
        factory.put(0x3000, hex(IMEI.getBytes(StandardCharsets.ISO_8859_1)));
        factory.put(0x3002, hex(NAME.getBytes(StandardCharsets.UTF_16LE)));
        factory.put(0x305e, hex(FUNCTION_VERSION.getBytes(StandardCharsets.ISO_8859_1)));
        parameters.putAll(factory);
    }

    /**
     * Opens the hotspot side: both ports listen. While a port is taken (another device on this
     * machine), it waits for it to be free, up to a minute.
     */
    public void start() throws InterruptedException, IOException {
        holdPorts();
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            hotspot.createHotSpot(IMEI, "MD500S_" + IMEI.substring(9), "88888888");
            Thread.sleep(200);
            if (hotspot.getListenerThread().isAlive() && hotspot.getListenerThread1().isAlive()) {
                return;
            }
            closeListeners();
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("ports " + WifiHotSpotUtil.Companion.getPORT() + "/"
                        + WifiHotSpotUtil.Companion.getPORT_MSG() + " stay taken");
            }
            Thread.sleep(500);
        }
    }

    /**
     * Ports 54321/54322 of this machine are for one device at a time, across processes (tests run
     * side by side): a device, or a check that needs no device there, holds them while it runs.
     */
    public static synchronized void holdPorts() throws IOException {
        if (portsLock == null) {
            FileChannel channel = FileChannel.open(
                    Paths.get(System.getProperty("java.io.tmpdir"), "device-standin-ports.lock"),
                    StandardOpenOption.CREATE, StandardOpenOption.WRITE);
            portsLock = channel.lock();
        }
    }

    public static synchronized void releasePorts() {
        if (portsLock != null) {
            try {
                portsLock.channel().close();
            } catch (IOException ignored) {
            }
            portsLock = null;
        }
    }

    private void closeListeners() {
        if (hotspot.getListenerThread() != null) hotspot.getListenerThread().close();
        if (hotspot.getListenerThread1() != null) hotspot.getListenerThread1().close();
        hotspot.setListenerThread(null);
        hotspot.setListenerThread1(null);
    }

    public void stop() {
        stopFrames();
        replies.shutdownNow();
        closeListeners();
        try {
            if (hotspot.getConnectThread() != null) hotspot.getConnectThread().close();
        } catch (Exception ignored) {
        }
        releasePorts();
    }

    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    /** What the device has written to the phone's command port. */
    public synchronized List<String> sent() {
        return new ArrayList<>(sent);
    }

    public synchronized Map<Integer, String> parameters() {
        return new LinkedHashMap<>(parameters);
    }

    public String channel() {
        return channel;
    }

    public boolean isAdasOn() {
        return adasOn;
    }

    public boolean isDmsOn() {
        return dmsOn;
    }

    public int framesSent() {
        return framesSent;
    }

    /** Sends text to the phone on the command port, after the replies already queued. */
    public void send(final String msg) {
        replies.execute(new Runnable() {
            @Override
            public void run() {
                ConnectMessageThread thread = hotspot.getClientConnectMessageThread();
                if (thread != null) {
                    thread.sendData(msg);
                    synchronized (DeviceStandIn.this) {
                        sent.add(msg);
                    }
                }
                try {
                    // one read a message on the phone
                    Thread.sleep(100);
                } catch (InterruptedException ignored) {
                }
            }
        });
    }

    @Override
    public void receivedMessage(String msg) {
        synchronized (this) {
            received.add(msg);
        }
        if (msg.startsWith("{")) {
            try {
                onJson(new JSONObject(msg));
            } catch (JSONException e) {
                // not one JSON object: nothing the device understands
            }
            return;
        }
        if (msg.contains("ready_send_pic") && !msg.contains("heartbeat")) startFrames();
        if (msg.contains("close_pic_thread")) stopFrames();
        if (msg.contains("switch_to_adas")) channel = "ADAS";
        if (msg.contains("switch_to_dms")) channel = "DMS";
        if (msg.contains("switch_to_channel3")) channel = "CH3";
        if (msg.contains("switch_to_channel4")) channel = "CH4";
        if (msg.contains("open_adas")) adasOn = true;
        if (msg.contains("close_adas")) adasOn = false;
        if (msg.contains("open_dms")) dmsOn = true;
        if (msg.contains("close_dms")) dmsOn = false;
        if (msg.contains("start_adas_calibration")) {
            send(calibrationJson("calibration_adas", 0));
            send(adasCalibrationJson());
        }
        if (msg.contains("start_dms_calibration")) {
            send(calibrationJson("calibration_dms", 0));
        }
        if (msg.contains("sync_params")) sendParameters();
    }

    @Override
    public void connectFailed() {
        stopFrames();
    }

    private void onJson(JSONObject json) throws JSONException {
        String type = json.optString("type");
        if (type.startsWith("calibration_")) {
            onCalibration(type, json.getJSONObject("calibration"));
        } else if (CommandConstants.CMD_MDVR_FORMATTING_DISK.equals(type)) {
            send(orderJson(type, "1"));
        } else if (CommandConstants.CMD_RESET_PARAMS.equals(type)) {
            JSONArray params = json.optJSONArray("params");
            synchronized (this) {
                for (int i = 0; params != null && i < params.length(); i++) {
                    int id = params.getJSONObject(i).getInt("id");
                    if (factory.containsKey(id)) parameters.put(id, factory.get(id));
                }
            }
            send(orderJson(type, "1"));
        } else if (json.has("params")) {
            JSONArray params = json.getJSONArray("params");
            synchronized (this) {
                for (int i = 0; i < params.length(); i++) {
                    JSONObject p = params.getJSONObject(i);
                    parameters.put(p.getInt("id"), p.optString("value"));
                }
            }
        }
    }

    /** ADAS: pages 0-2, the measures end it; DMS: pages 0-1, Next on the last ends it. */
    private void onCalibration(String type, JSONObject calibration) throws JSONException {
        boolean adas = type.equals("calibration_adas");
        JSONObject car = calibration.optJSONObject("carParmeters");
        int instruction = calibration.optInt("instruction");
        if (adas && car != null) {
            ADASCalibrationConfigInfo info = new ADASCalibrationConfigInfo(ByteUtilPlus.toByteArray(param(0x611D)));
            info.setAdas_camera_height(milli(car.optString("heightStr")));
            info.setAdas_camera_horizon(milli(car.optString("horizonStr")));
            info.setAdas_car_width(milli(car.optString("vehicleWidthStr")));
            info.setAdas_car_back_axle(milli(car.optString("backAxlePosStr")));
            info.setAdas_car_wheel_base(milli(car.optString("wheelbaseStr")));
            info.setAdas_camera_left(milli(car.optString("leftGapStr")));
            synchronized (this) {
                parameters.put(0x611D, hex(info.toBytes()));
            }
            send("finish_adas_calibration");
            return;
        }
        int last = adas ? 2 : 1;
        int page = calibration.optInt("page_flag");
        if (instruction == 5) {
            if (page < last) {
                send(calibrationJson(type, page + 1));
            } else {
                send(adas ? "finish_adas_calibration" : "finish_dms_calibration");
            }
        } else if (instruction == 6 && page > 0) {
            send(calibrationJson(type, page - 1));
        }
    }

    /** The parameter set in chunks of at most 1000 characters, then the count. */
    private void sendParameters() {
        if (silentOnce) {
            silentOnce = false;
            return;
        }
        Map<Integer, String> all = parameters();
        int count = all.size();
        if (shortOnce) {
            shortOnce = false;
            all.remove(all.keySet().iterator().next());
        }
        StringBuilder chunk = new StringBuilder();
        Iterator<Map.Entry<Integer, String>> it = all.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, String> e = it.next();
            String p = "{\"id\":" + e.getKey() + ",\"name\":\"eep_" + Integer.toHexString(e.getKey())
                    + "\",\"value\":\"" + e.getValue() + "\"}";
            if (chunk.length() > 0 && chunk.length() + p.length() > 1000) {
                send("{\"type\":\"sync_params\",\"params\":[" + chunk + "]}");
                chunk.setLength(0);
            }
            chunk.append(chunk.length() > 0 ? "," : "").append(p);
        }
        if (chunk.length() > 0) send("{\"type\":\"sync_params\",\"params\":[" + chunk + "]}");
        send(orderJson("EPP_Data_send_finish", String.valueOf(count)));
    }

    private synchronized String param(int id) {
        return parameters.get(id);
    }

    private String adasCalibrationJson() {
        ADASCalibrationConfigInfo info = new ADASCalibrationConfigInfo(ByteUtilPlus.toByteArray(param(0x611D)));
        try {
            return new JSONObject().put("type", "ADAS_CALIBRATION")
                    .put("height", metres(info.getAdas_camera_height()))
                    .put("horizon", metres(info.getAdas_camera_horizon()))
                    .put("vehicleWidth", metres(info.getAdas_car_width()))
                    .put("backAxlePos", metres(info.getAdas_car_back_axle()))
                    .put("wheelbase", metres(info.getAdas_car_wheel_base()))
                    .put("leftGap", metres(info.getAdas_camera_left())).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String calibrationJson(String type, int page) {
        return "{\"type\":\"" + type + "\",\"calibration\":{\"instruction\":0,\"page_flag\":" + page + "}}";
    }

    private static String orderJson(String type, String order) {
        return "{\"type\":\"" + type + "\",\"order\":\"" + order + "\"}";
    }

    private static String metres(int milli) {
        return String.valueOf(milli / 1000f);
    }

    private static int milli(String metres) {
        return Math.round(Float.parseFloat(metres) * 1000);
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x & 0xFF));
        return sb.toString();
    }

    private synchronized void startFrames() {
        if (frames != null) return;
        frames = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    hotspot.sendData(frame());
                    framesSent++;
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "StandInFrames");
        frames.start();
    }

    private synchronized void stopFrames() {
        if (frames != null) {
            frames.interrupt();
            frames = null;
        }
    }

    /** A 640x360 picture stored turned a quarter left, as the phone turns it back. */
    private byte[] frame() {
        Bitmap bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.DKGRAY);
        canvas.rotate(-90);
        canvas.translate(-640, 0);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(48);
        canvas.drawText(channel + "  frame " + framesSent, 40, 120, paint);
        paint.setTextSize(32);
        canvas.drawText("ADAS " + (adasOn ? "on" : "off") + "   DMS " + (dmsOn ? "on" : "off"), 40, 200, paint);
        paint.setColor(Color.YELLOW);
        canvas.drawLine(0, 300, 640, 300, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }
}
