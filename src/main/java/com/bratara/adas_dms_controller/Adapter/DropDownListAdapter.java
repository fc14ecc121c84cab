/*
 * Backs a multi-select drop-down list built on BaseAdapter, where each row is a check box inside a
 * clickable container showing one DropDownInfo from mData. getView reuses rows by caching their
 * child views in the row's tag. It shows a visible entry's text, checked state and enabled state,
 * and blanks hidden entries. A tap on a visible row's container flips that entry's checked flag
 * and reports the entry through the MultiSelectDropDownListen set with setListen. While no
 * listener is set, taps do nothing.
 */
package com.bratara.adas_dms_controller.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.bratara.adas_dms_controller.R;
import com.bratara.adas_dms_controller.controls.MyLinearLayout;
import com.bratara.adas_dms_controller.data.DropDownInfo;

import java.util.ArrayList;

public class DropDownListAdapter extends BaseAdapter {



    Context mContext;
    /**
     * The entries the list shows; the row count and every row's content come from here. The second
     * constructor keeps the caller's list by reference, so later changes by the caller appear once
     * the list is redrawn.
     */
    ArrayList<DropDownInfo> mData;
    LayoutInflater inflater;
    private ArrayList<DropDownInfo> dataList = new ArrayList<>();

    /**多选条件变化之后的回调
     * select item info
     */
    public interface MultiSelectDropDownListen {
        /**选中一项
         * select item
         * @param dropDownInfo dropDownInfo
         */
        void selectInfo(DropDownInfo dropDownInfo);

        /**全选所有选项
         * select all items
         * @param isChecked is checked
         */
        void selectAll(boolean isChecked);
    }



    private MultiSelectDropDownListen listen;

    public DropDownListAdapter(Context context) {
        this.mContext = context;
        this.mData = new ArrayList<DropDownInfo>();
        inflater = LayoutInflater.from(mContext);
    }

    public DropDownListAdapter(Context context,ArrayList<DropDownInfo> data){
        this.mContext = context;
        this.mData = data;
        inflater = LayoutInflater.from(mContext);
    }

    public void setListen(MultiSelectDropDownListen listen) {
        this.listen = listen;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ListItemView listItemView = null;
        if (convertView == null) {
            // Inflated only when no recycled row is offered; the child views are looked up once
            // here and cached in the tag.
            convertView = inflater.inflate(R.layout.multidropdown_list_item, null);
            listItemView = new ListItemView();
            listItemView.cb = (CheckBox) convertView.findViewById(R.id.cb);
            listItemView.layout = (MyLinearLayout) convertView.findViewById(R.id.layout_container);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        // When isShow() is false the row is cleared, so a recycled view keeps neither the text,
        // check state nor click listener of the row it last showed.
        if (mData.get(position).isShow()) {

            listItemView.cb.setText(mData.get(position).getStr());

            listItemView.cb.setChecked(mData.get(position).isChecks());

            // Both branches set both views, so a visible row always gets this entry's enabled
            // state rather than a recycled one.
            if ( mData.get(position).isEnable()) {
                listItemView.cb.setEnabled(true);
                listItemView.layout.setEnabled(true);
            }
            else
            {
                listItemView.cb.setEnabled(false);
                listItemView.layout.setEnabled(false);
            }


            final DropDownInfo dropDownInfo = mData.get(position);
            listItemView.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listen != null) {

                        // The flag is flipped on the model, not on the check box. The check box
                        // shows the new state only when getView runs again for this row.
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


    public void setItemsData(ArrayList<DropDownInfo> dataList) {
        this.dataList = dataList;
    }

    /**
     * Cache of one row's child views, stored as that row's tag.
     */
    private static class ListItemView {

        CheckBox cb;
        LinearLayout layout;
    }

}
