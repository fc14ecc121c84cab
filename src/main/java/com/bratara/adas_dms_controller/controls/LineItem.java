/*
 * Shows an icon and a title in one row, inflated from item_line. The setView overloads fill the
 * icon, the title or both, and setAllowedClick only recolours the title. The one-argument
 * constructor inflates nothing and leaves the views and context null, so the setters need an
 * instance built with attributes.
 */
package com.bratara.adas_dms_controller.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratara.adas_dms_controller.R;

public class LineItem extends RelativeLayout {
    private ImageView imageIcon;
    private TextView textTitle;
    private Context context;

    public LineItem(Context context) {
        super(context);
    }

    public LineItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.item_line, this);

        imageIcon = findViewById(R.id.icon);
        textTitle = findViewById(R.id.title);
    }

    public void setView(int resImg, int resTitle) {
        this.imageIcon.setImageResource(resImg);
        this.textTitle.setText(resTitle);
    }

    public void setView(int resImg, String title) {
        this.imageIcon.setImageResource(resImg);
        this.textTitle.setText(title);
    }

    public void setView(String title) {
        this.textTitle.setText(title);
    }

    /**
     * Only the text colour changes; the row's click handling is left as it is.
     */
    public void setAllowedClick(Boolean isChecked) {
        if (isChecked) {
            textTitle.setTextColor(context.getColor(R.color.black));
        } else {
            textTitle.setTextColor(context.getColor(R.color.bg_darkgrey));
        }
    }
}
