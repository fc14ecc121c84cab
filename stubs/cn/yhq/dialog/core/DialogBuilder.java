/*
 * Wraps an AlertDialog.Builder: each setter forwards to it and returns this, and show builds and
 * shows the dialog.
 */
package cn.yhq.dialog.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for cn.yhq DialogBuilder (not served by any registry): only the alert-dialog members
 * the controller calls, built on android.app.AlertDialog.
 */
public class DialogBuilder {
    private final AlertDialog.Builder builder;

    private DialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public static DialogBuilder alertDialog(Context context) {
        return new DialogBuilder(context);
    }

    public DialogBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public DialogBuilder setMessage(String message) {
        builder.setMessage(message);
        return this;
    }

    public DialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
        builder.setOnCancelListener(listener);
        return this;
    }

    public DialogBuilder setOnPositiveButtonClickListener(DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(android.R.string.ok, listener);
        return this;
    }

    public AlertDialog show() {
        return builder.show();
    }
}
