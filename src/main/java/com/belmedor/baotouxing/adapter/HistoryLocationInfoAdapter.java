/*
 * Shows the stored location history from the local FinalDb table as list rows, plus one trailing
 * row that clears it. The constructor and update() both reload every record and drop one when more
 * than five exist; the adapter keeps that list as its state. Each record row has a delete icon
 * that removes the record from both the database and the list. Tapping the row broadcasts the
 * chosen name with the start-or-end flag, then closes TransferChooseActivity.
 */
package com.belmedor.baotouxing.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmedor.baotouxing.R;
import com.belmedor.baotouxing.activity.TransferChooseActivity;
import com.belmedor.baotouxing.base.ActivityStackControlUtil;
import com.belmedor.baotouxing.info.HistoryLocationInfo;
import com.belmedor.baotouxing.util.Constants;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class HistoryLocationInfoAdapter extends BaseAdapter {
    private Context context;
    LayoutInflater inflater;
    private List<HistoryLocationInfo> list;
    private FinalDb finalDb;
    /**
     * Copied unchanged into the "startorend" extra of each broadcast and not read anywhere else.
     */
    private int startOrEnd;

    public HistoryLocationInfoAdapter(Context context, int startOrEnd) {
        this.context = context;
        this.startOrEnd = startOrEnd;
        finalDb = FinalDb.create(context);
        list = finalDb.findAll(HistoryLocationInfo.class);
        // Only one record is dropped per load, the one findAll returns first: with 7 stored, 6
        // remain.
        if (list.size()>5){
            finalDb.delete(list.get(0));
            list.remove(0);
        }
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Adds one extra row for clearing, but shows no rows when the history is empty: 3 records
        // give 4 rows, 0 give 0.
        return list.size() > 0 ? list.size() + 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        // Valid only for positions below list.size(), because the trailing clear row has no record
        // behind it.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = null;
        if (position == list.size()) {
            view = inflater.inflate(R.layout.clear_view, null);
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // After every loaded record is deleted, update() reloads an empty list, so
                    // getCount falls to zero and the clear row disappears too.
                    for (HistoryLocationInfo historyInfo : list){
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
            holder.tvTitle.setText(list.get(position).getLocationName());
            holder.tvMessage.setVisibility(View.GONE);
            holder.imagDelete.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // position was captured when the row was bound; notifyDataSetChanged rebinds
                    // the rows, so later clicks use the shifted indices.
                    finalDb.delete(list.get(position));
                    list.remove(position);
                    notifyDataSetChanged();
                }
            });
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The extras carry the target fragment tag, the start-or-end flag and the
                    // location name under the Constants.updateBroadcast action.
                    Intent intent = new Intent(Constants.updateBroadcast);
                    intent.putExtra("fragmenttag", "busChangeFragment");
                    intent.putExtra("startorend", startOrEnd);
                    intent.putExtra("name", list.get(position).getLocationName());
                    context.sendBroadcast(intent);
                    // The Handler binds to the looper of the thread running onClick, so the
                    // activity is finished on that thread 100 ms after the broadcast is sent.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ActivityStackControlUtil.getActivityStackControlUtil().finishActivity(TransferChooseActivity.class);
                        }
                    }, 100);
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
     * Uses the same reload and single-record trim as the constructor, then refreshes the list
     * view.
     */
    public  void update(){
        list = finalDb.findAll(HistoryLocationInfo.class);
        if (list.size()>5){
            finalDb.delete(list.get(0));
            list.remove(0);
        }
        notifyDataSetChanged();
    }

}
