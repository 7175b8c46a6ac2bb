// UITableView replacement (working): a grouped list of rows (icon, title, optional summary, chevron) that reports taps by row index.
package br.com.dina.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmedor.baotouxing.R;

import java.util.ArrayList;
import java.util.List;

public class UITableView extends LinearLayout {

	public interface ClickListener {
		void onClick(int index);
	}

	private final LayoutInflater inflater;
	private final LinearLayout container;
	private final List<Object[]> items = new ArrayList<Object[]>();
	private ClickListener clickListener;

	public UITableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		inflater = LayoutInflater.from(context);
		container = (LinearLayout) inflater.inflate(R.layout.list_container, this, false);
		addView(container);
	}

	/** A row with an icon (0 for none), a title and a summary line (null for none); shown by commit(). */
	public void addBasicItem(int drawable, String title, String summary) {
		items.add(new Object[] { drawable, title, summary });
	}

	public void setClickListener(ClickListener listener) {
		this.clickListener = listener;
	}

	/** Builds the rows added so far: the first and last get the rounded ends, a lone row both. */
	public void commit() {
		container.removeAllViews();
		int count = items.size();
		for (int i = 0; i < count; i++) {
			int layout = count == 1 ? R.layout.list_item_single : i == 0 ? R.layout.list_item_top
					: i == count - 1 ? R.layout.list_item_bottom : R.layout.list_item_middle;
			View row = inflater.inflate(layout, container, false);
			Object[] item = items.get(i);
			ImageView image = (ImageView) row.findViewById(R.id.image);
			if ((Integer) item[0] != 0)
				image.setImageResource((Integer) item[0]);
			else
				image.setVisibility(GONE);
			((TextView) row.findViewById(R.id.title)).setText((String) item[1]);
			TextView subtitle = (TextView) row.findViewById(R.id.subtitle);
			if (item[2] != null)
				subtitle.setText((String) item[2]);
			else
				subtitle.setVisibility(GONE);
			final int index = i;
			row.findViewById(R.id.itemContainer).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickListener != null)
						clickListener.onClick(index);
				}
			});
			if (i > 0) {
				View line = new View(getContext());
				line.setBackgroundColor(0xFFDDDDDD);
				container.addView(line, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			}
			container.addView(row);
		}
	}
}
