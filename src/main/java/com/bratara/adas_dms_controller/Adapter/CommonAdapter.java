/*
 * Lists event types in a RecyclerView, one row per string, each with a label and two buttons. The
 * adapter itself handles clicks on both buttons of every row and tells them apart by view id. Each
 * click builds an EventWarn of kind "upload" or "warn" that carries the row's event type and the
 * current time in milliseconds. That EventWarn goes to the listener if one is set.
 */
package com.bratara.adas_dms_controller.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bellebex.wifi_hotspot_helper.data.EventWarn;
import com.bratara.adas_dms_controller.R;

import java.util.List;

public class CommonAdapter extends RecyclerView.Adapter<CommonAdapter.CommonViewHolder> implements View.OnClickListener {

    private Context mContext;
    private List<String> eventTypes;
    private Intent intent;
    /**
     * Holds the EventWarn built by the latest click; each matching click overwrites it before it
     * is passed on.
     */
    private EventWarn eventWarn;
    private AdapterClickListener listener;

    public void setCommonAdapterClickListener(AdapterClickListener listener) {
        this.listener = listener;
    }

    public CommonAdapter(List<String> eventTypes, Context context) {
        this.eventTypes = eventTypes;
        this.mContext = context;
    }


    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_item_warn, parent, false);
        CommonViewHolder holder = new CommonViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        // The event_warn string resource serves as a format pattern, with the row's event type as
        // its argument.
        holder.eventName.setText(String.format(mContext.getString(R.string.event_warn), eventTypes.get(position)));
        holder.updateBtn.setOnClickListener(this);
        holder.warnBtn.setOnClickListener(this);
        // The tag carries the event type string, which onClick reads back with String.valueOf.
        holder.updateBtn.setTag(eventTypes.get(position));
        holder.warnBtn.setTag(eventTypes.get(position));
    }

    @Override
    public int getItemCount() {
        return eventTypes.size();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.update_btn) {
            // The type string from the tag becomes the event's second argument, next to the
            // current System.currentTimeMillis() value.
            eventWarn = new EventWarn("upload", String.valueOf(v.getTag()), System.currentTimeMillis());
        } else if (id == R.id.warn_btn) {
            eventWarn = new EventWarn("warn", String.valueOf(v.getTag()), System.currentTimeMillis());
        }
        if (listener != null) {
            listener.onClickListener(eventWarn);
        }
    }


    public class CommonViewHolder extends RecyclerView.ViewHolder {
        private final TextView eventName;
        private final Button updateBtn;
        private final Button warnBtn;



        public CommonViewHolder(View view) {
            super(view);
            eventName = view.findViewById(R.id.event_type);
            warnBtn = view.findViewById(R.id.warn_btn);
            updateBtn = view.findViewById(R.id.update_btn);
        }
    }

    public interface AdapterClickListener {
        void onClickListener(EventWarn eventWarn);
    }


}
