/*
 * Lists the stored station history from FinalDb in the reverse of findAll's order, followed by one
 * row that clears it. Construction and update() both reload, reverse, and drop one record when
 * more than five exist. Each row's delete icon removes its record from the database and the list.
 * Tapping a row rebuilds a StationInfo from the history record and opens StationResultActivity
 * with it as JSON.
 */
package com.belmedor.baotouxing.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.activity.StationResultActivity;
import com.belmedor.baotouxing.info.HistoryStationInfo;
import com.belmedor.baotouxing.info.StationInfo;

import java.util.Collections;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class HistoryStationInfoAdapter extends BaseAdapter {
    private Context context;
    LayoutInflater inflater;
    private List<HistoryStationInfo> list;
    private FinalDb finalDb;

    public HistoryStationInfoAdapter(Context context) {
        this.context = context;
        finalDb = FinalDb.create(context);
        list = finalDb.findAll(HistoryStationInfo.class);
        Collections.reverse(list);
        // Because the list was reversed first, the last element here is findAll's first record.
        // Only that one is deleted, so 8 stored leave 7.
        if (list.size()>5){
            finalDb.delete(list.get(list.size()-1));
            list.remove(list.size()-1);
        }
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Gives the record rows plus one clear row, or zero rows when there is no history.
        return list.size() > 0 ? list.size() + 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        // Valid only below list.size(), because the trailing clear row has no record.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = null;
        // This position is the extra clear row that getCount appends after the records.
        if (position == list.size()) {
            view = inflater.inflate(R.layout.clear_view, null);
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Once every loaded record is deleted, update() reloads an empty list, so the
                    // count drops to zero.
                    for (HistoryStationInfo historyInfo : list){
                        finalDb.delete(historyInfo);
                    }
                    update();
                }
            });
        } else {
            ViewHolder holder = null;
            if (view == null) {
                view = inflater.inflate(R.layout.adapter_historyinfo, null);
                holder = new ViewHolder();
                holder.tvTitle = (TextView) view.findViewById(R.id.textView1);
                holder.tvMessage = (TextView) view
                        .findViewById(R.id.textView2);
                holder.imagDelete = (ImageView) view.findViewById(R.id.imageView_delete);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.tvTitle.setText(list.get(position).getStationName());
            holder.tvMessage.setVisibility(View.GONE);
            holder.imagDelete.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The captured position stays current because notifyDataSetChanged rebinds
                    // every visible row with its new index.
                    finalDb.delete(list.get(position));
                    list.remove(position);
                    notifyDataSetChanged();
                }
            });
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, StationResultActivity.class);
                    HistoryStationInfo historyStationInfo = list.get(position);
                    // Copies the five fields the history record holds into a fresh StationInfo,
                    // which Gson serialises into the "stationinfo" extra read by
                    // StationResultActivity.
                    StationInfo info = new StationInfo();
                    info.setLat(historyStationInfo.getLat());
                    info.setLng(historyStationInfo.getLng());
                    info.setPassLine(historyStationInfo.getPassLines());
                    info.setStationId(historyStationInfo.getStationId());
                    info.setStationName(historyStationInfo.getStationName());
                    intent.putExtra("stationinfo", new Gson().toJson(info));
                    context.startActivity(intent);
                }
            });
        }
        return view;

    }

    class ViewHolder {
        TextView tvTitle;
        TextView tvMessage;
        public ImageView imagDelete;
    }

    /**
     * Repeats the constructor's reload, reverse and single trim, then refreshes the view.
     */
    public  void update(){
        list = finalDb.findAll(HistoryStationInfo.class);
        Collections.reverse(list);
        if (list.size()>5){
            finalDb.delete(list.get(list.size()-1));
            list.remove(list.size()-1);
        }
        notifyDataSetChanged();
    }

}
