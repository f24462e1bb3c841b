/*
 * Binds OrderDetail items into home-screen order rows whose icon, status texts and confirm block
 * depend on the order status. getView reuses rows through a tagged ViewHolder and attaches a click
 * listener that opens either CommentActivity or OrderDetailActivity. setSDView is called in each
 * status branch, before or after the image is set, to reset the icon's animation, its rounding and
 * its margins, which matters because status 3 starts an endless rotation on a view that later
 * binds may reuse. The icon-font typeface is loaded once per adapter and applied to the confirm
 * icon for status 9.
 */
package com.landaren.jike.adapter.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.landaren.jike.AppConfig;
import com.landaren.jike.JiKeApp;
import com.landaren.jike.R;
import com.landaren.jike.adapter.ListBaseAdapter;
import com.landaren.jike.domain.order.detail.model.OrderDetail;
import com.landaren.jike.ui.comment.CommentActivity;
import com.landaren.jike.ui.order.detail.OrderDetailActivity;
import com.landaren.jike.util.DateUtil;
import com.landaren.jike.util.MetricUtil;

import java.util.Random;

public class HomeOrderAdapter extends ListBaseAdapter<OrderDetail> {
    /**
     * Loads iconfont.ttf from assets once per adapter. Field initializers run after the superclass
     * constructor returns, so this reads mContext as that constructor left it.
     */
    private final Typeface mTypeFace = Typeface.createFromAsset(mContext.getAssets(), "iconfont.ttf");

