/*
 * Shows the home hub as a ListView with one row per section key, in the order set by putItems. The
 * setters store each section's data in mData under its key and mark that key in mChanged; getView
 * later draws the row. Each key's view is built once, cached in mViews and returned whatever
 * convert view the list offers, and it is rebound only when its key is marked. Data may arrive
 * before or after its key is listed, because the mark waits until the row is drawn. The unread row
 * is a nested ListView over mMessageAdapter, which is also handed to UnReadMessagePresenter.
 */
package com.landaren.jike.adapter.home;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.landaren.jike.R;
import com.landaren.jike.adapter.home.adapters.HomeRecyclerCateAdapter;
import com.landaren.jike.adapter.home.adapters.HomeRecyclerSerAdapter;
import com.landaren.jike.adapter.home.adapters.HomeTipsAdapter;
import com.landaren.jike.adapter.home.views.HomeAcceptOrderView;
import com.landaren.jike.adapter.home.views.HomeAcceptTaskView;
import com.landaren.jike.adapter.home.views.HomeBannerDefView;
import com.landaren.jike.adapter.home.views.HomeBannerLNView;
import com.landaren.jike.adapter.home.views.HomeBannerView;
import com.landaren.jike.adapter.home.views.HomeBizSerEvalView;
import com.landaren.jike.adapter.home.views.HomeBizSerFullimgView;
import com.landaren.jike.adapter.home.views.HomeBizSupSerView;
import com.landaren.jike.adapter.home.views.HomeKlotskILView;
import com.landaren.jike.adapter.home.views.HomeKlotskIRView;
import com.landaren.jike.adapter.home.views.HomeOrderView;
import com.landaren.jike.adapter.home.views.HomeReleaseTaskView;
import com.landaren.jike.adapter.home.views.HomeStyleScrollBlkView;
import com.landaren.jike.adapter.message.MessageListAdapter;
import com.landaren.jike.domain.account.AccountRepository;
import com.landaren.jike.domain.account.local.AccountLocalDataSource;
import com.landaren.jike.domain.account.remote.AccountRemoteDataSource;
import com.landaren.jike.domain.home.model.Banner;
import com.landaren.jike.domain.home.model.Hub;
import com.landaren.jike.domain.home.model.MultiItemBean;
import com.landaren.jike.domain.home.model.TaskAccept;
import com.landaren.jike.domain.home.model.TaskRelease;
import com.landaren.jike.domain.message.model.ChatMessage;
import com.landaren.jike.domain.order.detail.model.OrderDetail;
import com.landaren.jike.presenter.message.UnReadMessagePresenter;
import com.landaren.jike.ui.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * The home hub list: one row per section key (HomeViewHandle constants), in the order putItems
 * gives. Each row's view is built once and bound again only when its data changes, because the
 * section views are singletons holding a single view holder.
 */
public class HomeListAdapter extends BaseAdapter {

    /**
     * Clicks on the rows this adapter builds itself; the host screen opens the target.
     */
    public interface HomeListCallback {
        /**
         * Receives the row object of the tapped item in the unread message list.
         */
        void onUnreadMessageClick(ChatMessage chatMessage);

        /**
         * Fired by the task square row's click area, which bindTaskSquare sets on each bind.
         */
        void onTaskSquareClick();
    }

    /**
     * The index of a key here is its view type, so the 18 entries must match getViewTypeCount. A
     * key missing from this list still shows, but as an ignored view type.
     */
    private static final List<String> ROW_KEYS = Arrays.asList(HomeViewHandle.BANNER_STR, HomeViewHandle.ORDERS_STR,
            HomeViewHandle.ORDERS_ACCEPTS_STR, HomeViewHandle.TASK_RELEASE_STR, HomeViewHandle.TASK_ACCEPTS_STR,
            HomeViewHandle.TASK_SQUARE_STR, HomeViewHandle.UNREAD_MESSAGE_STR, HomeViewHandle.HUB_STYLE_BANNER_DEF_STR,
            HomeViewHandle.HUB_STYLE_BANNER_L_N_STR, HomeViewHandle.HUB_STYLE_KLOTSKI_L_STR, HomeViewHandle.HUB_STYLE_KLOTSKI_R_STR,
            HomeViewHandle.HUB_STYLE_SCROLL_BLK_STR, HomeViewHandle.HUB_STYLE_BIZ_SUP_SER_STR, HomeViewHandle.HUB_STYLE_BIZ_SER_EVAL_STR,
            HomeViewHandle.HUB_STYLE_BIZ_SER_FULLIMG_STR, HomeViewHandle.HUB_STYLE_SCROLL_CATE_STR,
            HomeViewHandle.HUB_STYLE_SCROLL_SER_STR, HomeViewHandle.HUB_STYLE_TIPS_DEF_STR);

