/*
 * Lists reasons with a single mark, shown only on the row whose position equals mSelect. setSelect
 * stores the chosen position and calls notifyDataSetChanged, so visible rows rebind and the mark
 * moves.
 */
package com.landaren.jike.adapter.task;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.adapter.ListBaseAdapter;
import com.landaren.jike.domain.report.model.Reson;

public class ResonAdapter extends ListBaseAdapter<Reson>{

	/**
	 * The icon font is loaded once from assets in the constructor and applied to each select view,
	 * so its text draws as glyphs.
	 */
	private Typeface mTypeFace;
	/**
	 * -1 means no row is marked, since no position equals it.
	 */
	private int mSelect=-1;
	public ResonAdapter(Context context, int resource) {
		super(context, resource);
		mTypeFace = Typeface.createFromAsset(mContext.getAssets(), "iconfont.ttf");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(mResource, null);
			viewHolder = new ViewHolder();
			viewHolder.reson = (TextView)convertView.findViewById(R.id.reson);
			viewHolder.select =	(TextView)convertView.findViewById(R.id.select);
			viewHolder.task_cancel_item =(RelativeLayout)convertView.findViewById(R.id.task_cancel_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Reson data  = mListData.get(position);
		viewHolder.select.setTypeface(mTypeFace);
		if(mSelect==position){
			viewHolder.select.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the mark's space reserved on unselected rows.
			viewHolder.select.setVisibility(View.INVISIBLE);
		}
		viewHolder.reson.setText(data.getText());
		return convertView;
	}
	
	
	public void setSelect(int select) {
		mSelect = select;
		notifyDataSetChanged();
	}
	
	public static class ViewHolder{
		RelativeLayout task_cancel_item;
		TextView reson;
		TextView select;
	}

}
