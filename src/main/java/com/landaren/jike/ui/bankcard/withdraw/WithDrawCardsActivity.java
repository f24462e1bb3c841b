/*
 * Shows the withdrawal bank cards passed in through the launching Intent and returns the card the
 * user picks to the caller. onCreate runs initData before initView. initData reads the card list
 * extra and builds the adapter. initView binds that adapter to the ListView and then fills it, so
 * the adapter must already exist. Tapping a card whose support is 1 returns it as the "bankcard"
 * extra with RESULT_OK and closes the screen. Any other value shows a snackbar and leaves the
 * screen open.
 */
package com.landaren.jike.ui.bankcard.withdraw;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.landaren.jike.R;
import com.landaren.jike.adapter.bankcard.WithDrawCardsAdapter;
import com.landaren.jike.domain.bankcard.data.BankCardWithDraw;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.util.SnackbarUtil;

import java.util.ArrayList;

/**
 * 提现银行卡列表
 */
public class WithDrawCardsActivity extends BaseActivity {
    /**
     * Extra key for the ArrayList of parcelable cards. If the extra is missing, mCardList stays
     * null and the list shows no cards.
     */
    public static final String CARD_LIST = "card_list";
    private ArrayList<BankCardWithDraw> mCardList;
    private ListView mCardListView;
    private WithDrawCardsAdapter mWithDrawCardsAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdraw_card_list);
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void initData() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            mCardList = intent.getParcelableArrayListExtra(CARD_LIST);
        }
        // The adapter is built even when no cards arrive, so initView can always bind it.
        mWithDrawCardsAdapter = new WithDrawCardsAdapter(mContext, R.layout.withdraw_bankcard_item);
    }

    public void initView() {
        RelativeLayout titleView = (RelativeLayout) findViewById(R.id.withdraw_cards_title);
        setNormalTitle(titleView, "选择银行卡");

        mCardListView = (ListView) findViewById(R.id.withdraw_card_list);
        mCardListView.setAdapter(mWithDrawCardsAdapter);
        // A blank footer in the page background colour pads the end of the list. Its height of 70
        // is in raw pixels, not dp.
        View footView = new View(mContext);
        footView.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.FILL_PARENT,
                70));
        footView.setBackgroundResource(R.color.home_bg);
        // The one-argument addFooterView leaves the footer selectable with null data, so tapping
        // it reaches the listener with a null item.
        mCardListView.addFooterView(footView);

        mCardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BankCardWithDraw bankCardWithDraw = (BankCardWithDraw) parent.getItemAtPosition(position);
                // A null item comes from the footer row; returning here makes that tap do nothing.
                if (bankCardWithDraw == null) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("bankcard", bankCardWithDraw);
                // Only support == 1 is accepted. For example, a card with support 0 only triggers
                // the "unsupported card type" snackbar, and no result is set.
                if (bankCardWithDraw.support == 1) {
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    SnackbarUtil.getInstance().make(mDecorView, "不支持的卡片类型", 0);
                }
            }
        });

        // Filling happens last, after the adapter and listener are in place. A null list leaves
        // the adapter empty.
        if (mCardList != null) {
            mWithDrawCardsAdapter.putItems(mCardList);
        }

    }
}
