/*
 * Shows the saved addresses in a list and, depending on the launching page given in the intent,
 * either opens a tapped address for editing or returns it as the activity result. The presenter is
 * built in onCreate with the address repository, subscribed in onResume and unsubscribed in
 * onPause, and it pushes data back through putItems, setAddressListBySid and deleteItem. When
 * opened from an order page with a sid, addresses matched to that sid are treated as in service
 * range and moved to the top, and tapping any other address only shows a notice. A long press
 * opens a popup offering delete or edit.
 */
package com.landaren.jike.ui.address.list;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landaren.jike.AppConfig;
import com.landaren.jike.JiKeApp;
import com.landaren.jike.R;
import com.landaren.jike.adapter.setting.AddressAdapter;
import com.landaren.jike.domain.account.user.User;
import com.landaren.jike.domain.address.AddressRepository;
import com.landaren.jike.domain.address.location.AddressLocalDataSource;
import com.landaren.jike.domain.address.model.Address;
import com.landaren.jike.domain.address.remote.AddressRemoteDataSource;
import com.landaren.jike.presenter.address.AddressListPresenter;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.ui.address.content.CreateAddressActivity;
import com.landaren.jike.ui.login.LoginActivity;
import com.landaren.jike.ui.register.RegisterActivity;
import com.landaren.jike.util.MetricUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.landaren.jike.widget.AddressEditPopWindow;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 地址列表页
 */
public class AddressListAcitivty extends BaseActivity implements AddressListContract.View {

    private AddressListContract.Presenter mPresenter;

    private AddressAdapter mAddressAdapter;

    private TextView mBackView;

    private TextView mTitleView;

    private TextView mCreateNewAddressView;

    /**
     * Set only when launched from ORDER_PAGE; getAddressBySid hands it to the presenter.
     */
    private String mSid;

    /**
     * 地址列表
     */
    private ListView mAddressListView;
    /**
     * 匹配到这一单的地址
     */
    private List<Address> mAddressListBySid = new ArrayList<>();

    /**
     * Holds the rows in the same order the adapter shows them, so a list position minus the header
     * row indexes into it.
     */
    private List<Address> mData;
    /**
     * 在服务范围内的地址aid列表
     */
    private ArrayList<String> mAbleList = new ArrayList<>();

    /**
     * 空地址列表时页面
     */
    private RelativeLayout mEmptyView;
    /**
     * 地址删除和编辑窗口
     */
    private AddressEditPopWindow mAddressEditPopWindow;

    /**
     * 记录是哪个页面
     */
    private String whichPage;

