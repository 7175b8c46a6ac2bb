/*
 * Shows a list of result strings as numbered rows, reusing recycled rows through the holder kept
 * in each row's tag. Each string has its spaces removed and is shown beside its 1-based position.
 */
package com.belmedor.baotouxing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmedor.baotouxing.R;

import java.util.List;

public class LineAndStationResultAdapter extends BaseAdapter {
    
    public Context context;
    /**
     * Held by reference, so the caller's later changes to this list appear after
     * notifyDataSetChanged.
     */
    public List<String> parentResult = null;
    LayoutInflater inflater;

    public LineAndStationResultAdapter(Context context, List<String> result) {
        this.context = context;
        parentResult = result;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return parentResult.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns no item, and getItemId returns 0, for every position; only getCount and getView
        // read the list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(final int groupPosition, View convertView,
			ViewGroup parent) {
			Parent parenthold = null;
			if (convertView == null) {
			parenthold = new Parent();
			convertView = inflater.inflate(
			R.layout.adapter_lineandstation_result, null);
			parenthold.tvResult = (TextView) convertView
			.findViewById(R.id.tv_result);
            parenthold.orderView = (TextView) convertView.findViewById(R.id.orderView);
			convertView.setTag(parenthold);
			} else {
			parenthold = (Parent) convertView.getTag();
			}
			// replaceAll strips only ordinary spaces, so "12 路" becomes "12路" while tabs and
			// newlines stay.
			parenthold.tvResult.setText(parentResult.get(groupPosition).replaceAll(" ", ""));
			// Positions start at zero, so row 0 shows "1".
			parenthold.orderView.setText((groupPosition+1)+"");
			return convertView;
			}
    private class Parent {
        private TextView tvResult;
        private TextView orderView;

    }

}
