/*
 * Wraps the app's private "otaupdata" SharedPreferences, which hold one update run's state: file
 * directory and names, FC3 and jsalt fields, status and in-progress flags, and an IMEI string.
 * Each instance reads through one SharedPreferences and writes through a single Editor made in the
 * constructor. Every put and clear commits synchronously. The clear methods reset groups of keys
 * to empty strings or false, and cleatAllByFinish also resets the in-progress flags that cleatAll
 * leaves alone.
 */
package com.bellebex.mei_utils.Updata;

import android.content.Context;
import android.content.SharedPreferences;

import com.bellebex.mei_utils.KLogUtil;
import com.bellebex.mei_utils.MyApp;

public class UpdataSP {
  public final String FC3_MARK = "fc3str";
  public final String IS_GPRS_UPDATA = "isgprsupdata";//是不是gprs升级
  public final String FC3_LINKNO = "fc3linkno";
  public final String LAST_VERSION_CODE = "lastversioncode";
  public final String FILE_NAME = "filename";
  public final String FILE_PATH = "filepath";
  public final String FILE_PATH_NOSUFFIX = "filepathnosuffix";//没有后缀的文件名
  public final String FILE_MCU_NAME = "file_mcu_name";
  public final String FILE_ANDROID_NAME = "file_android_name";


  //jsalt升级
  public final String IS_JSALT_UPDATA = "isjsaltupdata";
  public final String JSALT_REPLY_SUCCESS = "jsalt_reply_success";
  public final String JSALT_REPLY_FAILURE = "jsalt_reply_failure";

  //是否取消升级
  public final String IS_CANCEL_Updata = "is_cancel_updata";

  //分别对应升级状态
  public final String IS_UP_ANDROID = "is_up_android";
  public final String IS_UP_MCU = "is_up_mcu";

  //是否正在升级中
  public final String IS_UP_ANDROID_Ing = "is_up_android_ing";
  public final String IS_UP_MCU_Ing = "is_up_mcu_ing";

  public final String IMEI = "imei";

  private SharedPreferences updataSPRead;
  private SharedPreferences.Editor updataSPWrite;
  private Context mContext;

  public UpdataSP (Context context) {
    mContext = context;
    updataSPRead = mContext.getSharedPreferences("otaupdata", Context.MODE_PRIVATE);
    // One editor is reused for all writes; since every method commits, no edits stay pending
    // between calls.
    updataSPWrite = updataSPRead.edit();
  }

  public SharedPreferences getUpdataSPRead() {
    return updataSPRead;
  }

  public SharedPreferences.Editor getUpdataSPWrite() {
    return updataSPWrite;
  }

  /**
   * Sets the keys to empty strings instead of removing them; getString returns "" either way, so
   * readers cannot tell the two apart.
   */
  public void clearFile() {
    updataSPWrite.putString(FILE_NAME, "");
    updataSPWrite.putString(FILE_PATH, "");
    updataSPWrite.putString(FILE_PATH_NOSUFFIX, "");
    updataSPWrite.putString(FILE_MCU_NAME, "");
    updataSPWrite.putString(FILE_ANDROID_NAME, "");
    updataSPWrite.commit();
  }

  public void clearFC3() {
    updataSPWrite.putString(FC3_MARK, "");
    // The link number is reset to whatever MyApp.Companion.getLastLinkNO() returns, not zeroed.
    updataSPWrite.putInt(FC3_LINKNO, MyApp.Companion.getLastLinkNO());
    updataSPWrite.putBoolean(IS_GPRS_UPDATA,false);
    updataSPWrite.commit();
  }



  public void clearJsalt() {
    updataSPWrite.putString(JSALT_REPLY_SUCCESS, "");
    updataSPWrite.putString(JSALT_REPLY_FAILURE, "");
    updataSPWrite.putBoolean(IS_JSALT_UPDATA,false);
    updataSPWrite.commit();
  }

  /**
   * Each helper commits on its own, so this makes four commits; the in-progress flags and
   * LAST_VERSION_CODE are left untouched.
   */
  public void cleatAll() {
    clearFile();
    clearFC3();
    clearJsalt();
    updataSPWrite.putBoolean(IS_UP_MCU, false);
    updataSPWrite.putBoolean(IS_UP_ANDROID, false);
    updataSPWrite.putBoolean(IS_CANCEL_Updata,false);
    updataSPWrite.putString(IMEI, "");
    updataSPWrite.commit();
  }

  /**
   * UpdataAndroid calls this when an update is cancelled; it also releases the in-progress guard,
   * so a later run can install again.
   */
  public void cleatAllByFinish() {
    cleatAll();
    updataSPWrite.putBoolean(IS_UP_ANDROID_Ing, false);
    updataSPWrite.putBoolean(IS_UP_MCU_Ing, false);
    updataSPWrite.commit();
  }


  public void putString(String key, String value) {
    updataSPWrite.putString(key, value);
    updataSPWrite.commit();
  }

  /**
   * Missing keys read as "" here, as -1 from getInt unless a default is given, and as false from
   * getBoolean.
   */
  public String getString(String key) {
    return updataSPRead.getString(key, "");
  }

  public void putInt(String key, int value) {
    updataSPWrite.putInt(key, value);
    updataSPWrite.commit();
  }

  public int getInt(String key) {
    return updataSPRead.getInt(key, -1);
  }

  public int getInt(String key, int defaultValue) {
    return updataSPRead.getInt(key, defaultValue);
  }

  public void putBoolean(String key, boolean value) {
    updataSPWrite.putBoolean(key, value);
    updataSPWrite.commit();
  }

  public boolean getBoolean(String key) {
    return updataSPRead.getBoolean(key, false);
  }


  /**************************立即写入sp，防止都市***************************/
  public void syncNow() {
    try {
      Runtime.getRuntime().exec("sync");
      KLogUtil.Companion.get().e("Updata","立刻写入sp,防止都市");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
