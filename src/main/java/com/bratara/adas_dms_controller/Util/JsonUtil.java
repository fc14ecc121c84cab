/*
 * Parses device parameter messages from JSON with FastJSON and applies them. tolistParmeter
 * accepts either a JSON array or a single object. json2database walks the result, writing synced
 * parameter values into the EEP2 store, notifying a Handler for selected ids and storing ADAS
 * calibration. toJsonString goes the other way for any object.
 */
package com.bratara.adas_dms_controller.Util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.bellebex.wifi_hotspot_helper.WifiHotSpotUtil;
import com.bellebex.wifi_hotspot_helper.data.Calibration;
import com.bellebex.wifi_hotspot_helper.data.MeiParmeter;
import com.bellebex.wifi_hotspot_helper.data.Parameter;
import com.bratara.adas_dms_controller.MMParameter;
import com.bratara.eep2idhelper.ByteUtilPlus;
import com.bratara.eep2idhelper.EEP2DBHelper;
import com.bratara.eep2idhelper.EEP2ID;

import java.util.ArrayList;
import java.util.List;

/*
 * Description:
 *  工具类 JSON的转换工具 使用 阿里巴巴的FastJSON
 */
public class JsonUtil {


    public static String toJsonString(Object o) {
        String json = JSON.toJSONString(o);
        return json;
    }

    public static List<MeiParmeter> tolistParmeter(String jsonarr){
        List<MeiParmeter> parmeters = new ArrayList<>();
        try{
            // On a JSONException the text is retried as a single object. If that also fails,
            // toParmeter returns null and the list holds one null entry.
            List<MeiParmeter> parmeters1 = JSON.parseArray(jsonarr, MeiParmeter.class);
            parmeters = parmeters1;
        }catch (JSONException e){
            parmeters.add(toParmeter(jsonarr));
        }
        return parmeters;
    }

    public static MeiParmeter toParmeter(String json) {
        MeiParmeter parmeters =new MeiParmeter();
        try{
            MeiParmeter parmeter = JSON.parseObject(json, MeiParmeter.class);
            parmeters = parmeter;
        }catch (JSONException e){
            return null;
        }
        return parmeters;
    }

    public List<MeiParmeter> json2database(String json, Handler mHandler){
        EEP2DBHelper eep2DBHelper =EEP2DBHelper.getEep2DBHelper();
        List<MeiParmeter> parmeters = tolistParmeter(json);
        try {
            for(MeiParmeter meiParmeter:parmeters){
                // Only "all" and "sync_params" messages write parameters. "calibration_adas"
                // updates the calibration, and other types change nothing stored.
                if(meiParmeter.getType().equals("all") || meiParmeter.getType().equals("sync_params")){
                    for(Parameter parameter : meiParmeter.getParams()){
                        if(parameter.getValue()==null){
                            // A null value is written as ByteUtilPlus.get00Bytes(0). Otherwise the
                            // hex text is decoded, e.g. "0A1B" is stored as {0x0A, 0x1B}.
                            eep2DBHelper.updateEEP2(parameter.getId(), ByteUtilPlus.get00Bytes(0));
                        }else {
                            eep2DBHelper.updateEEP2(parameter.getId(), HexUtil.hexStringToBytes(parameter.getValue()));
                        }
                        // Only these four ids notify the Handler. Each gets its own message with
                        // what set to GET_EEP and the id in the bundle under "eepid", so the
                        // receiver can tell which entry changed.
                        if(mHandler!=null && (parameter.getId()==EEP2ID.EEP2_TRACKER_IMEI.getValue()
                        ||parameter.getId()==EEP2ID.EEP2_SYS_GET_DEVICE_FUNCTION_VERSION.getValue()
                        || parameter.getId() ==EEP2ID.EEP2_SYS_DEVICE_NAME.getValue()
                                || parameter.getId() ==EEP2ID.EEP2_MDVR_PARA_AP_CONFIG.getValue())){
                            Message msg = Message.obtain();
                            msg.what= WifiHotSpotUtil.Companion.getGET_EEP();
                            Bundle bundle = new Bundle();
                            bundle.putInt("eepid",parameter.getId());
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                        }

                    }
                }else if(meiParmeter.getType().equals("event_warm")){
                    meiParmeter.getEvent();

                }else if(meiParmeter.getType().equals("calibration_adas")){
                    Calibration instance = meiParmeter.getCalibration();
                    // The calibration is stored only when it carries car parameters.
                    if(instance.getCarParmeters()!=null){
                        MMParameter.Companion.setADAS_Calibration(instance);
                    }
                }
            }
        }catch (Exception e){
            // Any exception, including one from a null entry or null type, ends the walk with
            // null. Writes made before it stay in the store.
            return null;
        }
        return parmeters;
    }



}
