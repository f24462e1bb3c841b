/*
 * Shows a list of strings, passes the tapped position to the listener inherited from BaseDialog
 * and closes. The list comes from the arguments bundle, falling back to the task_limit_interval
 * string array when none is supplied. Rows are ChooseDialogItemView instances, recycled by the
 * ListView and unchecked each time they are bound.
 */
package com.landaren.jike.ui.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.landaren.jike.R;
import com.landaren.jike.base.SimpleAdapter;
import com.landaren.jike.widget.ChooseDialogItemView;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * 选择框
 */
public class ChoicesDialog extends BaseDialog {

    private ListView mListView;
    private List<String> mDatas;
    private ChoicesAdapter mAdapter;

    public static ChoicesDialog newInstance(List<String> datas) {
        ChoicesDialog dialog = new ChoicesDialog();
        Bundle bundle = new Bundle();
        // The cast needs a Serializable list such as ArrayList; other List types throw
        // ClassCastException.
        bundle.putSerializable(TAG, (Serializable) datas);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_choices, null);
        setContentView(view);
    }

    @Override
    protected void findViews() {
        mListView = (ListView) getViewById(R.id.listView);

    }

    @Override
    protected void setListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null)
                    mListener.onItemSelected(position);
                // The listener has already been told by now; the toggled check shows only until
                // dismiss closes the dialog.
                ChooseDialogItemView v = (ChooseDialogItemView) view;//ListView的item的itemView
                v.setChecked(!v.isChecked());
                dismiss();
            }
        });
    }

    @Override
    public void initData() {
        List<String> datas= (List<String>) getArguments().getSerializable(TAG);
        if (datas==null){
            // Arrays.asList gives a fixed-size list over the resource array, which is enough since
            // the adapter only reads it.
            datas= Arrays.asList(getResources().getStringArray(R.array.task_limit_interval));
        }
        mDatas=datas;
        mListView.setAdapter(mAdapter=new ChoicesAdapter(mDatas));
    }

    private class ChoicesAdapter extends SimpleAdapter<String> {

        public ChoicesAdapter(List<String> list) {
            super(list);
        }

        /**
         * Keeps only the holder of the last bound row; each row carries its own holder in its tag.
         */
        private ViewHolder holder;


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            }else {
                // A new row is built in code only when the ListView offers no recycled view.
                convertView= new ChooseDialogItemView(parent.getContext());
                holder=new ViewHolder((ChooseDialogItemView) convertView);
                convertView.setTag(holder);
            }
            holder.itemView.setText(getItem(position));
            // Recycled rows may carry an earlier check mark, so each bind resets it.
            holder.itemView.setChecked(false);
            return convertView;
        }

    }

    static  class ViewHolder {

        public ViewHolder(ChooseDialogItemView itemView) {
            this.itemView = itemView;
        }

        ChooseDialogItemView itemView;

    }
}
