/*
 * A title paired with a value that can be read back as an integer or a float. Both getters parse
 * the trimmed text and fall back to 0 when it is not a number, so a caller cannot tell a real 0
 * from unparsable text.
 */
package com.bratara.adas_dms_controller.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratara.adas_dms_controller.R;

public class TextAndText extends RelativeLayout {

    private Context context;
    private TextView textTitle;
    private TextView textContent;
    private int textType;
    private float start = -1, end = -1;

    public TextAndText(Context context) {
        super(context);
    }

    public TextAndText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_text_text, this);
        textTitle = findViewById(R.id.text_title);
        textContent = findViewById(R.id.text_content);
    }

    public void setContent(String val) {
        textContent.setText(val);
    }

    /**
     * "12.5" and "" both give 0 here, while "  42 " gives 42.
     */
    public int getContent() {
        int res = 0;
        try {
            res = Integer.parseInt(textContent.getText().toString().trim());
        } catch (NumberFormatException e) {

        }

        return res;
    }

    /**
     * "12.5" gives 12.5 here, while non-numeric text still gives 0.
     */
    public float getFloatContent() {
        float res = 0;
        try {
            res = Float.parseFloat(textContent.getText().toString().trim());
        } catch (NumberFormatException e) {

        }

        return res;
    }

    public void setView(int titleId, String content) {
        textTitle.setText(titleId);
        textContent.setText(content);
    }

    public void setView(String title, String content) {
        textTitle.setText(title);
        textContent.setText(content);
    }

    public void setView(int titleId) {

        textTitle.setText(titleId);
    }

    public void setView(String title) {
        textTitle.setText(title);
    }

}
