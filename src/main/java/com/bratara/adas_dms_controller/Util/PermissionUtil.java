/*
 * Checks and requests the app's network, Wi-Fi and storage permissions through the XXPermissions
 * library. When a permission was permanently denied, it can offer to open the system settings. It
 * also reports whether any location provider is on and whether a single permission is granted.
 */
package com.bratara.adas_dms_controller.Util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;

import java.util.List;

/*
 * Description:
 *  权限获取
 */
public class PermissionUtil {

    //获取权限 isHandOpen 被永久拒绝时打开提醒
    public  void getPermission(Context context,boolean is,boolean isHandOpen){
        // Returns at once when is is false, so callers can switch the whole check off without
        // touching the permission state.
        if(!is)return;

        // The same seven permissions are checked here and requested below, so both lists have to
        // be kept in step. When any is missing, the context is cast to Activity to make the
        // request, so it must be one.
        if(XXPermissions.isHasPermission(context, Manifest.permission.CHANGE_NETWORK_STATE,
                Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)){
            L.d("已经获得所需所有权限");
        }else {
            //如果没有获得需要的权限，那就先请求这个权限
            XXPermissions.with((Activity) context)
                    // 申请多个权限
                    .permission(Manifest.permission.CHANGE_NETWORK_STATE,
                            Manifest.permission.CHANGE_WIFI_STATE,
                            Manifest.permission.ACCESS_NETWORK_STATE,
                            Manifest.permission.ACCESS_WIFI_STATE,
                            Manifest.permission.INTERNET,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                    .request(new OnPermission() {

                        @Override
                        public void hasPermission(List<String> granted, boolean isAll) {
                            // A false isAll is treated as a partial grant, with only the granted
                            // permissions in the list.
                            if (isAll) {
                                //如果用户所有权限都获得了，那就可以尽情的玩耍啦
                                L.d("获取权限成功");

                            } else {
                                L.d("获取权限成功，部分权限未正常授予");
                            }
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean quick) {

                            // quick marks a permanent denial. Only then, and only when isHandOpen
                            // is set, is the settings dialog shown, and it also uses context.
                            if (quick) {
                                Log.d("bratara1234", "被永久拒绝授权，请手动授予权限");
                                if(isHandOpen){
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setTitle("开启权限引导");
                                    builder.setMessage("被您永久禁用的权限为应用必要权限，是否需要引导您去手动开启权限呢？");
                                    builder.setPositiveButton("好的", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            XXPermissions.gotoPermissionSettings(context);
                                        }
                                    });
                                    // The negative button only closes the dialog, so the
                                    // permissions stay denied until the next call.
                                    builder.setNegativeButton("下一次", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                                    builder.show();
                                }
                            } else {
                                L.d("获取权限失败");
                            }
                        }
                    });
        }
    }



    //判断定位是否开启
    public boolean isLocationOpen(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Location counts as on when either the GPS or the network provider is enabled.
        return gps || network;
    }

    //判断有无权限
    public static boolean checkPermission(Context context, String permission) {
        // Answers for one permission only and never requests it.
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED)
            // 已经允许
            return true;
        else
            // 拒绝允许
            return false;
    }

}
