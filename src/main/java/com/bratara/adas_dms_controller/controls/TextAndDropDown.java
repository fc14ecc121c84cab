/*
 * A RelativeLayout that pairs a label with a DropDownListView whose width comes from a styled
 * attribute. Selections from the drop-down go to the TADListen together with the flow and mark
 * values stored by the three-argument setLeftText; both stay 0 until that is called. The other
 * setters pass straight through to the drop-down.
 */
package com.bratara.adas_dms_controller.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratara.adas_dms_controller.R;
import com.bratara.adas_dms_controller.data.DropDownInfo;

import java.util.ArrayList;

public class TextAndDropDown extends RelativeLayout {

    private Context context;
    private TextView tv;
    private DropDownListView ddlv;
    private int flow;
    private int mark;
    private TADListen listen;

    public TextAndDropDown(Context context) {
        this(context, null);
    }

    public TextAndDropDown(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public TextAndDropDown(Context mcontext, AttributeSet attrs, int defStyleAttr) {
        super(mcontext, attrs, defStyleAttr);
        this.context = mcontext;
        LayoutInflater.from(context).inflate(R.layout.layout_text_dropdown, this);
        tv = (TextView) findViewById(R.id.tv);
        ddlv = (DropDownListView) findViewById(R.id.dropdown);
        // The inner listener reads listen, flow and mark at selection time, so setting them after
        // construction still takes effect; with no TADListen the selection is dropped.
        ddlv.setListen(new DropDownListView.DropDownListen() {
            @Override
            public void selectInfo(DropDownInfo dropDownInfo) {
                if (listen != null) {
                    listen.selectInfo(flow, mark, dropDownInfo);
                }
            }
        });


        TypedArray array = mcontext.obtainStyledAttributes(
                attrs, R.styleable.TextAndDropDown, defStyleAttr, 0);

        try {
            ViewGroup.LayoutParams layoutParams = ddlv.getLayoutParams();
            // Index 0 of the styleable is read as a whole number of dp with a default of 200, so
            // 200 dp at density 2.0 gives 400 px; any exception here leaves the layout width
            // unchanged.
            layoutParams.width = dip2px(array.getInt(0, 200));
            ddlv.setLayoutParams(layoutParams);
        } catch (Exception e) {
        }
        array.recycle();
    }

    public void setLeftText(String Text) {
        tv.setText(Text);
    }

    public void setLeftText(int flow, int mark, String text) {
        this.flow = flow;
        this.mark = mark;
        tv.setText(text);
    }

    public void setItemsData(ArrayList<DropDownInfo> data) {
        ddlv.setItemsData(data);
    }

    public void setselectindex(int index) {
        ddlv.setSelectindex(index);
    }

    public void setSelectvalue(int value) {
        ddlv.setSelectvalue(value);
    }

    public void setDDEnable(boolean u) {
        ddlv.setDDEnable(u);
    }
    /**
     * Adding 0.5 before truncating rounds positive values to the nearest pixel, so 3 dp at density
     * 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5.
     */
    public int dip2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public void setListen(TADListen listen) {
        this.listen = listen;
    }

    public interface TADListen {
        public void selectInfo(int flow, int mark, DropDownInfo dropDownInfo);
    }

}
