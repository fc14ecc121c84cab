/*
 * Shows the chosen item's text beside an arrow icon. When the view is tapped while enabled, it
 * opens a PopupWindow below itself that lists the DropDownInfo items. Tapping a row writes that
 * item's text into the field, passes the item to the DropDownListen and closes the popup.
 * setSelectindex and setSelectvalue choose an item from code and notify the listener in the same
 * way. popupWindow holds the last popup created; it is set to null only by closePopWindow. This is
 * why the click handler also checks isShowing, because a popup closed by an outside tap stays in
 * the field.
 */
package com.bratara.adas_dms_controller.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bratara.adas_dms_controller.R;
import com.bratara.adas_dms_controller.data.DropDownInfo;

import java.util.ArrayList;

public class DropDownListView extends LinearLayout {

    private TextView editText;
    private ImageView imageView;
    private ArrayList<DropDownInfo> dataList;
    private PopupWindow popupWindow = null;
    private DropDownListen listen;
    /**
     * When false, a tap can no longer open the popup; it can still close an open one.
     */
    private boolean state = true;//可用

    //1、重写构造器
    public DropDownListView(Context context) {
        this(context, null);
    }

    public DropDownListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DropDownListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dataList = new ArrayList<>();
        initView();
    }

    public void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.dropdownlist_view, this, true);
        editText = (TextView) findViewById(R.id.text);
        imageView = (ImageView) findViewById(R.id.btn);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens when no popup exists or the stored one has already been dismissed, for
                // example by an outside tap, and the view is enabled. In every other case it
                // closes, so a tap on a disabled view with an open popup only closes it.
                if ((popupWindow == null || !popupWindow.isShowing()) && state) {
                    showPopWindow();
                } else {
                    closePopWindow();
                }

            }
        });

    }

    private void showPopWindow() {
        View contentView = ((LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.dropdownlist_popupwindow, null, false);

        ListView listView = (ListView) contentView
                .findViewById(R.id.listView);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Makes the list exactly as wide as the text and the icon together, so it lines up under
        // the control.
        params.width = editText.getWidth() + imageView.getWidth();
        listView.setLayoutParams(params);
        // The adapter keeps the dataList reference held at this moment; a later setItemsData takes
        // effect the next time the popup opens.
        listView.setAdapter(new DropDownListAdapter(getContext(), dataList));

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(
                R.color.transparent));
        // Combined with the transparent background, lets a touch outside the popup dismiss it.
        popupWindow.setOutsideTouchable(true);
        // Focusable, so a tap outside (this view included) is taken by the popup and only closes
        // it; otherwise that tap also reaches this view, finds the popup gone and opens it again.
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(this);
    }

    private void closePopWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            // Clearing the field makes the next tap build a fresh popup with the current items.
            popupWindow = null;
        }
    }

    public void setItemsData(ArrayList<DropDownInfo> items) {
        // Keeps the caller's list itself rather than a copy, so later changes to that list show up
        // the next time the popup opens.
        dataList = items;
    }

    /**
     * index must be within dataList, or ArrayList.get throws IndexOutOfBoundsException. The
     * listener is told even when the same item is picked again.
     */
    public void setSelectindex(int index) {
        editText.setText(dataList.get(index).getStr());
        if (listen != null) listen.selectInfo(dataList.get(index));
    }


    /**
     * Finds the first item whose value equals num and selects it. If nothing matches, it falls
     * back to the first item, which means an empty list throws here. Example: with values 0, 5 and
     * 10 and num 7, item 0 is shown and reported.
     */
    public void setSelectvalue(int num) {

        for (DropDownInfo info : dataList
        ) {
            if (info.getValue() == num) {
                editText.setText(info.getStr());
                if (listen != null) listen.selectInfo(info);
                return;
            }

        }
        editText.setText(dataList.get(0).getStr());
        if (listen != null) listen.selectInfo(dataList.get(0));
    }

    public void setTextvalue(String str) {
        editText.setText(str);
    }

    /**
     * Changes the text colour and the arrow icon, and gates opening through state; an open popup
     * stays open.
     */
    public void setDDEnable(boolean enable) {
        state = enable;
        if (enable) {
            editText.setTextColor(getResources().getColor(R.color.black));
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_ropdown));
        } else {
            editText.setTextColor(getResources().getColor(R.color.gray));
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_ropdown_no));
        }
    }

    /**
     * Builds the popup's rows from mData and gives each row a click action that selects that row's
     * item.
     */
    class DropDownListAdapter extends BaseAdapter {
        Context mContext;
        ArrayList<DropDownInfo> mData;
        LayoutInflater inflater;

        public DropDownListAdapter(Context mContext, ArrayList<DropDownInfo> mData) {
            this.mContext = mContext;
            this.mData = mData;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ListItemView listItemView = null;

            // 判断convertView是否为空
            if (convertView == null) {
                // 初始化布局
                convertView = inflater.inflate(R.layout.dropdown_list_item, null);
                listItemView = new ListItemView();
                listItemView.tv = (TextView) convertView.findViewById(R.id.tv);
                listItemView.layout = (LinearLayout) convertView
                        .findViewById(R.id.layout_container);
                convertView.setTag(listItemView);
            } else {
                // 取出ListItemView
                listItemView = (ListItemView) convertView.getTag();
            }

            // 设置内容
            listItemView.tv.setText(mData.get(position).getStr());

            // Captured as final so the click listener refers to this position's item even after
            // the row is reused for another one.
            final DropDownInfo dropDownInfo = mData.get(position);

            // 设置item的click事件
            listItemView.layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    editText.setText(dropDownInfo.getStr());
                    if (listen != null) listen.selectInfo(dropDownInfo);

                    closePopWindow();
                }
            });

            return convertView;
        }

    }

    /**
     * Caches a row's views so that findViewById runs only once per inflated row.
     */
    private static class ListItemView {
        LinearLayout layout;
        TextView tv;
    }

    public void setListen(DropDownListen listen) {
        this.listen = listen;
    }

    public interface DropDownListen {
        public void selectInfo(DropDownInfo info);
    }

}
