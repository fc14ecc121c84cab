/*
 * Shows the disks in a list of MdvrVideoDiskInfo, one RecyclerView row each, as labelled
 * TextAndText fields plus a working check box and a formatting button. onBindViewHolder fills the
 * fields from the model, using getStr to turn the numeric driver type and error flag into text and
 * computing the free-space percentage. Both controls carry the row position in their tag. A button
 * click or check change is reported by position to one DiskManagementAdapterListener. A check
 * change also writes the new state back into the model when a listener is set.
 */
package com.bratara.adas_dms_controller.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.bratara.adas_dms_controller.R;
import com.bratara.adas_dms_controller.controls.TextAndText;
import com.bratara.eep2idhelper.model.MdvrVideoDiskInfo;

import java.util.List;

public class DiskManagementAdapter extends RecyclerView.Adapter<DiskManagementAdapter.Holder> {

    private Context mContext;
    /**
     * Model list held by reference; the adapter reads it on each bind and changes the is_current
     * flag of its entries when the check box changes.
     */
    private List<MdvrVideoDiskInfo> datalist;
    private DiskManagementAdapterListener listener;
    public void setListener(DiskManagementAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Selector values for getStr, choosing between the disk type table and the error text table.
     */
    private static final int TYPE  = 0;
    private static final int ERROR = 1;

    public DiskManagementAdapter(List<MdvrVideoDiskInfo> datalist, Context context) {
        this.datalist = datalist;
        this.mContext = context;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_item_diskmanage, parent, false);
        Holder holder = new Holder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {

        MdvrVideoDiskInfo tmpMdvrVideoDiskInfo = datalist.get(position);

        holder.ttNo.setView(mContext.getResources().getString(R.string.mdvr_video_disk_no), tmpMdvrVideoDiskInfo.getDiskno());
        holder.ttType.setView(mContext.getResources().getString(R.string.mdvr_video_disk_type), getStr(TYPE,tmpMdvrVideoDiskInfo.getDriver_type()));

        // On a recycled holder, the listener from the previous bind is detached before this
        // setChecked runs. The new listener and tag are set further down.
        holder.cb_Working.setOnCheckedChangeListener(null);
        // The check box mirrors is_current from the model, so a recycled row shows this disk's
        // state and not the state of the disk it showed before.
        holder.cb_Working.setChecked(tmpMdvrVideoDiskInfo.isIs_current());

        holder.ttCapacity.setView(mContext.getResources().getString(R.string.mdvr_video_disk_capacity), String.valueOf(tmpMdvrVideoDiskInfo.getRemain_space()));
        holder.ttTotalCapacity.setView(mContext.getResources().getString(R.string.mdvr_video_disk_totalcapacity), String.valueOf(tmpMdvrVideoDiskInfo.getTotal_space()));
        if(tmpMdvrVideoDiskInfo.getTotal_space() != 0){
            // Free space as a percentage with two decimals. Remain 250 and total 1000 give
            // 250/1000f*100 = 25.0, shown as "25.00%". The float cast makes this a floating-point
            // division, so the result is 0.25 and not the 0 that integer division would give. The
            // decimal separator follows the default locale.
            holder.ttCapacityPercent.setView(mContext.getResources().getString(R.string.mdvr_video_disk_capacitypercent), String.format("%.2f",tmpMdvrVideoDiskInfo.getRemain_space()/(float)tmpMdvrVideoDiskInfo.getTotal_space()*100)+"%");
        }else {
            // With a total of zero the float division would give NaN or Infinity, so a fixed
            // "0.00%" is shown instead.
            holder.ttCapacityPercent.setView(mContext.getResources().getString(R.string.mdvr_video_disk_capacitypercent), "0.00%");
        }
        holder.ttError.setView(mContext.getResources().getString(R.string.mdvr_video_disk_error), getStr(ERROR, tmpMdvrVideoDiskInfo.getError_flag()));
        holder.ttNumber.setView(mContext.getResources().getString(R.string.mdvr_video_disk_index), String.valueOf(tmpMdvrVideoDiskInfo.getIndex()));

        // The position is stored in the tags at bind time so the listeners, which are created anew
        // on each bind, report the row the holder was last bound to.
        holder.buFormatting.setTag(position);
        holder.cb_Working.setTag(position);
        holder.buFormatting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onClickListener((Integer) v.getTag());
                }
            }
        });
        holder.cb_Working.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reads the position from the tag rather than from the bound parameter. It updates
                // the model before notifying, so the listener sees the list already holding the
                // new state. With no listener set, the model is left unchanged.
                MdvrVideoDiskInfo tmpMdvrVideoDiskInfo = datalist.get((Integer) buttonView.getTag());
                if (listener!=null) {
                    tmpMdvrVideoDiskInfo.setIs_current(isChecked);
                    listener.onCheckedChange((Integer) buttonView.getTag(),isChecked);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datalist.size();
    }


    public class Holder extends RecyclerView.ViewHolder{

        private TextAndText ttNo;
        private TextAndText ttType;
        private TextAndText ttCapacity;
        private TextAndText ttTotalCapacity;
        private TextAndText ttCapacityPercent;
        private TextAndText ttError;
        private TextAndText ttNumber;
        private CheckBox cb_Working;
        private Button buFormatting;

        public Holder(View itemView) {
            super(itemView);
            ttNo =  itemView.findViewById(R.id.disk_tt_no);
            ttType =  itemView.findViewById(R.id.tt_disk_type);
            ttTotalCapacity =  itemView.findViewById(R.id.disk_tt_total_capacity);
            ttCapacityPercent =  itemView.findViewById(R.id.disk_tt_capacity_percent);
            ttCapacity =  itemView.findViewById(R.id.disk_tt_capacity);
            ttError =  itemView.findViewById(R.id.disk_tt_error);
            ttNumber =  itemView.findViewById(R.id.disk_tt_number);

            cb_Working = itemView.findViewById(R.id.disk_check_working);

            buFormatting = itemView.findViewById(R.id.disk_bu_formatting);
        }
    }

    public interface DiskManagementAdapterListener{
        /**
         * Receives the row position of the formatting button that was clicked.
         */
        void onClickListener(int position);
        /**
         * Receives the row position and the new checked state; by the time this is called, the
         * model entry already has is_current set to isChecked.
         */
        void onCheckedChange(int position,boolean isChecked);
    }




    /**
     * Maps a raw code to a string resource. With state TYPE, only values 0 to 5 and 255 have
     * texts; with ERROR, values 0 to 15. Any other value, or any other state, falls through to an
     * empty string, so for example driver type 6 shows as blank.
     */
    private String getStr(int state,int value){
        if(state == TYPE) {
            switch (value) {
                case 0:  return mContext.getResources().getString(R.string.mdvr_video_disk_type0);
                case 1:  return mContext.getResources().getString(R.string.mdvr_video_disk_type1);
                case 2:  return mContext.getResources().getString(R.string.mdvr_video_disk_type2);
                case 3:  return mContext.getResources().getString(R.string.mdvr_video_disk_type3);
                case 4:  return mContext.getResources().getString(R.string.mdvr_video_disk_type4);
                case 5:  return mContext.getResources().getString(R.string.mdvr_video_disk_type5);
                case 255:return mContext.getResources().getString(R.string.mdvr_video_disk_type255);
            }
        }else if(state == ERROR) {
            switch (value) {
                case 0:  return mContext.getResources().getString(R.string.mdvr_video_disk_error0);
                case 1:  return mContext.getResources().getString(R.string.mdvr_video_disk_error1);
                case 2:  return mContext.getResources().getString(R.string.mdvr_video_disk_error2);
                case 3:  return mContext.getResources().getString(R.string.mdvr_video_disk_error3);
                case 4:  return mContext.getResources().getString(R.string.mdvr_video_disk_error4);
                case 5:  return mContext.getResources().getString(R.string.mdvr_video_disk_error5);
                case 6:  return mContext.getResources().getString(R.string.mdvr_video_disk_error6);
                case 7:  return mContext.getResources().getString(R.string.mdvr_video_disk_error7);
                case 8:  return mContext.getResources().getString(R.string.mdvr_video_disk_error8);
                case 9:  return mContext.getResources().getString(R.string.mdvr_video_disk_error9);
                case 10: return mContext.getResources().getString(R.string.mdvr_video_disk_error10);
                case 11: return mContext.getResources().getString(R.string.mdvr_video_disk_error11);
                case 12: return mContext.getResources().getString(R.string.mdvr_video_disk_error12);
                case 13: return mContext.getResources().getString(R.string.mdvr_video_disk_error13);
                case 14: return mContext.getResources().getString(R.string.mdvr_video_disk_error14);
                case 15: return mContext.getResources().getString(R.string.mdvr_video_disk_error15);
            }
        }
        return  "";
    }
}
