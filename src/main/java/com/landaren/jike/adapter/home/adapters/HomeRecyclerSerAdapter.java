/*
 * Binds service entries to RecyclerView rows. Each row shows a name, the current price, a
 * struck-through original price when one is set, and an image. Both prices are formatted by
 * MathUtil.get2PointNumber. As in the category adapter, the row position is kept as a tag on the
 * root view, and the click handler uses it to open the entry's action.
 */
package com.landaren.jike.adapter.home.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.landaren.jike.AppConfig;
import com.landaren.jike.R;
import com.landaren.jike.domain.home.model.HomeScrollSerBean;
import com.landaren.jike.handler.UrlSchemeHandler;
import com.landaren.jike.util.MathUtil;
import com.landaren.jike.util.StringUtil;

import java.util.List;

public class HomeRecyclerSerAdapter extends RecyclerView.Adapter<HomeRecyclerSerAdapter.RecyclerViewHolder> {

    private Context mContext;
    private List<HomeScrollSerBean> mDatas;
    private int mResource;


    public HomeRecyclerSerAdapter(Context context, int resource, List<HomeScrollSerBean> datas) {
        mContext = context;
        mResource = resource;
        mDatas = datas;
    }

    /**
     * Finds the row's child views once per holder. rl_root is looked up by the ll_root id and must
     * be a LinearLayout.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_name;
        public TextView tv_price;
        public TextView tv_cur_price;
        public SimpleDraweeView sd_img;
        public LinearLayout rl_root;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            tv_cur_price = (TextView) itemView.findViewById(R.id.tv_cur_price);
            sd_img = (SimpleDraweeView) itemView.findViewById(R.id.sd_img);
            rl_root = (LinearLayout) itemView.findViewById(R.id.ll_root);
        }
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = View.inflate(mContext, mResource, null);
        RecyclerViewHolder viewHolder = new RecyclerViewHolder(inflate);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        HomeScrollSerBean item = mDatas.get(position);
        holder.tv_name.setText(item.name);
        // The current price is shown after a yuan sign and a space.
        holder.tv_price.setText("¥ " + MathUtil.get2PointNumber(item.price));
        // An oriPrice of 0 means no original price to strike through. In that case tv_cur_price is
        // cleared.
        if (item.oriPrice != 0) {
            StringUtil.setTvDeleteString(holder.tv_cur_price, MathUtil.get2PointNumber(item.oriPrice));
        } else {
            // Holders are reused, so without this clear a row with no original price would still
            // show the previous item's original price.
            holder.tv_cur_price.setText("");
        }
        String url;
        // A null image uses the platform base with the blank path. A present image is prefixed
        // with getImgUrl, whereas the other adapters prefix item images with getPltUrl.
        if (item.img == null) {
            url = AppConfig.getInstance().getPltUrl() + AppConfig.getInstance().getBlankUrl();
        }else {
            url = AppConfig.getInstance().getImgUrl() + item.img;
        }
        holder.sd_img.setImageURI(Uri.parse(url));
        // The bound position goes into the tag; on a tap it is read back to pick the entry from
        // mDatas as it is at tap time.
        holder.rl_root.setTag(position);
        holder.rl_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int clickP = (int) v.getTag();
                HomeScrollSerBean clickItem = mDatas.get(clickP);
                UrlSchemeHandler.handleActionClick(mContext, clickItem.action, holder.rl_root);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mDatas != null ? mDatas.size() : 0;
    }
}
