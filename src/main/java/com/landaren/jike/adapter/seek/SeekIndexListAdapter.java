/*
 * Drives an animated expandable list of index groups. Each group header shows an icon, a name and
 * an arrow, and each group has exactly one child row that holds a GridView of that group's tags.
 * Group titles and tag lists come in through putGroupItems and putChildItems as two parallel lists
 * matched by group position. Picking a tag passes its action's query to the presenter. Expanding a
 * group collapses the one expanded before it through the list view given to setListView, so
 * setListView must be called before groups are expanded.
 */
package com.landaren.jike.adapter.seek;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.landaren.jike.AppConfig;
import com.landaren.jike.R;
import com.landaren.jike.domain.seek.model.IndexTitle;
import com.landaren.jike.domain.seek.model.Tag;
import com.landaren.jike.ui.seek.SeekListContract;
import com.landaren.jike.view.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.List;

public class SeekIndexListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
    private Context mContext;

    /**
     * Parallel to mChildDatas: group i's title is stored here, and its tags are at index i there.
     */
    private List<IndexTitle> mGroupDatas;
    private ArrayList<List<Tag>> mChildDatas;
    private int mGroupLayout;
    private int mChildLayout;
    public Typeface mTypeFace;

    /**
     * Position of the group expanded last, or -1 before any expansion; it is not reset when a
     * group collapses.
     */
    int lastExpanded = -1;

    private SeekListContract.Presenter mPresenter;
    private ExpandableListView mListView;


    public SeekIndexListAdapter(Context context, int groupLayout, int childLayout, SeekListContract.Presenter presenter) {
        super();
        mContext = context;
        mPresenter = presenter;
        mGroupLayout = groupLayout;
        mChildLayout = childLayout;
        mGroupDatas = new ArrayList<>();
        mChildDatas = new ArrayList<>();

        mTypeFace = Typeface.createFromAsset(mContext.getAssets(), "iconfont.ttf");
    }

    /**
     * The identity check stops a caller who passes back the list already held from clearing it;
     * otherwise the old list is emptied and the new one is kept by reference.
     */
    public void putGroupItems(List<IndexTitle> groupDatas) {
        if (mGroupDatas != groupDatas) {
            mGroupDatas.clear();
        }
        mGroupDatas = groupDatas;
        notifyDataSetChanged();
    }

    public void putChildItems(ArrayList<List<Tag>> childDatas) {
        if (mChildDatas != childDatas) {
            mChildDatas.clear();
        }
        mChildDatas = childDatas;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mGroupDatas != null ? mGroupDatas.size() : 0;
    }

    /**
     * Each group always has one child, because that single child view is a grid showing every tag
     * of the group.
     */
    @Override
    public int getRealChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroupDatas.get(groupPosition);
    }

    /**
     * Returns the group's whole tag list to match the single-child layout, so childPosition is
     * ignored.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mChildDatas.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Group ids are group positions and the only child id is 0, so an id stays tied to the same
     * data only while the group order is unchanged.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mGroupLayout, null);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.index_icon = (SimpleDraweeView) convertView.findViewById(R.id.index_icon);
            groupViewHolder.index_text = (TextView) convertView.findViewById(R.id.index_text);
            groupViewHolder.index_down_arrow = (TextView) convertView.findViewById(R.id.index_down_arrow);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }

        IndexTitle indexTitle = mGroupDatas.get(groupPosition);

        String pltUrl = AppConfig.getInstance().getPltUrl() + indexTitle.icon;
        Uri uri = Uri.parse(pltUrl);
        groupViewHolder.index_icon.setImageURI(uri);
        groupViewHolder.index_down_arrow.setTypeface(mTypeFace);
        groupViewHolder.index_text.setText(indexTitle.name);


        // Both states set the arrow's visibility because header views are recycled.
        if (isExpanded) {
            groupViewHolder.index_down_arrow.setVisibility(View.GONE);
        } else {
            groupViewHolder.index_down_arrow.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * childPosition is always 0 here because getRealChildrenCount returns 1.
     */
    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mChildLayout, null);
            childViewHolder = new ChildViewHolder();
            childViewHolder.index_grid = (GridView) convertView.findViewById(R.id.index_grid);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        // Needs a tag list at this group's index; a child list shorter than the group list throws
        // here.
        List<Tag> list = mChildDatas.get(groupPosition);
        // The grid lists the group's tags, each showing its text.
        childViewHolder.index_grid.setAdapter(new ArrayAdapter<Tag>(mContext, R.layout.seekindex_gird_item, R.id.index_tag, list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView inflates the item layout and fills the text from Tag.toString();
                // the next line overwrites that text with the tag's own text.
                View view = super.getView(position, convertView, parent);
                ((TextView) view.findViewById(R.id.index_tag)).setText(getItem(position).getText());
                return view;
            }
        });

        // The handler casts the grid's item to Tag, which the grid's adapter supplies.
        childViewHolder.index_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Tag tag = (Tag) parent.getItemAtPosition(position);
                mPresenter.onClickSeek(tag.getAction().getQ());
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public static class GroupViewHolder {
        SimpleDraweeView index_icon;
        TextView index_text;
        TextView index_down_arrow;
    }

    public static class ChildViewHolder {
        GridView index_grid;
    }

    public void setListView(ExpandableListView listView) {
        this.mListView = listView;
    }


    // Keeps only one group expanded at a time.
    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        // Example: with group 2 open, expanding 5 collapses 2 and records 5; expanding 5 again
        // collapses nothing because the positions match.
        if (lastExpanded >= 0 && lastExpanded != groupPosition) {
            mListView.collapseGroup(lastExpanded);
        }
        lastExpanded = groupPosition;
    }
}
