/*
 * Abstract base for settings screens that share a title bar with back, set, reset and add buttons.
 * onCreate inflates the subclass's layoutId and wires the buttons. onClick briefly highlights the
 * pressed control and routes it to a hook (clickBack, add, reset, set or clickNavigationTitle)
 * that subclasses override; any other view falls through to OthersClick. set starts the progress
 * dialog, and the Dialog…Show helpers show a toast and stop it. initFromData rebuilds the EEP2
 * database from manifest meta-data plus fixed defaults, and UpData copies stored values into
 * ParameterIdlist and broadcasts them as JSON.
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

import com.bellebex.wifi_hotspot_helper.Interface.DebugSettingField;
import com.bellebex.wifi_hotspot_helper.WifiHotSpotUtil;
import com.bellebex.wifi_hotspot_helper.data.MeiParmeter;
import com.bellebex.wifi_hotspot_helper.data.Parameter;
import com.bratara.adas_dms_controller.R;
import com.bratara.adas_dms_controller.Util.HexUtil;
import com.bratara.adas_dms_controller.Util.JsonUtil;
import com.bratara.adas_dms_controller.Util.L;
import com.bratara.adas_dms_controller.Util.MyToastUtil;
import com.bratara.eep2idhelper.ByteUtilPlus;
import com.bratara.eep2idhelper.EEP2;
import com.bratara.eep2idhelper.EEP2DBHelper;
import com.bratara.eep2idhelper.EEP2ID;

import java.util.List;

import org.json.JSONException;
import org.json.JSONStringer;

public abstract class SecondaryMenuBaseActivity extends BaseActivity implements View.OnClickListener, DebugSettingField {
    /**
     * Written as the "type" field of the JSON built by UpData and getJsonListString.
     */
    protected  String type;
    private TextView titleBackText;
    private TextView titleName;
    private ImageView titleBack;
    private ImageView btuSet;
    private ImageView btuReset;
    private ImageView btuAdd;
    /**
     * Must be filled by the subclass before UpData or getJsonListString runs; if it is null, their
     * loops throw a NullPointerException.
     */
    protected List<Parameter> ParameterIdlist;
    protected EEP2DBHelper eep2DBHelper = EEP2DBHelper.getEep2DBHelper();
    protected boolean isSave = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initTitleBar, because initView looks up title_back,
        // title_back_text, title_name, btu_set, btu_Reset and btu_add in it. If one is missing,
        // findViewById returns null and the setup calls throw.
        setContentView(layoutId());
        initTitleBar();


    }


    /**
     * Each of these four helpers shows a centred success or error toast for a set or get, then
     * stops the progress dialog through the UI thread.
     */
    public void DialogSetShow(){
        MyToastUtil.INSTANCE.ShortCentreSuccessToast(getString(R.string.tip_set_succeed));
        stopprogressDialog();
    }

    public void DialogGetShow(){
        MyToastUtil.INSTANCE.ShortCentreSuccessToast(getString(R.string.tip_get_success));
        stopprogressDialog();
    }

    public void DialogSetErrShow(){
        MyToastUtil.INSTANCE.ShortCentreErrorToast(getString(R.string.tip_set_error));
        stopprogressDialog();
    }

    public void DialogGetErrShow(){
        MyToastUtil.INSTANCE.ShortCentreErrorToast(getString(R.string.tip_get_error));
        stopprogressDialog();
    }

    /**
     * Only starts the dialog. An override should send its data and later call DialogSetShow or
     * DialogSetErrShow, or the dialog stays running.
     */
    protected void set(){
        startprogressDialog();
    }

    public void add(){};

    /**
     * Reloads the screen through readDataupUI, which does nothing here unless a subclass overrides
     * it.
     */
    public void reset(){
        readDataupUI();
    }

    protected void readDataupUI(){}

    protected void initTitleBar(){
       initView();
    }

    protected void initUpdataUI(){
        stopprogressDialog();
    }

    protected void initView() {
        titleBack = (ImageView) findViewById(R.id.title_back);
        titleBackText = (TextView) findViewById(R.id.title_back_text);
        titleName = (TextView) findViewById(R.id.title_name);

        // Every clickable starts with a transparent background; onClick switches it to the click
        // colour and back.
        titleBackText.setBackgroundColor(getResources().getColor(R.color.transparent));
        titleBackText.setOnClickListener(this);
        titleBack.setOnClickListener(this);


        btuSet = findViewById(R.id.btu_set);
        btuReset= findViewById(R.id.btu_Reset);
        btuAdd = findViewById(R.id.btu_add);

        btuSet.setBackgroundColor(getResources().getColor(R.color.transparent));
        btuReset.setBackgroundColor(getResources().getColor(R.color.transparent));
        btuAdd.setBackgroundColor(getResources().getColor(R.color.transparent));

        btuSet.setOnClickListener(this);
        btuReset.setOnClickListener(this);
        btuAdd.setOnClickListener(this);

        titleName.setOnClickListener(this);
    }

    /**
     * Only hides the action bar's home icon, and only when an action bar exists.
     */
    public void setupBackAsUp(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }

    /**
     * The action bar's own title and home icon are hidden, so titleName becomes the visible title.
     * HideType 0 hides all three buttons; 1 hides add; 2 hides set and reset; 3 hides set and add;
     * 4 hides reset and add. Any other value leaves all three visible.
     */
    public void setTitleName(String name,byte HideType){
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
        }

        titleName.setText(name);

         switch (HideType){
             case 0:
                 btuSet.setVisibility(View.GONE);
                 btuReset.setVisibility(View.GONE);
                 btuAdd.setVisibility(View.GONE);
                 break;
             case 1:
                 btuAdd.setVisibility(View.GONE);
                 break;
             case 2:
                 btuSet.setVisibility(View.GONE);
                 btuReset.setVisibility(View.GONE);
                 break;
             case 3:
                 btuSet.setVisibility(View.GONE);
                 btuAdd.setVisibility(View.GONE);
                 break;
             case 4:
                 btuReset.setVisibility(View.GONE);
                 btuAdd.setVisibility(View.GONE);
                 break;


         }

    }

    public void finishAcitvity() {
        finish();
    }


    protected void clickNavigationTitle(){}


    protected void clickBack(){
        finishAcitvity();
    }

    public abstract int layoutId();

    @Override
    public void onClick(View view) {
        // Each button case sets the click colour and starts a thread that sleeps 1000 ms before
        // posting a reset to transparent. The hook runs at once without waiting for that thread.
        // If the sleep is interrupted, the click colour stays.
        switch (view.getId()) {
            case R.id.title_back_text:
                titleBackText.setBackgroundColor(getResources().getColor(R.color.click));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            SecondaryMenuBaseActivity.this.runOnUiThread(new Runnable() {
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
                // The case returns here, so OthersClick is not reached for this button.
                clickBack();
                return;
            case R.id.btu_add:
                btuAdd.setBackgroundColor(getResources().getColor(R.color.click));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            SecondaryMenuBaseActivity.this.runOnUiThread(new Runnable() {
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
                add();
                return;
            case R.id.btu_Reset:
                btuReset.setBackgroundColor(getResources().getColor(R.color.click));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            SecondaryMenuBaseActivity.this.runOnUiThread(new Runnable() {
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
                reset();
                return;
            case R.id.btu_set:
                btuSet.setBackgroundColor(getResources().getColor(R.color.click));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            SecondaryMenuBaseActivity.this.runOnUiThread(new Runnable() {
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
                return;

            case R.id.title_back:
                // Highlights the title_back_text view, the same one as the text case above, not
                // the back icon itself.
                titleBackText.setBackgroundColor(getResources().getColor(R.color.click));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            SecondaryMenuBaseActivity.this.runOnUiThread(new Runnable() {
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
                return;
            // Unlike the other cases this one breaks rather than returns, so OthersClick also runs
            // for the title.
            case R.id.title_name:
                clickNavigationTitle();
                break;


        }

        // Reached only for title_name and for ids that no case matches.
        OthersClick(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected void OthersClick(View view){}

    /**
     * Clears the back-text highlight at once, in case its delayed reset has not run yet, and stops
     * the dialog.
     */
    protected void error(){
        titleBackText.setBackgroundColor(getResources().getColor(R.color.transparent));
        stopprogressDialog();
    }
    /**
     * Deletes every EEP2 record first, then reloads from the "InitializeEEP" meta-data string. If
     * the application has no meta-data bundle, reading the key throws before the parsing begins.
     */
    protected void initFromData() throws Exception {
        eep2DBHelper.deleteEEP2All();
        ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        String InitializeEEp = appInfo.metaData.getString("InitializeEEP");

        // Each record: 4 hex chars id, 4 hex chars byte length, then the value as hex
        int index = 0;
        // Parse errors are caught and only printed, including a missing key, a truncated record or
        // non-hex digits. Records added before the error stay, and the defaults below are still
        // added.
        try {
            while (index < InitializeEEp.length()) {
                // For example, with "00100002ABCD" the id is 0x0010 = 16.
                int iEEPId = Integer.valueOf(InitializeEEp.substring(index, index + 4), 16);
                index += 4;
                // In the same example the length is 0x0002 = 2 bytes, i.e. 4 hex characters. The
                // value is then "ABCD", and index moves 12 characters to the next record.
                int iLenth = (Integer.valueOf(InitializeEEp.substring(index, index + 4), 16) * 2);
                index += 4;
                byte[] value = ByteUtilPlus.toByteArray(InitializeEEp.substring(index, index + iLenth));
                // iLenth counts hex characters, so halving it gives back the byte count stored
                // with the record.
                EEP2 eep2 = new EEP2(iEEPId, iLenth / 2, value);
                eep2DBHelper.addEEP2(eep2);
                index += iLenth;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each default is one 0x01 byte followed by zeros: 4 bytes for system config, 13 for
        // calibration, 16 for ADAS alarm and 63 (DMSAlarmConfigInfo's size) for DMS alarm.
        byte[] value = ByteUtilPlus.get00Bytes(4);
        value[0] = 0x01;
        // These defaults are added after the parsed records, even when parsing stopped early.
        EEP2 eep2 = new EEP2(EEP2ID.ADAS_DMS_SYS_CONFIG.getValue(), 4, value);
        eep2DBHelper.addEEP2(eep2);
        value = ByteUtilPlus.get00Bytes(13);
        value[0] = 0x01;
        eep2 = new EEP2(EEP2ID.ADAS_CALIBRATION_CONFIG.getValue(), 13, value);
        eep2DBHelper.addEEP2(eep2);
        value = ByteUtilPlus.get00Bytes(16);
        value[0] = 0x01;
        eep2 = new EEP2(EEP2ID.ADAS_ALARM_CONFIG.getValue(), 16, value);
        eep2DBHelper.addEEP2(eep2);
        value = ByteUtilPlus.get00Bytes(63);
        value[0] = 0x01;
        eep2 = new EEP2(EEP2ID.DMS_ALARM_CONFIG.getValue(), 63, value);
        eep2DBHelper.addEEP2(eep2);
    }

    /**
     * For each parameter, the stored bytes for its id become a hex string, and "00" is used when
     * no record exists. The list is then serialised with type, logged, and broadcast under the
     * WifiHotSpotUtil action with the extra "MSG".
     */
    protected void UpData() {

        for (Parameter o: ParameterIdlist) {
            if (eep2DBHelper.getBytesFrom(o.getId()) != null){
                o.setValue(HexUtil.bytesToHexString(eep2DBHelper.getBytesFrom(o.getId())));
            }else {
                o.setValue("00");
            }
        }

        String strings =JsonUtil.toJsonString(new MeiParmeter(type,ParameterIdlist));
        L.e("Params    "+strings);
        // The success toast shows and the dialog stops before the broadcast is sent; nothing here
        // waits for a reply.
        DialogSetShow();

        Intent intent = new Intent(WifiHotSpotUtil.Companion.getACTION());
        intent.putExtra("MSG",strings);
        sendBroadcast(intent);
    }

    /**
     * Builds the JSON text by string concatenation, e.g. two parameters A and B give
     * {"type":"<type>","params":[A,B]}. type is inserted without escaping.
     */
    protected String getJsonListString(List<Parameter> p){
        String jsonString = "";
        JSONStringer jsonStringer = new JSONStringer();
        try {
            String ParamStr = "";
            jsonStringer.array();
            int size =p.size();
            for (int i = 0 ;i<size;){
                Parameter Parameter = p.get(i);
                if(ParamStr.isEmpty()){
                    ParamStr = "{\"type\":\""+type+"\","+"\"params\":["+Parameter.toJsonString();
                }else {
                    ParamStr = ParamStr+ ","+Parameter.toJsonString();
                }
                i++;
            }
            // An empty list gets just the header plus the closing, giving
            // {"type":"<type>","params":[]}.
            ParamStr = (ParamStr.isEmpty() ? "{\"type\":\""+type+"\","+"\"params\":[" : ParamStr)+"]}";
           jsonString= ParamStr;
        } catch (JSONException e) {
        }
        // Returns an empty string if a JSONException was caught.
        return jsonString;
    }



}
