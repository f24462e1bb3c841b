/*
 * Binds each Task in the adapter's list to a recycled row showing description, fee, time, avatar,
 * and distance plus a short address. getView reuses a ViewHolder kept in the row's tag and fills
 * it from mListData at the given position, using fields inherited from ListBaseAdapter.
 * getAddressStr supplies the place suffix that is appended after the distance text.
 */
package com.landaren.jike.adapter.task;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.landaren.jike.R;
import com.landaren.jike.adapter.ListBaseAdapter;
import com.landaren.jike.domain.account.user.Region;
import com.landaren.jike.domain.geo.Geo;
import com.landaren.jike.domain.task.model.Address;
import com.landaren.jike.domain.task.model.Task;
import com.landaren.jike.util.DateUtil;
import com.landaren.jike.util.LocationUtil;
import com.landaren.jike.util.MathUtil;
import com.landaren.jike.util.MetricUtil;
import com.landaren.jike.util.StringUtil;

/**
 * 任务广场适配器
 */
public class TaskSquareAdapter extends ListBaseAdapter<Task>{


    public TaskSquareAdapter(Context context,int resource) {
        super(context,resource);
    }

    /**
     * 获取ListView对应的Item的View
     */
    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView==null){
            // Inflating with a null parent means the inflater does not apply the root element's
            // layout_* attributes from the XML.
            convertView = mInflater.inflate(mResource, null);
            viewHolder = new ViewHolder();
            viewHolder.describe = (TextView) convertView.findViewById(R.id.describe);
            viewHolder.amount = (TextView) convertView.findViewById(R.id.amount);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.location = (TextView) convertView.findViewById(R.id.location);
            viewHolder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.avatar);
            // The holder is stored as the tag so a reused row can skip the findViewById lookups.
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        //任务实体
        Task taskSquare = mListData.get(position);
        viewHolder.describe.setText(taskSquare.desc);
        //判断是否是另议任务状态
        if (taskSquare.neg==1){
            viewHolder.amount.setText("另议");
        }else{
            String feeStr =  MathUtil.getRealPointNumber(taskSquare.fee);
            viewHolder.amount.setText(feeStr);
        }
        //判断任务时间类型
        if (taskSquare.lt==1){
            viewHolder.time.setText("尽快完成");
        }else if (taskSquare.lt==2){
            // limit is in seconds. The 1000L forces long arithmetic, so a value such as 1500000000
            // does not overflow int when scaled to milliseconds.
            String time = DateUtil.parseTime(taskSquare.limit*1000L);
            viewHolder.time.setText(time);
        }else if (taskSquare.lt==3){
            String time = DateUtil.parseTime(taskSquare.limit*1000L);
            viewHolder.time.setText("预约于"+time);
        }
        //显示头像
        String pinAvatar = null;
        if (taskSquare.pinfo!=null){
            pinAvatar = taskSquare.pinfo.avatar;
        }
        //生成头像的URL
        Uri uri = StringUtil.createOneImageUri(pinAvatar, MetricUtil.getInstance().dp2px(40), 0);
        viewHolder.avatar.setImageURI(uri);
        //计算当前任务和用户位置之间的距离
        if (taskSquare.geo!=null){
            Geo geo = taskSquare.geo;
            float distance = LocationUtil.getInstance().getDistance(geo.coordinates[1], geo.coordinates[0]);
            // The distance is divided by 1000 and printed with two decimals, so 2345.6 becomes
            // "2.35公里", followed by the address suffix.
            String location = String.format("%.2f",distance/1000.0)+"公里"+getAddressStr(taskSquare);
            viewHolder.location.setText(location);
        }else{
            // Clearing the text keeps a recycled row from showing the previous task's location.
            viewHolder.location.setText("");
        }
        return convertView;
    }


    /**
     * 得到地址的字符串
     *
     * 1.任务没有地址，或者取不到发布者的城市时，返回空字符串
     * 2.如果发布者的城市和任务的城市不同，返回城市(city)
     * 3.如果相同，有建筑名称(building)则返回建筑名称，否则返回街道(street)
     *
     */
    public String getAddressStr(Task taskDetail) {
        //1.取到任务的发布地址信息
        if (taskDetail.address == null){
            return "";
        }
        Address address = taskDetail.address;

        //2.取到发布者的城市cid
        if (taskDetail.pinfo==null){
            return  "";
        }
        Region region = taskDetail.pinfo.region;
        if (region == null){
            return "";
        }
        String publishCid = region.getCcode();

        //3.如果发布者和任务的城市相同
        if (publishCid.equals(taskDetail.ccode)){
            // Every non-empty result starts with the " · " separator, so the caller can append it
            // directly after the distance.
            if (address.building != null) {
                return " · " + address.building;
            } else {
                return " · " + address.street;
            }
        }else{
            return " · " + address.city;
        }

    }
    /**
     * Holds the row's child views so they are looked up only once per inflated row.
     */
    public static class ViewHolder{
        TextView describe;//描述
        TextView amount;//金额
        TextView time;//时间
        TextView location;//地点
        SimpleDraweeView avatar;//头像
    }
}
