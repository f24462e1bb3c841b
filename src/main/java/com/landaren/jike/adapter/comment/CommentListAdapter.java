/*
 * Fills comment rows with the commenter's avatar and name, a time text from DateUtil joined with
 * the subject, the comment body and a star rating. setData installs a non-empty list and
 * appendData adds a further page to it, each followed by a redraw; appendData adds into the list
 * set earlier, so setData must have received data first.
 */
package com.landaren.jike.adapter.comment;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.landaren.jike.R;
import com.landaren.jike.domain.comment.model.CommentBean;
import com.landaren.jike.util.DateUtil;
import com.landaren.jike.util.MetricUtil;
import com.landaren.jike.util.StringUtil;

import java.util.List;

public class CommentListAdapter extends BaseAdapter {
    private final Context mContext;
    class ViewHolder {
        public SimpleDraweeView sd_avatar;
        public TextView tv_name;
        public TextView tv_time_and_service;
        public TextView tv_comment;
        public RatingBar rating;
    }

    public CommentListAdapter(Context context) {
        mContext = context;
    }

    /**
     * Null until setData receives a non-empty list; getCount returns zero meanwhile.
     */
    private List<CommentBean> mDatas;

    @Override
    public int getCount() {
        return (mDatas != null && mDatas.size() > 0) ? mDatas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null){
            convertView = View.inflate(mContext, R.layout.item_comment, null);
            holder = new ViewHolder();
            holder.sd_avatar = (SimpleDraweeView) convertView.findViewById(R.id.sd_avatar);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_time_and_service = (TextView) convertView.findViewById(R.id.tv_time_and_service);
            holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
            holder.rating = (RatingBar) convertView.findViewById(R.id.rating);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CommentBean bean = mDatas.get(position);
        // uinfo must be non-null; a null or empty avatar shows the default avatar, otherwise the
        // image is requested at 32dp square.
        if (bean.uinfo.avatar == null || bean.uinfo.avatar.equals("")) {
            holder.sd_avatar.setImageURI(Uri.parse(StringUtil.getDefaultAvatarUrl()));
        } else {
            int sd_adapter_size = MetricUtil.getInstance().dp2px(32);
            String url = StringUtil.getQiNiuImageUrl(bean.uinfo.avatar, sd_adapter_size, sd_adapter_size, false);
            holder.sd_avatar.setImageURI(Uri.parse(url));
        }

        holder.tv_name.setText(bean.uinfo.name);
        // Without a subject only the formatted creation time shows; otherwise the subject follows
        // it after a middle dot.
        if (bean.subject != null){
            holder.tv_time_and_service.setText(DateUtil.showCommentTime(bean.createdAt) + " · " + bean.subject);
        } else {
            holder.tv_time_and_service.setText(DateUtil.showCommentTime(bean.createdAt));
        }

        // Visibility is set in both branches because a recycled row may have hidden the comment
        // for an earlier bean.
        if (bean.content == null){
            holder.tv_comment.setVisibility(View.GONE);
        } else {
            holder.tv_comment.setVisibility(View.VISIBLE);
            holder.tv_comment.setText(bean.content);
        }

        holder.rating.setRating(bean.rating);

        return convertView;
    }

    public void setData(List<CommentBean> data) {
        // Null or empty input is ignored, so an empty result leaves the earlier comments showing
        // and sends no redraw.
        if(data != null && data.size() > 0) {
            mDatas = data;
            notifyDataSetChanged();
        }
    }

    /**
     * 拼接数据
     * @param appendData 要拼接的数据
     */
    public void appendData(List<CommentBean> appendData) {
        // Null or empty pages are skipped without a redraw.
        if(appendData != null && appendData.size() > 0) {
            mDatas.addAll(appendData);
            notifyDataSetChanged();
        }
    }
}
