/*
 * Builds one editable row for a service type (a Sku) with name, price and unit fields, plus a
 * delete control guarded by a confirmation dialog. initView must run first, because it inflates
 * the layout and binds the fields that setDate, getCreateData, getUpdateData and isUpdate read.
 * setDate keeps the loaded Sku, which later supplies the id for updates and deletes and the
 * baseline for change detection. The tag set through setTag is handed back with each delete
 * callback so the owner can tell rows apart.
 */
package com.landaren.jike.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.domain.service.model.Sku;
import com.landaren.jike.util.MathUtil;
import com.landaren.jike.util.SnackbarUtil;

public class AddServiceTypeView {
    private final Context mContext;
    private EditText et_name;
    private EditText et_price;
    private EditText et_unit;
    private TextView tv_name_limit;
    /**
     * Sku shown by setDate; it stays null for a new row, in which case a delete reports a null id
     * and an update carries no id.
     */
    private Sku mSku;
    /**
     * Caller-assigned number, passed back unchanged in onDelete.
     */
    private int mTag;
    private TextView tv_delete;
    private RelativeLayout rl_delete;
    private AddServiceTypeView.OnDeleteServiceListener mListener;
    private final Typeface mTypeface;

    public AddServiceTypeView(Context context, Typeface typeface) {
        mContext = context;
        mTypeface = typeface;
    }

    public View initView() {
        View v = View.inflate(mContext,R.layout.view_add_service_type,null);
        et_name = (EditText) v.findViewById(R.id.et_name);
        et_price = (EditText) v.findViewById(R.id.et_price);
        et_unit = (EditText) v.findViewById(R.id.et_unit);
        tv_name_limit = (TextView) v.findViewById(R.id.tv_name_limit);
        tv_delete = (TextView) v.findViewById(R.id.tv_delete);
        rl_delete = (RelativeLayout) v.findViewById(R.id.rl_delete);
        tv_delete.setTypeface(mTypeface);
        // Deleting needs confirmation: only the dialog's positive button notifies the listener,
        // and cancelling does nothing.
        rl_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("确定删除该服务类型？");
                builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null){
                            mListener.onDelete(mSku==null?null:mSku.id,mTag);
                        }
                    }
                });
                builder.setNegativeButton("取消",null);
                builder.create();
                builder.show();
            }
        });
        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Refreshes the counter after every edit, so 7 characters shows "7/15"; this code
                // only displays the 15 and does not enforce it.
                if (et_name.getText() != null){
                    tv_name_limit.setText(et_name.getText().length()+"/15");
                }
            }
        });
        return v;
    }

    /**
     * Does nothing on null, so any earlier Sku and field contents are kept. The int price is
     * formatted by MathUtil.getRealPointNumber, the same formatting that isUpdate compares
     * against.
     */
    public void setDate(Sku sku){

        if (sku != null){
            mSku = sku;
            et_name.setText(sku.name);
            et_unit.setText(sku.unit);
            String price = MathUtil.getRealPointNumber(sku.price);
            et_price.setText(price);
        }
    }

    /**
     * Checks the fields in the order name, price, unit and returns null at the first failure. The
     * snackbar message appears only when isToast is true, so callers can also validate silently.
     * The returned Sku is new and has no id.
     */
    public Sku getCreateData(boolean isToast) {
        Sku sku = null;
        // Concatenating with "" turns the Editable into a String.
        String name = ""+et_name.getText();
        String price = ""+et_price.getText();
        String unit = ""+et_unit.getText();
        float price_int = 0;
        if (name == null || name.length() < 1){
            if (isToast){
                SnackbarUtil.getInstance().make(et_name,"请输入类型名称",0);
            }
            return sku;
        }
        if (price == null || price.length() < 1){
            if (isToast){
                SnackbarUtil.getInstance().make(et_name,"请输入价格",0);
            }
            return sku;
        }
        try {
            // Stores the price in hundredths, so "12.5" becomes 1250. If parsing fails, no Sku is
            // built.
            price_int = Math.round(Double.parseDouble(price)*100);
        }catch (Exception e){
            if (isToast){
                SnackbarUtil.getInstance().make(et_name,"请输入正确的价格",0);
            }
            return sku;
        }

        if (unit == null || unit.length() < 1){
            if (isToast){
                SnackbarUtil.getInstance().make(et_name,"请输入计费单位",0);
            }
            return sku;
        }

        sku = new Sku();
        sku.name = name;
        sku.price = (int) price_int;
        sku.unit = unit;
        return sku;
    }

    /**
     * Runs the same validation as getCreateData, then copies the id of the Sku loaded by setDate;
     * with no loaded Sku the result has no id.
     */
    public Sku getUpdateData(boolean isToast){
        Sku data = getCreateData(isToast);
        if (data != null && mSku != null){
            data.id = mSku.id;
        }
        return data;
    }

    /**
     * A new row (no loaded Sku) always counts as changed. A loaded row counts as unchanged only
     * when all three fields match as text, and the price text is compared with getRealPointNumber
     * of the stored price rather than parsed.
     */
    public boolean isUpdate(){
        boolean result = true;
        if (mSku != null){
            String name = ""+et_name.getText();
            String price = ""+et_price.getText();
            String unit = ""+et_unit.getText();
            if (mSku.name.equals(name) && price.equals(MathUtil.getRealPointNumber(mSku.price)) && unit.equals(mSku.unit)){
                result = false;
            }
        }
        return result;
    }

    public void setTag(int tag){
        mTag = tag;
    }

    public int getTag(){
        return mTag;
    }

    public void setOnDeleteServiceListener(AddServiceTypeView.OnDeleteServiceListener listener){
        mListener = listener;
    }

    /**
     * The owner implements this to remove a row; id is null for rows never filled through setDate.
     */
    public interface OnDeleteServiceListener{
        void onDelete(String id,int tag);
    }
}
