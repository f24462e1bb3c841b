/*
 * Binds ServiceDetail entries to rows showing a thumbnail, a name, price text, three counters and
 * icon-font buttons for preview and share. Each bind stores the row's ServiceDetail as a view tag
 * and installs click listeners that read the tag back at click time. Preview and the row body call
 * into the hosting MyServicesActivity, while share either opens the shared alert dialog or hands
 * off to ShareHelper, depending on the service status. The typeface, the dialog and the
 * ShareHelper are built once in the constructor and reused for every row.
 */
package com.landaren.jike.adapter.server;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.landaren.jike.R;
import com.landaren.jike.adapter.ListBaseAdapter;
import com.landaren.jike.domain.service.model.ServiceDetail;
import com.landaren.jike.handler.ShareHelper;
import com.landaren.jike.ui.business.serve.MyServicesActivity;
import com.landaren.jike.util.MathUtil;
import com.landaren.jike.util.MetricUtil;
import com.landaren.jike.util.StringUtil;

public class ServiceAdapter extends ListBaseAdapter<ServiceDetail> {
    /**
     * Loaded from the iconfont.ttf asset once per adapter rather than once per row; getView
     * applies it to both icon TextViews.
     */
    private Typeface mTypeFace;
    /**
     * One dialog is reused for both share warnings, and each show first overwrites its title and
     * message. Its only button has an empty listener and relies on the default dismiss of
     * AlertDialog buttons.
     */
    private AlertDialog mAlertDialog;
    /**
     * Kept apart from mContext because the click handlers cast it to MyServicesActivity; an
     * adapter built with any other Activity throws ClassCastException on the first preview or row
     * click.
     */
    private Activity mActivity;
    private ShareHelper mShareHelper;

    public ServiceAdapter(Activity activity, Context context, int res) {
        super(context, res);
        mActivity = activity;
        mTypeFace = Typeface.createFromAsset(mContext.getAssets(), "iconfont.ttf");
        mShareHelper = new ShareHelper(activity);
        mAlertDialog = new AlertDialog.Builder(mContext)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder = null;

        if (convertView == null) {
            convertView = mInflater.inflate(mResource, null);
            viewholder = new ViewHolder();
            viewholder.my_service_item = (RelativeLayout)convertView.findViewById(R.id.my_service_item);
            viewholder.service_image = (SimpleDraweeView) convertView.findViewById(R.id.service_image);
            viewholder.service_name = (TextView) convertView.findViewById(R.id.service_name);
            viewholder.service_price = (TextView) convertView.findViewById(R.id.service_price);
            viewholder.sale_text = (TextView) convertView.findViewById(R.id.sale_text);
            viewholder.consult_text = (TextView) convertView.findViewById(R.id.consult_text);
            viewholder.browse_text = (TextView) convertView.findViewById(R.id.browse_text);
            viewholder.preview = (LinearLayout) convertView.findViewById(R.id.preview);
            viewholder.share = (LinearLayout) convertView.findViewById(R.id.share);
            viewholder.preview_icon = (TextView) convertView.findViewById(R.id.preview_icon);
            viewholder.share_icon = (TextView) convertView.findViewById(R.id.servie_share_icon);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }

        ServiceDetail item= mListData.get(position);
        // The thumbnail URI is requested at 80dp by 80dp, converted to pixels for the current
        // screen.
        Uri uri = StringUtil.createOneImageUri(item.thumb, MetricUtil.getInstance().dp2px(80), MetricUtil.getInstance().dp2px(80));
        viewholder.service_image.setImageURI(uri);
        viewholder.service_name.setText(item.name);
        // Starts empty so a recycled row whose item has no price shows nothing instead of the
        // previous item's price. A priceRange takes priority over price; with a range the text
        // reads "￥" plus the formatted min, "~", the formatted max, "/" and the unit.
        String priceStr = "";
        if(item.priceRange != null) {
            priceStr = "￥" + MathUtil.get2PointNumber(item.priceRange.min) + "~"  + MathUtil.get2PointNumber(item.priceRange.max) + "/" + item.unit;
        } else if(item.price != null && !"".equals(item.price)){
            // price must be an integer string of cents; anything else throws NumberFormatException.
            // It shows with two decimals, e.g. "1999" shows 19.99.
            String key = MathUtil.get2PointNumber(Integer.parseInt(item.price));
            priceStr = "￥" + key + "/" + item.unit;
        }
        viewholder.service_price.setText(priceStr);
        // Each count is turned into a string first, because passing the int straight to setText
        // would pick the overload that treats it as a string resource id.
        viewholder.sale_text.setText(item.buyCt + "");
        viewholder.consult_text.setText(item.consultCt + "");
        viewholder.browse_text.setText(item.visitCt + "");
        viewholder.preview_icon.setTypeface(mTypeFace);
        viewholder.share_icon.setTypeface(mTypeFace);

        viewholder.preview.setTag(item);
        viewholder.preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceDetail serviceDetail = (ServiceDetail) v.getTag();
                if (null != serviceDetail) {
                    ((MyServicesActivity) mActivity).openServiceDetail(serviceDetail.sid);
                }
            }
        });

        viewholder.share.setTag(item);
        viewholder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceDetail serviceDetail = (ServiceDetail)v.getTag();
                if(null != serviceDetail) {
                    // Status 1 gets a wait-for-review message, any status other than 1 or 2 gets a
                    // cannot-share message, and only status 2 reaches ShareHelper.
                    if(serviceDetail.status == 1) {
                        mAlertDialog.setMessage("请耐心等待审核通过后分享");
                        mAlertDialog.setTitle("提示");
                        mAlertDialog.show();
                    } else if(serviceDetail.status != 2){
                        mAlertDialog.setMessage("无法分享未上线的服务");
                        mAlertDialog.setTitle("提示");
                        mAlertDialog.show();
                    } else {
                        // The first image, if there is one, becomes the share cover; with null or
                        // empty imgs the cover stays null.
                        String coverUrl = null;
                        if(serviceDetail.imgs != null && serviceDetail.imgs.size() >= 1){
                            coverUrl = serviceDetail.imgs.get(0);
                        }
                        mShareHelper.share(mContext, serviceDetail.name, serviceDetail.details, serviceDetail.sid, serviceDetail.uid, coverUrl);
                    }
                }
            }
        });

        // The item is stored under the tag_service_detail key, and the listener below reads it
        // back with the same key.
        viewholder.my_service_item.setTag(R.id.tag_service_detail, item);
        viewholder.my_service_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceDetail serviceDetail = (ServiceDetail) v.getTag(R.id.tag_service_detail);
                if (null != serviceDetail) {
                    ((MyServicesActivity) mActivity).turnToCreateService(serviceDetail.sid, true);
                }
            }
        });
        return convertView;
    }

    public static  class ViewHolder {
        RelativeLayout my_service_item;
        SimpleDraweeView service_image;
        TextView service_name;
        TextView service_price;
        TextView sale_text;
        TextView consult_text;
        TextView browse_text;
        LinearLayout preview;
        LinearLayout share;
        TextView preview_icon;
        TextView share_icon;
    }
}
