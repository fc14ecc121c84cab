/*
 * A titled text field whose trimmed content can be checked against optional minimum and maximum
 * lengths, with a tip line shown when a check fails. The limit setters store the bounds and write
 * the matching message into the tip. checkIntContent then compares the content with those bounds
 * and shows or hides the tip through setTipState. Content, title, tip and enabled-state updates go
 * through ThreadUtils.runOnUiThread, while the limit setters and getContent touch the views
 * directly.
 */
package com.bratara.adas_dms_controller.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratara.adas_dms_controller.R;
import com.bratara.adas_dms_controller.Util.ThreadUtils;

public class TextAndStrEdit extends LinearLayout {
    private Context context;
    private TextView textTitle;
    private TextView textContent;
    private TextView textTip;

    /**
     * Length bounds in characters; -1 means no bound, so checkIntContent skips that side.
     */
    private int contentMaxLen = -1;
    private int contentMinLen = -1;
    /**
     * Applied to the content view only once, in the constructor, so changing the field later has
     * no effect.
     */
    private int contentMaxLine = 5;
    private boolean isShowTip = false;

    public TextAndStrEdit(Context context) {
        this(context, null);
    }

    public TextAndStrEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.text_edit_str, this);
        textTitle = findViewById(R.id.text_title);
        textContent = findViewById(R.id.text_content);
        textTip = findViewById(R.id.text_tip);
        textContent.setMaxLines(contentMaxLine);
    }

    /**
     * Replacing the content also hides any tip left by an earlier failed check.
     */
    public void setContent(final String val) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textContent.setText(val);
                textTip.setVisibility(GONE);
            }
        });
    }

    public void setView(final int titleId, final String content) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textTitle.setText(titleId);
                textContent.setText(content);
            }
        });

    }

    public void setView(final String title, final String content) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textTitle.setText(title);
                textContent.setText(content);
            }
        });
    }

    public void setView(final int titleId) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textTitle.setText(titleId);
            }
        });
    }

    public void setView(final String title) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textTitle.setText(title);
            }
        });
    }

    /**
     * Leading and trailing whitespace is dropped, so "  ab  " counts as length 2 in
     * checkIntContent.
     */
    public String getContent() {
        return textContent.getText().toString().trim();
    }

    /**
     * Each limit setter overwrites the tip text. After setContextMaxLen then setContextMinLen, the
     * tip shows only the minimum message, though both bounds are enforced.
     */
    public void setContextMaxLen(int len) {
        contentMaxLen = len;
        textTip.setText(String.format(context.getString(R.string.tip_parameter_error_str_max), contentMaxLen));
    }

    public void setContextMinLen(int len) {
        contentMinLen = len;
        textTip.setText(String.format(context.getString(R.string.tip_parameter_error_str_min), contentMinLen));
    }

    public void setContextLen(int minLen, int maxLen) {
        contentMaxLen = maxLen;
        contentMinLen = minLen;
        textTip.setText(String.format(context.getString(R.string.tip_parameter_error_str), contentMinLen, contentMaxLen));
    }

    /**
     * The flag is stored at once on the calling thread, and the runnable reads the flag rather
     * than the argument, so checkIntContent sees the new state immediately.
     */
    public void setTipState(final boolean show) {
        isShowTip = show;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShowTip) {
                    textTip.setVisibility(VISIBLE);
                } else {
                    textTip.setVisibility(GONE);
                }
            }
        });
    }

    public void setEditState(final boolean enabled){
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textContent.setEnabled(enabled);
            }
        });
    }

    /**
     * The maximum is tested before the minimum, and the first failure shows the tip and returns
     * false. With bounds 2 and 8, "abcdefghi" has length 9 and fails, while "abc" passes and hides
     * a tip left visible earlier.
     */
    public boolean checkIntContent() throws Exception {
        if (contentMaxLen != -1) {
            if (getContent().length() > contentMaxLen) {
                setTipState(true);
                return false;
            }
        }

        if (contentMinLen != -1) {
            if (getContent().length() < contentMinLen) {
                setTipState(true);
                return false;
            }
        }

        // Hiding only when the flag is set avoids posting an update on every successful check.
        if (isShowTip) {
            setTipState(false);
        }
        return true;
    }
}
