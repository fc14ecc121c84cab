/*
 * A modal two-button dialog that shows a message and an optional title. A title and content given
 * before onCreate are kept in fields and applied there, and later setters update the views
 * directly. Each button calls the matching DialogListen method, if one is set, and then dismisses
 * the dialog.
 */
package com.bratara.adas_dms_controller.controls;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.bratara.adas_dms_controller.R;

public class NoteDialog extends Dialog implements View.OnClickListener {

    private TextView tv_title, tv_content, tv_left, tv_right;
    private Context mContext;
    /**
     * Default title, used when a title is shown but none was given.
     */
    private String sTitle = "Note";
    private String sContent;
    private DialogListen listen;
    private boolean IsShowTitle = true;


    /**
     * Content only; the title is hidden.
     */
    public NoteDialog(Context context, String sContent) {
        super(context);
        this.mContext = context;
        this.sContent = sContent;
        IsShowTitle = false;
    }

    public NoteDialog(Context context, String sTitle, String sContent) {
        super(context);
        this.mContext = context;
        this.sTitle = sTitle;
        this.sContent = sContent;
    }

    /**
     * When the flag is true, the title text stays the default "Note".
     */
    public NoteDialog(Context context, boolean IsShowTitle, String sContent) {
        super(context);
        this.mContext = context;
        this.sContent = sContent;
        this.IsShowTitle = IsShowTitle;
    }

    public void setContent(String sContent) {
        this.sContent = sContent;
        if (tv_content != null) {
            tv_content.setText(sContent);
        }
    }

    /**
     * This also marks the title as shown, but visibility is applied only in onCreate, so after
     * that only the text changes.
     */
    public void setTitle(String sTitle) {
        IsShowTitle = true;
        this.sTitle = sTitle;
        if (tv_title != null) {
            tv_title.setText(sTitle);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_note);
        // Clearing FLAG_ALT_FOCUSABLE_IM stops the window from inverting its input-method
        // focusability, so the soft keyboard follows the window's normal focus.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Not cancelable, so the back key and outside taps do not close it; only the two buttons
        // dismiss it.
        setCancelable(false);
        tv_title = (TextView) findViewById(R.id.dialog_tv_title);
        tv_title.setText(sTitle);
        tv_content = (TextView) findViewById(R.id.dialog_tv_content);
        tv_left = (TextView) findViewById(R.id.dialog_tv_left);
        tv_right = (TextView) findViewById(R.id.dialog_tv_right);

        tv_content.setText(sContent);
        if (!IsShowTitle) {
            tv_title.setVisibility(View.GONE);
        }

        tv_left.setOnClickListener(this);
        tv_right.setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The listener runs before dismiss, and the dialog closes even when no listener is set.
        if (id == R.id.dialog_tv_left) {
            if (listen != null) {
                listen.clickLeft();
            }
            dismiss();
        } else if (id == R.id.dialog_tv_right) {
            if (listen != null) {
                listen.clickRight();
            }
            dismiss();
        }

    }

    public void setDialogListen(DialogListen dialogListen) {
        this.listen = dialogListen;
    }

    public interface DialogListen {
        public void clickLeft();

        public void clickRight();
    }
}
