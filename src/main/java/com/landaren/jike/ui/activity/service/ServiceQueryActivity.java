/*
 * Searches services by keyword and shows paged results in a list. Pressing search or Enter resets
 * the paging state and fetches the first page. EndlessScrollListener fetches further pages as the
 * user scrolls. Each request asks for COUNT results starting at offset start. The results are
 * appended to mServiceList, and the adapter is created on the first response and updated
 * afterwards.
 */
package com.landaren.jike.ui.activity.service;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.landaren.jike.R;
import com.landaren.jike.adapter.ExplorAdapter;
import com.landaren.jike.base.BaseActivity;
import com.landaren.jike.http.port.AccessListener;
import com.landaren.jike.model.JikeService;
import com.landaren.jike.model.response.BaseResponse;
import com.landaren.jike.model.response.GetServiceByKeywordResponse;
import com.landaren.jike.provider.port.IServiceProvider;
import com.landaren.jike.widget.EndlessScrollListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ServiceQueryActivity extends BaseActivity implements IServiceProvider {

    int serchCount = 0;
    private ListView mListView;
    private EditText mSearchEt;
    private List<JikeService> mServiceList = new ArrayList<JikeService>();
    private ExplorAdapter mAdapter;
    /**
     * Threshold passed to EndlessScrollListener, and the page size, sent as a string parameter.
     */
    private static final int VISIBLE_THRESHOLD = 0;
    private static final String COUNT = "10";

    /**
     * Ignores the page arguments, since search uses its own start offset.
     */
    private AbsListView.OnScrollListener mScrollListener = new EndlessScrollListener(
            VISIBLE_THRESHOLD) {
        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            search();
        }
    };

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(com.landaren.jike.R.layout.activity_service_query);
    }

    @Override
    protected void findViews() {
        mListView = getViewById(com.landaren.jike.R.id.listView);
        mListView.setOnScrollListener(mScrollListener);
        mSearchEt = getViewById(com.landaren.jike.R.id.et_search);
    }

    @Override
    protected void setListeners() {
        getViewById(com.landaren.jike.R.id.ib_back).setOnClickListener(this);
        getViewById(com.landaren.jike.R.id.ib_close).setOnClickListener(this);
        mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either the IME search action or an Enter key event resets paging and searches.
                // Returning true consumes the event.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    cleanList();
                    search();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Resets the offset, drops the adapter so the next response builds a fresh one, and empties
     * the result list.
     */
    private void cleanList() {
        start = 0;
        mAdapter = null;
        mServiceList.clear();
    }

    /**
     * Offset of the next page, advanced by the number of services each response returns.
     */
    int start = 0;

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.landaren.jike.R.id.ib_back:
                onBackPressed();
                break;
            case com.landaren.jike.R.id.ib_close:
                resetSearch();
                break;
        }
    }

    /**
     * The keyword is trimmed and URL-encoded as UTF-8, and the trimmed text is kept if encoding
     * throws. An empty keyword sends no request at all.
     */
    private void search() {
        String keyWord = mSearchEt.getText().toString().trim();
        try {
            keyWord = URLEncoder.encode(keyWord, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(keyWord)) {
            mServiceProvider.queryServiceByKeyword(new String[]{keyWord,
                    String.valueOf(start), COUNT, "1"}, new AccessListener() {
                @Override
                public void onResponse(String tag, BaseResponse response,
                                       Object model, VolleyError error) {
                    if ("0".equals(response.code)) {
                        GetServiceByKeywordResponse res = (GetServiceByKeywordResponse) model;
                        // An empty or null page leaves start unchanged, so the same offset is
                        // requested again next time.
                        if (res.services != null && res.services.size() > 0) {
                            mServiceList.addAll(res.services);
                            start += res.services.size();
                        }

                        // The adapter is null on the first response after cleanList or
                        // resetSearch.
                        if (mAdapter == null) {
                            mAdapter = new ExplorAdapter(
                                    ServiceQueryActivity.this,
                                    mServiceList,
                                    false, null);
                            mListView.setAdapter(mAdapter);
                        } else {
                            mAdapter.update(mServiceList);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "查询失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Clears the text and detaches the list's adapter. mServiceList and start keep their values
     * until the next editor-action search calls cleanList.
     */
    private void resetSearch() {
        mSearchEt.setText("");
        mListView.setAdapter(mAdapter = null);
    }
}
