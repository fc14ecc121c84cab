/*
 * Wraps one private SharedPreferences store named "jsalt_parameter" and offers int and long
 * getters and setters, each of which commits its write at once. One editor is created in the
 * constructor and shared by every put method. The same editor is also handed out through
 * getUpdataSPWrite.
 */
package com.bellebex.mei_utils.Agreement.jsalt;

import android.content.Context;
import android.content.SharedPreferences;

public class JsaltSP {
    public final String DMS_PARAMETER = "jsalt_dms_parameter";
    public final String ADAS_PARAMETER = "jsalt_adas_parameter";
    public final String DMS_ALARM_ID = "jsalt_dms_alarm_id";
    public final String ADAS_ALARM_ID = "jsalt_adas_alarm_id";
    private Context mContext;
    private SharedPreferences jsaltSPRead;
    private SharedPreferences.Editor jsaltSPWrite;


    public JsaltSP(Context context) {
        mContext = context;
        jsaltSPRead = mContext.getSharedPreferences("jsalt_parameter", Context.MODE_PRIVATE);
        // Every write reuses this one editor, so anything staged through getUpdataSPWrite is also
        // committed by the next putInt or putLong.
        jsaltSPWrite = jsaltSPRead.edit();
    }

    public SharedPreferences getUpdataSPRead() {
        return jsaltSPRead;
    }

    public SharedPreferences.Editor getUpdataSPWrite() {
        return jsaltSPWrite;
    }

    /**
     * 获取int型
     *
     * @param title 标题
     * @return 值
     */
    public int getInt(String title) {
        // A missing key returns -1, so a stored -1 looks the same as no value.
        return jsaltSPRead.getInt(title, -1);
    }

    /**
     * 保存int型
     *
     * @param title 标题
     * @param i     值
     */
    public void putInt(String title, int i) {
        jsaltSPWrite.putInt(title, i);
        // commit writes synchronously and blocks the calling thread until the file is saved.
        jsaltSPWrite.commit();
    }

    /**
     * 获取long型
     *
     * @param title 标题
     * @return 值
     */
    public long getLong(String title) {
        // A missing key returns 0.
        return jsaltSPRead.getLong(title, 0);
    }

    /**
     * 保存long型
     *
     * @param title 标题
     * @param i     值
     */
    public void putLong(String title, long i) {
        jsaltSPWrite.putLong(title, i);
        jsaltSPWrite.commit();
    }
}
