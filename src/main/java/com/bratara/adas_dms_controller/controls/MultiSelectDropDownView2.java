/*
 * A compound LinearLayout that inflates a list layout into itself and shows DropDownInfo items as
 * check box rows through the inner DropDownListAdapter. setItemsData swaps in a new adapter over
 * the caller's list. Each row tap flips that item's checked flag and reports the item through the
 * MultiSelectDropDownListen set with setListen. The other setters update optional header views
 * behind null checks, and setDDEnable stores its flag in state before touching any view.
 */
package com.bratara.adas_dms_controller.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bratara.adas_dms_controller.R;
import com.bratara.adas_dms_controller.data.DropDownInfo;

import java.util.ArrayList;

public class MultiSelectDropDownView2 extends LinearLayout {
    private TextView editText;
    private ImageView imageView;
    private ListView listView;
    private PopupWindow popupWindow = null;
    private DropDownListAdapter adapter;
    private ArrayList<DropDownInfo> dataList = new ArrayList<DropDownInfo>();
    private CheckBox checkBox;
    private MultiSelectDropDownListen listen;
    private boolean state = true;
    /**
     * False only while setCheckAll is setting the check box, and true at every other time.
     */
    private boolean alllisten = true;

    public MultiSelectDropDownView2(Context context) {
        this(context, null);
    }

    public MultiSelectDropDownView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiSelectDropDownView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public void initView() {
        LayoutInflater inflate = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with this view as root and attachToRoot true, so the layout's views become
        // children of this LinearLayout and findViewById on the returned view finds them.
        View view = inflate.inflate(R.layout.multidropdownlist_popupwindow2, MultiSelectDropDownView2.this, true);
        listView = (ListView) view.findViewById(R.id.listView);
        adapter = new DropDownListAdapter(getContext(), dataList);
        listView.setAdapter(adapter);
    }

    /**
     * The adapter reads the caller's list itself rather than a copy, so later edits to that list
     * show once the ListView redraws; a fresh adapter is set instead of notifying the old one.
     */
    public void setItemsData(ArrayList<DropDownInfo> data) {
        dataList = data;
        adapter = new DropDownListAdapter(getContext(), dataList);
        listView.setAdapter(adapter);
    }

    public void setTextvalue(String Text) {
        if (editText != null) {
            editText.setText(Text);
        }
    }

    /**
     * alllisten is false only for the duration of setChecked, so code that reads it then can tell
     * this change from a tap; without a check box the flag just flips back.
     */
    public void setCheckAll(boolean select) {
        alllisten = false;
        if (checkBox != null) {
            checkBox.setChecked(select);
        }
        alllisten = true;
    }

    public int getOneHeight() {
        return adapter.oneHeight;
    }

    /**
     * The flag is stored before the null check, so it is kept even when the header views are
     * absent. Enabled gives black text with the normal arrow, and disabled gives gray text with
     * the disabled arrow.
     */
    public void setDDEnable(boolean u) {
        state = u;
        if (editText == null || imageView == null) {
            return;
        }
        if (u) {
            editText.setTextColor(getResources().getColor(R.color.black));
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_ropdown));
        } else {
            editText.setTextColor(getResources().getColor(R.color.gray));
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_ropdown_no));
        }
    }

    public void setListen(MultiSelectDropDownListen listen) {
        this.listen = listen;
    }


    /**
     * Kept as the row view's tag so recycled rows skip the findViewById lookups.
     */
    private static class ListItemView {            // 自定义控件集合
        public MyLinearLayout layout;
        public CheckBox cb;
    }

    class DropDownListAdapter extends BaseAdapter {
        Context mContext;
        ArrayList<DropDownInfo> mData;
        LayoutInflater inflater;
        int oneHeight = 0;

        public DropDownListAdapter(Context mContext,
                                   ArrayList<DropDownInfo> mData) {
            this.mContext = mContext;
            this.mData = mData;
            inflater = LayoutInflater.from(mContext);
        }

        public Object getItem(int position) {
            return null;
        }

        // 获得唯一标识
        public long getItemId(int position) {
            return position;
        }

        // 获得总数
        @Override
        public int getCount() {
            return mData.size();
        }

        // 获得每一个Item的View视图
        public View getView(int position, View convertView, ViewGroup parent) {
            ListItemView listItemView;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.multidropdown_list_item, null);
                listItemView = new ListItemView();
                listItemView.cb = (CheckBox) convertView
                        .findViewById(R.id.cb);

                listItemView.layout = (MyLinearLayout) convertView.findViewById(R.id.layout_container);
                convertView.setTag(listItemView);

            } else {
                listItemView = (ListItemView) convertView.getTag();
            }
            // A row whose item is not shown is cleared: text, check state and click listener.
            if (mData.get(position).isShow()) {
                listItemView.cb
                        .setText(mData.get(position).getStr());
                listItemView.cb.setChecked(mData.get(position).isChecks());
                // The check box and its container both follow the item's enable flag.
                // MyLinearLayout intercepts touches, so the container's click listener handles a
                // tap, and a disabled container ignores it.
                if (mData.get(position).isEnable()) {
                    listItemView.cb.setEnabled(true);
                    listItemView.layout.setEnabled(true);
                } else {
                    listItemView.cb.setEnabled(false);
                    listItemView.layout.setEnabled(false);
                }
                // Captured per bind so the listener toggles the item this row shows now; a
                // recycled row gets a new listener on its next bind.
                DropDownInfo dropDownInfo = mData.get(position);

                listItemView.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener set, a tap changes nothing. Otherwise the flag is
                        // flipped before the item is passed on, so an unchecked item reaches
                        // selectInfo already checked.
                        if (listen != null) {
                            dropDownInfo.setChecks(!dropDownInfo.isChecks());
                            listen.selectInfo(dropDownInfo);
                        }
                    }
                });
            } else {
                listItemView.cb.setText("");
                listItemView.cb.setChecked(false);
                listItemView.layout.setOnClickListener(null);
            }
            return convertView;
        }
    }

    public interface MultiSelectDropDownListen {
        void selectInfo(DropDownInfo dropDownInfo);

        void selectAll(boolean ischeck);
    }

}
