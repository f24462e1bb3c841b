/*
 * Binds ServiceDetailCityString entries to rows showing the city and its districts text. Position
 * 0 is drawn with its own background, text colors and centered district text. Every property
 * changed for the first row is reset in the other branch, since a recycled view may have been row
 * 0 before.
 */
package com.landaren.jike.adapter.server;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.adapter.ListBaseAdapter;
import com.landaren.jike.domain.service.model.ServiceDetailCityString;

public class ServiceAreaAdapter extends ListBaseAdapter<ServiceDetailCityString> {
    public ServiceAreaAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (null == convertView) {
            // No parent is given to inflate, so layout params declared on the row's root element
            // are not applied.
            convertView = View.inflate(mContext, mResource, null);
            viewHolder = new ViewHolder();

            viewHolder.tv_city = (TextView) convertView.findViewById(R.id.tv_city);
            viewHolder.tv_city_area = (TextView) convertView.findViewById(R.id.tv_city_area);
            viewHolder.rl_root = (LinearLayout) convertView.findViewById(R.id.rl_root);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ServiceDetailCityString cityString = mListData.get(position);
        viewHolder.tv_city.setText(cityString.city);
        viewHolder.tv_city_area.setText(cityString.districts);
        if(position == 0) {
            // the first row is highlighted and centered
            viewHolder.rl_root.setBackgroundColor(0x48FFFFFF);
            viewHolder.tv_city_area.setTextColor(0x964F585C);
            viewHolder.tv_city.setTextColor(0x964F585C);
            viewHolder.tv_city_area.setGravity(Gravity.CENTER);
        } else {
            viewHolder.rl_root.setBackgroundColor(mContext.getResources().getColor(R.color.transparency));
            viewHolder.tv_city_area.setTextColor(0xFF4F585C);
            viewHolder.tv_city.setTextColor(0xFF4F585C);
            viewHolder.tv_city_area.setGravity(Gravity.LEFT);
        }

        return convertView;
    }

    class ViewHolder{
        public TextView tv_city;
        public TextView tv_city_area;
        public LinearLayout rl_root;
    }
}
