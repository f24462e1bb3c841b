/*
 * Backs an expandable home list in which each group is one ServicesModel and its children are that
 * model's services. A group header shows the name of the Channel whose id equals the model's
 * channelId, found by scanning the channel list. Each child row is drawn by a fresh
 * HomeFootAdapter over the group's services, given the current last location, so rows look the
 * same as in that adapter. setLastLocation stores a new location and redraws.
 */
package com.landaren.jike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.landaren.jike.model.Channel;
import com.landaren.jike.model.JikeService;
import com.landaren.jike.ui.fragment.HomeFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Home list: one group per channel, titled with the channel's name, holding that channel's
 * services. Service rows are drawn like the home footer rows, with the distance from the last
 * location.
 */
public class HomeAdapter extends BaseExpandableListAdapter {
    private final Context mContext;
    private final List<HomeFragment.ServicesModel> mModels;
    private final ArrayList<Channel> mChannels;
    /**
     * Not final, because setLastLocation replaces it.
     */
    private BDLocation mLastLocation;

    public HomeAdapter(Context context, List<HomeFragment.ServicesModel> models, ArrayList<Channel> channels,
                       BDLocation lastLocation) {
        mContext = context;
        mModels = models;
        mChannels = channels;
        mLastLocation = lastLocation;
    }

    public void setLastLocation(BDLocation lastLocation) {
        mLastLocation = lastLocation;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mModels.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mModels.get(groupPosition).services.size();
    }

    @Override
    public HomeFragment.ServicesModel getGroup(int groupPosition) {
        return mModels.get(groupPosition);
    }

    @Override
    public JikeService getChild(int groupPosition, int childPosition) {
        return mModels.get(groupPosition).services.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, and hasStableIds returns false, so ids do not follow items when
        // the data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only a null convertView is inflated, using the platform's single-text layout.
            // Otherwise the row is reused.
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        int channelId = getGroup(groupPosition).channelId;
        // Stays empty when no channel has a matching id.
        String title = "";
        // Scans the channels on each header draw, and the first match wins when ids repeat.
        for (Channel channel : mChannels) {
            if (channel.id == channelId) {
                title = channel.name;
                break;
            }
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(title);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Builds a new adapter for each child draw, only to make this one row. convertView is
        // passed through, so its getView can reuse a recycled row.
        HomeFootAdapter rows = new HomeFootAdapter(mContext, mModels.get(groupPosition).services);
        rows.setLastLocation(mLastLocation);
        return rows.getView(childPosition, convertView, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every service row can be selected.
        return true;
    }
}
