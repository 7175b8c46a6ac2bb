/*
 * Lists stored transfer searches from FinalDb, capped at ten and reversed from findAll's order,
 * with one trailing row that clears them all. Each row's title joins the names parsed from the
 * record's start and end station JSON with an arrow. Rows have a delete icon but no click action.
 * The constructor loads through update(), so finalDb must be set before that call.
 */
package com.belmedor.baotouxing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.info.Historytransfer;
import com.belmedor.baotouxing.info.TrafficInfo;

import java.util.Collections;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class HistoryTransferAdapter extends BaseAdapter {
    private Context context;
    LayoutInflater inflater;
    private List<Historytransfer> list;
    private FinalDb finalDb;
    /**
     * A single Gson instance is reused to parse every row's start and end station JSON.
     */
    private Gson gson;

    public HistoryTransferAdapter(Context context) {
        this.context = context;
        gson = new Gson();
        finalDb = FinalDb.create(context);
        // Must come after FinalDb.create, because update() queries finalDb.
        update();
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Gives the record rows plus a clear row, or zero rows when the list is empty.
        return list.size() > 0 ? list.size() + 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        // Valid only below list.size(), because the clear row has no record.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = null;
        // The trailing position is the clear row.
        if (position == list.size()) {
            view = inflater.inflate(R.layout.clear_view, null);
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Deletes every loaded record, then update() reloads the now empty table, so
                    // the count falls to zero.
                    for (Historytransfer historyTransfer : list){
                        finalDb.delete(historyTransfer);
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
                holder.tvMessage = (TextView) view.findViewById(R.id.textView2);
                holder.imagDelete = (ImageView) view.findViewById(R.id.imageView_delete);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Both station fields hold TrafficInfo JSON that is parsed on every bind, and only
            // each name is shown: names A and B produce "A→B".
            holder.tvTitle.setText(
                    new StringBuilder()
                            .append(gson.fromJson(list.get(position).getStartStation(), TrafficInfo.class).getName())
                            .append("→")
                            .append(gson.fromJson(list.get(position).getEndStation(), TrafficInfo.class).getName())
                            .toString()

            );
            holder.tvMessage.setVisibility(View.GONE);
            holder.imagDelete.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Removes the record at the captured index from the database and the list. The
                    // refresh rebinds the rows, so indices stay current.
                    finalDb.delete(list.get(position));
                    list.remove(position);
                    notifyDataSetChanged();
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

    public  void update(){
        list = finalDb.findAll(Historytransfer.class);
        // Limit here is 10, and trimming happens before the reverse. So the records dropped are
        // findAll's first ones: with 12 stored, 10 remain.
        while (list.size()>10){
            finalDb.delete(list.get(0));
            list.remove(0);
        }
        Collections.reverse(list);
        notifyDataSetChanged();
    }

}
