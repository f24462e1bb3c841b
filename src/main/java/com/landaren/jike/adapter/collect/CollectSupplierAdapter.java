/*
 * Binds collected supplier profiles into recycled rows with avatar, nickname, title and company,
 * services, and optional call and chat buttons, dimming entries flagged invalid. Tapping call
 * opens a confirmation dialog: either answer is reported through TelePhonyPresenter, and yes also
 * starts the phone call. Tapping chat checks that the target is not the current user and that
 * someone is logged in, then opens the chat screen or the login screen. The row data sit in a
 * static list shared by every instance and replaced, extended or trimmed through putItems, addAll
 * and deleteItem.
 */
package com.landaren.jike.adapter.collect;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.landaren.jike.AppConfig;
import com.landaren.jike.R;
import com.landaren.jike.domain.collect.model.CollectUserBean;
import com.landaren.jike.presenter.seek.TelePhonyPresenter;
import com.landaren.jike.ui.login.LoginActivity;
import com.landaren.jike.ui.message.siglechat.SigleChatActivity;
import com.landaren.jike.util.MetricUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.landaren.jike.util.StringUtil;
import com.landaren.jike.util.UserManager;

import java.util.List;

public class CollectSupplierAdapter extends BaseAdapter {

    private final Activity mContext;
    private int mResource;
    /**
     * Created once from the activity and reused for every call report sent from the dialog.
     */
    private final TelePhonyPresenter mTelePhonyPresenter;
    private final Typeface mTypeface;

    class ViewHolder {
        public SimpleDraweeView sd_avatar;
        public TextView tv_name;
        public TextView tv_title;
        public TextView tv_subject;
        public TextView tv_call;
        public TextView tv_chat;
        public TextView tv_invalid;
    }

    public CollectSupplierAdapter(Activity mContext, int resource, Typeface typeface) {
        this.mContext = mContext;
        this.mResource = resource;
        this.mTelePhonyPresenter = new TelePhonyPresenter(mContext);
        this.mTypeface = typeface;
    }

    /**
     * Static, so all instances share one list; null until putItems runs, and getCount returns zero
     * meanwhile.
     */
    private static List<CollectUserBean> mListData;
    @Override
    public int getCount() {
        return (mListData != null && mListData.size() >= 1) ? mListData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null) {
            convertView = View.inflate(mContext, mResource, null);
            holder = new ViewHolder();
            holder.sd_avatar = (SimpleDraweeView) convertView.findViewById(R.id.sd_avatar);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_subject = (TextView) convertView.findViewById(R.id.tv_subject);
            holder.tv_call = (TextView) convertView.findViewById(R.id.tv_call);
            holder.tv_chat = (TextView) convertView.findViewById(R.id.tv_chat);
            holder.tv_invalid = (TextView) convertView.findViewById(R.id.tv_invalid);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Final so the click listeners below capture this row's bean rather than whichever entry
        // the recycled view shows later.
        final CollectUserBean bean = mListData.get(position);
        int sd_adapter_size = MetricUtil.getInstance().dp2px(40);
        String url = null;
        // A missing avatar uses the default avatar URL as is; a present one is requested at 40dp
        // square.
        if(bean.avatar == null) {
            url = StringUtil.getDefaultAvatarUrl();
        } else {
            url = StringUtil.getQiNiuImageUrl(bean.avatar, sd_adapter_size, sd_adapter_size, false);
        }
        holder.sd_avatar.setImageURI(Uri.parse(url));
        holder.tv_name.setText(bean.nickname);
        holder.tv_invalid.setVisibility(bean._inv == 1 ? View.VISIBLE : View.GONE);
        // Alpha is set on every bind so a recycled row does not keep the dimmed look of an earlier
        // invalid entry.
        convertView.setAlpha(bean._inv == 1 ? 0.4f : 1f);
        // Without a title only the company shows; otherwise both are joined with a middle dot,
        // title first.
        if(bean.title == null) {
            holder.tv_title.setText(bean.company);
        } else {
            holder.tv_title.setText(bean.title+" · "+bean.company);
        }
        holder.tv_subject.setText(bean.services);

        // The listener is replaced on each bind so a reused button acts for the current supplier;
        // the service id is passed as an empty string.
        if (bean._call == 1) {
            holder.tv_call.setVisibility(View.VISIBLE);
            holder.tv_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    call(bean.phone, bean.uid, "");
                }
            });
        } else {
            holder.tv_call.setVisibility(View.GONE);
        }

        // Same pattern as the call button: a flag of 1 shows the button and binds it to this row's
        // uid, any other value hides it.
        if (bean._msg == 1){
            holder.tv_chat.setVisibility(View.VISIBLE);
            holder.tv_chat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickChat(bean.uid);
                }
            });
        } else {
            holder.tv_chat.setVisibility(View.GONE);
        }

        // The typeface is applied on every bind, whether or not the buttons are visible.
        holder.tv_call.setTypeface(mTypeface);
        holder.tv_chat.setTypeface(mTypeface);

        return convertView;
    }


    public void putItems(List<CollectUserBean> items) {
        mListData = items;
        notifyDataSetChanged();
    }

    public void addAll(List<CollectUserBean> items) {
        if(mListData != null) {
            mListData.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void deleteItem(int position) {
        if(position < mListData.size()) {
            mListData.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * The presenter gets the same call and servdetails tags plus uid and sid, with false when the
     * user declines and true after the call is started.
     */
    public void call(final String phonenum, final String uid, final String sid) {
        // 弹出对话框询问用户是否要打电话, 还是取消
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("是否拨打"+phonenum)
                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mTelePhonyPresenter.startPhoneRequest("call", "servdetails", false, uid, sid, null);
                    }
                })
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // ACTION_CALL dials directly and throws SecurityException without the call
                        // permission; the fallback ACTION_DIAL only opens the dialer with the
                        // number filled in, and the report with true is sent either way.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phonenum));
                        try {
                            mContext.startActivity(intent);
                        } catch (SecurityException e) {
                            mContext.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phonenum)));
                        }
                        mTelePhonyPresenter.startPhoneRequest("call", "servdetails", true, uid, sid, null);
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * uid must be non-null since equals is called on it; chatting with oneself stops here with a
     * snackbar before any screen opens.
     */
    private void onClickChat(String uid) {
        if(uid.equals(AppConfig.getInstance().getUid())) {
            SnackbarUtil.getInstance().make(mContext.getWindow().getDecorView(), "不能跟自己聊天", 0);
            return;
        }
        Intent intent = null;
        // A null uid on the stored user counts as logged out; the login screen then receives the
        // chat activity's class name under activity_name.
        if (UserManager.getInstance().getUser().getUid() != null) {
            intent = new Intent(mContext, SigleChatActivity.class);
            intent.putExtra("memberId", uid);
        } else {
            intent = new Intent(mContext, LoginActivity.class);
            intent.putExtra("activity_name", new ComponentName(mContext.getPackageName(), SigleChatActivity.class.getName()).getClassName());
        }
        mContext.startActivity(intent);
    }

}