    public HomeOrderAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are recycled: a new row is inflated and its widgets looked up only when convertView
        // is null. Otherwise the cached ViewHolder is taken from the tag, so each status branch
        // must set visibility and content for every widget it relies on.
        if (convertView == null) {
            convertView = mInflater.inflate(mResource, null);
            viewHolder = new ViewHolder();

            //控件初始化
            viewHolder.home_task_item = (RelativeLayout) convertView.findViewById(R.id.home_task_item);
            viewHolder.task_statu_icon = (SimpleDraweeView) convertView.findViewById(R.id.release_task_image);
            viewHolder.task_name = (TextView) convertView.findViewById(R.id.release_task_name);
            viewHolder.release_task_state = (TextView) convertView.findViewById(R.id.release_task_state);
            viewHolder.release_task_state_color = (TextView) convertView.findViewById(R.id.release_task_state_color);
            viewHolder.ll_confirm = (LinearLayout) convertView.findViewById(R.id.ll_confirm);
            viewHolder.tv_confirm_icon = (TextView) convertView.findViewById(R.id.tv_confirm_icon);
            viewHolder.tv_confirm_text = (TextView) convertView.findViewById(R.id.tv_confirm_text);
            viewHolder.tv_confirm_text_color = (TextView) convertView.findViewById(R.id.tv_confirm_text_color);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //控件填充数据
        final OrderDetail data = mListData.get(position);
        viewHolder.task_name.setText(data.subject);
        // The row is made visible on every bind, so a recycled row always shows whatever hidden
        // state it held before.
        viewHolder.home_task_item.setVisibility(View.VISIBLE);
        //点击设置
        viewHolder.home_task_item.setTag(R.id.tag_tid, data);
        viewHolder.home_task_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderDetail clickOrder = (OrderDetail) v.getTag(R.id.tag_tid);
                // An order in status 10 opens CommentActivity with both oid and sinfo; every other
                // status opens OrderDetailActivity with oid only.
                if (data.status == 10) {
                    Intent intent = new Intent(mContext, CommentActivity.class);
                    intent.putExtra("oid", clickOrder.oid);
                    intent.putExtra("sinfo", clickOrder.sinfo);
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, OrderDetailActivity.class);
                    intent.putExtra("oid", clickOrder.oid);
                    mContext.startActivity(intent);
                }
            }
        });

        // The avatar URL is the configured image base URL with data.sinfo.avatar appended. It is
        // built for every status, so sinfo must not be null even when the branch shows a local
        // icon instead.
        String avatar = data.sinfo.avatar;
        String startUrl = AppConfig.getInstance().getImgUrl() + avatar;
        Uri avatarUri = Uri.parse(startUrl);
        Uri uri;
        switch (data.status) {
            case 2:
                //未支付
                String uriStr1 = "res://" + JiKeApp.getInstance().getPackageName() + "/2130903051";
                viewHolder.task_statu_icon.setImageURI(Uri.parse(uriStr1));
                setSDView(viewHolder.task_statu_icon, false);
                viewHolder.release_task_state.setText("订单已生成, 请尽快");
                viewHolder.release_task_state_color.setText("付款");
                // The colour is set here on every bind because status 10 gives the same TextView a
                // different colour on a recycled row.
                viewHolder.release_task_state_color.setTextColor(mContext.getResources().getColor(R.color.base_blue));
                viewHolder.release_task_state.setVisibility(View.VISIBLE);
                viewHolder.release_task_state_color.setVisibility(View.VISIBLE);
                viewHolder.ll_confirm.setVisibility(View.GONE);
                break;
            case 3:
                // 已支付, 待服务商确认
                String uriStr = "res://" + JiKeApp.getInstance().getPackageName() + "/2130837678";
                if (uriStr != null) {
                    uri = Uri.parse(uriStr);
                    viewHolder.task_statu_icon.setImageURI(uri);
                    setSDView(viewHolder.task_statu_icon, true);
                    //设置动画
                    RotateAnimation rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);//设置动画的次数
                    // The period is random in [2.7, 3.3) seconds; for example nextDouble() = 0.5
                    // gives 0.5 * 0.6 + 2.7 = 3.0, so the duration is 3000 ms. Each bind picks a
                    // new value, so spinners in different rows turn at slightly different speeds.
                    double rand = new Random().nextDouble() * 0.6 + 2.7;
                    rotateAnimation.setDuration((long) (rand * 1000));
                    rotateAnimation.setInterpolator(new LinearInterpolator());//不停顿
                    viewHolder.task_statu_icon.startAnimation(rotateAnimation);
                }

                viewHolder.release_task_state.setText("已付款, 等待服务商确认订单");
                viewHolder.release_task_state.setVisibility(View.VISIBLE);
                viewHolder.release_task_state_color.setVisibility(View.GONE);
                viewHolder.ll_confirm.setVisibility(View.GONE);
                break;
            case 9:
                // Status 9 shows the provider avatar and replaces both status texts with the
                // confirm block, whose icon TextView draws its glyph with the icon font.
                viewHolder.task_statu_icon.setImageURI(avatarUri);
                setSDView(viewHolder.task_statu_icon, false);
                viewHolder.ll_confirm.setVisibility(View.VISIBLE);
                viewHolder.tv_confirm_icon.setTypeface(mTypeFace);
                viewHolder.tv_confirm_text.setText("已完成, ");
                viewHolder.tv_confirm_text_color.setText("请确认验收");
                viewHolder.release_task_state_color.setVisibility(View.GONE);
                viewHolder.release_task_state.setVisibility(View.GONE);
                break;
            case 10:
                // 已完成, 待评价
                String uriStr3 = "res://" + JiKeApp.getInstance().getPackageName() + "/2130903050";
                viewHolder.task_statu_icon.setImageURI(Uri.parse(uriStr3));
                setSDView(viewHolder.task_statu_icon, false);
                viewHolder.ll_confirm.setVisibility(View.GONE);
                viewHolder.release_task_state.setText("请对此次服务做出");
                viewHolder.release_task_state_color.setText("评价");
                // Status 10 colours the word with an opaque ARGB literal instead of a colour
                // resource; status 2 restores base_blue on the same view.
                viewHolder.release_task_state_color.setTextColor(0xFFFCBD00);
                viewHolder.release_task_state_color.setVisibility(View.VISIBLE);
                viewHolder.release_task_state.setVisibility(View.VISIBLE);
                break;

            case 11:
                // 交易已完成
                viewHolder.task_statu_icon.setImageURI(avatarUri);
                setSDView(viewHolder.task_statu_icon, false);
                viewHolder.release_task_state.setText("交易已完成");
                viewHolder.release_task_state_color.setVisibility(View.GONE);
                viewHolder.release_task_state.setVisibility(View.VISIBLE);
                viewHolder.ll_confirm.setVisibility(View.GONE);
                break;

            case 8:
                // 正在进行中
                viewHolder.task_statu_icon.setImageURI(avatarUri);
                setSDView(viewHolder.task_statu_icon, false);
                viewHolder.release_task_state.setText("服务正在进行中");
                viewHolder.release_task_state.setVisibility(View.VISIBLE);
                viewHolder.release_task_state_color.setVisibility(View.GONE);
                viewHolder.ll_confirm.setVisibility(View.GONE);
                break;

            case 7:
                // 已受理
                viewHolder.task_statu_icon.setImageURI(avatarUri);
                setSDView(viewHolder.task_statu_icon, false);
                viewHolder.release_task_state.setText("订单已受理, 等待服务");
                viewHolder.release_task_state.setVisibility(View.VISIBLE);
                viewHolder.release_task_state_color.setVisibility(View.GONE);
                viewHolder.ll_confirm.setVisibility(View.GONE);
                break;

            // An unhandled status shows the avatar and hides the status texts, so nothing from the
            // previous bind of this view remains.
            default:
                viewHolder.task_statu_icon.setImageURI(avatarUri);
                setSDView(viewHolder.task_statu_icon, false);
                viewHolder.release_task_state.setVisibility(View.GONE);
                viewHolder.release_task_state_color.setVisibility(View.GONE);
                viewHolder.ll_confirm.setVisibility(View.GONE);
                break;
        }

        return convertView;
    }

    /**
     * Picks a hint by lt: 1 returns a fixed "finish soon" text, 2 a "finish before <date>"
     * sentence, 3 an "appointed at <date>" sentence, and other values an empty string. The limit
     * is formatted by DateUtil.parseTime before the branch, even when lt is 1 or unmatched.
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
     * Holds the row's widgets, looked up once at inflation. The ll_confirm group and the
     * tv_confirm_* views are used only by status 9.
     */
    public static class ViewHolder {
        RelativeLayout home_task_item;
        SimpleDraweeView task_statu_icon;
        TextView task_name, release_task_state, release_task_state_color;
        LinearLayout ll_confirm;
        TextView tv_confirm_icon, tv_confirm_text, tv_confirm_text_color;
    }

    /**
     * Resets the icon before each bind. clearAnimation stops a rotation left by a status 3 bind on
     * this recycled view. isProgress false crops the image to a circle, and true leaves it square
     * with zero corner radius. The margin is 3dp for the spinning icon and 0 otherwise. The layout
     * params are cast to RelativeLayout.LayoutParams, so the view's parent must be a
     * RelativeLayout.
     */
    private void setSDView(SimpleDraweeView view, boolean isProgress) {
        view.clearAnimation();
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(0f);
        roundingParams.setRoundAsCircle(!isProgress);
        view.getHierarchy().setRoundingParams(roundingParams);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // The margin is given in dp and converted to pixels by MetricUtil, so the 3dp inset scales
        // with screen density; 0dp removes any inset left by an earlier progress bind.
        int i = MetricUtil.getInstance().dp2px(isProgress ? 3f : 0f);
        layoutParams.setMargins(i, i, i, i);
        view.setLayoutParams(layoutParams);
    }
}
