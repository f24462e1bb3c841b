/*
 * Shows a four-page swipeable introduction, one image, title and description per page, with a row
 * of dot indicators and a start button that appears only on the last page. The adapter reads the
 * three parallel arrays by page index, and the page-change listener dims the dots and toggles the
 * button. On click, a stored uid with no matching local Profile row sends the user to registration
 * with HomeActivity's class name as the target. Otherwise HomeActivity opens with search hints
 * parsed from config. Both paths finish this activity.
 */
package com.landaren.jike.ui.guide;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landaren.jike.AppConfig;
import com.landaren.jike.R;
import com.landaren.jike.domain.account.user.Profile;
import com.landaren.jike.ui.home.HomeActivity;
import com.landaren.jike.ui.register.RegisterActivity;

import java.util.List;

import org.litepal.crud.DataSupport;

public class GuideActivity extends AppCompatActivity implements View.OnClickListener {

    private ViewPager mViewPager;
    private Button btn_start;
    private LinearLayout ll_point;

    /**
     * Indexed by page position together with mTitles and mDescs. All three arrays must hold at
     * least getCount() (4) entries, or instantiateItem throws ArrayIndexOutOfBoundsException.
     */
    private int[] mDrawables = new int[]{
            R.mipmap.guide1,
            R.mipmap.guide2,
            R.mipmap.guide3,
            R.mipmap.guide4
    };
    private String[] mTitles = new String[]{
            "聚享服务 臻逸生活",
            "智能优选 一触即达",
            "交易担保 省钱省心",""
    };
    private String[] mDescs = new String[]{
            "即刻下单，就能获得这是一段示例文字",
            "即刻下单，就能获得这是一段示例文字",
            "即刻下单，就能获得这是一段示例文字",
            ""
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initView();
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.vp);
        btn_start = (Button) findViewById(R.id.btn_start);
        ll_point = (LinearLayout) findViewById(R.id.ll_point);
        btn_start.setOnClickListener(this);

        // 设置适配器
        mViewPager.setAdapter(new GuideAdapter());

        // 针对小圆点页面滑动的适配
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 3 is the last of the four pages, so the button shows only there. This
                // literal must change if getCount() changes.
                btn_start.setVisibility(position == 3 ? View.VISIBLE : View.GONE);

                // 当前页对应的小圆点不透明，其余小圆点半透明
                for (int i = 0; i < ll_point.getChildCount(); i++) {
                    ll_point.getChildAt(i).setAlpha(i == position ? 1.0f : 0.2f);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The listener does not fire for the page shown at start, so the first dot and the hidden
        // button are set by hand.
        ll_point.getChildAt(0).setAlpha(1.0f);
        btn_start.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {

        String uid = AppConfig.getInstance().getUid();
        // A null uid skips the profile check and goes straight to HomeActivity.
        if (uid != null) {
            // LitePal query for local Profile rows whose uid column equals the stored uid.
            List<Profile> data = DataSupport.where("uid=?", uid).find(Profile.class);
            if(data == null || data.size() == 0){
                Intent intent = new Intent(GuideActivity.this, RegisterActivity.class);
                // The ComponentName only serves to produce HomeActivity's fully qualified class
                // name. That name is passed under the "activity_name" key.
                ComponentName componentName = new ComponentName(getPackageName(), HomeActivity.class.getName());
                String className = componentName.getClassName();
                intent.putExtra("activity_name", className);
                startActivity(intent);
                finish();
                return;
            }
        }
        String[] seekHints;
        // Any exception, such as a null hint string failing on split, falls back to the three
        // built-in hints. A value of "a,b" yields ["a", "b"].
        try {
            seekHints =  AppConfig.getInstance().getSeekHints().split(",");
        } catch (Exception e) {
            seekHints = new String[]{"What's Up？", "需要找谁帮忙", "需要什么服务？"};
        }

        Intent intent = new Intent(GuideActivity.this, HomeActivity.class);
        intent.putExtra("seek_hints", seekHints);
        startActivity(intent);
        finish();
    }



    /**
     * Inflates a fresh view for each page and removes it on destroy. The view itself is the page
     * key that isViewFromObject compares by identity.
     */
    class GuideAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View view = View.inflate(GuideActivity.this, R.layout.item_guide, null);
            ImageView iv = (ImageView) view.findViewById(R.id.iv);
            TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
            TextView tv_desc = (TextView) view.findViewById(R.id.tv_desc);

            // 根据位置设置数据
            iv.setImageResource(mDrawables[position]);
            tv_title.setText(mTitles[position]);
            tv_desc.setText(mDescs[position]);

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

}
