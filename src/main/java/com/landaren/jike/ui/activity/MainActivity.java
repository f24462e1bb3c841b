/*
 * Hosts the main screen: a bottom TabhostFragment, a ViewPager of home, explore and conversation
 * fragments, a UserFragment placed in R.id.fragment_container, and a DrawerLayout. Tab button
 * callbacks from TabhostFragment move the pager. Pager selection flows back two ways: an
 * OnPagerSelectEvent posted on EventBus, and a direct TabhostFragment.select call with the index
 * mapped to a TabIndex. currentFragmentIndex is the state shared by the button callbacks, the
 * pager listener and getCurrentFragmentIndex. The activity registers with EventBus in initView,
 * unregisters in onDestroy, and finishes itself when a FinishMainActivityEvent is posted.
 */
package com.landaren.jike.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.ViewGroup;

import com.landaren.jike.R;
import com.landaren.jike.base.BaseActivity;
import com.landaren.jike.event.FinishMainActivityEvent;
import com.landaren.jike.event.OnPagerSelectEvent;
import com.landaren.jike.provider.port.IUserProvider;
import com.landaren.jike.ui.activity.entry.EntryPhoneActivity;
import com.landaren.jike.ui.activity.service.MyServiceActivity;
import com.landaren.jike.ui.activity.task.TaskActivity;
import com.landaren.jike.ui.fragment.ConversationFragment;
import com.landaren.jike.ui.fragment.ExploreFragment;
import com.landaren.jike.ui.fragment.HomeFragment;
import com.landaren.jike.ui.fragment.TabhostFragment;
import com.landaren.jike.ui.fragment.UserFragment;
import com.umeng.update.UmengUpdateAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements TabhostFragment.BtnClickListener,IUserProvider{

    /**
     * These are page positions in the pager and values of currentFragmentIndex; initFragment fills
     * fragments in this same order, so the constants must stay 0, 1, 2 to match.
     */
    private static final int HOME_INDEX =0;
    private static final int EXPLOR_INDEX =1;
    private static final int MESSAGE_INDEX =2;
    private static final int ME_INDEX =3;
    /**
     * Holds the last selected tab. The tab button callbacks and the pager listener in setListeners
     * write it, and getCurrentFragmentIndex reads it.
     */
    private  int currentFragmentIndex=HOME_INDEX;
    TabhostFragment tabhostFragment;
    MainViewpagerAdapter mainViewpagerAdapter;
    ViewPager viewPager;
    ConversationFragment conversationFragment;
    ExploreFragment exploreFragment;
    UserFragment userFragment;
    /**
     * Backs MainViewpagerAdapter and is filled once by initFragment; getCount reads its size, so
     * it must be filled before the adapter is set on the pager.
     */
    List<Fragment> fragments = new ArrayList<Fragment>();
    HomeFragment homeFragment;
    private DrawerLayout mDrawerLayout;
    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main_jike);
        // Starts the Umeng update check for this activity.
        UmengUpdateAgent.update(this);
        // Registering lets onEvent receive FinishMainActivityEvent; the unregister in onDestroy
        // balances it.
        EventBus.getDefault().register(this);
        tabhostFragment = new TabhostFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.bottom_bar, tabhostFragment).commit();

        // Runs before the adapter is created, so fragments already holds its three pages when the
        // pager first asks for getCount.
        initFragment();
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        mDrawerLayout= (DrawerLayout) getViewById(R.id.drawer);
        mainViewpagerAdapter = new MainViewpagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mainViewpagerAdapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


            }

            @Override
            public void onPageSelected(int position) {
                // Broadcasts the new position to EventBus subscribers; this listener and the one
                // added in setListeners both fire on each page change.
                OnPagerSelectEvent onPagerSelectEvent=new OnPagerSelectEvent();
                onPagerSelectEvent.selectIndex=position;
                EventBus.getDefault().post(onPagerSelectEvent);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A true "jump" extra (the default is false) opens MyServiceActivity on top of this screen
        // as soon as the activity is created.
        if(getIntent().getBooleanExtra("jump",false)){

            startActivity(new Intent(this,MyServiceActivity.class));
        }
        super.onCreate(savedInstanceState);


    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus delivers FinishMainActivityEvent posts to this method by its onEvent name, so any
     * code that posts one closes the main screen.
     */
    public  void onEvent(FinishMainActivityEvent finishMainActivityEvent){

        finish();
    }

    @Override
    protected void initData() {
        mUserProvider.getAllArea(null);
    }
    /**
     * The order of insertion sets the page positions: home 0, explore 1, conversations 2.
     */
    private void initFragment() {
        userFragment = new UserFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, userFragment, userFragment.getClass().getSimpleName())
                .commit();

        // Iterations 3 and 4 match no case, so fragments ends with exactly three pages.
        for (int i = 0; i < 5; i++) {
            switch (i) {
                case HOME_INDEX:
                    homeFragment = new HomeFragment();
                    fragments.add(homeFragment);
                    break;
                case EXPLOR_INDEX:
                    exploreFragment = new ExploreFragment();
                    fragments.add(exploreFragment);
                    break;
                case MESSAGE_INDEX:
                    conversationFragment = new ConversationFragment();
                    fragments.add(conversationFragment);
                    break;
            }
        }
    }
    private void selectTab(int i) {

    }
    @Override
    protected void setListeners() {

        // viewPager is assigned in initView, so this must run after it.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {

                // Keeps the stored index and the bottom bar in step with swipes as well as button
                // taps; for example, swiping to page 1 stores 1 and selects TAB_EXPLORE.
                currentFragmentIndex =i;
                tabhostFragment.select(getCurrentFragmentIndex());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onHomeBtnClick(boolean flag) {
        // With flag true the pager is not moved, but the stored index still becomes home.
        if (!flag) {
            selectTab(HOME_INDEX);
            viewPager.setCurrentItem(HOME_INDEX);
        }
        currentFragmentIndex=HOME_INDEX;
    }

    @Override
    public void onDoubleClick() {

    }

    @Override
    public void onNewBtnClick(boolean flag) {
        // A user id of -1 sends the user to EntryPhoneActivity; any other id opens TaskActivity.
        if (mUserProvider.getUserId()==-1){

            startActivity(EntryPhoneActivity.class);
        } else{
            startActivity(TaskActivity.class);

        }

    }

    @Override
    public void onExploreBtnClick(boolean flag) {
        if (!flag) {
            selectTab(EXPLOR_INDEX);
            viewPager.setCurrentItem(EXPLOR_INDEX);
        }
        currentFragmentIndex=EXPLOR_INDEX;
    }

    @Override
    public void onMsgBtnClick(boolean flag) {
        if (!flag) {
            selectTab(MESSAGE_INDEX);
            viewPager.setCurrentItem(MESSAGE_INDEX);
        }
        currentFragmentIndex=MESSAGE_INDEX;
    }

    @Override
    public void onMeBtnClick(boolean flag) {
        // Only opens the right-hand drawer; the pager and currentFragmentIndex are left unchanged.
        mDrawerLayout.openDrawer(Gravity.RIGHT);
    }

    @Override
    public TabhostFragment.TabIndex getCurrentFragmentIndex() {
    TabhostFragment.TabIndex index;
        switch (currentFragmentIndex){
            case HOME_INDEX:

                index= TabhostFragment.TabIndex.TAB_HOME;
                break;
            case EXPLOR_INDEX:
                index= TabhostFragment.TabIndex.TAB_EXPLORE;

                break;
            case MESSAGE_INDEX:
                index = TabhostFragment.TabIndex.TAB_MSG;

                break;
            default:
                index = TabhostFragment.TabIndex.TAB_HOME;

                break;
        }
        return index ;
    }

    /**
     * Serves pages straight from the fragments list, so position i is fragments.get(i) and the
     * page count is the list size; instantiateItem only delegates to the parent.
     */
    class MainViewpagerAdapter extends FragmentPagerAdapter{

        public MainViewpagerAdapter(FragmentManager fm) {
            super(fm);
        }




        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
