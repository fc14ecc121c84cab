/*
 * Shows a fixed seven-row weekly schedule in a RecyclerView, one row per weekday, each row holding
 * a label and four time drop-downs. The constructor builds the row data once for a single
 * worksheet. onBindViewHolder hands each drop-down its day data, its row position and a slot
 * index, and relays its check and selection events to one WeeksPlanningListener. The enable flag
 * is read only while binding, so it must be set before rows are bound or rebound to take effect.
 */
package com.bratara.adas_dms_controller.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bratara.adas_dms_controller.R;
import com.bratara.adas_dms_controller.controls.TimeDropDown;
import com.bratara.adas_dms_controller.data.DropDownInfo;
import com.bratara.adas_dms_controller.data.WeekPlanningInfo;
import com.bratara.eep2idhelper.model.MdvrVideoPlanningInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:周计划列表
 */
public class WeeksPlanningAdapter extends RecyclerView.Adapter<WeeksPlanningAdapter.Holder> {

    private Context mContext;
    /**
     * After construction this holds seven entries in weekday order, so a list position equals the
     * day number given to WeekPlanningInfo.
     */
    private List<WeekPlanningInfo> weekDayList = new ArrayList<>();
    private boolean isEnable = true;

    private WeeksPlanningListener listener;

    /**
     * Day numbers 0 to 6 line up with the string resources str_week0 to str_week6, and every day
     * shares the same worksheet index.
     */
    public WeeksPlanningAdapter(MdvrVideoPlanningInfo.WORK_SHEET index, Context context) {
        this.mContext = context;
        weekDayList.add(new WeekPlanningInfo(mContext.getResources().getString(R.string.str_week0),0,index));
        weekDayList.add(new WeekPlanningInfo(mContext.getResources().getString(R.string.str_week1),1,index));
        weekDayList.add(new WeekPlanningInfo(mContext.getResources().getString(R.string.str_week2),2,index));
        weekDayList.add(new WeekPlanningInfo(mContext.getResources().getString(R.string.str_week3),3,index));
        weekDayList.add(new WeekPlanningInfo(mContext.getResources().getString(R.string.str_week4),4,index));
        weekDayList.add(new WeekPlanningInfo(mContext.getResources().getString(R.string.str_week5),5,index));
        weekDayList.add(new WeekPlanningInfo(mContext.getResources().getString(R.string.str_week6),6,index));
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View  view = LayoutInflater.from(mContext).inflate(R.layout.view_item_week_planning,parent,false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.tv_weeks.setText(weekDayList.get(position).getStr());
        holder.tv_weeks.setTag(position);
        int index=0;
        // The slot index counts 0 to 3 in the Holder's drop-down order, so the first drop-down
        // gets 0 and the fourth gets 3.
        for(TimeDropDown timeDropDown:holder.timeDropDownList){
            timeDropDown.setItemsData(weekDayList.get(position),position,index);
            timeDropDown.setEnableState(isEnable);
            timeDropDown.setTag(index);
            // Each bind replaces the drop-down's earlier listener, so a recycled drop-down reports
            // only for its current row. The adapter's listener field is read when the event fires,
            // so setListener may be called after binding.
            timeDropDown.setListen(new TimeDropDown.TDDListen() {
                @Override
                public void upcheckbox(int week, int position, boolean iscehcked) {
                    if(listener!=null){
                        listener.upcheckbox(week, position, iscehcked);
                    }
                }

                @Override
                public void upselectInfo(int week, int position, int index, DropDownInfo item) {
                    if(listener!=null){
                        listener.upselectInfo(week, position, index, item);
                    }
                }
            });
            index++;
        }
    }

    @Override
    public int getItemCount() {
        return weekDayList.size();
    }

    //是否使能 true时可操作 false时只显示数据，无法操作
    public boolean isEnable() {
        return isEnable;
    }

    /**
     * Visible rows are not refreshed here; drop-downs that are already bound keep their old state
     * until they are bound again.
     */
    public void setEnable(boolean enable){
        this.isEnable = enable;
    }

    public class Holder extends RecyclerView.ViewHolder{
        private TextView tv_weeks;
        private List<TimeDropDown> timeDropDownList = new ArrayList<>();

        public Holder(View itemView) {
            super(itemView);
            // The add order fixes the slot index handed out in onBindViewHolder: tdd_week1 becomes
            // slot 0 and tdd_week4 becomes slot 3.
            tv_weeks = (TextView)itemView.findViewById(R.id.tv_weeks);
            timeDropDownList.add((TimeDropDown) itemView.findViewById(R.id.tdd_week1));
            timeDropDownList.add((TimeDropDown) itemView.findViewById(R.id.tdd_week2));
            timeDropDownList.add((TimeDropDown) itemView.findViewById(R.id.tdd_week3));
            timeDropDownList.add((TimeDropDown) itemView.findViewById(R.id.tdd_week4));
        }
    }

    public void setListener(WeeksPlanningListener listener) {
        this.listener = listener;
    }

    public interface WeeksPlanningListener {
        void upcheckbox(int week, int position, boolean iscehcked);
        void upselectInfo(int week, int position, int index, DropDownInfo item); }
}
