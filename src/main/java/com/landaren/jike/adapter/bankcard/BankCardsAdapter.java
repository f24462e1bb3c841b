/*
 * Renders bank cards into rows: getView reuses a tagged ViewHolder, loads the logo from the
 * platform base URL plus the card's logo path, masks the number to its stored tail, and maps type
 * and brand codes through the static parseType and parseBrand. WithDrawCardsAdapter calls
 * parseType too, so its mapping affects both lists.
 */
package com.landaren.jike.adapter.bankcard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.landaren.jike.AppConfig;
import com.landaren.jike.R;
import com.landaren.jike.adapter.ListBaseAdapter;
import com.landaren.jike.domain.bankcard.data.BankCard;

public class BankCardsAdapter extends ListBaseAdapter<BankCard> {

    public BankCardsAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // First use of a row inflates the layout and caches its child views in a ViewHolder set as
        // the tag; recycled rows read the holder back instead of searching the views again.
        if (convertView == null) {
            convertView = mInflater.inflate(mResource, null);
            viewHolder = new ViewHolder();
            viewHolder.bankcard_icon = (SimpleDraweeView) convertView.findViewById(R.id.bankcard_icon);
            viewHolder.bankcard_name = (TextView) convertView.findViewById(R.id.bankcard_name);
            viewHolder.bankcard_type = (TextView) convertView.findViewById(R.id.bankcard_type);
            viewHolder.bankcard_no = (TextView) convertView.findViewById(R.id.bankcard_no);
            viewHolder.bankcard_brand = (ImageView) convertView.findViewById(R.id.bankcard_brand);
            viewHolder.bankcard_pinyin = (TextView) convertView.findViewById(R.id.bankcard_pinyin);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        BankCard bankCard = mListData.get(position);
        // logo is a path relative to the platform URL from AppConfig, joined by plain
        // concatenation.
        String ico_str = AppConfig.getInstance().getPltUrl() + bankCard.logo;
        viewHolder.bankcard_icon.setImageURI(Uri.parse(ico_str));
        viewHolder.bankcard_name.setText(bankCard.bankname);
        String type = parseType(bankCard.type);
        viewHolder.bankcard_type.setText(type);
        // Only the tail held in cardno_end is shown after three masked groups, e.g. "1234" appears
        // as "****  ****  ****  1234".
        viewHolder.bankcard_no.setText("****  ****  ****  "+bankCard.cardno_end);
        viewHolder.bankcard_pinyin.setText(bankCard.pinyin);

        Drawable brand =  parseBrand(mContext, bankCard.brand);
        viewHolder.bankcard_brand.setImageDrawable(brand);
        return convertView;
    }

    /**
     * "dc" gives the savings card text, "cc" the credit card text, and any other code an empty
     * string; a null code throws NullPointerException from the string switch.
     */
    public static String parseType(String typeSign) {
        String type = "";
        switch (typeSign) {
            case "dc":
                type = "储蓄卡";
                break;
            case "cc":
                type = "信用卡";
                break;
            default:
                break;
        }
        return type;
    }

    /**
     * Unknown codes fall back to the default icon, e.g. "discover" gets ico_bankcard_default; as
     * in parseType, a null code throws. Here "dc" selects a brand icon, separate from its meaning
     * in parseType.
     */
    public static Drawable parseBrand(Context context, String brandSign) {
        int brand;
        switch (brandSign) {
            case "up":
                brand = R.drawable.ico_bankcard_up;
                break;
            case "visa":
                brand = R.drawable.ico_bankcard_visa;
                break;
            case "mc":
                brand = R.drawable.ico_bankcard_mc;
                break;
            case "jcb":
                brand = R.drawable.ico_bankcard_jcb;
                break;
            case "dc":
                brand = R.drawable.ico_bankcard_dc;
                break;
            case "amex":
                brand = R.drawable.ico_bankcard_amex;
                break;
            default:
                brand = R.drawable.ico_bankcard_default;
                break;
        }
        return context.getResources().getDrawable(brand);
    }

    /**
     * Holds one row's child views so rebinding avoids repeated findViewById calls.
     */
    public static class ViewHolder {

        public SimpleDraweeView bankcard_icon;

        public TextView bankcard_name;

        public TextView bankcard_type;

        public TextView bankcard_no;

        public TextView bankcard_pinyin;

        public ImageView bankcard_brand;
    }
}
