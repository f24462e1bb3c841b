/*
 * Binds OrderSlide items into the provider-side order list: subject, price, time the order was
 * placed, optional appointment time and a short status label. Rows are recycled through a
 * ViewHolder kept in the view's tag. The appointment line is shown only when the order has a
 * non-zero appointment time, and statuses outside the handled set get an empty label.
 */
package com.landaren.jike.adapter.order;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.adapter.ListBaseAdapter;
import com.landaren.jike.domain.order.model.OrderSlide;
import com.landaren.jike.util.DateUtil;
import com.landaren.jike.util.MathUtil;

public class OrderListBusinessAdapter extends ListBaseAdapter<OrderSlide> {

    public OrderListBusinessAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and its five TextViews looked up only when no recycled view is
        // given; otherwise the holder cached in the tag is reused.
        if (convertView == null) {
            convertView = mInflater.inflate(mResource, null);
            viewHolder = new ViewHolder();

            //控件初始化
            viewHolder.tv_subject = (TextView) convertView.findViewById(R.id.tv_subject);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            viewHolder.tv_update = (TextView) convertView.findViewById(R.id.tv_update);
            viewHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //控件填充数据
        final OrderSlide orderSlide = mListData.get(position);
        viewHolder.tv_subject.setText(orderSlide.subject);
        viewHolder.tv_price.setText("￥ " + MathUtil.get2PointNumber(orderSlide.amount));
        // 下单时间
        long time = orderSlide.createdAt;
        viewHolder.tv_update.setText(DateUtil.showMessageTime(time));
        // 预约时间
        if (orderSlide.time == 0) {
            viewHolder.tv_time.setVisibility(View.GONE);
        } else {
            viewHolder.tv_time.setVisibility(View.VISIBLE);
            // orderSlide.time is scaled by 1000 before formatting, so a value of 1500 becomes
            // 1500000 in the call. The L suffix makes the multiplication use long arithmetic.
            String appointTime = DateUtil.showAppointTime(orderSlide.time * 1000L);
            viewHolder.tv_time.setText("预约于" + appointTime);
        }

        // 状态
        switch (orderSlide.status) {
            case 12:
                viewHolder.tv_status.setText("交易取消");
                break;
            case 3:
                viewHolder.tv_status.setText("待确认");
                break;
            case 7:
                viewHolder.tv_status.setText("待执行");
                break;
            case 8:
                viewHolder.tv_status.setText("执行中");
                break;
            case 9:
                viewHolder.tv_status.setText("待验收");
                break;
            case 10:
                viewHolder.tv_status.setText("待评价");
                break;
            case 11:
                viewHolder.tv_status.setText("交易完成");
                break;
            default:
                viewHolder.tv_status.setText("");
                break;
        }

        return convertView;
    }

    class ViewHolder {
        public TextView tv_subject;
        public TextView tv_time;
        public TextView tv_price;
        public TextView tv_update;
        public TextView tv_status;
    }
}