    /**
     * Intent extra key for the launching page; its value is compared with the page constants below
     * to decide what a row tap does.
     */
    public static final String PAGE = "page";
    public static final String SETTING_PAGE = "settingPage";
    public static final String MESSAGE_PAGE = "messagePage";
    public static final String ORDER_PAGE = "orderPage";
    public static final String TASK_PAGE = "taskPage";
    /**
     * Intent extra key for the sid, read only together with ORDER_PAGE.
     */
    public static final String SID = "sid";


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_list_acitivty);

        mPresenter = new AddressListPresenter(this, mDecorView,
                AddressRepository.getInstance(
                        AddressRemoteDataSource.getInstance(),
                        AddressLocalDataSource.getInstance()), this);

        initData();
        initView();
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Subscribing on every resume reloads the list after returning from the create or edit
        // screen.
        mPresenter.subscribe();

        // Closes a popup left open from a long press before the edit screen was opened, so it does
        // not reappear over the refreshed list.
        if (mAddressEditPopWindow != null && mAddressEditPopWindow.isShowing()) {
            mAddressEditPopWindow.dismiss();
        }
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

    /**
     * The presenter is created directly in onCreate, so this callback leaves the field unchanged.
     */
    @Override
    public void setPresenter(@NonNull AddressListContract.Presenter presenter) {

    }

    private void initData() {

        Intent intent = getIntent();

        if (intent != null) {

            if (intent.getExtras() != null) {

                // The sid is looked at only for the order page; other pages leave mSid null.
                whichPage = intent.getStringExtra(PAGE);

                //允许从订单详情页启动时，传一个sid过来
                if (whichPage.equals(ORDER_PAGE)) {
                    mSid = intent.getStringExtra(SID);
                }
            }
        }

        mAddressAdapter = new AddressAdapter(this, R.layout.address_list_inflater);
    }

    private void initView() {

        mBackView = (TextView) findViewById(R.id.back_button);
        mTitleView = (TextView) findViewById(R.id.title_text);
        mCreateNewAddressView = (TextView) findViewById(R.id.add_address);

        mBackView.setTypeface(mTypeFace);
        mCreateNewAddressView.setTypeface(mTypeFace);

        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mPresenter.onBackPressed();
            }
        });

        mCreateNewAddressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mPresenter.createAddress();
            }
        });

        mAddressListView = (ListView) findViewById(R.id.address_list);

        /**
         * 设置上分割线
         */
        View headview = new View(mContext);
        // A 16dp spacer in the background colour, added as a non-selectable header, takes list
        // position 0, so every address row's position is one higher than its index in mData.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                MetricUtil.getInstance().dp2px(16.0f));
        headview.setBackgroundColor(mContext.getResources().getColor(R.color.home_bg));
        headview.setLayoutParams(layoutParams);
        mAddressListView.addHeaderView(headview, null, false);

        mAddressListView.setAdapter(mAddressAdapter);

        initEmptyView();

        mAddressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // getItemAtPosition already accounts for the header, so this is the tapped address
                // itself.
                Address address = (Address) parent.getItemAtPosition(position);

                //设置页面跳转到修改地址页面
                if (whichPage.equals(SETTING_PAGE)) {

                    startEditAddress(address);
                }

                if (whichPage.equals(MESSAGE_PAGE)) {
                    //返回数据到留言页面
                    setResultData(address);
                    finish();
                }

                if (whichPage.equals(TASK_PAGE)) {
                    setResultData(address);
                    finish();
                }

                //如果是从订单详情页进来
                if (whichPage.equals(ORDER_PAGE)) {

                    // position - 1 skips the header: tapping the first address gives position 1
                    // and mData index 0. An address whose aid is not in mAbleList is refused with
                    // a notice.
                    if (mAbleList != null && !mAbleList.contains(mData.get(position - 1).getAid())) {

                        SnackbarUtil.getInstance().make(mDecorView, "该地址不在服务范围内", 0);
                        return;
                    }


                    //如果地址信息不完整，跳到修改地址页面
                    if (address.getName() == null || address.getPhone() == null || address.getGender() == 0) {
                        // A null name or phone, or a gender of 0, counts as incomplete, so the
                        // edit screen opens instead of the address being returned.
                        startEditAddress(address);
                    } else {
                        //地址信息完整，返回数据
                        //返回数据到订单详情页
                        setResultData(address);
                        finish();
                    }

                }
            }
        });

        // Created once per activity and reused for every long press; setAddress before showing
        // picks the address that delete or edit acts on.
        mAddressEditPopWindow = new AddressEditPopWindow(mActivity);
        mAddressEditPopWindow.setOnAddressActionListerner(new AddressEditPopWindow.OnAddressActionListener() {
            @Override
            public void onDelete(Address address) {
                //删除地址
                mPresenter.deleteAddress(address);
            }

            @Override
            public void onEdit(Address address) {
                //编辑地址信息
                startEditAddress(address);
            }
        });

        mAddressListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                Address address = (Address) parent.getItemAtPosition(position);

                mAddressEditPopWindow.setAddress(address);
                mAddressEditPopWindow.showPopupWindow(mDecorView);

                // Returning true consumes the long press so the item click handler does not also
                // run.
                return true;
            }
        });
    }

    @Override
    public void putItems(List<Address> addressList) {

        // On a null or empty list the rows are cleared and the empty view is shown.
        if (addressList != null && addressList.size() >= 1) {

            // A non-empty list hides the empty view; the else branch below shows it again and
            // gives the adapter an empty list.
            mEmptyView.setVisibility(View.GONE);

            mData = addressList;

            if (whichPage.equals(ORDER_PAGE)) {

                // On the order page the in-range aids are those also found in the sid-matched
                // list, which setAddressListBySid stores before calling here.
                mAbleList = compareAddress(addressList, mAddressListBySid);

            } else {

                // Other pages get an empty list, and the adapter is told that range marking does
                // not apply.
                mAbleList = new ArrayList<String>();
            }

            mAddressAdapter.putAbleList(mAbleList, whichPage.equals(ORDER_PAGE));

            // Moves the in-range addresses to the front; with an empty able list the order stays
            // as received.
            List<Address> addresses = sortDatas(addressList, mAbleList);

            mData = addresses;

            mAddressAdapter.putItems(addresses);

        } else {

            mData = new ArrayList<>();

            mAddressAdapter.putItems(mData);

            mEmptyView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Reorders allDatas in place so that the address for each aid in albleList sits at index i of
     * that aid. Example: all [A,B,C] and able [C,A]: C is moved from 2 to 0 giving [C,A,B], then A
     * is moved from 1 back to 1, so the result is [C,A,B]. The returned list is the same object
     * that was passed in.
     */
    private List<Address> sortDatas(List<Address> allDatas, ArrayList<String> albleList) {

        ArrayList<Address> supportAddressList = new ArrayList<>();
        ArrayList<Address> unSupportAddressList = new ArrayList<>();

        for (int i = 0; i < albleList.size(); i++) {
            for (int j = 0; j < allDatas.size(); j++) {
                if (albleList.get(i).equals(allDatas.get(j).getAid())) {
                    Address address = allDatas.get(j);
                    allDatas.remove(j);
                    allDatas.add(i, address);
                }
            }
        }

        return allDatas;

    }

    /**
     * Collects, in sidList order, the aid of each sid address that has a match in allList,
     * stopping at the first match; e.g. all [A,B,C] with sid [C,X] gives [C]. A null list on
     * either side gives an empty result.
     */
    private ArrayList<String> compareAddress(List<Address> allList, List<Address> sidList) {

        ArrayList<String> resultList = new ArrayList<>();

        if (allList == null || sidList == null) {
            return resultList;
        }

        for (int i = 0; i < sidList.size(); i++) {
            for (int j = 0; j < allList.size(); j++) {
                if (allList.get(j).getAid().equals(sidList.get(i).getAid())) {
                    resultList.add(allList.get(j).getAid());
                    break;
                }
            }
        }

        return resultList;
    }

    @Override
    public void finishAcitivity() {
        finish();
    }

    @Override
    public void startCreateAddress() {

        Intent intent = new Intent(this, CreateAddressActivity.class);
        startActivity(intent);
    }

    @Override
    public void startEditAddress(@NonNull Address address) {

        // The same create screen is used for editing, told apart by the "address" parcelable in
        // the extras.
        Intent intent = new Intent(this, CreateAddressActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("address", address);
        intent.putExtras(bundle);
        startActivity(intent);

    }


    @Override
    public void deleteItem(@NonNull Address address) {

        mAddressAdapter.deleteItem(address);

        // Once the last row is deleted the empty view replaces the list.
        if (mAddressAdapter.getCount() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setAddressListBySid(List<Address> addressList, List<Address> allList) {

        mAddressListBySid.clear();
        // The sid-matched list must be in place before putItems runs, because compareAddress reads
        // it there.
        mAddressListBySid = addressList;

        putItems(allList);
    }

    @Override
    public String getWhichPage() {
        return whichPage;
    }

    @Override
    public String getSid() {
        return mSid;
    }

    @Override
    public void getAddressBySid() {

        // Asks the presenter to load the addresses for the sid passed in from the order page.
        mPresenter.getAddressBySid(mSid);
    }

    /**
     * Sets the picked address as an OK result under "address"; callers then call finish so the
     * launching page receives it.
     */
    public void setResultData(Address address) {

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("address", address);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
    }

    public void initEmptyView() {

        mEmptyView = (RelativeLayout) findViewById(R.id.address_empty_view);
        ImageView emptyImage = (ImageView) mEmptyView.findViewById(R.id.empty_image);
        emptyImage.setImageResource(R.drawable.ico_empty_addr);

        TextView emptyTip = (TextView) mEmptyView.findViewById(R.id.empty_tip);
        emptyTip.setText("没有添加过地址");
    }

    public void startLoginActivity() {

        // Only the order page sets the app-wide restart flag, and a delayed task on the decor view
        // clears it again 20 seconds later.
        if (whichPage.equals(ORDER_PAGE)) {
            //从订单详情页进来需要跳转到登录页面，设置标志位
            JiKeApp.getInstance().mIsAddressListActivityRestart = true;

            //在20s后删除标志位
            mDecorView.postDelayed(new Runnable() {
                @Override
                public void run() {

                    JiKeApp.getInstance().mIsAddressListActivityRestart = false;
                }
            }, 20 * 1000);
        }

        String uid = AppConfig.getInstance().getUid();

        // With a known uid but no matching User row in the local database, registration opens
        // instead of login.
        if (uid != null) {

            List<User> users = DataSupport.where("uid=?", uid).find(User.class);

            if (users == null || users.size() == 0) {
                //本地没有用户信息，跳转注册页面
                Intent intent = new Intent(mActivity, RegisterActivity.class);
                // Passes this activity's fully qualified class name as "activity_name".
                intent.putExtra("activity_name",
                        new ComponentName(mActivity.getPackageName(), AddressListAcitivty.class.getName()).getClassName());
                startActivity(intent);
                return;
            }
        }

        //没有登录
        Intent intent = new Intent(mContext, LoginActivity.class);
        // Reached when there is no uid, or when a local User row exists for it.
        intent.putExtra("activity_name", new ComponentName(mActivity.getPackageName(),
                AddressListAcitivty.class.getName()).getClassName());
        startActivity(intent);

    }
}
