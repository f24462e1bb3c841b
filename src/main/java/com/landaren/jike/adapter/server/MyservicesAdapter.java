/*
 * Shows a list of section rows, each either UP_SERVICE or DOWN_SERVICE, and each section row hosts
 * its own nested FixListView driven by a dedicated ServiceAdapter. The caller fills three lists
 * separately. putItems decides which sections appear and in what order, while putUpItems and
 * putDownItems set the ServiceDetail entries for each section. getView reads the row's key, builds
 * or reuses the matching holder, then attaches that section's inner adapter and pushes the
 * section's current data into it on every bind. Both inner adapters share the Activity passed to
 * the constructor, and their clicks depend on it.
 */
package com.landaren.jike.adapter.server;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.domain.service.model.ServiceDetail;
import com.landaren.jike.view.FixListView;

import java.util.ArrayList;
import java.util.List;

public class MyservicesAdapter extends BaseAdapter {
    public static final String UP_SERVICE = "up_serveice";
    public static final String DOWN_SERVICE = "down_service";

    /**
     * Section keys, one per row; getCount, getItemViewType and getView all index into this list,
     * and any key other than UP_SERVICE falls into view type 1.
     */
    private ArrayList<String> mListData;
    private ArrayList<ServiceDetail> mUpData;
    private ArrayList<ServiceDetail> mDownData;
    /**
     * Each inner adapter is created once and reused on every bind, so the nested list keeps the
     * same adapter instance across recycling and getView only feeds it fresh data.
     */
    private ServiceAdapter mUpAdapter;
    private ServiceAdapter mDownAdapter;
    private Context mContext;

    public MyservicesAdapter(Activity activity, Context context){
        mListData = new ArrayList<String>();
        mContext = context;
        mUpData = new ArrayList<ServiceDetail>();
        mDownData = new ArrayList<ServiceDetail>();
        mUpAdapter = new ServiceAdapter(activity, context, R.layout.my_service_inflater);
        mDownAdapter = new ServiceAdapter(activity, context, R.layout.my_service_inflater);
    }

    /**
     * Each put method copies the given elements into this adapter's own list with clear and
     * addAll, so later changes to the caller's list are not seen until the next call.
     */
    public void putItems(List<String> datas){
        mListData.clear();
        mListData.addAll(datas);
        notifyDataSetChanged();
    }

    public void putUpItems(List<ServiceDetail> datas){
        mUpData.clear();
        mUpData.addAll(datas);
        notifyDataSetChanged();
    }

    public void putDownItems(List<ServiceDetail> datas){
        mDownData.clear();
        mDownData.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount(){
        return 2;
    }

    /**
     * Two view types keep recycling apart, so an UP_SERVICE row only gets back a convertView
     * tagged with an UpViewHolder and the casts at the getTag calls match the holder stored there.
     */
    @Override
    public int getItemViewType(int position){
        return UP_SERVICE.equals(mListData.get(position)) ? 0 : 1;
    }

    @Override
    public int getCount() {
        return mListData != null ? mListData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UpViewHolder upViewHolder = null;
        DownViewHolder downViewHolder = null;
        String type = mListData.get(position);
        if(convertView == null){
            switch (type){
                case UP_SERVICE :
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.my_service_list, null);
                    upViewHolder = new UpViewHolder();
                    upViewHolder.mListTitleView = (TextView)convertView.findViewById(R.id.list_title);
                    upViewHolder.mUpServiceList = (FixListView)convertView.findViewById(R.id.my_service_list);
                    convertView.setTag(upViewHolder);
                    break;
                case DOWN_SERVICE :
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.my_service_list, null);
                    downViewHolder = new DownViewHolder();
                    downViewHolder.mListTitleView = (TextView)convertView.findViewById(R.id.list_title);
                    downViewHolder.mDownServiceList = (FixListView)convertView.findViewById(R.id.my_service_list);
                    convertView.setTag(downViewHolder);
                    break;
            }
        }else{
            switch (type){
                case UP_SERVICE:
                    upViewHolder = (UpViewHolder)convertView.getTag();
                    break;
                case DOWN_SERVICE:
                    downViewHolder = (DownViewHolder)convertView.getTag();
            }
        }
        // This runs for new and recycled rows alike, reapplying the title, adapter and data each
        // time, so a row always reflects the latest putUpItems or putDownItems call.
        switch(type){
            case UP_SERVICE:
                upViewHolder.mListTitleView.setText("上线的服务");
                upViewHolder.mUpServiceList.setAdapter(mUpAdapter);
                mUpAdapter.putItems(mUpData);
                break;
            case DOWN_SERVICE:
                downViewHolder.mListTitleView.setText("下架的服务");
                downViewHolder.mDownServiceList.setAdapter(mDownAdapter);
                mDownAdapter.putItems(mDownData);
                break;
        }
        return convertView;
    }

    public static class UpViewHolder{
        TextView mListTitleView;
        FixListView mUpServiceList;
    }

    public static class DownViewHolder{
        TextView mListTitleView;
        FixListView mDownServiceList;
    }
}
