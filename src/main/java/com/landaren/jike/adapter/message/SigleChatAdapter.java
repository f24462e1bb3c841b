/*
 * Binds a list of instant messages to a list view. Messages sent from the current user's id use a
 * right-hand layout, and all others use a left-hand layout. Callers fill the list through putItems
 * or the add methods, and each of these notifies the view. getView picks the cached holder for the
 * row's view type, then switches on the message class, or on a JSON type field, to show one of the
 * text, map, photo or transfer blocks and hide the others. Right-side rows whose send failed show
 * an error icon that hands the message to the listener set through setOnRetryListener.
 */
package com.landaren.jike.adapter.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVGeoPoint;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMLocationMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.facebook.drawee.view.SimpleDraweeView;
import com.landaren.jike.AppConfig;
import com.landaren.jike.JiKeApp;
import com.landaren.jike.R;
import com.landaren.jike.domain.account.user.Profile;
import com.landaren.jike.ui.map.MapActivity;
import com.landaren.jike.util.AmapUtil;
import com.landaren.jike.util.DateUtil;
import com.landaren.jike.util.MetricUtil;
import com.landaren.jike.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows are recycled per view type, so every bind must set the visibility of each content block
 * again rather than rely on the inflated defaults.
 */
public class SigleChatAdapter extends BaseAdapter {

    /**
     * View type for messages from anyone other than the current user; with RIGHT_TYPE it must stay
     * within 0 to getViewTypeCount() minus 1.
     */
    private static final int LEFT_TYPE = 0;

    private static final int RIGHT_TYPE = 1;
    private static final String PROGRESS_TAG = "progress";
    private static final String ERROR_TAG = "error";
    /**
     * Read once when the adapter is built and compared with each message's sender, so a later
     * account change is not seen by an existing adapter.
     */
    private String myIMid = AppConfig.getInstance().getUid();
    private Context mContext;
    private List<AVIMMessage> mMessages;
    private String mDefaultAvatar;
    private Profile mMember;
    /**
     * Minimum gap in milliseconds between two consecutive messages before the later one gets its
     * own time label.
     */
    private long mTimeInterval;
    private OnRetrySendMessageListener mRetryListener;

    public SigleChatAdapter(Context context) {
        mContext = context;
        mMessages = new ArrayList<>();
        // The default gap is 10 minutes, which is 600,000 ms; the trailing l keeps the product a
        // long.
        mTimeInterval = 10 * 60 * 1000l;
        mDefaultAvatar = StringUtil.getDefaultAvatarUrl();
    }

