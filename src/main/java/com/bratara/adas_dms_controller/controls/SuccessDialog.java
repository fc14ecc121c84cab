/*
 * A non-cancelable dialog with a single OK button: tapping it calls clickOk on the DialogListen,
 * if one is set, and then dismisses the dialog.
 */
package com.bratara.adas_dms_controller.controls;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.bratara.adas_dms_controller.R;

public class SuccessDialog extends Dialog implements View.OnClickListener {

    private Button but1;
    private Context mContext;
    private DialogListen listen;

    public SuccessDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_success);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Not cancelable, so the button is the only way to close it.
        setCancelable(false);
        but1 = (Button) findViewById(R.id.but1);
        but1.setOnClickListener(this);
        getWindow();
        but1.getAccessibilityClassName();
    }


    @Override
    public void onClick(View view) {
        // The listener is called first, and the dialog dismisses even when no listener is set.
        if (view.getId() == R.id.but1) {
            if (listen != null) {
                listen.clickOk();
            }
            dismiss();
        }

    }

    /**
     * The listener can be set before or after show, since onClick reads it at tap time.
     */
    public void setDialogListen(DialogListen dialogListen) {
        this.listen = dialogListen;
    }

    public interface DialogListen {
        public void clickOk();
    }

}
