/*
 * Lists the user's collected services inside CollectActivity's pager. A tap opens the service's
 * detail screen, and a long press offers deletion. Data arrives from the activity: putItem sets
 * the first page and toggles an empty placeholder, and putItemMore appends a page and clears the
 * loading flag. onDeleteSuccess removes the row remembered when the delete was confirmed.
 * Scrolling to the last row asks the activity for the next 20 entries, with at most one request
 * pending at a time.
 */
package com.landaren.jike.ui.collect;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.landaren.jike.R;
import com.landaren.jike.adapter.collect.CollectServiceAdapter;
import com.landaren.jike.domain.collect.model.CollectServiceBean;
import com.landaren.jike.ui.servicedetail.ServiceDetailActivity;

import java.util.List;

public class ServiceFragment extends Fragment {
    private static final String TAG = "ServiceFragment";
    private ListView mListView;
    private List<CollectServiceBean> mList;
    private CollectServiceAdapter mAdapter;
    private LinearLayout iv_loading;
    private CollectActivity mCollectActivity;
    /**
     * Position of the row whose deletion was last confirmed; onDeleteSuccess checks the returned
     * sid against this row before removing it.
     */
    private int mClickPosition;
    /**
     * True from the moment a further page is requested until putItemMore runs, which blocks
     * repeated requests while scrolling.
     */
    private boolean mIsLoadingMore;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Casts the host activity, so this fragment only works inside CollectActivity.
        mCollectActivity = (CollectActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_service, null);
        mListView = (ListView) view.findViewById(R.id.lv_service);
        iv_loading = (LinearLayout) view.findViewById(R.id.ll_empty);
        mAdapter = new CollectServiceAdapter(getActivity(), R.layout.item_collect_service);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showDeleteDialog(position);
                return true;
            }
        });


        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CollectServiceBean bean = mList.get(position);
                // A _inv of 1 shows a notice instead of opening the detail screen. Otherwise the
                // detail screen receives the sid under the sid extra.
                if (bean._inv == 1) {
                    showInvalidDialog();
                } else {
                    Intent intent = new Intent(getActivity(), ServiceDetailActivity.class);
                    intent.putExtra("sid", bean.sid);
                    startActivity(intent);
                }
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires when scrolling settles or flings while the last adapter row is visible and
                // no load is pending. For example, with 20 rows loaded and row 19 visible, it
                // requests offset 20 with a limit of 20.
                if ((scrollState == SCROLL_STATE_FLING ||
                        scrollState == SCROLL_STATE_IDLE) &&
                        mListView.getLastVisiblePosition() == mAdapter.getCount() - 1 &&
                        !mIsLoadingMore) {

                    mIsLoadingMore = true;
                    mCollectActivity.getCollectServiceMore(mAdapter.getCount(), 20);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        return view;
    }

    private void showInvalidDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The single button has no listener, so pressing it only closes the dialog.
        builder.setMessage("该服务已失效")
            .setPositiveButton("好的", null);
        builder.create();
        builder.show();
    }

    private void showDeleteDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("是否删除服务")
            .setNegativeButton("否", null)
            .setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The position is stored only once the user confirms, so a cancelled dialog
                    // leaves the previous value in place.
                    mClickPosition = position;
                    mCollectActivity.deleteCollectService(mList.get(position).sid);
                }
            });
        builder.create();
        builder.show();
    }

    public void putItem(List<CollectServiceBean> list) {
        // Null or empty input shows the placeholder and hides the list; otherwise the list is
        // shown.
        if (list == null || list.size() < 1) {
            iv_loading.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            iv_loading.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
        // mList is replaced by the new list, and item clicks and deletions index into it.
        mList = list;
        mAdapter.putItems(list);
    }

    /**
     * Clears the loading flag and appends through the adapter, which holds mList itself, so
     * positions stay aligned.
     */
    public void putItemMore(List<CollectServiceBean> list) {
        mIsLoadingMore = false;
        mAdapter.addAll(list);
    }

    public void onDeleteSuccess(String sid) {
        // Removes the row only if the stored position still holds the returned sid; on a mismatch
        // nothing changes.
        if (sid.equals(mList.get(mClickPosition).sid)) {
            mAdapter.deleteItem(mClickPosition);
        }
    }
}
