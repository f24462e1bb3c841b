/*
 * Renders Transaction records as rows with an icon, title, time, status label and signed amount.
 * getView reuses a ViewHolder from the row's tag. It shows a remote icon built by createImage or
 * falls back to a bundled drawable chosen by type, and it builds the status label from status and
 * type through parseStatu and parseType. The amount gets a green "+" when income is 1 and a "-"
 * otherwise.
 */
package com.landaren.jike.adapter.transction;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.landaren.jike.R;
import com.landaren.jike.adapter.ListBaseAdapter;
import com.landaren.jike.domain.pay.data.Transaction;
import com.landaren.jike.util.DateUtil;
import com.landaren.jike.util.MathUtil;
import com.landaren.jike.util.MetricUtil;
import com.landaren.jike.util.StringUtil;

public class TransctionAdapter extends ListBaseAdapter<Transaction>{

    public TransctionAdapter(Context context,int resource) {
        super(context,resource);
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView==null){
            // Passing the parent with attachToRoot false resolves the root's layout params against
            // the list without attaching the view, since the list attaches rows itself.
            convertView = mInflater.inflate(mResource, parent,false);
            viewHolder = new ViewHolder();
            viewHolder.image_view = (SimpleDraweeView) convertView.findViewById(R.id.image_view);
            viewHolder.operation = (TextView) convertView.findViewById(R.id.operation);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.statu = (TextView) convertView.findViewById(R.id.statu);
            viewHolder.transction_money = (TextView) convertView.findViewById(R.id.transction_money);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Transaction data = mListData.get(position);
        int type = data.getType();
        //显示图标
        Uri uri = createImage(data.getImg(), MetricUtil.getInstance().dp2px(36), 0);
        // A remote image takes priority. Otherwise the type picks the icon: 2 withdrawal, 3
        // refund, 4 task, 5 transfer. Any other type clears the drawable so a recycled row does
        // not keep an old icon.
        if (uri != null){
            viewHolder.image_view.setImageURI(uri);
        }else if (type == 2){ //提现
            viewHolder.image_view.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ico_tx_withdraw));
        }else if (type == 3){ //退款
            viewHolder.image_view.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ico_tx_refund));
        }else if (type == 4) { //任务
            viewHolder.image_view.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ico_tx_task));
        }else if (type == 5){ //转账
            viewHolder.image_view.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ico_tx_transfer));
        }else{
            viewHolder.image_view.setImageDrawable(null);
        }
        //显示标题
        viewHolder.operation.setText(data.getTitle());
        //显示交易时间
        String str = DateUtil.showMessageTime(data.getCreatedAt());
        viewHolder.time.setText(str);
        //显示提现的状态
        viewHolder.statu.setVisibility(View.GONE);
        // Status 1 with type 2 gives "提现" + "处理中" = "提现处理中". Status 1 with types other than 2 or 4
        // leaves the label hidden.
        if(data.getStatus() == 1 && type == 2) { //提现处理中
            String statu = parseStatu(data.getStatus());
            String typestr = parseType(data.getType());
            viewHolder.statu.setText(typestr + statu);
            viewHolder.statu.setVisibility(View.VISIBLE);
        }
        // The default color is reset on every bind because a recycled row may still carry the gray
        // set for an earlier item.
        viewHolder.statu.setTextColor(mContext.getResources().getColor(R.color.tranction_statu));
        // Status 3 shows "交易关闭" in gray whatever the type.
        if (data.getStatus() == 3){ //交易关闭
            String statu = parseStatu(data.getStatus());
            viewHolder.statu.setText(statu);
            viewHolder.statu.setTextColor(mContext.getResources().getColor(R.color.gray));
            viewHolder.statu.setVisibility(View.VISIBLE); 
        }
        if(data.getStatus() == 1 && data.getType() == 4) { //任务 & 交易进行中
        	 viewHolder.statu.setText("交易进行中");
        	 viewHolder.statu.setTextColor(mContext.getResources().getColor(R.color.gray));
        	 viewHolder.statu.setVisibility(View.VISIBLE); 
        }
        //显示交易金额
        String amount = MathUtil.get2PointNumber(data.getAmount());
        // Any income value other than 1 is treated as outgoing.
        if (data.getIncome() == 1){
        	viewHolder.transction_money.setText("+"+amount);
        	viewHolder.transction_money.setTextColor(mContext.getResources().getColor(R.color.base_green));
        }
        else{
        	viewHolder.transction_money.setText("-"+amount);
        	viewHolder.transction_money.setTextColor(mContext.getResources().getColor(R.color.color_989fa3));
        }
        return convertView;
    }
    
    /**
     * Maps 1, 2 and 3 to labels, with 2 giving an empty string; any other status returns null.
     */
    public String parseStatu(int statu) {
        String statuStr = null;
        switch (statu){
            case 1:
                statuStr = "处理中";
                break;
            case 2:
                statuStr ="";
                break;
            case 3:
                statuStr ="交易关闭";
                break;
        }
        return statuStr;
    }

    /**
     * Maps type codes 1 to 6 to labels; any other code returns null.
     */
    public String parseType(int type) {
        String typeStr = null;
        switch (type){
            case 1:
                typeStr = "充值";
                break;
            case 2:
                typeStr = "提现";
                break;
            case 3:
                typeStr = "退款";
                break;
            case 4:
                typeStr = "在线支付";
                break;
            case 5:
                typeStr = "即时转账";
                break;
            case 6:
                typeStr = "系统扣转";
                break;
        }
        return typeStr;
    }

    /**
     * Builds a size suffix from the non-zero dimensions: width 108 with height 0 gives
     * "/1/w/108/format/webp/interlace/1", and both zero leaves the suffix null. A null url, or a
     * null result from strcatImageUrl, yields a null Uri.
     */
    public Uri createImage(String url, int width, int height) {
        Uri uri = null;
        String urlParams = null;
        if (height == 0 && width != 0) {
            urlParams = String.format("/1/w/%d/format/webp/interlace/1", width);
        } else if (width == 0 && height != 0) {
            urlParams = String.format("/1/h/%d/format/webp/interlace/1", height);
        } else if (width != 0 && height != 0) {
            urlParams = String.format("/1/w/%d/h/%d/format/webp/interlace/1", width, height);
        }
        if (url != null) {
            String uriStr = StringUtil.strcatImageUrl(url, urlParams);
            if (uriStr != null) {
                uri = Uri.parse(uriStr);
            }
        }
        return uri;
    }
    /**
     * Caches the row's child views via setTag.
     */
    public static class ViewHolder {
        SimpleDraweeView image_view; //图标
        TextView operation; //操作
        TextView time; //时间
        TextView statu; //状态
        TextView transction_money; //金额
    }
}
