/*
 * Shows the user's collected service providers in a list inside CollectActivity, with an
 * empty-state panel when there are none. The host activity supplies the data and does the network
 * work: it calls putItem with the first page, putItemMore with later pages and onDeleteSuccess
 * after a removal. This fragment calls back into the activity to request more rows or a deletion.
 * Paging is guarded by mIsloadingMore. Deletion remembers the chosen row in mClickPosition so that
 * the later success callback can check the returned id against it.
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
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.adapter.collect.CollectSupplierAdapter;
import com.landaren.jike.domain.collect.model.CollectUserBean;
import com.landaren.jike.ui.person.serverperson.ServerPersonActivity;

import java.util.List;

public class SupplierFragment extends Fragment {
    private ListView mListView;
    private LinearLayout iv_empty;
    private CollectSupplierAdapter mAdapter;
    private List<CollectUserBean> mList;
    /**
     * Set in onCreateView by casting getActivity(), so this fragment works only when hosted by
     * CollectActivity; it is used for the typeface, navigation and all data requests.
     */
    private CollectActivity mCollectActivity;
    /**
     * Guards against duplicate page requests: it is set when a request is issued and cleared only
     * in putItemMore, so no further request goes out until a page arrives.
     */
    private boolean mIsloadingMore;
    /**
     * Row whose deletion the user confirmed; onDeleteSuccess reads it to locate the row to remove.
     */
    private int mClickPosition;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mCollectActivity = (CollectActivity) getActivity();
        View navContent = inflater.inflate(R.layout.fragment_service, null);
        mListView = (ListView) navContent.findViewById(R.id.lv_service);
        iv_empty = (LinearLayout) navContent.findViewById(R.id.ll_empty);
        TextView tv_empty_name = (TextView) navContent.findViewById(R.id.tv_empty_name);
        tv_empty_name.setText("还没有收藏的服务商");
        // The typeface comes from the host activity and is handed to the adapter.
        mAdapter = new CollectSupplierAdapter(getActivity(), R.layout.item_collect_supplier, mCollectActivity.mTypeFace);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so the ordinary item click listener does
                // not also fire.
                showDeleteDialog(position);
                return true;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mList, the list last passed to putItem.
                CollectUserBean collectServiceBean = mList.get(position);
                // Only _inv equal to 1 blocks navigation with the invalid-provider dialog; any
                // other value opens the provider's page.
                if (collectServiceBean._inv == 1) {
                    showInvalidDialog();
                } else {
                    Intent intent = new Intent(mCollectActivity, ServerPersonActivity.class);
                    intent.putExtra("uid", collectServiceBean.uid);
                    mCollectActivity.startActivity(intent);
                }
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A request fires when a fling or idle scroll leaves the last adapter row visible.
                // For example, with 20 rows and last visible position 19, it asks for skip 20 and
                // limit 20.
                if ((scrollState == SCROLL_STATE_FLING || scrollState == SCROLL_STATE_IDLE)
                        && mListView.getLastVisiblePosition() == mAdapter.getCount() - 1
                        && !mIsloadingMore) {
                    mIsloadingMore = true;
                    mCollectActivity.getCollectSupplierMore(mAdapter.getCount(), 20);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        return navContent;
    }

    /**
     *  提示服务商失效
     */
    private void showInvalidDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("该服务商已失效").setPositiveButton("好的", null);
        builder.create();
        builder.show();
    }
    /**
     * 确认删除服务商
     */
    private void showDeleteDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("是否删除服务").setNegativeButton("否", null).setPositiveButton("是",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The position is stored only when the user confirms, so a cancelled
                        // dialog leaves the previous value untouched.
                        mClickPosition = position;
                        mCollectActivity.deleteCollectSupplier(mList.get(position).uid);
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * 显示服务商信息
     */
    public void putItem(List<CollectUserBean> list) {
        // Null and empty lists both show the empty panel. mList is still replaced by the given
        // value, including null.
        if (list == null || list.size() < 1) {
            iv_empty.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            iv_empty.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
        mList = list;
        mAdapter.putItems(list);
    }

    /**
     * 加载更多收藏服务信息
     */
    public void putItemMore(List<CollectUserBean> list) {
        // The flag is reset first so that the next scroll to the end can request another page.
        mIsloadingMore = false;
        // The adapter holds mList itself, so adding through it appends to mList as well.
        mAdapter.addAll(list);
    }

    /**
     * 删除成功后移除对应项
     */
    public void onDeleteSuccess(String sid) {
        // The row is removed only if the returned id matches the uid at the remembered position;
        // otherwise the list is left unchanged.
        if (sid.equals(mList.get(mClickPosition).uid)) {
            mAdapter.deleteItem(mClickPosition);
        }
    }
}
