/*
 * A labelled numeric input row: a title, the content text, an optional right-hand text and a tip
 * shown when the content is out of range. The range setView overloads store inclusive bounds and
 * an integer or decimal mode, and they fill in the tip text. checkIntContent then parses the
 * content in that mode, compares it with the bounds and shows or hides the tip. Most setters wrap
 * their view changes in a Runnable given to ThreadUtils.runOnUiThread, while the getters read the
 * content text directly.
 */
package com.bratara.adas_dms_controller.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratara.adas_dms_controller.R;
import com.bratara.adas_dms_controller.Util.ThreadUtils;

public class TextAndEdit extends LinearLayout {
    public static int TEXT_TYPE_INT = 1;
    public static int TEXT_TYPE_FLOAT = 2;
    private Context context;
    private TextView textTitle;
    private TextView textContent;
    private TextView textRight;
    private TextView textTip;
    /**
     * start and end are both -1 and textType is 0 until a range setView overload runs, so until
     * then checkIntContent returns false without touching the tip.
     */
    private double start = -1;
    private double end = -1;
    private int textType;
    private boolean isShowTip = false;

    public TextAndEdit(Context context) {
        this(context, null);
    }

    public TextAndEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.text_edit, this);
        textTitle = (TextView) findViewById(R.id.text_title);
        textContent = (TextView) findViewById(R.id.text_content);
        textTip = (TextView) findViewById(R.id.text_tip);
        textRight = (TextView) findViewById(R.id.text_right);
    }


    /**
     * New content also hides any range tip left from an earlier check.
     */
    public void setContent(final String content) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textContent.setText(content);
                textTip.setVisibility(GONE);
            }
        });
    }

    /**
     * The trimmed text is parsed as an int. Empty, non-numeric or out-of-int text gives 0, so
     * "3000000000" gives 0 here while getContentLong returns it.
     */
    public int getContent() {
        try {
            return Integer.parseInt(textContent.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public long getContentLong() {
        try {
            return Long.parseLong(textContent.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Returns 0 for empty or unparsable text, so a result of 0 cannot be told apart from a failed
     * parse.
     */
    public float getContentFloat() {
        try {
            return Float.parseFloat(textContent.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public float getFloatContent() {
        try {
            return Float.parseFloat(textContent.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The field is set at once and the Runnable reads it when it runs, so after several quick
     * calls the tip follows the last value.
     */
    public void setTipState(boolean state) {
        isShowTip = state;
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

    /**
     * Enables or disables the content view only; its visibility is left as it is.
     */
    public void setEditState(final boolean state) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textContent.setEnabled(state);
            }
        });
    }

    /**
     * Hides with GONE, so the content takes no space in the row.
     */
    public void setEnableInput(final boolean isShow) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShow) {
                    textContent.setVisibility(View.VISIBLE);
                } else {
                    textContent.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Works for both modes despite its name, and the bounds are inclusive. After setView(title, 0,
     * 100), "100" passes and hides the tip, "101" fails and shows it, and "abc" or "1.5" fails to
     * parse as a long and shows it. With no mode set, it returns false.
     */
    public boolean checkIntContent() throws Exception {
        if (textType == TEXT_TYPE_INT) {
            try {
                // Parsed as long (a bound may be 4294967295), widened to double to compare with the bounds.
                double con = Long.parseLong(textContent.getText().toString().trim());
                if (con >= start && con <= end) {
                    setTipState(false);
                    return true;
                } else {
                    setTipState(true);
                    return false;
                }
            } catch (NumberFormatException e) {
                setTipState(true);
                return false;
            }
        } else if (textType == TEXT_TYPE_FLOAT) {
            try {
                // Decimal mode accepts any text that Double.parseDouble accepts, as long as it
                // falls within the bounds, so "2.5" passes for a range of 0 to 5.
                double con = Double.parseDouble(textContent.getText().toString().trim());
                if (con >= start && con <= end) {
                    setTipState(false);
                    return true;
                } else {
                    setTipState(true);
                    return false;
                }
            } catch (NumberFormatException e) {
                setTipState(true);
                return false;
            }
        }
        return false;
    }

    /**
     * An int title goes to TextView.setText(int), so it is a string resource id rather than a
     * number to display.
     */
    public void setView(final int title, final String content) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textTitle.setText(title);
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

    public void setView(final int title) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textTitle.setText(title);
            }
        });
    }

    /**
     * start, end and textType are set inside the Runnable, so checkIntContent sees the new range
     * only after that Runnable has run.
     */
    public void setView(final String title, final int start, final int end) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textTitle.setText(title);
                TextAndEdit.this.start = start;
                TextAndEdit.this.end = end;
                // Math.round turns the double bounds into longs for the integer tip format.
                textTip.setText(String.format(context.getString(R.string.tip_parameter_error_int), Math.round(TextAndEdit.this.start), Math.round(TextAndEdit.this.end)));
                textType = TEXT_TYPE_INT;
            }
        });
    }

    /**
     * Same as the String-title overload, except the title is a string resource id.
     */
    public void setView(final int title, final int start, final int end) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textTitle.setText(title);
                TextAndEdit.this.start = start;
                TextAndEdit.this.end = end;
                textTip.setText(String.format(context.getString(R.string.tip_parameter_error_int), Math.round(TextAndEdit.this.start), Math.round(TextAndEdit.this.end)));
                textType = TEXT_TYPE_INT;
            }
        });
    }

    public void setView(final int title, final int start, final long end) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textTitle.setText(title);
                TextAndEdit.this.start = start;
                // A long end is widened to double, which is exact for values up to 2^53, such as
                // 4294967295.
                TextAndEdit.this.end = end;
                textTip.setText(String.format(context.getString(R.string.tip_parameter_error_int), Math.round(TextAndEdit.this.start), Math.round(TextAndEdit.this.end)));
                textType = TEXT_TYPE_INT;
            }
        });
    }

    public void setView(final String title, final int start, final long end) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textTitle.setText(title);
                TextAndEdit.this.start = start;
                TextAndEdit.this.end = end;
                textTip.setText(String.format(context.getString(R.string.tip_parameter_error_int), Math.round(TextAndEdit.this.start), Math.round(TextAndEdit.this.end)));
                textType = TEXT_TYPE_INT;
            }
        });
    }

    /**
     * Float bounds are widened to double and formatted with the decimal tip string, and textType
     * switches to decimal mode.
     */
    public void setView(final String title, final float start, final float end) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textTitle.setText(title);
                TextAndEdit.this.start = start;
                TextAndEdit.this.end = end;
                textTip.setText(String.format(context.getString(R.string.tip_parameter_error_float), TextAndEdit.this.start, TextAndEdit.this.end));
                textType = TEXT_TYPE_FLOAT;
            }
        });
    }

    public void setView(final int title, final float start, final float end) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textTitle.setText(title);
                TextAndEdit.this.start = start;
                TextAndEdit.this.end = end;
                textTip.setText(String.format(context.getString(R.string.tip_parameter_error_float), TextAndEdit.this.start, TextAndEdit.this.end));
                textType = TEXT_TYPE_FLOAT;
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
     * Also makes the right text visible; no method of this class hides it again.
     */
    public void setRightText(final String title) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textRight.setText(title);
                textRight.setVisibility(View.VISIBLE);
            }
        });
    }
}
