/*
 * Binds nearby bus line records to rows. Each row shows the line name, its destination, and a
 * second line with the nearest stop and operating hours. Recycled rows keep their TextViews in a
 * ViewHolder tag, so findViewById runs only when a row is first inflated.
 */
package com.belmedor.baotouxing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.info.NearLineInfo;

import java.util.List;

public class NearLineAdapter extends BaseAdapter {
    private Context context;
    LayoutInflater inflater;
    private List<NearLineInfo> list;

    public NearLineAdapter(Context context, List<NearLineInfo> list) {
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
        // A fresh row is inflated only when the list supplies no recycled view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_near_line, null);
            holder = new ViewHolder();
            holder.tv_line = (TextView) convertView
                    .findViewById(R.id.tv_line);

            holder.tv_lineinfo = (TextView) convertView
                    .findViewById(R.id.tv_lineinfo);
            holder.tv_orientation = (TextView) convertView.findViewById(R.id.tv_orientation);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_line.setText(list.get(position).getLineName());
        // The prefix reads "heading to". getToStation must not be null, because trim is called on
        // it directly.
        holder.tv_orientation.setText("(开往:"+list.get(position).getToStation().trim()+")");
        // Station name and time info have their newlines removed and edges trimmed before being
        // joined as "nearest stop:...|operating hours:...". Both must be non-null.
        holder.tv_lineinfo.setText("最近站点:"
                + list.get(position).getStationName().replace("\n", "").trim() + "|运营时间:"
                + list.get(position).getTimeInfo().replace("\n", "").trim());

        return convertView;
    }

    class ViewHolder {
        TextView tv_line;
        TextView tv_lineinfo;
        public TextView tv_orientation;
    }

}
