/*
 * Shows a text field, an arrow icon and a select-all check box. Tapping the view while it is
 * enabled opens a PopupWindow below it that lists the DropDownInfo items as check boxes. A tap on
 * a visible, enabled row flips that item's checked flag in place, passes the item to the listener
 * and closes the popup. The header check box reports selectAll, except while setCheckAll is
 * changing it from code. popupWindow is cleared both by closePopWindow and by a dismiss listener,
 * so a popup closed by an outside tap still lets the next tap open a new one.
 */
package com.bratara.adas_dms_controller.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bratara.adas_dms_controller.R;
import com.bratara.adas_dms_controller.data.DropDownInfo;

import java.util.ArrayList;

public class MultiSelectDropDownView extends LinearLayout {
    private TextView editText;
    private ImageView imageView;
    private CheckBox checkBox;
    private ArrayList<DropDownInfo> dataList;
    private PopupWindow popupWindow = null;
    private MultiSelectDropDownListen listen;
    private boolean state = true;//可用
    /**
     * Lowered briefly by setCheckAll so that a change made from code does not reach selectAll.
     */
    private boolean alllisten = true;//可用

    //1、重写构造器
    public MultiSelectDropDownView(Context context) {
        this(context, null);
    }

    public MultiSelectDropDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiSelectDropDownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dataList = new ArrayList<>();
        initView();
    }

    public void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.multiselectdropdownlist_view, this, true);
        editText = (TextView) findViewById(R.id.text);
        imageView = (ImageView) findViewById(R.id.btn);

        checkBox = (CheckBox) findViewById(R.id.cb);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (listen != null && alllisten) listen.selectAll(b);

            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null check is enough here because the dismiss listener clears the field
                // whenever the popup goes away.
                if (popupWindow == null && state) {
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
                R.layout.multidropdownlist_popupwindow, null, false);

        ListView listView = (ListView) contentView
                .findViewById(R.id.listView);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Makes the list as wide as the check box, the text and the icon together, so it spans the
        // whole control.
        params.width = checkBox.getWidth() + editText.getWidth() + imageView.getWidth();
        listView.setLayoutParams(params);
        listView.setAdapter(new DropDownListAdapter(getContext(), dataList));

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(
                R.color.transparent));
        popupWindow.setOutsideTouchable(true);
        // Focusable, so a tap outside (this view included) is taken by the popup and only closes
        // it; otherwise that tap also reaches this view, finds the field cleared and opens it again.
        popupWindow.setFocusable(true);
        // Captured so that the dismiss listener clears the field only while it still points at
        // this popup. A newer popup stored later is then not wiped out when an older one is
        // dismissed.
        final PopupWindow shownWindow = popupWindow;
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (popupWindow == shownWindow) {
                    popupWindow = null;
                }
            }
        });
        popupWindow.showAsDropDown(this);
    }

    private void closePopWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            // The dismiss listener may already have cleared the field; setting it to null again
            // does no harm.
            popupWindow = null;
        }
    }

    public void setItemsData(ArrayList<DropDownInfo> items) {
        dataList = items;
    }


    public void setTextvalue(String str) {
        editText.setText(str);
    }

    /**
     * The flag is lowered around setChecked so the resulting change callback skips selectAll.
     * setChecked fires that callback only when the value really changes.
     */
    public void setCheckAll(boolean ischeck) {
        alllisten = false;
        checkBox.setChecked(ischeck);
        alllisten = true;
    }

    /**
     * Changes the colour and the icon and blocks opening; an open popup stays open.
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
                convertView = inflater.inflate(R.layout.multidropdown_list_item, null);
                listItemView = new ListItemView();
                listItemView.cb = (CheckBox) convertView.findViewById(R.id.cb);
                listItemView.layout = (MyLinearLayout) convertView
                        .findViewById(R.id.layout_container);
                convertView.setTag(listItemView);
            } else {
                // 取出ListItemView
                listItemView = (ListItemView) convertView.getTag();
            }

            // 设置内容
            if (mData.get(position).isShow()) {

                listItemView.cb.setText(mData.get(position).getStr());
                listItemView.cb.setChecked(mData.get(position).isChecks());
                // A disabled row container delivers no clicks, so a disabled item cannot be
                // toggled.
                if (mData.get(position).isEnable()) {
                    listItemView.cb.setEnabled(true);
                    listItemView.layout.setEnabled(true);
                } else {
                    listItemView.cb.setEnabled(false);
                    listItemView.layout.setEnabled(false);
                }

                final DropDownInfo dropDownInfo = mData.get(position);

                // 设置item的click事件
                listItemView.layout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (listen != null) {
                            // The toggle only happens when a listener is set; without one a tap
                            // just closes the popup. It changes the DropDownInfo that dataList
                            // shares, so the new state is still there the next time the popup
                            // opens.
                            dropDownInfo.setChecks(!dropDownInfo.isChecks());

                            listen.selectInfo(dropDownInfo);
                        }
                        // The popup closes after every toggle, so checking several items means
                        // opening it once for each.
                        closePopWindow();
                    }
                });
            } else {
                listItemView.cb.setText("");
                listItemView.cb.setChecked(false);
                // Removes the click action left by an earlier bind, so a hidden row does nothing
                // when tapped.
                listItemView.layout.setOnClickListener(null);
            }

            return convertView;
        }

    }

    private static class ListItemView {
        LinearLayout layout;
        CheckBox cb;
    }

    public void setListen(MultiSelectDropDownListen listen) {
        this.listen = listen;
    }

    public interface MultiSelectDropDownListen {
        public void selectInfo(DropDownInfo info);

        public void selectAll(boolean isAll);
    }
}
