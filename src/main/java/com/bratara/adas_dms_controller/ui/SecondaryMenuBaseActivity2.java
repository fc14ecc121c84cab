/*
 * Abstract base for second-level settings screens: the subclass supplies the layout, title text
 * and title style, and onCreate inflates the layout, runs the initactivity hook, then binds the
 * title bar and its set, reset and add buttons. Clicks on those views flash a highlight for one
 * second and dispatch to the overridable hooks clickBack, set, reset and add, while other ids go
 * to OthersClick. Parameter values are read from the shared EEP2 database helper, grouped into
 * packs of at most 1000 JSON characters and broadcast as intents, with a toast reporting
 * completion. Initial and factory-default EEP data come from the "InitializeEEP" manifest
 * meta-data string.
 */
package com.bratara.adas_dms_controller.ui;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.bellebex.wifi_hotspot_helper.Interface.DebugSettingField;
import com.bellebex.wifi_hotspot_helper.WifiHotSpotUtil;
import com.bellebex.wifi_hotspot_helper.data.MeiParmeter;
import com.bellebex.wifi_hotspot_helper.data.Parameter;
import com.bratara.adas_dms_controller.R;
import com.bratara.adas_dms_controller.Util.HexUtil;
import com.bratara.adas_dms_controller.Util.JsonUtil;
import com.bratara.adas_dms_controller.Util.L;
import com.bratara.adas_dms_controller.Util.MyToastUtil;
import com.bratara.adas_dms_controller.Util.ThreadUtils;
import com.bratara.eep2idhelper.ByteUtilPlus;
import com.bratara.eep2idhelper.CommandConstants;
import com.bratara.eep2idhelper.EEP2;
import com.bratara.eep2idhelper.EEP2DBHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * 此Activity用于所有二级页面的基类
 * 1.负责绑定通用的视图
 * 2. 为通用的视图设置监听器（比如，点击事件监听）
 */

public abstract class SecondaryMenuBaseActivity2 extends BaseActivity implements View.OnClickListener, DebugSettingField {


    /**
     * Singleton database helper shared by every screen; initFromData, ResetFromData and UpData all
     * read and write EEP records through it.
     */
    protected EEP2DBHelper eep2DBHelper = EEP2DBHelper.getEep2DBHelper();

    /**
     * Command type put into every sent packet; UpData compares it with == against the
     * CommandConstants reset values to decide whether defaults are reloaded and which toast is
     * shown.
     */
    protected String type;//发送的命令类型

    //所有二级活动的标题样式
    public abstract byte gettitleType();

    //所有二级活动的标题字符串
    public abstract String gettitlestr();

    //由子类提供一个布局资源ID
    public abstract int layoutId();

    //由子类提供此活动需要的Parmeters
    protected Map<Integer, Parameter> ParameterIdlist;

    //控件绑定相关属性
    private Toolbar toolbar;
    /**
     * Bound in initView; both back targets highlight titleBackText rather than this image.
     */
    private ImageView titleBack;
    private TextView titleBackText, titleName;
    private ImageView btuSet, btuReset, btuAdd;

    /**
     * Not read or written anywhere in this class.
     */
    protected boolean isSave = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initTitleBar, because initView looks up the title bar
        // views with findViewById.
        setContentView(layoutId());

