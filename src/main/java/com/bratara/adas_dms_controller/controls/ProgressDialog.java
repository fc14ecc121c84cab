/*
 * A non-cancelable dialog with a rotating image, a progress bar and a percent label. The views and
 * the rotation animation exist only after onCreate, so before then setProgress only stores its
 * value and start and stop skip their view work. stop also notifies the DialogListen whether or
 * not the views exist.
 */
package com.bratara.adas_dms_controller.controls;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratara.adas_dms_controller.MyApplication;
import com.bratara.adas_dms_controller.R;

public class ProgressDialog extends Dialog {
    private ImageView progress1;
    private Context mContext;
    private Animation rotate;
    private int progress;
    private TextView tvText;
    private ProgressBar progressBar;
    private DialogListen listen;
    /**
     * onCreate reads mContext for the width, which each constructor sets.
     */
    public ProgressDialog(Context context) {
        // Uses the transparent dialog style unless a theme is passed.
        super(context, R.style.dialogTransparent);
        mContext = context;
    }

    public ProgressDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    protected ProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    /**
     * Shows the value as text with a percent sign, e.g. 45 gives "45%". Before onCreate only the
     * value is kept, since the views are found there.
     */
    public void setProgress(int progress){
        this.progress=progress;
        if(progressBar!=null&&tvText!=null) {
            progressBar.setProgress(progress);
            tvText.setText(progress + "%");
        }
    }
    public int getProgress(){
        return progress;
    }
    /**
     * Stops the rotation and then calls complete on the listener; the listener is called even
     * before onCreate, when there is nothing to stop.
     */
    public void stop(){
        if(progress1!=null&&rotate!=null) {
            progress1.clearAnimation();
            progress1.invalidate();
        }
        if(listen!=null) {
            listen.complete();
        }
    }
    public void start(){
        if(progress1!=null&&rotate!=null) {
           progress1.startAnimation(rotate);
            progress1.invalidate();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        setCancelable(false);

        // Loaded from the application context, and the same Animation object is reused by start
        // after stop.
        rotate = AnimationUtils.loadAnimation(MyApplication.getAppContext(), R.anim.rotate);

        Window dialogWindow  = getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        // The window is 90% of the screen width, so 1080 px gives 972 px; dimAmount 0.3 lightly
        // darkens what lies behind.
        params.width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.9);
        params.dimAmount=0.3f; //0->1
        dialogWindow.setAttributes(params);
        dialogWindow.setGravity(Gravity.CENTER);

        progress1 = (ImageView) findViewById(R.id.Progress);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        tvText = (TextView) findViewById(R.id.tvText);

        // Rotation starts as soon as the dialog is created, with no call to start needed.
        progress1.startAnimation(rotate);
    }

    public void setDialogListen(DialogListen dialogListen) {
        this.listen = dialogListen;
    }
    public interface DialogListen
    {
        public void complete();
    }

}
