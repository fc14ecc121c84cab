/*
 * Base activity that shares one progress dialog and a common status-bar style. onCreate builds the
 * dialog and attaches a listener whose complete callback dismisses it on the UI thread.
 * startprogressDialog and stopprogressDialog also post their work to the UI thread, so they can be
 * called from any thread, but only after onCreate has created the dialog. Each setContentView
 * overload first sets the layout, then colours the status bar with getStatusBarColor and leaves
 * full-screen mode.
 */
package com.bratara.adas_dms_controller.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;

import com.bratara.adas_dms_controller.R;
import com.bratara.adas_dms_controller.controls.ProgressDialog;

public class BaseActivity extends AppCompatActivity {
    /**
     * Null until onCreate runs. Any dialog helper posted before then would throw a
     * NullPointerException on the UI thread.
     */
    protected ProgressDialog Progressdialog;

    /**
     * complete may arrive off the UI thread, so the dismissal is posted to the UI thread rather
     * than run in place.
     */
    protected ProgressDialog.DialogListen ProgressDialogListen = new ProgressDialog.DialogListen() {
        @Override
        public void complete() {
            BaseActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaseActivity.this.Progressdialog.dismiss();
                }
            });
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.Progressdialog = new ProgressDialog(this);
        this.Progressdialog.setDialogListen(ProgressDialogListen);

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }


    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Runs after the layout is set, so a subclass's getStatusBarColor override takes effect.
        // Clearing FLAG_FULLSCREEN keeps the status bar visible.
        setStatusBar(getStatusBarColor());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//取消设置全屏状态
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        setStatusBar(getStatusBarColor());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//取消设置全屏状态
    }

    /**
     * On versions below Android 6.0 nothing changes. On newer versions, system-bar background
     * drawing is enabled and translucency is cleared, which setStatusBarColor needs in order to
     * show the colour.
     */
    protected void setStatusBar(int color){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //android 6.0以上
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(color);//设置状态栏背景颜色
            // setSystemUiVisibility replaces all flags, so choosing one branch also drops any
            // other UI flags that were set earlier.
            if (isLightColor(color)){
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else{
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    private boolean isLightColor(int color) {
        // Pure white has luminance 1.0 and gets dark status icons; pure black has luminance 0.0
        // and keeps the default light icons.
        return ColorUtils.calculateLuminance(color) >= 0.5;
    }

    /**
     * Subclasses override this to use a colour other than colorMain.
     */
    protected int getStatusBarColor(){
        return getResources().getColor(R.color.colorMain);
    }


    protected void stopprogressDialog(){
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseActivity.this.Progressdialog.stop();
            }
        });
    }

    /**
     * start then show run together in one posted task, so the dialog is started before it becomes
     * visible.
     */
    protected void startprogressDialog(){
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseActivity.this.Progressdialog.start();
                BaseActivity.this.Progressdialog.show();
            }
        });
    }





}