        // initactivity runs before initTitleBar, so an override here still sees the title bar
        // views and buttons as null.
        initactivity();
        initTitleBar();
    }

    /**
     * Empty hook for subclass setup that needs the content view but not the title bar.
     */
    protected void initactivity() {
        // 初始化
    }

    /**
     * 设置页面的set事件回调
     */
    public void DialogSetShow() {
        // UpData calls this from the thread started by ThreadUtils.runOnSubThread, not from the UI
        // thread.
        MyToastUtil.INSTANCE.ShortCentreSuccessToast(getString(R.string.tip_set_succeed));
        stopprogressDialog();
    }

    /**
     * 设置页面的reset事件回调
     */
    public void DialogResetShow() {
        MyToastUtil.INSTANCE.ShortCentreSuccessToast(getString(R.string.tip_reset_succeed));
        stopprogressDialog();
    }

    /**
     * 设置页面的get事件回调
     */
    public void DialogGetShow() {
        MyToastUtil.INSTANCE.ShortCentreSuccessToast(getString(R.string.tip_get_success));
        stopprogressDialog();
    }

    /**
     * 设置页面的set事件回调(失败)
     */
    public void DialogSetErrShow() {
        // Shows the error toast and closes the progress dialog opened by set().
        MyToastUtil.INSTANCE.ShortCentreErrorToast(getString(R.string.tip_set_error));
        stopprogressDialog();
    }

    /**
     * 设置页面的get事件回调(失败)
     */
    public void DialogGetErrShow() {
        MyToastUtil.INSTANCE.ShortCentreErrorToast(getString(R.string.tip_get_error));
        stopprogressDialog();
    }

    /**
     * 按钮set事件回调
     */
    protected void set() {
        // The base version only opens the progress dialog. It is closed by the Dialog*Show
        // callbacks, initUpdataUI or error().
        startprogressDialog();
    }

    /**
     * 按钮reset事件回调
     */

    public void reset() {
        // By default reset re-reads stored values into the UI through readDataupUI, which does
        // nothing unless a subclass overrides it.
        readDataupUI();
    }

    /**
     * 按钮add事件回调
     */

    public void add() {
    }


    /**
     * 初始化标题栏
     */
    protected void initTitleBar() {
        // initView must come first, because setTitleName writes to titleName and changes the
        // visibility of the buttons.
        initView();
        //实例化 Toolbar
        toolbar = findViewById(R.id.toolbar);
        // Installing the toolbar as the action bar lets getSupportActionBar in setTitleName return
        // a bar whose title and home icon can be hidden.
        setSupportActionBar(toolbar);
        setTitleName(gettitlestr(), gettitleType());
    }

    /**
     * 初始化完数据后需要读数据更新ui 要做的操作
     */
    protected void initUpdataUI() {
        // Closes the progress dialog once the initial data has been read; subclasses override this
        // to refresh their views first.
        stopprogressDialog();
    }

    /**
     * 子界面读取设置数据回显到ui
     */
    protected void readDataupUI() {

    }

    /**
     * @param
     * @return void
     * @Title: setupBackAsUp
     * @Description: 隐藏标题栏的Home图标
     */
    public void setupBackAsUp(String title) {
        // 获取ActionBar
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when no action bar is installed, so the call is skipped
        // in that case.
        if (actionBar != null) {
            //Disable Home Button Icon
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }

    /**
     * 绑定标题栏控件并设置点击监听
     */
    protected void initView() {
        titleBack = findViewById(R.id.title_back);
        titleBackText = findViewById(R.id.title_back_text);
        titleName = findViewById(R.id.title_name);
        // Transparent is the resting background; onClick switches it to the click colour and a
        // timer switches it back.
        titleBackText.setBackgroundColor(getResources().getColor(R.color.transparent));
        titleBackText.setOnClickListener(this);
        titleBack.setOnClickListener(this);

        btuSet = findViewById(R.id.btu_set);
        btuReset = findViewById(R.id.btu_Reset);
        btuAdd = findViewById(R.id.btu_add);
        btuSet.setBackgroundColor(getResources().getColor(R.color.transparent));
        btuReset.setBackgroundColor(getResources().getColor(R.color.transparent));
        btuAdd.setBackgroundColor(getResources().getColor(R.color.transparent));
        btuSet.setOnClickListener(this);
        btuReset.setOnClickListener(this);
        // All five views share this activity as their listener, so onClick tells them apart by
        // view id.
        btuAdd.setOnClickListener(this);
    }

    /**
     * @param
     * @return void
     * @Title: setTitleName
     * @Description: 设置标题栏的标题，并按标题样式隐藏按钮
     */
    public void setTitleName(String title,byte titletype){
        // 获取ActionBar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            //Disable Titile
            actionBar.setDisplayShowTitleEnabled(false);
            //Disable Home Button Icon
            actionBar.setDisplayShowHomeEnabled(false);
        }
        titleName.setText(title);
        // Title style codes: 0 hides all three buttons, 1 keeps set and reset, 2 keeps only add, 3
        // keeps only reset, 4 keeps only set, and any other value keeps all three.
        switch (titletype){
            case 2:
                btuSet.setVisibility(View.GONE);
                btuReset.setVisibility(View.GONE);
                break;
            case 3:
                btuSet.setVisibility(View.GONE);
                btuAdd.setVisibility(View.GONE);
                break;
            case 0:
                btuSet.setVisibility(View.GONE);
                btuReset.setVisibility(View.GONE);
                btuAdd.setVisibility(View.GONE);
                break;
            case 1:
                btuAdd.setVisibility(View.GONE);
                break;
            case 4:
                btuReset.setVisibility(View.GONE);
                btuAdd.setVisibility(View.GONE);
                break;
            default:break;
        }
    }

    /**
     * 提供统一的关闭Activity的方法
     */
    public void finishAcitvity() {
        // Single place where the screen is closed; clickBack routes through here.
        finish();
    }

    /**
     * 点击回退的回调事件
     */
    protected void clickBack() {
        finishAcitvity();
    }

    /**
     * 给View绑定点击事件监听器
     *
     * @param view
     */
    @Override
    public void onClick(View view) {

        // Each known button gets the click colour at once, and a plain thread sleeps 1000 ms and
        // then posts the transparent colour back with runOnUiThread, because views may only be
        // changed on the UI thread. The action hook runs immediately without waiting for the
        // highlight to end.
        switch (view.getId()) {
            case R.id.title_back:
                titleBackText.setBackgroundColor(getResources().getColor(R.color.click));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    titleBackText.setBackgroundColor(getResources().getColor(R.color.transparent));
                                }
                            });
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                // Runs without waiting, so finishing the activity does not wait for the highlight
                // thread.
                clickBack();
                break;
            case R.id.title_back_text:
                titleBackText.setBackgroundColor(getResources().getColor(R.color.click));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    titleBackText.setBackgroundColor(getResources().getColor(R.color.transparent));
                                }
                            });
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                clickBack();
                break;
            case R.id.btu_set:
                btuSet.setBackgroundColor(getResources().getColor(R.color.click));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    btuSet.setBackgroundColor(getResources().getColor(R.color.transparent));
                                }
                            });
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                set();
                break;
            case R.id.btu_Reset:
                btuReset.setBackgroundColor(getResources().getColor(R.color.click));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    btuReset.setBackgroundColor(getResources().getColor(R.color.transparent));
                                }
                            });
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                // Reset is dispatched the same way; the base version re-reads data into the UI.
                reset();
                break;
            case R.id.btu_add:
                btuAdd.setBackgroundColor(getResources().getColor(R.color.click));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    btuAdd.setBackgroundColor(getResources().getColor(R.color.transparent));
                                }
                            });
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                // add() is empty here, so only the highlight happens unless a subclass overrides
                // it.
                add();
                break;
            default:
                // Views registered by subclasses with this listener arrive here when their id
                // matches none of the cases above.
                OthersClick(view);
        }
    }

    /**
     * 其他需要添加的点击事件响应
     *
     * @param v
     */
    protected void OthersClick(View v) {
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Clears the back-text highlight and closes any open progress dialog after a failure.
     */
    protected void error() {
        titleBackText.setBackgroundColor(getResources().getColor(R.color.transparent));
        stopprogressDialog();
    }

    //从apk的meta-data中读取初始EEP数据写入数据库
    protected void initFromData() throws Exception {

        // All records are deleted before parsing. If parsing fails partway, the records added
        // before the failure remain and the rest are missing.
        eep2DBHelper.deleteEEP2All();
        ApplicationInfo appInfo = getPackageManager()
                .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        // getApplicationInfo and this read sit outside the try, so their exceptions propagate to
        // the caller, while parse errors below are caught and only printed.
        String msg = appInfo.metaData.getString("InitializeEEP");
        try {
            int readpos = 0;
            int eepid;
            int len;
            // 每条记录：4位十六进制EEPId + 4位十六进制字节长度 + 数据
            while (readpos < msg.length()) {
                // Java evaluates the substring arguments left to right, so each read uses the old
                // readpos and then advances it. For example "0010" "0002" "ABCD" gives eepid 0x10
                // = 16, len = 2 × 2 = 4 hex characters, data bytes AB CD, and readpos moves by 12.
                eepid = Integer.valueOf(msg.substring(readpos, readpos += 4), 16);
                len = Integer.valueOf(msg.substring(readpos, readpos += 4), 16) * 2;
                byte[] eepdata = ByteUtilPlus.toByteArray(msg.substring(readpos, readpos += len));
                // len was doubled to count hex characters, so len / 2 turns it back into the byte
                // count.
                EEP2 tempEEP2 = new EEP2(eepid, len / 2, eepdata);
                eep2DBHelper.addEEP2(tempEEP2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void UpData() {

        // ResetFromData runs on the calling thread before the worker starts, so the worker reads
        // the restored defaults.
        if (type == CommandConstants.CMD_RESET_ALL)
            //Reset全部参数时，从apk中取出恢复出厂设置的值更新数据库
            ResetFromData();


        // Parameters are packed into lists whose toJsonString lengths add up to at most 1000. For
        // example, lengths 400, 500 and 300 give packs [400, 500] and then [300], with a 100 ms
        // pause after the first send.
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                int sum = ParameterIdlist.size();
                int count = 0;
                int totallen = 0;
                List<Parameter> PList = new ArrayList<Parameter>();
                for (Parameter Pervalue : ParameterIdlist.values()) {
                    count++;
                    // Parameters with no stored bytes are set to "00" and are never sent.
                    if (eep2DBHelper.getBytesFrom(Pervalue.getId()) != null) {
                        // For CMD_RESET_PARAMS the value is not taken from the database, so the
                        // Parameter's current value is sent.
                        if (type != CommandConstants.CMD_RESET_PARAMS)
                            Pervalue.setValue(HexUtil.bytesToHexString(eep2DBHelper.getBytesFrom(Pervalue.getId())));
                        if (totallen + ((Pervalue.toJsonString().length())) <= 1000) {
                            PList.add(Pervalue);
                            totallen += Pervalue.toJsonString().length();
                            // The last parameter flushes its pack here, but only when it has
                            // stored bytes.
                            if (count == sum) {//发最后一包
                                sendData(PList);
                                PList.clear();
                            }
                        } else {
                            if (!PList.isEmpty()) {
                                sendData(PList);
                                PList.clear();
                                try {
                                    Thread.sleep(100);
                                } catch (Exception eq) {
                                }
                            }
                            PList.add(Pervalue);
                            // Starts a new pack whose running total is just this parameter's
                            // length.
                            totallen = Pervalue.toJsonString().length();
                            if (count == sum) {
                                sendData(PList);
                                PList.clear();
                            }
                        }

                    } else {
                        Pervalue.setValue("00");
                    }
                }
                // Sends anything left over, for example when the last parameter had no stored
                // bytes and skipped the count == sum checks.
                if (!PList.isEmpty()) {
                    sendData(PList);
                    PList.clear();
                }
                // Both reset types end with the reset toast and every other type with the set
                // toast; both also close the progress dialog.
                if (type == CommandConstants.CMD_RESET_ALL || type == CommandConstants.CMD_RESET_PARAMS) {
                    DialogResetShow();
                } else {
                    DialogSetShow();
                }
            }
        });

    }

    /**
     * Reloads factory values from the same "InitializeEEP" record format, but updates only ids
     * present in ParameterIdlist. Any exception is swallowed, leaving the updates made up to that
     * point in place.
     */
    private void ResetFromData() {
        try {
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String msg = appInfo.metaData.getString("InitializeEEP");
            int readpos = 0;
            int eepid;
            int len;
            while (readpos < msg.length()) {
                eepid = Integer.valueOf(msg.substring(readpos, readpos += 4), 16);
                len = Integer.valueOf(msg.substring(readpos, readpos += 4), 16) * 2;
                byte[] eepdata = ByteUtilPlus.toByteArray(msg.substring(readpos, readpos += len));
                // Records for ids outside this screen's parameter map are parsed but skipped, so
                // readpos still advances past them.
                if (ParameterIdlist.containsKey(eepid)) {
                    EEP2 tempEEP2 = new EEP2(eepid, len / 2, eepdata);
                    eep2DBHelper.updateEEP2(tempEEP2);
                    L.e("Params重置的EEPId：" + ByteUtilPlus.eepidToHex(eepid));
                }
            }
            for (Parameter Pervalue : ParameterIdlist.values()) {
                // EEPID>0xf000 的参数数据全部清零
                if (Pervalue.getId() > 0xf000) {
                    EEP2 Tempeep2 = eep2DBHelper.searchEEP2(Pervalue.getId());
                    // The record is refilled with getMaxlen zero bytes, for example 0x00 0x00 0x00
                    // 0x00 when the maximum length is 4.
                    Tempeep2.setEEPData(ByteUtilPlus.get00Bytes(Tempeep2.getMaxlen()));
                    eep2DBHelper.updateEEP2(Tempeep2);
                    L.e("Params重置的独有EEPId：" + ByteUtilPlus.eepidToHex(Tempeep2.getintEEPId()) + " len:" + Tempeep2.getMaxlen());
                }
            }

        } catch (Exception e) {
        }

    }

    /**
     * Wraps the pack with the current type in a MeiParmeter and broadcasts it under the "MSG"
     * extra with the action from WifiHotSpotUtil.
     */
    private void sendData(List<Parameter> PList) {
        // The JSON string is built before the broadcast, so the caller clearing PList afterward
        // does not change what was sent.
        String json_Msg = JsonUtil.toJsonString(new MeiParmeter(type, PList));
        L.e("Params    " + json_Msg);
        Intent intent = new Intent(WifiHotSpotUtil.Companion.getACTION());
        intent.putExtra("MSG", json_Msg);
        sendBroadcast(intent);
    }

    /**
     * 获取设置参数，传递给mei jsonString
     *
     * @param PList
     * @return
     */
    protected String getJsonListString(List<Parameter> PList) {
        JSONStringer jsonStringer = new JSONStringer();
        String str_Json = "";
        try {
            jsonStringer.array();
            int sum = PList.size();
            for (int i = 0; i < sum; i++) {
                // The first element also opens the wrapper. For example, type "X" with params a
                // and b gives {"type":"X","params":[a,b]}.
                if (str_Json.isEmpty()) {
                    str_Json = "{\"type\":\"" +
                            type +
                            "\",\"params\":[" +
                            PList.get(i).toJsonString();
                } else {
                    str_Json += ("," + PList.get(i).toJsonString());
                }
            }
            // With an empty list the wrapper is opened here, giving {"type":"X","params":[]}.
            if (str_Json.isEmpty()) {
                str_Json = "{\"type\":\"" + type + "\",\"params\":[";
            }
            // Closes both the params array and the wrapping object.
            str_Json += "]}";
        } catch (JSONException e) {
        }
        // If a JSONException is thrown, the string built so far is returned, which may be empty.
        return str_Json;
    }

}
