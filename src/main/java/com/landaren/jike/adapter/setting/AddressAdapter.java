/*
 * Lists saved addresses with an optional tag, a place line and a contact line. putAbleList can dim
 * each row whose aid is outside a given list. deleteItem removes a row by aid. Alpha and
 * visibility are set on each bind, because recycled rows carry over what the last bind set.
 */
package com.landaren.jike.adapter.setting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.adapter.ListBaseAdapter;
import com.landaren.jike.domain.address.model.Address;

import java.util.ArrayList;

/**
 * Saved addresses. When a service area is checked, addresses whose aid is not in the able list
 * are shown dimmed.
 */
public class AddressAdapter extends ListBaseAdapter<Address> {
    /**
     * Never null: putAbleList swaps a null list for an empty one.
     */
    private ArrayList<String> mAbleList = new ArrayList<>();
    /**
     * While false, every row is drawn at full alpha and the able list is ignored.
     */
    private boolean mCheckAble;

    public AddressAdapter(Context context, int resource) {
        super(context, resource);
    }

    /**
     * @param aids      aids of the addresses inside the service area
     * @param checkAble whether rows outside that list are dimmed
     */
    public void putAbleList(ArrayList<String> aids, boolean checkAble) {
        mAbleList = aids != null ? aids : new ArrayList<String>();
        mCheckAble = checkAble;
        notifyDataSetChanged();
    }

    /**
     * Removes the row with the same aid.
     */
    public void deleteItem(Address address) {
        // Only the first row with a matching aid is removed. Rows with a null aid never match, and
        // the list is redrawn even when nothing was removed.
        for (int i = 0; i < mListData.size(); i++) {
            if (mListData.get(i).getAid() != null && mListData.get(i).getAid().equals(address.getAid())) {
                mListData.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(mResource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tv_address_tag = (TextView) convertView.findViewById(R.id.tv_address_tag);
            viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            viewHolder.tv_address_detail = (TextView) convertView.findViewById(R.id.tv_address_detail);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Address address = mListData.get(position);
        // The tag view is hidden for a null or empty tag, so a recycled row doesn't keep an old
        // tag.
        if (address.getTag() != null && !"".equals(address.getTag())) {
            viewHolder.tv_address_tag.setVisibility(View.VISIBLE);
            viewHolder.tv_address_tag.setText(address.getTag());
        } else {
            viewHolder.tv_address_tag.setVisibility(View.GONE);
        }
        // The building wins over the street. The details are appended with no separator: street
        // "X", no building and details "3F" give "X3F".
        String place = address.getBuilding() != null ? address.getBuilding() : address.getStreet();
        viewHolder.tv_address.setText((place != null ? place : "")
                + (address.getDetails() != null ? address.getDetails() : ""));
        // Same completeness rule as the order page: name, phone and gender are all needed.
        if (address.getName() != null && address.getPhone() != null && address.getGender() != 0) {
            viewHolder.tv_address_detail.setText(address.getName() + "  " + address.getPhone());
        } else {
            viewHolder.tv_address_detail.setText("请完善联系方式");
        }
        // Example: with checking on and aids ["1"], the address with aid "2" is drawn at 0.4 and
        // the one with aid "1" at 1.
        convertView.setAlpha(mCheckAble && !mAbleList.contains(address.getAid()) ? 0.4f : 1f);
        return convertView;
    }

    static class ViewHolder {
        TextView tv_address_tag;
        TextView tv_address;
        TextView tv_address_detail;
    }
}
