/*
 * Binds a list of OrderDetail items into rows that show the order subject, a status icon and a
 * status sentence, for the statuses listed in getView. Each row reuses a recycled view when one is
 * given and keeps its widget references in a ViewHolder stored as the view's tag. Tapping a row
 * opens OrderDetailActivity for that row's order id. getTime builds a time hint from a type code
 * and a timestamp; the shown code does not call it.
 */
package com.landaren.jike.adapter.order;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.landaren.jike.JiKeApp;
import com.landaren.jike.R;
import com.landaren.jike.adapter.ListBaseAdapter;
import com.landaren.jike.domain.order.detail.model.OrderDetail;
import com.landaren.jike.ui.order.detail.OrderDetailActivity;
import com.landaren.jike.util.DateUtil;

/**
 * 任务列表Adapter
 */
public class HomeOrderAcceptAdapter extends ListBaseAdapter<OrderDetail> {
    public HomeOrderAcceptAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means the list has no recycled row to give back, so a new one is
        // inflated and its widgets are looked up once. Otherwise the holder cached in the tag is
        // reused, which is why every status branch below must set each widget it touches again.
        if (convertView == null) {
            // The row is inflated without a parent, so layout params from the root of mResource
            // are not applied against the ListView.
            convertView = mInflater.inflate(mResource, null);
            viewHolder = new ViewHolder();
                /* 控件初始化*/
            viewHolder.home_task_item = (RelativeLayout) convertView.findViewById(R.id.home_task_item);
            viewHolder.task_statu_icon = (SimpleDraweeView) convertView.findViewById(R.id.release_task_image);
            viewHolder.task_name = (TextView) convertView.findViewById(R.id.release_task_name);
            viewHolder.release_task_state = (TextView) convertView.findViewById(R.id.release_task_state);
            viewHolder.release_task_state_color = (TextView) convertView.findViewById(R.id.release_task_state_color);
            // Caching the holder here is what lets the else branch skip findViewById on later
            // binds; the cast there relies on every row having been created by this method.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        /* 控件填充数据 */
        final OrderDetail data = mListData.get(position);
        viewHolder.task_name.setText(data.subject);

        /* 点击设置 */
        viewHolder.home_task_item.setTag(R.id.tag_tid, data.oid);
        // A new listener is attached on every bind and replaces the one from the row's previous
        // item, so a recycled row always opens the order it currently shows.
        viewHolder.home_task_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oid = (String) v.getTag(R.id.tag_tid);
                Intent intent = new Intent(mContext, OrderDetailActivity.class);
                intent.putExtra("oid", oid);
                mContext.startActivity(intent);
            }
        });

        Uri uri;
        // Only codes 3, 7, 8, 9, 10 and 11 are handled. With any other status, the icon and state
        // texts are cleared and the coloured word is hidden.
        switch (data.status) {
            case 7:// 订单已受理
                uri = Uri.parse("res://" + JiKeApp.getInstance().getPackageName() + "/2130837677");
                viewHolder.task_statu_icon.setImageURI(uri);
                viewHolder.release_task_state.setText("订单已受理, 请尽快");
                viewHolder.release_task_state_color.setText("执行");
                viewHolder.release_task_state_color.setVisibility(View.VISIBLE);
                break;

            case 8:
                /* 执行中 */
                uri = Uri.parse("res://" + JiKeApp.getInstance().getPackageName() + "/2130837677");
                viewHolder.task_statu_icon.setImageURI(uri);
                viewHolder.release_task_state.setText("服务执行中");
                // The coloured word is hidden here because a recycled row may still show it from a
                // previous bind with status 3 or 7.
                viewHolder.release_task_state_color.setVisibility(View.GONE);
                break;

            case 9:
                /* 待确认 */
                uri = Uri.parse("res://" + JiKeApp.getInstance().getPackageName() + "/2130837676");
                viewHolder.task_statu_icon.setImageURI(uri);
                viewHolder.release_task_state.setText("订单完成, 等待买家确认验收");
                viewHolder.release_task_state_color.setVisibility(View.GONE);
                break;

            case 10:
                // 已完成, 待评价
                uri = Uri.parse("res://" + JiKeApp.getInstance().getPackageName() + "/2130837676");
                viewHolder.task_statu_icon.setImageURI(uri);
                viewHolder.release_task_state.setText("订单完成，等待买家评价");
                viewHolder.release_task_state_color.setVisibility(View.GONE);
                break;

            case 11:
                // 交易已完成
                uri = Uri.parse("res://" + JiKeApp.getInstance().getPackageName() + "/2130837676");
                viewHolder.task_statu_icon.setImageURI(uri);
                viewHolder.release_task_state.setText("交易已完成");
                viewHolder.release_task_state_color.setVisibility(View.GONE);
                break;

            case 3:
                // 买家完成支付, 请尽快
                String startUrl = "res://" + JiKeApp.getInstance().getPackageName() + "/2130837675";
                // Status 3 sets the coloured word to "确认订单" and makes it visible, so it reads
                // after the status sentence.
                viewHolder.task_statu_icon.setImageURI(Uri.parse(startUrl));
                viewHolder.release_task_state.setText("买家完成支付, 请尽快");
                viewHolder.release_task_state_color.setText("确认订单");
                viewHolder.release_task_state_color.setVisibility(View.VISIBLE);
                break;

            default:
                // Passing a null Uri clears whatever image the recycled row was showing.
                viewHolder.task_statu_icon.setImageURI((Uri) null);
                viewHolder.release_task_state.setText("");
                viewHolder.release_task_state_color.setVisibility(View.GONE);
                break;
        }

        return convertView;
    }

    /**
     * Returns a hint chosen by lt: 1 gives a fixed "finish soon" text and ignores the date, 2 puts
     * the formatted limit in a "finish before" sentence, 3 puts it in an "appointed at" sentence,
     * and any other code gives an empty string. DateUtil.parseTime runs first for every lt, even
     * when its result is not used.
     */
    public String getTime(int lt, long limit) {
        String date = DateUtil.parseTime(limit);
        if (lt == 1) {
            return "请尽快完成任务";
        } else if (lt == 2) {
            return "请在" + date + "之前完成";
        } else if (lt == 3) {
            return "预约于" + date;
        } else {
            return "";
        }
    }

    /**
     * Widget references for one row, filled once when the row is inflated and reused for every
     * later bind.
     */
    public static class ViewHolder {
        RelativeLayout home_task_item;
        SimpleDraweeView task_statu_icon;
        TextView task_name, release_task_state, release_task_state_color;
    }
}
