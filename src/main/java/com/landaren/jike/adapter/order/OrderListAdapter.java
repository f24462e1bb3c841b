/*
 * Binds OrderSlide items into order-history rows that show the subject, creation time, price and a
 * coloured status label. Rows are recycled through a ViewHolder kept in the view's tag. When a row
 * is first inflated, the status view's original text colours are saved, so status 9 can restore
 * them instead of using a colour resource.
 */
package com.landaren.jike.adapter.order;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.adapter.ListBaseAdapter;
import com.landaren.jike.domain.order.model.OrderSlide;
import com.landaren.jike.util.DateUtil;
import com.landaren.jike.util.MathUtil;

public class OrderListAdapter extends ListBaseAdapter<OrderSlide> {

    public OrderListAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated and its widgets looked up only when the list has no recycled view to
        // hand back; otherwise the holder cached in the tag is reused.
        if (convertView == null) {
            convertView = mInflater.inflate(mResource, null);
            viewHolder = new ViewHolder();

            //控件初始化
            viewHolder.tv_subject = (TextView) convertView.findViewById(R.id.tv_subject);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            viewHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            // The colours are captured right after inflation, before any bind calls setTextColor,
            // so they are the ones the layout declares for tv_status.
            viewHolder.defaultStatusColors = viewHolder.tv_status.getTextColors();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //控件填充数据
        final OrderSlide orderSlide = mListData.get(position);
        viewHolder.tv_subject.setText(orderSlide.subject);
        // The amount is formatted by MathUtil.get2PointNumber and prefixed with "￥ ".
        viewHolder.tv_price.setText("￥ " + MathUtil.get2PointNumber(orderSlide.amount));
        long time = orderSlide.createdAt;
        // createdAt is passed as-is to DateUtil.showMessageTime.
        viewHolder.tv_time.setText(DateUtil.showMessageTime(time));
        // 状态
        switch (orderSlide.status) {
            case 2:
                //未支付
                viewHolder.tv_status.setTextColor(mContext.getResources().getColor(R.color.color_989fa3));
                viewHolder.tv_status.setText("等待支付");
                break;
            case 3:
                viewHolder.tv_status.setTextColor(mContext.getResources().getColor(R.color.base_blue));
                viewHolder.tv_status.setText("等待服务商确认");
                break;
            case 7:
                //已支付(已受理), 等待服务
                viewHolder.tv_status.setTextColor(mContext.getResources().getColor(R.color.base_blue));
                viewHolder.tv_status.setText("等待服务商服务");
                break;
            case 8:
                //正在进行中
                viewHolder.tv_status.setTextColor(mContext.getResources().getColor(R.color.base_green));
                viewHolder.tv_status.setText("执行中");
                break;
            case 9:
                //已完成
                viewHolder.tv_status.setTextColor(viewHolder.defaultStatusColors);
                viewHolder.tv_status.setText("确认验收");
                break;
            case 10:
                //已确认完成, 待评价
                viewHolder.tv_status.setTextColor(mContext.getResources().getColor(R.color.base_yellow));
                viewHolder.tv_status.setText("待评价");
                break;
            case 11:
                //交易已完成
                viewHolder.tv_status.setTextColor(mContext.getResources().getColor(R.color.color_989fa3));
                viewHolder.tv_status.setText("已完成");
                break;
            case 4:
            case 6:
                //已关闭
                viewHolder.tv_status.setTextColor(mContext.getResources().getColor(R.color.color_989fa3));
                viewHolder.tv_status.setText("已关闭");
                break;
            case 5:
            case 12:
                //已取消
                viewHolder.tv_status.setTextColor(mContext.getResources().getColor(R.color.color_989fa3));
                viewHolder.tv_status.setText("已取消");
                break;
            default: break;
        }


        return convertView;
    }

    /**
     * Per-row widget references plus the status view's original ColorStateList, all set once when
     * the row is inflated.
     */
    class ViewHolder {
        public TextView tv_subject;
        public TextView tv_time;
        public TextView tv_price;
        public TextView tv_status;
        public ColorStateList defaultStatusColors;
    }
}
