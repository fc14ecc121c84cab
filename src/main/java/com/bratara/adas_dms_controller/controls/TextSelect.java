/*
 * A row with a title, a checkbox and an expandable detail text. Clicking the title or the left
 * icon flips isOpenDetaled, which shows or hides the detail and swaps the icon between the add and
 * subtraction drawables. Checkbox changes are forwarded to a SelectListen with the whole row as
 * the view. setChecked can bypass that listener by detaching it for one change.
 */
package com.bratara.adas_dms_controller.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratara.adas_dms_controller.R;

public class TextSelect extends RelativeLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private Context context;
    private TextView textname;
    private CheckBox check1;
    private View view;
    private TextView tvDetailedContent;
    private ImageView ivLeft;
    /**
     * Starts false, so the first click on the title or icon opens the detail.
     */
    private boolean isOpenDetaled = false;
    SelectListen listen;

    public TextSelect(Context context) {
        super(context);
    }

    public TextSelect(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextSelect(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.textselect, this);
        textname = (TextView) findViewById(R.id.name);
        check1 = (CheckBox) findViewById(R.id.check1);
        isOpenDetaled = false;
        // Kept so the listener receives the row itself rather than the checkbox, which lets a
        // shared listener tell rows apart.
        view = this;
        check1.setOnCheckedChangeListener(this);
        tvDetailedContent = (TextView) findViewById(R.id.tv_detailed_content);
        ivLeft = (ImageView) findViewById(R.id.icon);
        ivLeft.setEnabled(false);
        ivLeft.setOnClickListener(this);
        textname.setOnClickListener(this);
    }

    public String gettitle() {
        return textname.getText().toString().trim();
    }

    /**
     * The two-argument form always shows and enables the left icon.
     */
    public void setView(String title, String detailedContent) {
        setView(title, true, detailedContent);
    }

    public void setView(String title, boolean isLeft, String detailedContent) {
        textname.setText(title);
        setLeft(isLeft);
        tvDetailedContent.setText(detailedContent);
    }

    /**
     * INVISIBLE rather than GONE keeps the icon's space in the layout while hiding it.
     */
    public void setLeft(boolean isLeft) {
        if (isLeft) {
            ivLeft.setEnabled(true);
            ivLeft.setVisibility(VISIBLE);
        } else {
            ivLeft.setEnabled(false);
            ivLeft.setVisibility(INVISIBLE);
        }
    }

    public boolean getChecked() {
        return check1.isChecked();
    }

    public void setChecked(boolean bb) {
        setChecked(bb, true);
    }

    /**
     * With isRaiseListen false, the listener is removed around the change, so a programmatic
     * change does not reach SelectListen. CheckBox also fires nothing when the value is unchanged.
     */
    public void setChecked(boolean bb, boolean isRaiseListen) {
        if (!isRaiseListen) {
            check1.setOnCheckedChangeListener(null);
            check1.setChecked(bb);
            check1.setOnCheckedChangeListener(this);
        } else {
            check1.setChecked(bb);
        }
    }

    @Override
    public void onClick(View view) {
        // Both the icon and the title route here, but the icon only receives clicks once setLeft
        // has enabled it.
        if (view.getId() == R.id.icon || view.getId() == R.id.name) {
            isOpenDetaled = !isOpenDetaled;
            if (isOpenDetaled) {
                tvDetailedContent.setVisibility(VISIBLE);
                ivLeft.setImageResource(R.drawable.icon_line_subtraction);
            } else {
                tvDetailedContent.setVisibility(GONE);
                ivLeft.setImageResource(R.drawable.icon_line_add);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (listen != null) {
            listen.CheckChange(view, b);
        }
    }

    public void setCheckListen(SelectListen listen) {
        this.listen = listen;
    }

    public interface SelectListen {
        void CheckChange(View view, boolean isChecked);
    }
}
