/*
 * Shows the user's bound bank cards in a list, with an empty-state panel when there are none and a
 * button to add a card. onCreate builds a BankCardsPresenter over the repository singletons, with
 * this activity as its view, and then wires up the views. The presenter is subscribed in onResume
 * and unsubscribed in onPause, so it is attached only while the screen is in the foreground. Card
 * data goes from the presenter through putBankCards into the adapter, and the add-card tap goes
 * the other way, from the view to the presenter.
 */
package com.landaren.jike.ui.bankcard.bankcards;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.adapter.bankcard.BankCardsAdapter;
import com.landaren.jike.domain.bankcard.BankCardRepository;
import com.landaren.jike.domain.bankcard.data.BankCard;
import com.landaren.jike.domain.bankcard.data.BankCardWithDraw;
import com.landaren.jike.domain.bankcard.local.BankCardLocal;
import com.landaren.jike.domain.bankcard.remote.BankCardRemote;
import com.landaren.jike.presenter.bankcard.BankCardsPresenter;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.ui.bankcard.addbankcard.AddBankCardActivity;
import com.landaren.jike.util.MetricUtil;

import java.util.List;

public class BankcardsActivity extends BaseActivity implements BankCardsContract.View{

    private BankCardsAdapter mBankCardsAdapter;
    private ListView mBankCradListView;
    private RelativeLayout mEmptyView;
    private BankCardsContract.Presenter mPresenter;
    private TextView mAddCardButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bank_card_list);
        // The presenter is created here rather than through setPresenter, and it must exist before
        // initView, whose click listener calls it.
        mPresenter = new BankCardsPresenter(mContext,mDecorView, BankCardRepository.getInstance(BankCardRemote.getInstance(), BankCardLocal.getInstance()),this);
        mBankCardsAdapter = new BankCardsAdapter(mContext,R.layout.bank_card_item);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPresenter.subscribe();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPresenter.unsubscribe();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void putBankCards(@NonNull List<BankCard> datas) {
        // The presenter's list is handed straight to the adapter, and whether the empty panel
        // shows depends on what the adapter holds after this call.
        mBankCardsAdapter.putItems(datas);
    }

    @Override
    public void putBankCardsWithDraw(@NonNull List<BankCardWithDraw> datas) {

    }

    @Override
    public void turnToAddCard() {
        // The activity is started with a plain startActivity, so no result comes back to this
        // screen.
        Intent intent = new Intent(BankcardsActivity.this,AddBankCardActivity.class);
        startActivity(intent);
    }

    @Override
    public void setPresenter(@NonNull BankCardsContract.Presenter presenter) {
    }

    public void initView(){
        RelativeLayout titleView = (RelativeLayout)findViewById(R.id.bank_card_title);
        setNormalTitle(titleView,"银行卡");
        mBankCradListView = (ListView)findViewById(R.id.bank_card_list);
        // Blank header and footer views add 17dp of space above the first card and 64dp below the
        // last. They are added before setAdapter, which older platform versions require.
        View headView = new View(mContext);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MetricUtil.getInstance().dp2px(17));
        headView.setLayoutParams(layoutParams);
        mBankCradListView.addHeaderView(headView);
        View footView = new View(mContext);
        AbsListView.LayoutParams layoutParam_foot = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MetricUtil.getInstance().dp2px(64));
        footView.setLayoutParams(layoutParam_foot);
        mBankCradListView.addFooterView(footView);

        mAddCardButton = (TextView)findViewById(R.id.add_bankcard);
        // initEmptyView needs mBankCradListView to be looked up already, because it attaches the
        // empty panel to that list.
        initEmptyView();
        mBankCradListView.setAdapter(mBankCardsAdapter);

        mAddCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onClickAddCard();
            }
        });
    }

    public void initEmptyView(){
        mEmptyView = (RelativeLayout) findViewById(R.id.bank_cards_empty_view);
        ImageView noCardImage = (ImageView) mEmptyView.findViewById(R.id.empty_image);
        noCardImage.setImageResource(R.drawable.ico_empty_bankcards);
        TextView tipView = (TextView) mEmptyView.findViewById(R.id.empty_tip);
        tipView.setText("没有绑定银行卡");
        // The list hides itself and shows this panel in its place whenever the adapter reports no
        // items.
        mBankCradListView.setEmptyView(mEmptyView);
    }
}
