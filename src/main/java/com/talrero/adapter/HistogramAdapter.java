/*
 * Binds Histogram entries to bar-chart columns. Each row shows the entry's value, its shop name,
 * and a bar view coloured with the entry's colour. The bar's height scales the entry's percentage
 * against maxViewHeight, which comes from HistogramBaseAdapter. Taps on the name label go to the
 * host's Callback along with the position.
 */
package com.talrero.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrero.model.Histogram;
import com.obnemex.saoma.R;

import java.util.List;

public class HistogramAdapter extends HistogramBaseAdapter{
	private Context mContext;
	private List<Histogram> histograms;
	Callback callBack;
	
	public HistogramAdapter(Context mContext,List<Histogram> histograms,Callback callBack) {
		
			this.mContext = mContext;
			this.histograms = histograms;
			this.callBack = callBack;
		}

	/**
	 * Only swaps the list reference; nothing here refreshes the rows already on screen.
	 */
	public void setHistograms(List<Histogram> histograms) {
		this.histograms = histograms;
	}

	@Override
	public int getCount() {
		return histograms.size();
	}

	@Override
	public Object getItem(int position) {
		return histograms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final  int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// 优化listview
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_histogram_item, null);
			holder = new ViewHolder();
			holder.tv_value=(TextView)convertView.findViewById(R.id.tv_value);
			holder.tv_percentage=(TextView)convertView.findViewById(R.id.tv_percentage);
			holder.v_histogram=convertView.findViewById(R.id.v_histogram);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		float percentage = histograms.get(position).getPercentage();
		// Every row, new or recycled, is given WRAP_CONTENT width and MATCH_PARENT height.
		convertView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		holder.tv_value.setText(String.valueOf(histograms.get(position).getValue()));
		holder.tv_percentage.setText(histograms.get(position).getShopName());
		// The height is the percentage of 90% of maxViewHeight, truncated to int. For example, 50
		// with a maxViewHeight of 400 gives 0.5 × 400 × 0.9 = 180, and a 100% bar stays a tenth
		// short of the maximum.
		int barHeight =(int)( percentage/100 *maxViewHeight*0.9);
		Log.i("TTT", barHeight+"");
		// The bar's existing LayoutParams object is changed in place rather than replaced.
		LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams) holder.v_histogram.getLayoutParams();
		layoutParams.height=barHeight;
		holder.v_histogram.setBackgroundColor(histograms.get(position).getColor());
		
		holder.tv_percentage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// position is the row index captured when this row was bound.
				callBack.click(v, position);
			}
		});
		return convertView;
	}
	

	static class ViewHolder {
		TextView tv_value;
		TextView tv_percentage;
		View  v_histogram;
	}
	
	/**
     * 点击回调
     */
    public interface Callback{
        void click(View v,int position);
    }

}