    private final BaseActivity mActivity;
    private final HomeListCallback mCallback;
    /**
     * Section keys in display order, one row each.
     */
    private final ArrayList<String> mItems = new ArrayList<>();
    /**
     * Latest data per section key; it outlives putItems, so a key dropped and listed again gets
     * its last data back.
     */
    private final HashMap<String, Object> mData = new HashMap<>();
    /**
     * One view per key, built on first draw and never rebuilt, so the singleton section views keep
     * the view they inflated.
     */
    private final HashMap<String, View> mViews = new HashMap<>();
    /**
     * Keys whose data changed since their row was last bound; getView consumes a key's mark on the
     * next draw of that row.
     */
    private final HashSet<String> mChanged = new HashSet<>();
    /**
     * Backs the unread row's inner ListView and is shared with the presenter below.
     */
    private final MessageListAdapter mMessageAdapter;
    private final UnReadMessagePresenter mUnReadPresenter;

    /**
     * decorView is only passed on to the presenter.
     */
    public HomeListAdapter(BaseActivity activity, View decorView, HomeListCallback callback) {
        mActivity = activity;
        mCallback = callback;
        mMessageAdapter = new MessageListAdapter(activity, R.layout.message_inflater);
        // The presenter gets the same mMessageAdapter the unread row shows, so the rows it formats
        // show up there.
        mUnReadPresenter = new UnReadMessagePresenter(activity, AccountRepository.getInstance(
                AccountRemoteDataSource.getInstance(), AccountLocalDataSource.getInstance()),
                mMessageAdapter, decorView);
    }

    /**
     * Sets the section keys to show. The unread message row stays where it was put.
     */
    public void putItems(ArrayList<String> items) {
        // Read before the clear, so a new key list that lacks the unread row still keeps it.
        // Example: unread was shown, items [banner, orders] gives [banner, unread, orders].
        boolean hasUnread = mItems.contains(HomeViewHandle.UNREAD_MESSAGE_STR);
        mItems.clear();
        mItems.addAll(items);
        if (hasUnread) {
            // addUnReadAtPoint notifies by itself, so only the other branch needs its own notify.
            addUnReadAtPoint();
        } else {
            notifyDataSetChanged();
        }
    }

    public void setBanners(ArrayList<Banner> banners) {
        setData(HomeViewHandle.BANNER_STR, banners);
    }

    public void setOrders(ArrayList<OrderDetail> orders) {
        setData(HomeViewHandle.ORDERS_STR, orders);
    }

    public void setOrdersAccepts(ArrayList<OrderDetail> orders) {
        setData(HomeViewHandle.ORDERS_ACCEPTS_STR, orders);
    }

    public void setTaskReleases(ArrayList<TaskRelease> taskReleases) {
        setData(HomeViewHandle.TASK_RELEASE_STR, taskReleases);
    }

    public void setTaskAccepts(ArrayList<TaskAccept> taskAccepts) {
        setData(HomeViewHandle.TASK_ACCEPTS_STR, taskAccepts);
    }

    public void setTaskSquare(Hub.TaskSquareBean taskSquare) {
        setData(HomeViewHandle.TASK_SQUARE_STR, taskSquare);
    }

    /**
     * A styled module; its style is its row key.
     */
    public void setMultiItem(MultiItemBean<?> multiItem) {
        // A style missing from inflateRow's switch gets an empty View and is never bound.
        setData(multiItem.style, multiItem);
    }

    /**
     * Puts a patched task back in place of the one with the same tid and redraws that row.
     */
    @SuppressWarnings("unchecked")
    public void patchTask(TaskRelease taskRelease) {
        // The stored list is changed in place, so no copy is made.
        ArrayList<TaskRelease> tasks = (ArrayList<TaskRelease>) mData.get(HomeViewHandle.TASK_RELEASE_STR);
        if (tasks == null) {
            return;
        }
        // The loop does not stop at the first match, so every task with that tid is replaced.
        for (int i = 0; i < tasks.size(); i++) {
            // A stored task with a null tid is skipped; an incoming null tid matches nothing,
            // since equals(null) is false.
            if (tasks.get(i).tid != null && tasks.get(i).tid.equals(taskRelease.tid)) {
                tasks.set(i, taskRelease);
            }
        }
        // The list object is the same, but setData marks the key again so the row is rebound.
        setData(HomeViewHandle.TASK_RELEASE_STR, tasks);
    }

