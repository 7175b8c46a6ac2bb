/*
 * Binds nearby station records to rows that show the station name and the lines passing it.
 * Recycled rows reuse the ViewHolder stored in their tag.
 */
package com.belmedor.baotouxing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.info.StationInfo;

import java.util.List;

public class NearStationAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<StationInfo> list;

    public NearStationAdapter(Context context, List<StationInfo> list) {
        this.list = list;
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflates and looks up views only when no recycled row is given; otherwise the holder
        // saved in the tag supplies the TextViews.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_near_station, null);
            holder = new ViewHolder();
            holder.tv_station = (TextView) convertView
                    .findViewById(R.id.tv_station);

            holder.tv_stationinfo = (TextView) convertView
                    .findViewById(R.id.tv_stationinfo);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each bind overwrites both texts, so a recycled row shows nothing left over from its
        // previous position.
        holder.tv_station.setText(list.get(position).getStationName());

        // The prefix reads "lines passing:". String concatenation turns a null pass-line value
        // into the text "null" rather than failing.
        holder.tv_stationinfo.setText("经过线路:" + list.get(position).getPassLine());

        return convertView;
    }

    class ViewHolder {
        TextView tv_station;
        TextView tv_stationinfo;
    }

}
