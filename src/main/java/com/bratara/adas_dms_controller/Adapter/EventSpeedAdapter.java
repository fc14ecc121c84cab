/*
 * Shows one speed-limit row per SpeedTypeHolder, each with the type name, the value as text, a
 * SeekBar and plus and minus buttons. The current values live in idmap, keyed by speed type.
 * Binding reads from idmap, using 0 when a key is missing, and the SeekBar callbacks write the
 * progress back into it. Button presses go through setProgress, so they arrive as non-user
 * progress changes, while a drag is stored when the touch ends. Both paths ask RecyclerView to
 * rebind the row so the text follows the map. Callers read the result with getidmap.
 */
package com.bratara.adas_dms_controller.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bellebex.wifi_hotspot_helper.data.Parameter;
import com.bratara.adas_dms_controller.R;
import com.bratara.eep2idhelper.EEP2DBHelper;

import java.util.HashMap;
import java.util.List;

public class EventSpeedAdapter extends RecyclerView.Adapter<EventSpeedAdapter.EventSpeedViewHolder>
        implements SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "SpeedSettingView";
    private Context mContext;
    /**
     * Speed per type name. getidmap hands out this live map and setData swaps in the caller's map,
     * so later edits land in whichever map was set last.
     */
    private HashMap<String, Integer> idmap = new HashMap<String, Integer>();
    private HashMap<Integer, Parameter> parameterHashMap = new HashMap<>();
    private SpeedTypeHolder[] speedTypeHolders;
    private EEP2DBHelper eep2DBHelper = EEP2DBHelper.getEep2DBHelper();
    public EventSpeedAdapter(SpeedTypeHolder[] speedTypeHolders, Context context) {
        this.speedTypeHolders = speedTypeHolders;
        this.mContext = context;
    }

    public HashMap<String, Integer> getidmap() {
        return idmap;
    }

    public void resetidmap(){
        idmap.clear();
    }

    public void setData(HashMap<String, Integer> idmap) {
        this.idmap = idmap;
    }

    public HashMap<Integer, Parameter> getparameterHashMap() {
        return parameterHashMap;
    }

    @Override
    public EventSpeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_unit_speed_limit_layout, parent, false);
        EventSpeedViewHolder holder;
        if (view.getTag() == null) {
            holder = new EventSpeedViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (EventSpeedViewHolder) view.getTag();
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(EventSpeedViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        // With no payload the row is fully rebound. Otherwise the first payload is taken as a
        // Float and only the value text is replaced; for example, 55f shows as "55.0".
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            holder.speedValueText.setText(String.valueOf(((Float) payloads.get(0)).floatValue()));
        }
    }

    @Override
    public void onBindViewHolder(EventSpeedViewHolder viewHolder, int position) {
        int speed;
        // A type missing from idmap shows as 0.
        if (idmap.get(speedTypeHolders[position].speedType)!=null) {
            speed = idmap.get(speedTypeHolders[position].speedType);
        }else{
            speed=0;
        }
        Log.d(TAG, "title: " + speedTypeHolders[position].speedType + "----- speed: " + speed);
        viewHolder.eventTypeText.setText(speedTypeHolders[position].speedType);

        float value = Float.valueOf(speed);
        // The value is shown as a float, so a stored 60 reads "60.0".
        viewHolder.speedValueText.setText("" + value);
        viewHolder.speedValueText.setTag(viewHolder.speedSetBar);
        viewHolder.speedSetBar.setTag(position);
        // On a recycled holder this adapter is already the SeekBar's listener, and the tag now
        // holds this position. A progress change here therefore goes through onProgressChanged and
        // writes the value, possibly clamped by the bar, back under this row's key.
        viewHolder.speedSetBar.setProgress(speed);
        viewHolder.speedSetBar.setOnSeekBarChangeListener(this);
        viewHolder.speedSetBarSubtraction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SeekBar clamps progress to its range, so at the minimum the minus button leaves
                // the value unchanged. Otherwise, for example, 60 becomes 59. The resulting
                // non-user progress change stores 59 in idmap, and the rebind redraws the text
                // from there.
                viewHolder.speedSetBar.setProgress(viewHolder.speedSetBar.getProgress() - 1);
                EventSpeedAdapter.this.notifyItemChanged(position);
            }
        });
        viewHolder.speedSetBarAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.speedSetBar.setProgress(viewHolder.speedSetBar.getProgress() + 1);
                EventSpeedAdapter.this.notifyItemChanged(position);
            }
        });
        viewHolder.speedSetBarAdd.setTag(position);
        viewHolder.speedSetBarSubtraction.setTag(position);
    }

    @Override
    public int getItemCount() {
        return speedTypeHolders.length;
    }




    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only programmatic changes are stored here; during a drag the value is stored once, in
        // onStopTrackingTouch.
        if(!fromUser) {
            int tagPosition = Integer.valueOf(seekBar.getTag().toString());
            Log.d(TAG, "onStopTrackingTouch: " + progress + " -- tagPosition: " + tagPosition);
            idmap.put(speedTypeHolders[tagPosition].speedType, progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        int tagPosition = Integer.valueOf(seekBar.getTag().toString());
        Log.d(TAG, "onStopTrackingTouch: " + progress + " -- tagPosition: " + tagPosition);
        EventSpeedAdapter.this.notifyItemChanged(tagPosition);

        idmap.put(speedTypeHolders[tagPosition].speedType, progress);
    }

    public static class SpeedTypeHolder {

        public String speedType;
        public boolean isAdas;
        public SpeedTypeHolder(String title, int height, boolean isAdas) {
            this.speedType = title;
            this.isAdas = isAdas;
        }
    }

    public class EventSpeedViewHolder extends RecyclerView.ViewHolder {

        private final TextView eventTypeText;
        private final TextView speedValueText;
        private final SeekBar speedSetBar;
        private final ImageView speedSetBarAdd;
        private final ImageView speedSetBarSubtraction;


        public EventSpeedViewHolder(View itemView) {
            super(itemView);
            eventTypeText = itemView.findViewById(R.id.text_speed_type);
            speedValueText = itemView.findViewById(R.id.text_speed_value);
            speedSetBar = itemView.findViewById(R.id.speed_limit_set);
            speedSetBarAdd = itemView.findViewById(R.id.speed_limit_set_add);
            speedSetBarSubtraction = itemView.findViewById(R.id.speed_limit_set_subtraction);
        }
    }

}
