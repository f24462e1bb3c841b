/*
 * Lists certificate entries with a name and a status text whose wording and color depend on the
 * status code, reusing a tagged ViewHolder per row.
 */
package com.landaren.jike.adapter.business;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.adapter.ListBaseAdapter;
import com.landaren.jike.domain.business.model.Certificates;

public class CertificateAdapter extends ListBaseAdapter<Certificates> {
    public CertificateAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // New rows inflate mResource and cache both text views in the tag; recycled rows read them
        // back.
        if (convertView == null) {
            convertView = mInflater.inflate(mResource, null);
            viewHolder = new ViewHolder();
            viewHolder.certificate_name = (TextView) convertView.findViewById(R.id.certificate_name);
            viewHolder.certificate_statu = (TextView) convertView.findViewById(R.id.certificate_statu);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Certificates certificates = mListData.get(position);
        viewHolder.certificate_name.setText(certificates.typename);
        int statu =  certificates.status;
        // Status 1 shows pending review and 2 shows certified, each with its own color; any other
        // value, including 0 or unknown codes, falls to the rejected text. Text and color are set
        // in every branch so recycled rows never keep an old color.
        if(statu == 1) {
            viewHolder.certificate_statu.setText("等待审核");
            viewHolder.certificate_statu.setTextColor(mContext.getResources().getColor(R.color.color_F5A623));
        } else if(statu == 2) {
            viewHolder.certificate_statu.setText("已认证");
            viewHolder.certificate_statu.setTextColor(mContext.getResources().getColor(R.color.color_989fa3));
        } else {
            viewHolder.certificate_statu.setText("审核未通过");
            viewHolder.certificate_statu.setTextColor(mContext.getResources().getColor(R.color.tranction_statu));
        }
        return convertView;
    }

    /**
     * The fields are package-private, reachable only from this package.
     */
    public static class ViewHolder {

        TextView certificate_name;
        TextView certificate_statu;
    }
}
