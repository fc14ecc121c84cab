/*
 * Shows one row per channel in a RecyclerView, each a LineItem with a fixed settings icon and a
 * name from namelist at the same index as the id in idlist. A click turns into the channel id
 * rather than the row position, and that id goes to the single listener set through setListener,
 * if there is one.
 */
package com.bratara.adas_dms_controller.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bratara.adas_dms_controller.R;
import com.bratara.adas_dms_controller.controls.LineItem;

import java.util.List;

public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.Holder> {

    private Context mContext;
    private List<String> namelist;
    private List<Integer> idlist;
    private ChannelAdapterListener listener;

    public void setListener(ChannelAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * The two lists are read in parallel. The row count comes from idlist, so namelist needs at
     * least as many entries or binding throws IndexOutOfBoundsException.
     */
    public ChannelAdapter(List<Integer> idlist, List<String> namelist, Context context) {
        this.idlist = idlist;
        this.namelist = namelist;
        this.mContext = context;
    }



    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_item_channel, parent, false);
        Holder holder = new Holder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.li_channel.setView(R.drawable.icon_setting_mdvr,namelist.get(position));
        // The id is kept on the view's tag so the click handler can read it back. For example, id
        // 3 is stored as Integer 3, read on click as the string "3", parsed and delivered as 3.
        holder.li_channel.setTag(idlist.get(position));
        holder.li_channel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.onClickListener(Integer.valueOf(v.getTag().toString()));
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return idlist.size();
    }


    public class Holder extends RecyclerView.ViewHolder{

        private LineItem li_channel;
        public Holder(View itemView) {
            super(itemView);
            li_channel =  itemView.findViewById(R.id.li_channel);

        }
    }

    public interface ChannelAdapterListener{
        void onClickListener(int Channel);
    }

}
