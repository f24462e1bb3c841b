/*
 * Draws a bottom bar of five tabs and reports every tap to the host activity, which must implement
 * BtnClickListener. Each click handler passes isSecondClick as true when the tapped tab already
 * equals currentIndex. It then asks the host for the index it actually shows and passes that to
 * select, which highlights that tab and records it in currentIndex. The home tab also detects two
 * taps within 500 ms and reports them through onDoubleClick. onAttach must store the activity
 * before onCreateView runs, because onCreateView casts it to set the first highlight.
 */
package com.landaren.jike.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.util.UserInfoRepository;

public class TabhostFragment extends Fragment{
	private LinearLayout homeBtn, exploreBtn, newBtn, meBtn;
	private RelativeLayout msgBtn;
	private TextView homeTv, sortTv, discoverTv, cartTv, meTv;
	private RelativeLayout discoverRoom;
	/**
	 * These base sizes are each added to the share of window width computed in onCreateView to
	 * give the tab sizes.
	 */
	private static final int preNormalBtnWidth = 25;
	private static final int prePostBtnWidth = 50;
	
	// 要想别的Fragment显示在Activity上，那么显示该页面的Activity必须实现这个借口
    public interface BtnClickListener {
        public void onHomeBtnClick(boolean isSecondClick);
        public void onExploreBtnClick(boolean isSecondClick);
        public void onNewBtnClick(boolean isSecondClick);
        public void onMsgBtnClick(boolean isSecondClick);
        public void onMeBtnClick(boolean isSecondClick);
        public void onDoubleClick();
        
        /**
         * After each click the fragment highlights whatever this returns, so the host, not the
         * tapped button, decides which tab ends up selected.
         */
        public TabIndex getCurrentFragmentIndex();
    }
    
    // 此Fragment对应的Activity
	Activity activity;
	
	//当前选中的tab项
    TabIndex currentIndex = TabIndex.TAB_HOME;
    
    // 各Tab的Index 大写为常量
    public enum TabIndex{
        TAB_HOME,
        TAB_EXPLORE,
        TAB_NEW,
        TAB_MSG,
        TAB_ME
    }
	
	/**
	 * 加入Activity时得到对象
	 */
	@Override
    public void onAttach(Activity activity) {
        // Every click handler and onCreateView cast this reference to BtnClickListener, so a host
        // that does not implement it fails with ClassCastException.
        this.activity = activity;
        super.onAttach(activity);
    }
	
