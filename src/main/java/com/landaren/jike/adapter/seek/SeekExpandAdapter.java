/*
 * Binds each index group as one row. The row's header shows an icon loaded from the platform URL
 * joined with the group's icon path, the group name and an icon-font arrow. Its body is a
 * three-column RecyclerView grid of that group's tags. Group titles come from the base list
 * adapter's data, while the tags live in a parallel list set by putChildItems and matched by
 * position. Tapping a tag passes its action's query to the presenter, and the first and last rows
 * get head and foot backgrounds.
 */
package com.landaren.jike.adapter.seek;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andexert.expandablelayout.library.ExpandableLayoutItem;
import com.facebook.drawee.view.SimpleDraweeView;
import com.landaren.jike.AppConfig;
import com.landaren.jike.R;
import com.landaren.jike.adapter.ListBaseAdapter;
import com.landaren.jike.domain.seek.model.IndexTitle;
import com.landaren.jike.domain.seek.model.Tag;
import com.landaren.jike.ui.seek.SeekListContract;

import java.util.ArrayList;
import java.util.List;

public class SeekExpandAdapter extends ListBaseAdapter<IndexTitle> {

    /**
     * Icon font loaded once in the constructor from the assets and reused for every row's arrow
     * glyph.
     */
    public Typeface mTypeFace;

    /**
     * Tag lists indexed like the group list: entry i holds the tags for group i, so it needs an
     * entry for every group position that getView is asked to bind.
     */
    private ArrayList<List<Tag>> mChildDatas;

    int lastExpanded = -1;

    private SeekListContract.Presenter mPresenter;


    public SeekExpandAdapter(Context context, int resource, SeekListContract.Presenter presenter) {
        super(context, resource);
        mPresenter = presenter;
        mChildDatas = new ArrayList<>();

        mTypeFace = Typeface.createFromAsset(mContext.getAssets(), "iconfont.ttf");
    }

    /**
     * Empties the previously held list, then keeps the caller's list by reference, so later
     * changes the caller makes to it show up on the next bind.
     */
    public void putChildItems(ArrayList<List<Tag>> childDatas) {
        mChildDatas.clear();
        mChildDatas = childDatas;
        notifyDataSetChanged();
    }


    public static class ViewHolder {
        ExpandableLayoutItem row;
        RelativeLayout expand_head_item;
        SimpleDraweeView index_icon;
        TextView index_text;
        TextView index_down_arrow;
        RecyclerView index_grid;
    }

    @Override
    public android.view.View getView(final int groupPosition, android.view.View convertView, android.view.ViewGroup parent) {
        SeekExpandAdapter.ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mResource, null);
            viewHolder = new SeekExpandAdapter.ViewHolder();
            viewHolder.row = (ExpandableLayoutItem) convertView.findViewById(R.id.row);
            viewHolder.expand_head_item = (RelativeLayout) convertView.findViewById(R.id.expand_head_item);
            viewHolder.index_icon = (SimpleDraweeView) convertView.findViewById(R.id.index_icon);
            viewHolder.index_text = (TextView) convertView.findViewById(R.id.index_text);
            viewHolder.index_down_arrow = (TextView) convertView.findViewById(R.id.index_down_arrow);
            viewHolder.index_grid = (RecyclerView) convertView.findViewById(R.id.index_grid);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SeekExpandAdapter.ViewHolder) convertView.getTag();
        }


        IndexTitle label = mListData.get(groupPosition);

        String pltUrl = AppConfig.getInstance().getPltUrl() + label.icon;
        Uri uri = Uri.parse(pltUrl);
        viewHolder.index_icon.setImageURI(uri);
        viewHolder.index_down_arrow.setTypeface(mTypeFace);
        viewHolder.index_text.setText(label.name);
        // A new grid adapter and layout manager are built on every bind, recycled rows included,
        // so the grid always shows this group's tags and routes clicks to the presenter.
        SeekIndexGridAdapter seekIndexGridAdapter = new SeekIndexGridAdapter(mContext, mTypeFace);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3);
        viewHolder.index_grid.setLayoutManager(gridLayoutManager);
        viewHolder.index_grid.setAdapter(seekIndexGridAdapter);
        seekIndexGridAdapter.setOnRecycleItemClick(new SeekIndexGridAdapter.OnRecycleItemClickListener() {
            @Override
            public void onRecycleItemClick(Tag tag) {
                mPresenter.onClickSeek(tag.getAction().getQ());
            }
        });
        // Throws if putChildItems has not supplied an entry for this position.
        List<Tag> tags = mChildDatas.get(groupPosition);
        seekIndexGridAdapter.putItems(tags);
        // Position 0 is checked first, so a single-row list gets the head background rather than
        // the foot one; with 4 groups, row 0 is head, rows 1 and 2 are white and row 3 is foot,
        // and the white branch also resets recycled rows.
        if (groupPosition == 0) {
            viewHolder.row.setBackgroundResource(R.drawable.expand_head_bg);
        } else if (groupPosition == mListData.size() - 1) {
            viewHolder.row.setBackgroundResource(R.drawable.expand_foot_bg);
        } else {
            viewHolder.row.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }
        return convertView;
    }

}