    /**
     * A new IM message: merged into its conversation row with the count raised.
     */
    public void formatMessage(AVIMMessage message) {
        mUnReadPresenter.formatMessage(message, null, true);
    }

    /**
     * A push notice (conversation "0") or an already built message row.
     */
    public void formatMessage(ChatMessage chatMessage) {
        mUnReadPresenter.formatMessage(chatMessage);
    }

    /**
     * The adapter is cleared and redrawn first, so old rows don't stay on screen while the
     * presenter rebuilds from the new set.
     */
    public void setUnreadMessages(LinkedHashSet<ChatMessage> chatMessages) {
        mMessageAdapter.clear();
        mMessageAdapter.notifyDataSetChanged();
        // The set must be handed over before formatMessages runs, since that call works on it.
        mUnReadPresenter.setmItemMessages(chatMessages);
        mUnReadPresenter.formatMessages();
    }

    /**
     * Whatever list the adapter holds, in its display order.
     */
    public Collection<ChatMessage> getmUnreadMessage() {
        return mMessageAdapter.getList();
    }

    /**
     * True while the unread row is not in the list yet, so the first message has to build it.
     */
    public boolean isRefreshUnMessage() {
        return !mItems.contains(HomeViewHandle.UNREAD_MESSAGE_STR);
    }

    /**
     * Puts the unread row right under the banner, or first when there is no banner.
     */
    public void addUnReadAtPoint() {
        // Dropping the key first keeps only one unread row when this runs again.
        mItems.remove(HomeViewHandle.UNREAD_MESSAGE_STR);
        // indexOf gives -1 when there is no banner, so point is 0. Example: [orders, banner, task]
        // gives point 2, so the result is [orders, banner, unread, task].
        int point = mItems.indexOf(HomeViewHandle.BANNER_STR) + 1;
        mItems.add(point, HomeViewHandle.UNREAD_MESSAGE_STR);
        notifyDataSetChanged();
    }

    /**
     * A null data value is stored and marked, but getView then consumes the mark without binding,
     * so the row keeps its previous content.
     */
    private void setData(String key, Object data) {
        mData.put(key, data);
        mChanged.add(key);
        notifyDataSetChanged();
    }