	@Override
    public void onResume() {
        super.onResume();
    }

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tabhost, container, false);
		UserInfoRepository userRepo = new UserInfoRepository();
		int windowWidth = userRepo.getWindowWidth(getActivity());
		// Integer division drops the remainder; for a window width of 1080 this gives (1080 - 150)
		// / 6 = 155, so normalBtnWidth is 180 and postBtnWidth is 205.
		int normalAddWidth = (windowWidth - 100 - 50) / 6;
		int normalBtnWidth = preNormalBtnWidth + normalAddWidth;
		int postBtnWidth = prePostBtnWidth + normalAddWidth;
		
		homeBtn = (LinearLayout) view.findViewById(R.id.tabhost_home);
		homeBtn.setOnClickListener(new View.OnClickListener() {
			// Taps are counted here only while home is already the current tab, so the tap that
			// switches to home never starts a double tap.
			long[] mHits = new long[2];		// 点击事件中mHits[0]存储第一次点击发生的时间；mHits[1]存储第二次点击发生的时间；
			@Override
			public void onClick(View v) {
				if (currentIndex == TabIndex.TAB_HOME) {
					// Shifts the older time into slot 0 so slot 1 can take the new one.
					System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
					mHits[mHits.length - 1] = SystemClock.uptimeMillis();
					// Taps at 1000 and 1300 ms leave mHits as [1000, 1300], and 1000 >= 1300 - 500
					// holds, so it is a double tap; onDoubleClick fires before
					// onHomeBtnClick(true).
					if (mHits[0] >= (SystemClock.uptimeMillis() - 500)) {
						((BtnClickListener)activity).onDoubleClick();
					}
					((BtnClickListener)activity).onHomeBtnClick(true);
				} else {
					((BtnClickListener)activity).onHomeBtnClick(false);
				}
				select(((BtnClickListener)activity).getCurrentFragmentIndex());
			}
		});
		LinearLayout.LayoutParams homeBtnParams = (LinearLayout.LayoutParams) homeBtn.getLayoutParams();
		// The computed size is used as a layout weight here, not as a width.
		homeBtnParams.weight = normalBtnWidth;
		homeBtn.setLayoutParams(homeBtnParams);
		
		homeTv = (TextView) view.findViewById(R.id.tab_home_text);
		
		exploreBtn = (LinearLayout) view.findViewById(R.id.tabhost_sort);
		exploreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentIndex == TabIndex.TAB_EXPLORE) {
					((BtnClickListener)activity).onExploreBtnClick(true);
				} else {
					((BtnClickListener)activity).onExploreBtnClick(false);
				}
				select(((BtnClickListener)activity).getCurrentFragmentIndex());
			}
		});
		// Explore, home and me share one LayoutParams instance, so any later change to
		// homeBtnParams affects all three.
		exploreBtn.setLayoutParams(homeBtnParams);
		
		sortTv = (TextView) view.findViewById(R.id.tab_sort_text);
		
		discoverRoom = (RelativeLayout) view.findViewById(R.id.post_room);
		LinearLayout.LayoutParams discoverBtnParams = (LinearLayout.LayoutParams) discoverRoom.getLayoutParams();
		// Unlike the side tabs, the centre container gets a fixed width.
		discoverBtnParams.width = postBtnWidth;
		discoverRoom.setLayoutParams(discoverBtnParams);
		
		newBtn = (LinearLayout) view.findViewById(R.id.tabhost_discover);
		newBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentIndex == TabIndex.TAB_NEW) {
					((BtnClickListener)activity).onNewBtnClick(true);
				} else {
					((BtnClickListener)activity).onNewBtnClick(false);
				}
				select(((BtnClickListener)activity).getCurrentFragmentIndex());
			}
		});
		// newBtn sits inside a RelativeLayout, so its params are cast to the RelativeLayout type
		// and given the same fixed width as its container.
		RelativeLayout.LayoutParams postBtnParams = (RelativeLayout.LayoutParams) newBtn.getLayoutParams();
		postBtnParams.width = postBtnWidth;
		newBtn.setLayoutParams(postBtnParams);
		
		
		msgBtn = (RelativeLayout) view.findViewById(R.id.tabhost_cart);
		msgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentIndex == TabIndex.TAB_MSG) {
					((BtnClickListener)activity).onMsgBtnClick(true);
				} else {
					((BtnClickListener)activity).onMsgBtnClick(false);
				}
				select(((BtnClickListener)activity).getCurrentFragmentIndex());
			}
		});
		LinearLayout.LayoutParams msgBtnParams = (LinearLayout.LayoutParams) msgBtn.getLayoutParams();
		// The message tab has its own params because it needs a left margin; its weight matches
		// the other side tabs.
		msgBtnParams.leftMargin = 20;
		msgBtnParams.weight = normalBtnWidth;
		msgBtn.setLayoutParams(msgBtnParams);
		
		cartTv = (TextView) view.findViewById(R.id.tab_cart_text);
		
		meBtn = (LinearLayout) view.findViewById(R.id.tabhost_me);
		meBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentIndex == TabIndex.TAB_ME) {
					((BtnClickListener)activity).onMeBtnClick(true);
				} else {
					((BtnClickListener)activity).onMeBtnClick(false);
				}
				select(((BtnClickListener)activity).getCurrentFragmentIndex());
			}
		});
		meBtn.setLayoutParams(homeBtnParams);
		meTv = (TextView) view.findViewById(R.id.tab_me_text);
		
		// Sets the first highlight from the host's state rather than from the default
		// currentIndex.
		select(((BtnClickListener)activity).getCurrentFragmentIndex());
		return view;
	}
	
	
    /**
    * 选中哪个Tab
    */
    public void select(TabIndex index)
    {
        // Each case turns on exactly one tab and turns off the other four; a null index throws
        // NullPointerException at this switch.
        switch (index)
        {
            case TAB_HOME:
                selectHome(true);
                selectSort(false);
                selectDiscover(false);
                selectCart(false);
                selectMe(false);
                break;
            case TAB_EXPLORE:
                selectHome(false);
                selectSort(true);
                selectDiscover(false);
                selectCart(false);
                selectMe(false);
                break;
            case TAB_NEW:
                selectHome(false);
                selectSort(false);
                selectDiscover(true);
                selectCart(false);
                selectMe(false);
                break;
            case TAB_MSG:
                selectHome(false);
                selectSort(false);
                selectDiscover(false);
                selectCart(true);
                selectMe(false);
                break;
            case TAB_ME:
                selectHome(false);
                selectSort(false);
                selectDiscover(false);
                selectCart(false);
                selectMe(true);
                break;
            default:
            	break;
        }
        // Stored after the visual update; the click handlers compare against it to decide
        // isSecondClick.
        currentIndex = index;
    }

    private void selectHome(boolean flag)
    {
    	homeBtn.setSelected(flag);
    	homeTv.getPaint().setFakeBoldText(flag);
    }

    private void selectSort(boolean flag)
    {
    	exploreBtn.setSelected(flag);
    	sortTv.getPaint().setFakeBoldText(flag);
    }

    /**
     * No TextView is bound for this tab, so only its selected state changes.
     */
    private void selectDiscover(boolean flag)
    {
    	newBtn.setSelected(flag);
    }

    private void selectCart(boolean flag)
    {
    	msgBtn.setSelected(flag);
    	cartTv.getPaint().setFakeBoldText(flag);
    }

    private void selectMe(boolean flag)
    {
    	meBtn.setSelected(flag);
    	meTv.getPaint().setFakeBoldText(flag);
    }
}