    /**
     * Replaces the whole list with the given messages; ArrayList.addAll throws on a null list, so
     * pass an empty list to clear.
     */
    public void putItems(List<AVIMMessage> datas) {
        mMessages.clear();
        mMessages.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * Prepends a batch in its given order, so every existing row shifts down by datas.size(), and
     * the old first row now gets its time label by comparing with the last prepended message.
     */
    public void addMessagesToHead(List<AVIMMessage> datas) {
        mMessages.addAll(0, datas);
        notifyDataSetChanged();
    }

    /**
     * Appends a batch after the current last row and redraws.
     */
    public void addMessages(List<AVIMMessage> datas) {
        mMessages.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * Appends a single message, for example one just sent, so it appears as the newest row.
     */
    public void addMessage(AVIMMessage message) {
        mMessages.add(message);
        notifyDataSetChanged();
    }

    /**
     * Profile whose avatar is drawn on left-side rows; this does not redraw, so set it before the
     * data arrives or rows already on screen keep the old avatar until they are bound again.
     */
    public void setMember(Profile user) {
        mMember = user;
    }

    /**
     * Returns the message at index 0, or null when nothing is loaded.
     */
    public AVIMMessage getFirstMessage() {
        return mMessages != null && mMessages.size() > 0 ? mMessages.get(0) : null;
    }

    /**
     * Walks backwards from the newest row and skips messages whose send failed; for example, [A
     * ok, B failed] returns A, and a list of only failed messages returns null.
     */
    public AVIMMessage getLastMessage() {
        if (mMessages != null && mMessages.size() > 0) {
            for (int i = getCount() - 1; i >= 0; i--) {
                if (mMessages.get(i).getMessageStatus() != AVIMMessage.AVIMMessageStatus.AVIMMessageStatusFailed) {
                    return mMessages.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Overrides the time-label gap in milliseconds; it does not redraw, so it only affects rows
     * bound after the call.
     */
    public void setTimeShow(int intervalMillis) {
        mTimeInterval = intervalMillis;
    }

    /**
     * Two layouts, left and right, let the list keep separate recycle pools so getView only
     * receives a convertView of the matching type.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * A message whose sender equals myIMid goes right; a null sender gives LEFT_TYPE, because
     * equals(null) is false.
     */
    @Override
    public int getItemViewType(int position) {
        AVIMMessage message = mMessages.get(position);
        return myIMid.equals(message.getFrom()) ? RIGHT_TYPE : LEFT_TYPE;
    }

    @Override
    public int getCount() {
        return mMessages != null && mMessages.size() > 0 ? mMessages.size() : 0;
    }

    /**
     * An out-of-range position prints the stack trace and returns null instead of throwing.
     */
    @Override
    public Object getItem(int position) {
        Object item;
        try {
            item = mMessages.get(position);
        } catch (Exception e) {
            e.printStackTrace();
            item = null;
        }
        return item;
    }

    /**
     * Ids are plain positions, so they change whenever messages are prepended.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // The type decides both which layout is inflated and which holder is read back from a
        // recycled view.
        int type = getItemViewType(position);
        ViewHolder1 viewHolder1 = null;
        ViewHolder2 viewHolder2 = null;
        // A fresh row is inflated and all of its child views are looked up once and cached in a
        // holder set as the view's tag.
        if (convertView == null) {
            switch (type) {
                case LEFT_TYPE:
                    // Inflating with a null parent means the root's layout_* attributes from the
                    // XML are not applied.
                    convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.left_chat_inflater, null);
                    viewHolder1 = new ViewHolder1();
                    /** 查找控件ID **/
                    viewHolder1.left_chat_head = (SimpleDraweeView) convertView.findViewById(R.id.left_chat_head);// 头像
                    viewHolder1.left_chat_time = (TextView) convertView.findViewById(R.id.left_chat_time);// 时间
                    viewHolder1.left_chat_message = (TextView) convertView.findViewById(R.id.left_chat_message);// 消息
                    //地理位置
                    viewHolder1.left_static_map_message = (RelativeLayout) convertView.findViewById(R.id.left_static_map_message);
                    viewHolder1.left_chat_image = (SimpleDraweeView) convertView
                            .findViewById(R.id.left_map_view);
                    viewHolder1.left_position_text = (TextView) convertView.findViewById(R.id.left_position_text);
                    //图片
                    viewHolder1.left_photo = (SimpleDraweeView) convertView.findViewById(R.id.left_photo);
                    //转账
                    viewHolder1.left_transfer_message = (RelativeLayout) convertView.findViewById(R.id.left_transfer_message);
                    viewHolder1.left_transfer_title = (TextView) convertView.findViewById(R.id.left_transfer_title);
                    viewHolder1.left_transfer_amount = (TextView) convertView.findViewById(R.id.left_transfer_amount);
                    viewHolder1.left_transfer_image = (SimpleDraweeView) convertView.findViewById(R.id.left_transfer_image);
                    convertView.setTag(viewHolder1);
                    break;
                case RIGHT_TYPE:
                    convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.right_chat_inflater, null);
                    viewHolder2 = new ViewHolder2();
                    /**查找控件ID **/
                    viewHolder2.right_chat_time = (TextView) convertView.findViewById(R.id.right_chat_time);// 时间
                    viewHolder2.right_chat_message = (TextView) convertView.findViewById(R.id.right_chat_message);// 消息
                    //地理位置
                    viewHolder2.right_chat_image = (SimpleDraweeView) convertView.findViewById(R.id.right_chat_image);
                    viewHolder2.static_map_message = (RelativeLayout) convertView.findViewById(R.id.static_map_message);
                    viewHolder2.chat_progress = (ProgressBar) convertView.findViewById(R.id.chat_progress);
                    viewHolder2.chat_error = (TextView) convertView.findViewById(R.id.chat_error);
                    viewHolder2.right_position_text = (TextView) convertView.findViewById(R.id.right_position_text);
                    //图片
                    viewHolder2.right_photo = (SimpleDraweeView) convertView.findViewById(R.id.right_photo);
                    //转账
                    viewHolder2.right_transfer_message = (RelativeLayout) convertView.findViewById(R.id.right_transfer_message);
                    viewHolder2.right_transfer_title = (TextView) convertView.findViewById(R.id.right_transfer_title);
                    viewHolder2.right_transfer_amount = (TextView) convertView.findViewById(R.id.right_transfer_amount);
                    viewHolder2.right_transfer_image = (SimpleDraweeView) convertView.findViewById(R.id.right_transfer_image);
                    convertView.setTag(viewHolder2);
                    break;
            }
        } else {
            // The list only recycles views of the same type, so the tag here is always the holder
            // class that matches this row's type.
            switch (type) {
                case LEFT_TYPE:
                    viewHolder1 = (ViewHolder1) convertView.getTag();
                    break;
                case RIGHT_TYPE:
                    viewHolder2 = (ViewHolder2) convertView.getTag();
                    break;
            }
        }
        AVIMMessage message = mMessages.get(position);
        switch (type) {
            case LEFT_TYPE:
                // The label is hidden rather than removed, and its text is still set below, so a
                // recycled row never shows a stale time.
                if (shouldShowTime(position)) {
                    viewHolder1.left_chat_time.setVisibility(View.VISIBLE);
                } else {
                    viewHolder1.left_chat_time.setVisibility(View.GONE);
                }
                viewHolder1.left_chat_time.setText(DateUtil.chatMessageTime(message.getTimestamp()));

                // The avatar width in pixels goes into the URL suffix; for example, 32 dp at a
                // density of 3 gives "/1/w/96/format/webp/interlace/1", which strcatImageUrl joins
                // to the avatar URL.
                String urlParams = String.format("/1/w/%d/format/webp/interlace/1",
                        MetricUtil.getInstance().dp2px(32));
                // A null or empty member avatar falls back to the default avatar URL read in the
                // constructor.
                if (mMember != null && mMember.getAvatar() != null && !"".equals(mMember.getAvatar())) {
                    String uriStr = StringUtil.strcatImageUrl(mMember.getAvatar(), urlParams);
                    if (uriStr != null) {
                        Uri uri = Uri.parse(uriStr);
                        viewHolder1.left_chat_head.setImageURI(uri);
                    }
                } else {
                    if (mDefaultAvatar != null) {
                        Uri uri = Uri.parse(mDefaultAvatar);
                        viewHolder1.left_chat_head.setImageURI(uri);
                    }
                }
                // Each message-class branch hides the other three blocks and shows its own,
                // undoing whatever the recycled row showed last.
                if (message instanceof AVIMTextMessage) {
                    viewHolder1.left_static_map_message.setVisibility(View.GONE);
                    viewHolder1.left_photo.setVisibility(View.GONE);
                    viewHolder1.left_transfer_message.setVisibility(View.GONE);
                    viewHolder1.left_chat_message.setVisibility(View.VISIBLE);
                    AVIMTextMessage textMessage = (AVIMTextMessage) message;
                    viewHolder1.left_chat_message.setText(textMessage.getText());
                }

                if (message instanceof AVIMLocationMessage) {
                    viewHolder1.left_chat_message.setVisibility(View.GONE);
                    viewHolder1.left_photo.setVisibility(View.GONE);
                    viewHolder1.left_transfer_message.setVisibility(View.GONE);
                    viewHolder1.left_static_map_message.setVisibility(View.VISIBLE);
                    AVIMLocationMessage avimLocationMessage = (AVIMLocationMessage) message;
                    AVGeoPoint avGeoPoint = avimLocationMessage.getLocation();
                    String staticMapUrl = null;
                    if (null != avGeoPoint) {
                        double lat = avGeoPoint.getLatitude();
                        double lon = avGeoPoint.getLongitude();
                        int heightWindow = MetricUtil.getInstance().getHeightPx();
                        int widthWindow = MetricUtil.getInstance().getWidthPx();
                        // The map image is half the screen width by one fifth of its height; for
                        // example, a 1080 by 1920 screen gives 540 by 384.
                        int mapWidth = (int) (widthWindow * 0.5);
                        int mapHeight = (int) (heightWindow * 0.2);
                        staticMapUrl = AmapUtil.getInstance().createStaticMap(lat, lon, mapWidth, mapHeight, true, "15");
                        // The coordinates are stored on the view so the shared click listener
                        // reads this row's values at click time instead of capturing them.
                        viewHolder1.left_static_map_message.setTag(R.id.tag_lat, Double.valueOf(lat));
                        viewHolder1.left_static_map_message.setTag(R.id.tag_lon, Double.valueOf(lon));
                    } else {
                        // Clearing the tags stops a recycled row from opening the location of the
                        // message it showed before.
                        viewHolder1.left_static_map_message.setTag(R.id.tag_lat, null);
                        viewHolder1.left_static_map_message.setTag(R.id.tag_lon, null);
                    }
                    if (staticMapUrl != null) {
                        Uri uri = Uri.parse(staticMapUrl);
                        viewHolder1.left_chat_image.setImageURI(uri);
                    }
                    viewHolder1.left_position_text.setText(avimLocationMessage.getText());
                    // A new listener is set on every bind; it reads the tags and opens MapActivity
                    // with the Latitude and Longitude extras.
                    viewHolder1.left_static_map_message.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getTag(R.id.tag_lat) == null || v.getTag(R.id.tag_lon) == null) {
                                return;
                            }
                            // The tag holds a Double, so this cast unboxes it to a primitive
                            // double.
                            double lat = (double) v.getTag(R.id.tag_lat);
                            double lon = (double) v.getTag(R.id.tag_lon);
                            Intent intent = new Intent(mContext, MapActivity.class);
                            intent.putExtra("Latitude", lat);
                            intent.putExtra("Longitude", lon);
                            mContext.startActivity(intent);
                        }
                    });
                }

