/*
 * A vertical LinearLayout filled from a LinearLayoutBaseAdapter without recycling. setAdapter
 * stores the adapter. bindView appends one view per row and wires each row's click to the
 * listener. removeView drops all children. bindView only appends, so call removeView before
 * binding again or the rows repeat.
 */
package com.talrero.utils.linearlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 可放进ListView行里的纵向列表：removeView()清空，bindView()按adapter逐行添加
 */
public class MyLinearLayoutForListView extends LinearLayout {

	private LinearLayoutBaseAdapter adapter;
	private OnItemClickListener onItemClickListener;

	public MyLinearLayoutForListView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public MyLinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setAdapter(LinearLayoutBaseAdapter adapter) {
		this.adapter = adapter;
	}

	public void removeView() {
		removeAllViews();
	}

	public void bindView() {
		// With no adapter set, bindView adds nothing.
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			final int index = i;
			// convertView is always null, so every row is a newly built view.
			View v = adapter.getView(i, null, this);
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (onItemClickListener != null) {
						// The listener is read at click time, so it may be set after bindView.
						// index is the captured row, but getItem asks the adapter held at click
						// time, which differs if setAdapter was called since.
						onItemClickListener.onItemClicked(view, adapter.getItem(index), index);
					}
				}
			});
			addView(v);
		}
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public interface OnItemClickListener {
		void onItemClicked(View v, Object obj, int position);
	}
}
