/*
 * Fills list rows for service search results, one SeekServer per row, with a picture, name,
 * subtitle, price, purchase count, rating, supplier, verification badges, distance and a
 * service-mode label. Views are looked up once per inflated row and cached in a ViewHolder stored
 * as the row's tag. Because rows are recycled, every branch in getView sets both states of each
 * view it changes, undoing what the row showed last. The typeface given to the constructor is
 * applied to the star icon and the two badge views on each bind, while row data comes from
 * mListData and the layout from mResource in the base adapter.
 */
package com.landaren.jike.adapter.seek;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.landaren.jike.AppConfig;
import com.landaren.jike.R;
import com.landaren.jike.adapter.ListBaseAdapter;
import com.landaren.jike.domain.seek.model.SeekServer;
import com.landaren.jike.util.MathUtil;
import com.landaren.jike.util.MetricUtil;
import com.landaren.jike.util.StringUtil;

public class SeekAdapter extends ListBaseAdapter<SeekServer> {

    private final Typeface mTypeface;

    public SeekAdapter(Context context, int resource, Typeface typeface) {
        super(context, resource);
        mTypeface = typeface;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when no recycled view is offered; otherwise the cached holder
        // is read back from the view's tag.
        if (convertView == null) {
            convertView = mInflater.inflate(mResource, null);
            viewHolder = new ViewHolder();
            viewHolder.sd_avatar = (SimpleDraweeView) convertView.findViewById(R.id.sd_avatar);
            viewHolder.tv_subject = (TextView) convertView.findViewById(R.id.tv_subject);
            viewHolder.tv_subtitle = (TextView) convertView.findViewById(R.id.tv_subtitle);
            viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            viewHolder.tv_unit = (TextView) convertView.findViewById(R.id.tv_unit);
            viewHolder.tv_buy_count = (TextView) convertView.findViewById(R.id.tv_buy_count);
            viewHolder.tv_rating = (TextView) convertView.findViewById(R.id.tv_rating);
            viewHolder.tv_company = (TextView) convertView.findViewById(R.id.tv_company);
            viewHolder.tv_verify_one = (TextView) convertView.findViewById(R.id.tv_verify_one);
            viewHolder.tv_verify_two = (TextView) convertView.findViewById(R.id.tv_verify_two);
            viewHolder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
            viewHolder.tv_mode = (TextView) convertView.findViewById(R.id.tv_mode);
            viewHolder.tv_star_ico = (TextView) convertView.findViewById(R.id.tv_star_ico);
            viewHolder.ll_rating = (LinearLayout) convertView.findViewById(R.id.ll_rating);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        SeekServer seekServer = mListData.get(position);
        String url;
        // The picture is requested as a square of 48dp in pixels; a missing thumbnail uses the
        // blank service image URL from AppConfig at the same size.
        int sd_adapter_size = MetricUtil.getInstance().dp2px(48);
        if (seekServer.thumb == null) {
            url = StringUtil.getQiNiuImageUrl(
                    AppConfig.getInstance().getBlankSerUrl(), sd_adapter_size, sd_adapter_size, false);
        } else
            url = StringUtil.getQiNiuImageUrl(seekServer.thumb, sd_adapter_size, sd_adapter_size, false);
        viewHolder.sd_avatar.setImageURI(Uri.parse(url));
        viewHolder.tv_subject.setText(seekServer.name);
        if (seekServer.subtitle == null) {
            viewHolder.tv_subtitle.setVisibility(View.GONE);
        } else {
            viewHolder.tv_subtitle.setVisibility(View.VISIBLE);
            viewHolder.tv_subtitle.setText(seekServer.subtitle);
        }
        // A price of 0 shows the negotiable-price text at size 11 with no unit; any other price
        // shows at size 16 with a yuan sign and a slash before the unit. Both sizes are set
        // because the row may be recycled.
        if (seekServer.price == 0) {
            viewHolder.tv_price.setText("价格另议");
            viewHolder.tv_price.setTextSize(11);
            viewHolder.tv_unit.setText("");
        } else {
            viewHolder.tv_price.setTextSize(16);
            viewHolder.tv_price.setText("¥" + MathUtil.getRealPointNumber(seekServer.price));
            viewHolder.tv_unit.setText("/" + seekServer.unit);
        }

        // A zero purchase count hides the count; otherwise the count is shown followed by a
        // people-bought suffix.
        if (seekServer.buyCt == 0) {
            viewHolder.tv_buy_count.setVisibility(View.GONE);
        } else {
            viewHolder.tv_buy_count.setVisibility(View.VISIBLE);
            viewHolder.tv_buy_count.setText(seekServer.buyCt + "人购买");
        }
        viewHolder.tv_star_ico.setTypeface(mTypeface);
        viewHolder.tv_verify_one.setTypeface(mTypeface);
        viewHolder.tv_verify_two.setTypeface(mTypeface);
        // A zero rating hides the rating block and removes the supplier's 6dp left margin; the
        // padding set below follows the same rating test.
        if (seekServer.rating == 0) {
            viewHolder.ll_rating.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.tv_company.getLayoutParams();
            layoutParams.leftMargin = 0;
            viewHolder.tv_company.setLayoutParams(layoutParams);
        } else {
            viewHolder.ll_rating.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.tv_company.getLayoutParams();
            layoutParams.leftMargin = MetricUtil.getInstance().dp2px(6);
            viewHolder.tv_company.setLayoutParams(layoutParams);
            // A rating whose text is one character gets ".0" appended, so 5 shows as "5.0" while
            // 4.5 is shown as it is.
            if (("" + seekServer.rating).length() == 1) {
                viewHolder.tv_rating.setText(seekServer.rating + ".0");
            } else {
                viewHolder.tv_rating.setText("" + seekServer.rating);
            }
        }
        if (seekServer.rating == 0) {
            viewHolder.tv_company.setPadding(0, 0, 0, 0);
        } else {
            viewHolder.tv_company.setPadding(MetricUtil.getInstance().dp2px(6), 0, 0, 0);
        }
        viewHolder.tv_company.setText(seekServer.sup);
        // verifs must be non-null here. "GD" shows the second badge in yellow; the first badge is
        // blue when "CO" is present, with or without "ID", green for "ID" alone, and hidden when
        // neither is present.
        if (seekServer.verifs.contains("GD")) {
            viewHolder.tv_verify_two.setVisibility(View.VISIBLE);
            viewHolder.tv_verify_two.setTextColor(mContext.getResources().getColor(R.color.base_yellow));
        } else {
            viewHolder.tv_verify_two.setVisibility(View.GONE);
        }
        if (seekServer.verifs.contains("CO") && seekServer.verifs.contains("ID")) {
            viewHolder.tv_verify_one.setVisibility(View.VISIBLE);
            viewHolder.tv_verify_one.setTextColor(mContext.getResources().getColor(R.color.color_2881E9));
        } else if (seekServer.verifs.contains("CO")) {
            viewHolder.tv_verify_one.setVisibility(View.VISIBLE);
            viewHolder.tv_verify_one.setTextColor(mContext.getResources().getColor(R.color.color_2881E9));
        } else if (seekServer.verifs.contains("ID")) {
            viewHolder.tv_verify_one.setVisibility(View.VISIBLE);
            viewHolder.tv_verify_one.setTextColor(mContext.getResources().getColor(R.color.base_green));
        } else {
            viewHolder.tv_verify_one.setVisibility(View.GONE);
        }
        // A distance of 0 hides the field; any other value is shown followed by "km".
        if (seekServer.dist == 0) {
            viewHolder.tv_distance.setVisibility(View.GONE);
        } else {
            viewHolder.tv_distance.setText(seekServer.dist + "km");
            viewHolder.tv_distance.setVisibility(View.VISIBLE);
        }
        // Only the first mode is shown, so mode must hold at least one element. Codes 1, 2 and 3
        // map to the door-to-door, in-store and online labels, and any other code leaves the label
        // empty.
        String mode_str = "";
        switch ((int) seekServer.mode.get(0)) {
            case 2:
                mode_str = "到店";
                break;
            case 1:
                mode_str = "上门";
                break;
            case 3:
                mode_str = "在线";
                break;
        }
        viewHolder.tv_mode.setText(mode_str);
        return convertView;
    }

    class ViewHolder {
        public SimpleDraweeView sd_avatar;
        public TextView tv_star_ico;
        public TextView tv_verify_one;
        public TextView tv_verify_two;
        public TextView tv_subject;
        public TextView tv_subtitle;
        public TextView tv_price;
        public TextView tv_unit;
        public TextView tv_buy_count;
        public TextView tv_rating;
        public TextView tv_company;
        public TextView tv_distance;
        public TextView tv_mode;
        public LinearLayout ll_rating;
    }
}