                // The photo is loaded from the message's file URL into the image view.
                if (message instanceof AVIMImageMessage) {
                    viewHolder1.left_chat_message.setVisibility(View.GONE);
                    viewHolder1.left_static_map_message.setVisibility(View.GONE);
                    viewHolder1.left_transfer_message.setVisibility(View.GONE);
                    viewHolder1.left_photo.setVisibility(View.VISIBLE);
                    AVIMImageMessage avimImageMessage = (AVIMImageMessage) message;
                    String photoUrl = avimImageMessage.getFileUrl();
                    avimImageMessage.getFileMetaData();
                    Uri uri = Uri.parse(photoUrl);
                    viewHolder1.left_photo.setImageURI(uri);
                }

                // The raw content is parsed as JSON; if it is not JSON or has no _lctype, a
                // JSONException skips this block and the layout chosen by message class stays.
                try {
                    // When _lctype is 10, the row is redrawn with the transfer block, overriding
                    // any class branch above.
                    int lctype = new JSONObject(message.getContent()).getInt("_lctype");
                    if (lctype == 10) {
                        viewHolder1.left_chat_message.setVisibility(View.GONE);
                        viewHolder1.left_static_map_message.setVisibility(View.GONE);
                        viewHolder1.left_photo.setVisibility(View.GONE);
                        viewHolder1.left_transfer_message.setVisibility(View.VISIBLE);
                        Uri leftTranferUri = getTransferImage();
                        viewHolder1.left_transfer_image.setImageURI(leftTranferUri);
                        // The amount is read from the _lcattrs object and shown with a yuan sign;
                        // for example, "12.50" becomes "￥12.50".
                        JSONObject attr = new JSONObject(message.getContent()).getJSONObject("_lcattrs");
                        if (null != attr) {
                            viewHolder1.left_transfer_title.setText("给你转账");
                            String amount = attr.getString("amount");
                            viewHolder1.left_transfer_amount.setText("￥" + amount);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case RIGHT_TYPE:
                // The right side applies the same time rule as the left, but sets the label text
                // only after the content branches.
                if (shouldShowTime(position)) {
                    viewHolder2.right_chat_time.setVisibility(View.VISIBLE);
                } else {
                    viewHolder2.right_chat_time.setVisibility(View.GONE);
                }

                // These branches mirror the left side, with the same hide-the-rest order for
                // recycled rows.
                if (message instanceof AVIMTextMessage) {
                    viewHolder2.static_map_message.setVisibility(View.GONE);
                    viewHolder2.right_photo.setVisibility(View.GONE);
                    viewHolder2.right_transfer_message.setVisibility(View.GONE);
                    viewHolder2.right_chat_message.setVisibility(View.VISIBLE);
                    AVIMTextMessage textMessage = (AVIMTextMessage) message;
                    viewHolder2.right_chat_message.setText(textMessage.getText());
                }

                if (message instanceof AVIMLocationMessage) {
                    viewHolder2.right_chat_message.setVisibility(View.GONE);
                    viewHolder2.right_photo.setVisibility(View.GONE);
                    viewHolder2.right_transfer_message.setVisibility(View.GONE);
                    viewHolder2.static_map_message.setVisibility(View.VISIBLE);
                    AVIMLocationMessage avimLocationMessage = (AVIMLocationMessage) message;
                    AVGeoPoint avGeoPoint = avimLocationMessage.getLocation();
                    String staticMapUrl = null;
                    if (null != avGeoPoint) {
                        double lat = avGeoPoint.getLatitude();
                        double lon = avGeoPoint.getLongitude();
                        int heightWindow = MetricUtil.getInstance().getHeightPx();
                        int widthWindow = MetricUtil.getInstance().getWidthPx();
                        int mapWidth = (int) (widthWindow * 0.5);
                        int mapHeight = (int) (heightWindow * 0.2);
                        staticMapUrl = AmapUtil.getInstance().createStaticMap(lat, lon, mapWidth, mapHeight, true, "15");
                        // As on the left, the coordinates live on the view so the click handler
                        // reads this row's current location.
                        viewHolder2.static_map_message.setTag(R.id.tag_lat, Double.valueOf(lat));
                        viewHolder2.static_map_message.setTag(R.id.tag_lon, Double.valueOf(lon));
                    } else {
                        viewHolder2.static_map_message.setTag(R.id.tag_lat, null);
                        viewHolder2.static_map_message.setTag(R.id.tag_lon, null);
                    }
                    if (staticMapUrl != null) {
                        Uri uri = Uri.parse(staticMapUrl);
                        viewHolder2.right_chat_image.setImageURI(uri);
                    }
                    viewHolder2.right_position_text.setText(avimLocationMessage.getText());
                    viewHolder2.static_map_message.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getTag(R.id.tag_lat) == null || v.getTag(R.id.tag_lon) == null) {
                                return;
                            }
                            double lat = (double) v.getTag(R.id.tag_lat);
                            double lon = (double) v.getTag(R.id.tag_lon);
                            Intent intent = new Intent(mContext, MapActivity.class);
                            intent.putExtra("Latitude", lat);
                            intent.putExtra("Longitude", lon);
                            mContext.startActivity(intent);
                        }
                    });
                }
                // The sender's own photo is shown from the message's file URL, like on the left.
                if (message instanceof AVIMImageMessage) {
                    viewHolder2.right_chat_message.setVisibility(View.GONE);
                    viewHolder2.static_map_message.setVisibility(View.GONE);
                    viewHolder2.right_transfer_message.setVisibility(View.GONE);
                    viewHolder2.right_photo.setVisibility(View.VISIBLE);
                    AVIMImageMessage avimImageMessage = (AVIMImageMessage) message;
                    String photoUrl = avimImageMessage.getFileUrl();
                    avimImageMessage.getFileMetaData();
                    Uri uri = Uri.parse(photoUrl);
                    viewHolder2.right_photo.setImageURI(uri);
                }

                try {
                    // The same _lctype check as the left side; only the title text differs for the
                    // sender's own transfer.
                    int lctype = new JSONObject(message.getContent()).getInt("_lctype");
                    if (lctype == 10) {
                        viewHolder2.right_chat_message.setVisibility(View.GONE);
                        viewHolder2.static_map_message.setVisibility(View.GONE);
                        viewHolder2.right_photo.setVisibility(View.GONE);
                        viewHolder2.right_transfer_message.setVisibility(View.VISIBLE);
                        Uri rightTranferUri = getTransferImage();
                        viewHolder2.right_transfer_image.setImageURI(rightTranferUri);
                        JSONObject attr = new JSONObject(message.getContent()).getJSONObject("_lcattrs");
                        if(null != attr){
                            String amount = attr.getString("amount");
                            viewHolder2.right_transfer_title.setText("给对方转账");
                            viewHolder2.right_transfer_amount.setText("￥"+amount);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                viewHolder2.right_chat_time.setText(DateUtil.chatMessageTime(message.getTimestamp()));
                // The error view draws its glyph from an icon font, so the typeface is loaded from
                // the assets before the view is shown.
                Typeface typeface = Typeface.createFromAsset(viewGroup.getContext().getAssets(), "iconfont.ttf");
                viewHolder2.chat_error.setTypeface(typeface);
                // Only messages in the failed status show the error icon; every other status hides
                // it again on a recycled row.
                if (message.getMessageStatus() == AVIMMessage.AVIMMessageStatus.AVIMMessageStatusFailed) {
                    viewHolder2.chat_error.setVisibility(View.VISIBLE);
                } else {
                    viewHolder2.chat_error.setVisibility(View.GONE);
                }
                // The handler captures this bind's message, so tapping passes exactly the row's
                // message to the listener set through setOnRetryListener.
                viewHolder2.chat_error.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mRetryListener.retrySendMessage(message);
                    }
                });
                break;
        }
        return convertView;
    }

    /**
     * The first row always shows its time, and any other row shows it only when the gap to the
     * previous row is strictly greater than mTimeInterval; for example, with the 600,000 ms
     * default, a gap of exactly 10 minutes hides the label and 10 minutes 1 second shows it.
     */
    private boolean shouldShowTime(int position) {
        boolean shouldShow = true;
        if (position != 0) {
            long lastTime = mMessages.get(position - 1).getTimestamp();
            long curTime = mMessages.get(position).getTimestamp();
            shouldShow = curTime - lastTime > mTimeInterval;
        }
        return shouldShow;
    }

    /**
     * Receives the failed messages tapped on right-side rows; it must be set before a user can tap
     * an error icon.
     */
    public void setOnRetryListener(OnRetrySendMessageListener onRetryListener) {
        mRetryListener = onRetryListener;
    }

    public Uri getTransferImage() {
        return Uri.parse("res://" + JiKeApp.getInstance().getPackageName() + "/2130837623");
    }

    /**
     * Callback for resending a message whose send failed, called from the error icon's click
     * handler.
     */
    public interface OnRetrySendMessageListener {
        void retrySendMessage(AVIMMessage message);
    }

    /**
     * Cached child views of the left layout for text, map, photo and transfer content, plus the
     * avatar and time label.
     */
    public static class ViewHolder1 {
        TextView left_chat_time;
        TextView left_chat_message;
        TextView left_position_text;
        SimpleDraweeView left_chat_head;
        SimpleDraweeView left_chat_image;
        RelativeLayout left_static_map_message;
        SimpleDraweeView left_photo;
        RelativeLayout left_transfer_message;
        TextView left_transfer_title;
        TextView left_transfer_amount;
        SimpleDraweeView left_transfer_image;
    }

    /**
     * Cached child views of the right layout; unlike the left one it adds the error icon and
     * progress view and has no avatar.
     */
    public static class ViewHolder2 {
        TextView right_chat_time;
        TextView right_chat_message;
        SimpleDraweeView right_chat_image;
        RelativeLayout static_map_message;
        TextView chat_error;
        ProgressBar chat_progress;
        TextView right_position_text;
        SimpleDraweeView right_photo;
        RelativeLayout right_transfer_message;
        TextView right_transfer_title;
        TextView right_transfer_amount;
        SimpleDraweeView right_transfer_image;
    }
}
