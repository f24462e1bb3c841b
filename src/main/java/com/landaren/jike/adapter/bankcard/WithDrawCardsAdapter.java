/*
 * Renders withdrawal-card rows like BankCardsAdapter, reusing its parseType for the card type and
 * the same masked-number format, plus a support marker whose visibility follows the card's support
 * field.
 */
package com.landaren.jike.adapter.bankcard;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landaren.jike.AppConfig;
import com.landaren.jike.R;
import com.landaren.jike.adapter.ListBaseAdapter;
import com.landaren.jike.domain.bankcard.data.BankCardWithDraw;

public class WithDrawCardsAdapter extends ListBaseAdapter<BankCardWithDraw> {


    public WithDrawCardsAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates once per new row and keeps child views in a tagged ViewHolder; recycled rows
        // reuse it.
        if (convertView == null) {
            convertView = mInflater.inflate(mResource, null);
            viewHolder = new ViewHolder();
            viewHolder.bankcard_icon = (ImageView) convertView.findViewById(R.id.bankcard_icon);
            viewHolder.bankcard_name = (TextView) convertView.findViewById(R.id.bankcard_name);
            viewHolder.bankcard_type = (TextView) convertView.findViewById(R.id.bankcard_type);
            viewHolder.bankcard_no = (TextView) convertView.findViewById(R.id.bankcard_no);
            viewHolder.bankcard_support = convertView.findViewById(R.id.bankcard_support);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        BankCardWithDraw bankCardWithDraw = mListData.get(position);
        // The icon is a plain ImageView given a URI of the platform URL plus the logo path, where
        // BankCardsAdapter uses a drawee view.
        String ico_url = AppConfig.getInstance().getPltUrl() + bankCardWithDraw.logo;
        viewHolder.bankcard_icon.setImageURI(Uri.parse(ico_url));
        viewHolder.bankcard_name.setText(bankCardWithDraw.bankname);
        String type = BankCardsAdapter.parseType(bankCardWithDraw.type);
        viewHolder.bankcard_type.setText(type);
        viewHolder.bankcard_no.setText("****  ****  ****  "+bankCardWithDraw.cardno_end);
        // Only support equal to 1 hides the marker; any other value shows it. Both branches set
        // visibility, so a recycled row never keeps the previous card's state.
        if(bankCardWithDraw.support == 1)
            viewHolder.bankcard_support.setVisibility(View.GONE);
        else
            viewHolder.bankcard_support.setVisibility(View.VISIBLE);
        return convertView;
    }

    public static class ViewHolder {

        public ImageView bankcard_icon;

        public TextView bankcard_name;

        public TextView bankcard_type;

        public TextView bankcard_no;

        /**
         * Typed as View because only its visibility is changed.
         */
        public View bankcard_support;
    }
}
