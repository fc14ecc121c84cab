/*
 * Shows a text field with a tip line under it. setView sets the valid numeric range and the tip
 * message, and checkIntContent checks the text against that range, showing the tip if the value
 * fails. The setView overloads store start, end and textType inside runnables given to
 * ThreadUtils.runOnUiThread. A check made before such a runnable has run still uses the old range.
 * The getters parse the trimmed text and return 0 whenever it fails to parse.
 */
package com.bratara.adas_dms_controller.controls;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratara.adas_dms_controller.R;
import com.bratara.adas_dms_controller.Util.ThreadUtils;

//EditText框的显示控制组件
public class EditAndTip extends LinearLayout {
    /**
     * Set by the int or float overload of setView. textType stays 0, matching neither, until one
     * of them has run.
     */
    public static int TEXT_TYPE_INT = 1, TEXT_TYPE_FLOAT = 2;
    private Context context;
    private TextView textContent;
    private TextView textTip;
    /**
     * Both bounds are -1 until a setView overload has run, and the range is inclusive at both
     * ends.
     */
    private double start = -1;
    private double end = -1;
    private int textType;
    private boolean isShowTip = false;

    public EditAndTip(Context context) {
        this(context, null);
    }

    public EditAndTip(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.edit_tip, this);
        textContent = findViewById(R.id.text_content);
        textTip = findViewById(R.id.text_tip);
    }

    public void setContent(String content) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textContent.setText(content);
                // Any new content hides the error tip, so it has to be checked again before the
                // tip can reappear.
                textTip.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Returns 0 for empty text, text that is not a number or a value outside the int range. For
     * example "12a" and "3000000000" both give 0, the same as a real 0 typed in.
     */
    public int getContent() {
        int a = 0;
        try {
            a = Integer.parseInt(textContent.getText().toString().trim());
        } catch (NumberFormatException e) {
        }

        return a;
    }

    public long getContentLong() {
        long a = 0;
        try {
            a = Long.parseLong(textContent.getText().toString().trim());
        } catch (NumberFormatException e) {
        }
        return a;
    }

    public float getContentFloat() {
        float a = 0;
        try {
            a = Float.parseFloat(textContent.getText().toString().trim());
        } catch (NumberFormatException e) {
        }

        return a;
    }

    /**
     * Parses the same way as getContentFloat and gives the same result.
     */
    public float getFloatContent() {
        float a = 0;
        try {
            a = Float.parseFloat(textContent.getText().toString().trim());
        } catch (NumberFormatException e) {
        }

        return a;
    }

    public void setTipState(boolean isTipError) {
        isShowTip = isTipError;
        // The runnable reads isShowTip when it runs, not when it is posted, so if two calls come
        // quickly, both runnables apply the later value.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShowTip) textTip.setVisibility(View.VISIBLE);
                else textTip.setVisibility(View.GONE);
            }
        });
    }

    public void setEditState(boolean editable) {
        textContent.setEnabled(editable);
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textContent.setEnabled(editable);
            }
        });

    }

    public void setEnableInput(boolean show) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show) textContent.setVisibility(View.VISIBLE);
                else textContent.setVisibility(View.GONE);
            }
        });

    }

    /**
     * If neither setView kind has been called, textType matches no branch and the method returns
     * false without touching the tip. Example: after setView(1, 100), "100" passes, while "101"
     * and "" each show the tip and return false.
     */
    public boolean checkIntContent() throws Exception {
        if (textType == TEXT_TYPE_INT) {
            try {
                int content = Integer.parseInt(textContent.getText().toString().trim());
                // The int is widened to double to compare it with the stored bounds, so
                // whole-number bounds behave exactly.
                if (content >= start && content <= end) {
                    setTipState(false);
                    return true;
                } else {
                    setTipState(true);
                    return false;
                }
            } catch (NumberFormatException ex) {
                setTipState(true);
                return false;
            }
        } else if (textType == TEXT_TYPE_FLOAT) {
            try {
                // Accepts any form that Double.parseDouble reads, such as "1e2", which is 100.
                double ncontent = Double.parseDouble(textContent.getText().toString().trim());
                if (ncontent >= start && ncontent <= end) {
                    setTipState(false);
                    return true;
                } else {
                    setTipState(true);
                    return false;
                }
            } catch (NumberFormatException ex) {
                setTipState(true);
                return false;
            }
        }

        return false;

    }


    /**
     * maxLength is used both as the upper bound and, through setMaxLines, as the source of the
     * input length limit. Example: setView(0, 255) allows 0 to 255 and limits typing to 3
     * characters; the tip shows the bounds rounded to whole numbers.
     */
    public void setView(int begin, int maxLength) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                start = begin;
                end = maxLength;
                textTip.setText(String.format(context.getString(R.string.tip_parameter_error_int), (long) Math.round(start), (long) Math.round(end)));
                textType = TEXT_TYPE_INT;
                setMaxLines(maxLength);
            }
        });

    }

    public void setView(int begin, long maxLength) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                start = begin;
                end = maxLength;
                textTip.setText(String.format(context.getString(R.string.tip_parameter_error_int), (long) Math.round(start), (long) Math.round(end)));
                textType = TEXT_TYPE_INT;
                setMaxLines(maxLength);
            }
        });

    }

    /**
     * This overload sets no length filter, so a limit set earlier by an int setView stays in
     * force.
     */
    public void setView(float begin, float end) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                start = begin;
                EditAndTip.this.end = end;
                textTip.setText(String.format(context.getString(R.string.tip_parameter_error_float), start, EditAndTip.this.end));
                textType = TEXT_TYPE_FLOAT;
            }
        });

    }

    /**
     * Counts the decimal digits of max by dividing by 10 until the value reaches 0. For example
     * 255 → 25 → 2 → 0 gives 3. A max of 0 gives a length of 0, which allows no input at all. -50
     * gives 2, and the minus sign takes up one of those two characters.
     */
    public void setMaxLines(long max) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // input length limited to the number of digits of max
                long a = max;
                int length = 0;
                while (a != 0) {
                    a = a / 10;
                    length++;
                }

                InputFilter[] filters = {new InputFilter.LengthFilter(length)};
                textContent.setFilters(filters);
            }
        });

    }


}
