/*
 * Backs the tag grid inside each index group. Each cell shows a tag's text and, when the tag's
 * extra carries an icon code, an icon-font glyph chosen from that code. The list arrives through
 * putItems, and a click on a cell's text hands the bound Tag to the listener set with
 * setOnRecycleItemClick.
 */
package com.landaren.jike.adapter.seek;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.domain.seek.model.Extra;
import com.landaren.jike.domain.seek.model.Tag;

import java.util.ArrayList;
import java.util.List;

public class SeekIndexGridAdapter extends RecyclerView.Adapter<SeekIndexGridAdapter.ViewHolder> {
    private final Context mContext;
    private List<Tag> mDatas = new ArrayList<>();
    private final Typeface mTypeface;

    /**
     * Must be set before any tag is clicked, because the click handler calls it without a null
     * check.
     */
    public OnRecycleItemClickListener mRecycleItemClickListener;


    public SeekIndexGridAdapter(Context context, Typeface typeface) {
        mContext = context;
        mTypeface = typeface;
    }

    /**
     * Clears the previously held list, then adopts the new one by reference; a null list is
     * tolerated by getItemCount, which then reports zero.
     */
    public void putItems(List<Tag> datas) {
        mDatas.clear();
        mDatas = datas;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView index_tag;
        TextView tv_type;

        public ViewHolder(View itemView) {
            super(itemView);
            index_tag = (TextView) itemView.findViewById(R.id.index_tag);
            tv_type = (TextView) itemView.findViewById(R.id.tv_type);
        }
    }


    @Override
    public SeekIndexGridAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.seekindex_gird_item, null);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(SeekIndexGridAdapter.ViewHolder holder, int position) {
        Tag tag = mDatas.get(position);
        Extra extra = tag.getExtra();
        // The code is null-checked before the switch because switching on a null String throws
        // NullPointerException.
        if (extra != null && extra.getIco() != null) {
            switch (extra.getIco()) {
                case "jian":
                    holder.tv_type.setText(mContext.getResources().getString(R.string.ico_index_reduction));
                    break;
                case "zhe":
                    holder.tv_type.setText(mContext.getResources().getString(R.string.ico_index_discount));
                    break;
                case "xin":

                    holder.tv_type.setText(mContext.getResources().getString(R.string.ico_index_service_new));
                    break;
                // An unknown code leaves the glyph view visible but empty, unlike a missing code,
                // which hides it.
                default:
                    holder.tv_type.setText("");
                    break;
            }
            // The icon font passed in by the owner is applied to every glyph view that is shown.
            holder.tv_type.setTypeface(mTypeface);
            holder.tv_type.setVisibility(View.VISIBLE);
        } else {
            holder.tv_type.setVisibility(View.GONE);
        }
        holder.index_tag.setText(tag.getText());
        // The Tag is stored on the view and read back in the click handler, so a recycled cell
        // reports the tag it was last bound to rather than a captured position.
        holder.index_tag.setTag(tag);
        holder.index_tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tag tag = (Tag) v.getTag();
                mRecycleItemClickListener.onRecycleItemClick(tag);
            }
        });
    }


    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }


    public void setOnRecycleItemClick(OnRecycleItemClickListener onRecycleItemClick) {
        mRecycleItemClickListener = onRecycleItemClick;
    }

    public interface OnRecycleItemClickListener {
        void onRecycleItemClick(Tag tag);
    }
}
