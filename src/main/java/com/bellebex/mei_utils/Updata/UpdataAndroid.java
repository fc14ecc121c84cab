/*
 * Drives an update of this app from a downloaded APK. It reads the file location from UpdataSP and
 * compares the APK's versionCode with the running app's. It then hands the file to
 * SilentInstallTool whether the new code is higher or lower. Flags in UpdataSP gate each run: a
 * cancel flag clears all update state and stops, and an in-progress flag, set here before
 * installing, makes a repeat call return early. ReAPP schedules a relaunch one second ahead and
 * then ends the process.
 */
package com.bellebex.mei_utils.Updata;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.bellebex.mei_utils.BroadcastReceiver.InstallResultReceiver;

import java.io.File;

public class UpdataAndroid {

  public final static String TGA = "AndroidUtil";

  //获取apk信息，如果存在，返回VersionCode，否则返回0。
  public static int getApkVersion(Context context,String path) {
    // getPackageArchiveInfo parses the file without installing it; a file it cannot parse gives
    // null and so 0.
    PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
    if (packageInfo != null) {
      return packageInfo.versionCode;
    } else {
      return 0;
    }
  }

  //获取当前应用的VersionCode
  public static int getApkVersion(Context context) {
    PackageManager packageManager = context.getPackageManager();
    PackageInfo packageInfo = null;
    try {
      // Flag value 1 is PackageManager.GET_ACTIVITIES; only versionCode is read.
      packageInfo = packageManager.getPackageInfo(context.getPackageName(), 1);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    if (packageInfo != null) {
      return packageInfo.versionCode;
    } else {
      return 0;
    }
  }

  public static void startUpdataAndroid(Context context) {
    UpdataSP sp = new UpdataSP(context);
    String filepath = sp.getString(sp.FILE_PATH) + File.separator + sp.getString(sp.FILE_ANDROID_NAME);
    File file = new File(filepath);
    Log.e("Updata", file.getAbsolutePath());

    if (file.exists()) {
      //比较
      int v1 = getApkVersion(context);
      int v2 = getApkVersion(context, file.getAbsolutePath());
      Log.e("Updata", "v1=" + v1 + "   v2=" + v2);

      //先把设备的 android 版本存起来
      sp.putInt(sp.LAST_VERSION_CODE, v1);

      //是否取消了升级
      if (sp.getBoolean(sp.IS_CANCEL_Updata)) {
        Log.e("Updata", "取消升级");
        sp.cleatAllByFinish();
        return;
      }

      Log.e("Updata", "WebServerManager准备安装的安卓CODE:" + v2 + " apkfile:" + file);
      // Nothing in this method clears the flag, so later calls return here until something else
      // resets it, such as cleatAllByFinish.
      if (sp.getBoolean(sp.IS_UP_ANDROID_Ing)) {
        Log.e("Updata", "执行android升级中");
        return;
      } else {
        sp.putBoolean(sp.IS_UP_ANDROID_Ing, true);
      }

      // Both branches run the same install, and a downgrade depends on the allow-downgrade request
      // inside SilentInstallTool; equal codes, e.g. v1 = v2 = 5, take the else branch and
      // reinstall.
      if (v2 > v1) {//升级版本
        Log.e("Updata", "升级");
        SilentInstallTool test = new SilentInstallTool();
        test.installApp(file.getAbsolutePath(), context, InstallResultReceiver.class);
      } else {//降级版本
        Log.e("Updata", "降级");

        SilentInstallTool test = new SilentInstallTool();
        test.installApp(file.getAbsolutePath(), context, InstallResultReceiver.class);
      }
    } else {
      Log.e("Updata", "文件不存在");
    }
  }

  public static void ReAPP(AppCompatActivity activity){
    Intent intent = activity.getBaseContext().getPackageManager().getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
    // The launch intent becomes a one-shot PendingIntent that the alarm service fires 1000 ms from
    // now; RTC does not wake the device, so the relaunch waits until it is awake.
    PendingIntent restartIntent = PendingIntent.getActivity(activity.getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
    AlarmManager mgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent); // 1秒钟后重启应用
    Log.e(TGA, Thread.currentThread().getName()+"重启APP");
    // exit(0) ends the process at once; the alarm is held by the system, so it still fires and
    // starts the app again.
    System.exit(0);
  }

}