    /**
     * One row per listed key.
     */
    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        // The section key, not its data.
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when putItems or addUnReadAtPoint reorders the keys.
        return position;
    }

    /**
     * Rows are kept by key, one view type each: a relayout parks a row in the scrap of its type
     * (still attached to the window) and gets it back as the convert view of its key.
     */
    @Override
    public int getViewTypeCount() {
        return ROW_KEYS.size();
    }

    /**
     * A key with no row of its own (indexOf gives -1, ITEM_VIEW_TYPE_IGNORE) stays out of the scrap.
     */
    @Override
    public int getItemViewType(int position) {
        // Example: the unread key is at index 6 of ROW_KEYS, so its rows have view type 6.
        return ROW_KEYS.indexOf(mItems.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The convert view is ignored; the row is always the cached view of its key.
        String key = mItems.get(position);
        View view = mViews.get(key);
        if (view == null) {
            view = inflateRow(key);
            mViews.put(key, view);
        }
        // The mark is removed before the null check, so a changed key whose data is null loses its
        // mark unbound.
        if (mChanged.remove(key) && mData.get(key) != null) {
            bindRow(key, view, mData.get(key));
        }
        return view;
    }

    /**
     * Called once per key. Most sections come from singletons that inflate their own view; the
     * rest are built here and filled in bindRow.
     */
    private View inflateRow(String key) {
        switch (key) {
            case HomeViewHandle.BANNER_STR:
                return HomeBannerView.getInstance(mActivity).inflateView();
            case HomeViewHandle.ORDERS_STR:
                return HomeOrderView.getInstance(mActivity).inflateView();
            case HomeViewHandle.ORDERS_ACCEPTS_STR:
                return HomeAcceptOrderView.getInstance(mActivity).inflateView();
            case HomeViewHandle.TASK_RELEASE_STR:
                return HomeReleaseTaskView.getInstance(mActivity).inflateView();
            case HomeViewHandle.TASK_ACCEPTS_STR:
                return HomeAcceptTaskView.getInstance(mActivity).inflateView();
            case HomeViewHandle.TASK_SQUARE_STR:
                // This layout is filled by bindTaskSquare.
                return View.inflate(mActivity, R.layout.home_task_square, null);
            case HomeViewHandle.UNREAD_MESSAGE_STR:
                // Reuses the task list layout with its "more" bar hidden. The inner list shows
                // mMessageAdapter and is filled through the presenter, not through bindRow.
                View messageView = View.inflate(mActivity, R.layout.task_list, null);
                messageView.findViewById(R.id.ll_more).setVisibility(View.GONE);
                ListView messageList = (ListView) messageView.findViewById(R.id.task_list);
                messageList.setAdapter(mMessageAdapter);
                messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Passes the tapped conversation row as it stands in mMessageAdapter.
                        mCallback.onUnreadMessageClick((ChatMessage) parent.getItemAtPosition(position));
                    }
                });
                return messageView;
            case HomeViewHandle.HUB_STYLE_BANNER_DEF_STR:
                return HomeBannerDefView.getInstance(mActivity).inflateView();
            case HomeViewHandle.HUB_STYLE_BANNER_L_N_STR:
                return HomeBannerLNView.getInstance(mActivity).inflateView();
            case HomeViewHandle.HUB_STYLE_KLOTSKI_L_STR:
                return HomeKlotskILView.getInstance(mActivity).inflateView();
            case HomeViewHandle.HUB_STYLE_KLOTSKI_R_STR:
                return HomeKlotskIRView.getInstance(mActivity).inflateView();
            case HomeViewHandle.HUB_STYLE_SCROLL_BLK_STR:
                return HomeStyleScrollBlkView.getInstance(mActivity).inflateView();
            case HomeViewHandle.HUB_STYLE_BIZ_SUP_SER_STR:
                return HomeBizSupSerView.getInstance(mActivity).inflateView();
            case HomeViewHandle.HUB_STYLE_BIZ_SER_EVAL_STR:
                return HomeBizSerEvalView.getInstance(mActivity).inflateView();
            case HomeViewHandle.HUB_STYLE_BIZ_SER_FULLIMG_STR:
                return HomeBizSerFullimgView.getInstance(mActivity).inflateView();
            case HomeViewHandle.HUB_STYLE_SCROLL_CATE_STR:
            case HomeViewHandle.HUB_STYLE_SCROLL_SER_STR:
                // Both scroll styles share one layout. bindScroll looks up ll_root and recycler in
                // it.
                return View.inflate(mActivity, R.layout.home_scroll_blk, null);
            case HomeViewHandle.HUB_STYLE_TIPS_DEF_STR:
                // Tips borrow the evaluation layout. bindRow uses its ll_root and lv.
                return View.inflate(mActivity, R.layout.home_biz_ser_eval, null);
            default:
                // An unknown key still takes a position but shows an empty view.
                return new View(mActivity);
        }
    }

    /**
     * Pushes the data of one section into its row. For the singleton sections the data goes to the
     * singleton; the passed view is used only for the rows built in this class.
     */
    @SuppressWarnings("unchecked")
    private void bindRow(String key, View view, Object data) {
        switch (key) {
            case HomeViewHandle.BANNER_STR:
                HomeBannerView.getInstance(mActivity).setData((ArrayList<Banner>) data);
                break;
            case HomeViewHandle.ORDERS_STR:
                HomeOrderView.getInstance(mActivity).setData((ArrayList<OrderDetail>) data);
                break;
            case HomeViewHandle.ORDERS_ACCEPTS_STR:
                HomeAcceptOrderView.getInstance(mActivity).setData((ArrayList<OrderDetail>) data);
                break;
            case HomeViewHandle.TASK_RELEASE_STR:
                HomeReleaseTaskView.getInstance(mActivity).setData((ArrayList<TaskRelease>) data);
                break;
            case HomeViewHandle.TASK_ACCEPTS_STR:
                HomeAcceptTaskView.getInstance(mActivity).setData((ArrayList<TaskAccept>) data);
                break;
            case HomeViewHandle.TASK_SQUARE_STR:
                // Task square is filled straight into the row view.
                bindTaskSquare(view, (Hub.TaskSquareBean) data);
                break;
            case HomeViewHandle.HUB_STYLE_BANNER_DEF_STR:
                HomeBannerDefView.getInstance(mActivity).setData((MultiItemBean) data);
                break;
            case HomeViewHandle.HUB_STYLE_BANNER_L_N_STR:
                HomeBannerLNView.getInstance(mActivity).setData((MultiItemBean) data);
                break;
            case HomeViewHandle.HUB_STYLE_KLOTSKI_L_STR:
                HomeKlotskILView.getInstance(mActivity).setData((MultiItemBean) data);
                break;
            case HomeViewHandle.HUB_STYLE_KLOTSKI_R_STR:
                HomeKlotskIRView.getInstance(mActivity).setData((MultiItemBean) data);
                break;
            case HomeViewHandle.HUB_STYLE_SCROLL_BLK_STR:
                HomeStyleScrollBlkView.getInstance(mActivity).setData((MultiItemBean) data);
                break;
            case HomeViewHandle.HUB_STYLE_BIZ_SUP_SER_STR:
                HomeBizSupSerView.getInstance(mActivity).setData((MultiItemBean) data);
                break;
            case HomeViewHandle.HUB_STYLE_BIZ_SER_EVAL_STR:
                HomeBizSerEvalView.getInstance(mActivity).setData((MultiItemBean) data);
                break;
            case HomeViewHandle.HUB_STYLE_BIZ_SER_FULLIMG_STR:
                HomeBizSerFullimgView.getInstance(mActivity).setData((MultiItemBean) data);
                break;
            case HomeViewHandle.HUB_STYLE_SCROLL_CATE_STR:
                // A fresh adapter is built on each bind, so the strip restarts with the new
                // content list.
                MultiItemBean cate = (MultiItemBean) data;
                bindScroll(view, cate, new HomeRecyclerCateAdapter(mActivity,
                        R.layout.home_style_item_scroll_cate, (List) cate.content));
                break;
            case HomeViewHandle.HUB_STYLE_SCROLL_SER_STR:
                MultiItemBean ser = (MultiItemBean) data;
                bindScroll(view, ser, new HomeRecyclerSerAdapter(mActivity,
                        R.layout.home_style_item_scroll_ser, (List) ser.content));
                break;
            case HomeViewHandle.HUB_STYLE_TIPS_DEF_STR:
                MultiItemBean tips = (MultiItemBean) data;
                // The head is optional. See bindHead.
                bindHead((LinearLayout) view.findViewById(R.id.ll_root), tips);
                // The tips list gets a new adapter on each bind, and it is set on the ListView
                // before its items are put in.
                HomeTipsAdapter tipsAdapter = new HomeTipsAdapter(mActivity, R.layout.home_task_square);
                ((ListView) view.findViewById(R.id.lv)).setAdapter(tipsAdapter);
                tipsAdapter.putItems((List) tips.content);
                break;
            default:
                break;
        }
    }

    /**
     * Lays the content out as one horizontal strip under the optional head. The layout manager and
     * adapter are set again on every bind.
     */
    private void bindScroll(View view, MultiItemBean multiItem, RecyclerView.Adapter adapter) {
        bindHead((LinearLayout) view.findViewById(R.id.ll_root), multiItem);
        RecyclerView recycler = (RecyclerView) view.findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        recycler.setNestedScrollingEnabled(false);
        recycler.setAdapter(adapter);
    }

    /**
     * Adds the module head once (kept as the root's tag), then fills it.
     */
    private void bindHead(LinearLayout root, MultiItemBean multiItem) {
        // With no head, nothing is added or refreshed, and the root tag stays as it was.
        if (multiItem.head == null) {
            return;
        }
        HomeViewHandle handle = HomeViewHandle.getInstance(mActivity);
        // A non-null tag marks a row whose head was already added, so a rebind only refreshes that
        // head instead of adding a second one.
        if (root.getTag() == null) {
            root.setTag(handle.initStyleHeadView(root, multiItem));
        }
        handle.setDataToStyleHeadView(root, multiItem);
    }

    /**
     * Fills the task square row in place. The title is fixed text; the descriptions are joined
     * with a full-width comma (["a", "b"] gives "a，b"), and null descriptions give an empty line.
     */
    private void bindTaskSquare(View view, Hub.TaskSquareBean taskSquare) {
        ((TextView) view.findViewById(R.id.square_name)).setText("任务广场");
        ((TextView) view.findViewById(R.id.task_name)).setText(
                taskSquare.descs != null ? TextUtils.join("，", taskSquare.descs) : "");
        TextView countView = (TextView) view.findViewById(R.id.new_task_count);
        // The badge shows only for a count above 0, but its text is set either way.
        countView.setVisibility(taskSquare.count > 0 ? View.VISIBLE : View.GONE);
        countView.setText(String.valueOf(taskSquare.count));
        // The listener is set again on each bind and replaces the old one.
        view.findViewById(R.id.task_square_view_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onTaskSquareClick();
            }
        });
    }
}
