/*
 * A schedule row with start and end time dropdowns and an on/off checkbox for one slot of a
 * WeekPlanningInfo. setItemsData records the row position and slot index, fills both dropdowns
 * from a shared list of quarter-hour times, and shows the slot's stored times and switch. Each
 * user change goes to a TDDListen with that position and index. STARTTIME or ENDTIME tells which
 * dropdown fired.
 */
package com.bratara.adas_dms_controller.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.bratara.adas_dms_controller.R;
import com.bratara.adas_dms_controller.Util.ThreadUtils;
import com.bratara.adas_dms_controller.data.DropDownInfo;
import com.bratara.adas_dms_controller.data.WeekPlanningInfo;

import java.util.ArrayList;

public class TimeDropDown extends RelativeLayout {
    /**
     * Passed as the whiteID argument of upselectInfo.
     */
    private static final int STARTTIME = 1;
    private static final int ENDTIME = 2;
    private Context context;
    private DropDownListView ddlvStart;
    private DropDownListView ddlvEnd;
    private CheckBox checkBox;
    /**
     * Filled on the first setItemsData call and shared by both dropdowns.
     */
    private ArrayList<DropDownInfo> list = new ArrayList<>();
    private TDDListen listen;
    /**
     * Row position and slot index echoed to every TDDListen call; they are meaningful only after
     * setItemsData.
     */
    private int pos;
    private int index;

    public TimeDropDown(Context context) {
        super(context);
    }

    public TimeDropDown(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_time_dropdown, this);
        ddlvStart = findViewById(R.id.dropdown_start);
        ddlvEnd = findViewById(R.id.dropdown_end);
        checkBox = findViewById(R.id.checkbox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (listen != null) {
                    listen.upcheckbox(pos, index, b);
                }
            }
        });
        ddlvStart.setListen(new DropDownListView.DropDownListen() {
            @Override
            public void selectInfo(DropDownInfo info) {
                if (listen != null) {
                    listen.upselectInfo(pos, index, STARTTIME, info);
                }
            }
        });
        ddlvEnd.setListen(new DropDownListView.DropDownListen() {
            @Override
            public void selectInfo(DropDownInfo info) {
                if (listen != null) {
                    listen.upselectInfo(pos, index, ENDTIME, info);
                }
            }
        });
    }

    public void setListen(TDDListen listen) {
        this.listen = listen;
    }

    public void setItemsData(WeekPlanningInfo info, int pos, int equIndex) {
        // Stored before the views are updated, so a listener call triggered by checkBox.setChecked
        // below already carries the new position and index.
        index = equIndex;
        this.pos = pos;
        // The list is initialised at declaration and so is never null; later calls reuse the
        // existing entries.
        if (list == null || list.size() == 0) {
            // one entry per quarter hour, valued in minutes since midnight
            int times = 0;
            // 24 hours times 4 gives 96 entries valued 0 to 1425. For i = 1, the second entry is
            // 75, labelled "01:15:00".
            for (int i = 0; i < 24; i++) {
                list.add(new DropDownInfo(times, String.format("%02d:00:00", i)));
                times += 15;
                list.add(new DropDownInfo(times, String.format("%02d:15:00", i)));
                times += 15;
                list.add(new DropDownInfo(times, String.format("%02d:30:00", i)));
                times += 15;
                list.add(new DropDownInfo(times, String.format("%02d:45:00", i)));
                times += 15;
            }
        }

        ddlvStart.setItemsData(list);
        // The text is built from the stored hour, minute and second, so it can be a time that is
        // not on the quarter-hour list. equIndex must lie within the info arrays.
        ddlvStart.setTextvalue(String.format("%02d:%02d:%02d", info.getStartHour()[equIndex], info.getStartMinute()[equIndex], info.getStartSecond()[equIndex]));
        ddlvEnd.setItemsData(list);
        ddlvEnd.setTextvalue(String.format("%02d:%02d:%02d", info.getEndHour()[equIndex], info.getEndMinute()[equIndex], info.getEndSecond()[equIndex]));
        // If this changes the checked state and a listener is set, upcheckbox fires.
        checkBox.setChecked(info.getSwitchs()[equIndex]);
    }

    public void setEnableState(boolean enabled) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkBox.setEnabled(enabled);
                ddlvStart.setEnabled(enabled);
                ddlvEnd.setEnabled(enabled);
            }
        });
    }

    public interface TDDListen {
        void upcheckbox(int pos, int index, boolean check);

        void upselectInfo(int pos, int index, int whiteID, DropDownInfo info);
    }
}
