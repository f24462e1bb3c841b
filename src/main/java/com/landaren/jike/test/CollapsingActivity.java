/*
 * Builds, in code, a coordinator layout with an app bar holding a titled collapsing toolbar and,
 * below it, a scroll view of fifty text lines; scrolling the text collapses the bar down to its
 * toolbar.
 */
package com.landaren.jike.test;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

/**
 * Test screen for a toolbar that collapses as the content scrolls.
 */
public class CollapsingActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Converts 200 dp to pixels for the expanded bar height; at density 2.0 that is 400 px.
        int px = (int) (200 * getResources().getDisplayMetrics().density);
        CoordinatorLayout root = new CoordinatorLayout(this);
        AppBarLayout appBar = new AppBarLayout(this);
        CollapsingToolbarLayout collapsing = new CollapsingToolbarLayout(this);
        collapsing.setTitle("Collapsing");
        collapsing.addView(new Toolbar(this));
        AppBarLayout.LayoutParams barParams = new AppBarLayout.LayoutParams(AppBarLayout.LayoutParams.MATCH_PARENT, px);
        // SCROLL lets the bar move with the content, and EXIT_UNTIL_COLLAPSED stops it at its
        // collapsed height instead of scrolling it fully off.
        barParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        appBar.addView(collapsing, barParams);
        root.addView(appBar, new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.WRAP_CONTENT));
        NestedScrollView scroll = new NestedScrollView(this);
        TextView text = new TextView(this);
        StringBuilder lines = new StringBuilder();
        // Fifty lines give the content enough height to scroll through.
        for (int i = 1; i <= 50; i++) {
            lines.append("Line ").append(i).append('\n');
        }
        text.setText(lines);
        scroll.addView(text);
        CoordinatorLayout.LayoutParams scrollParams = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT);
        // This behavior places the scroll view below the app bar and passes its scrolling to the
        // bar; without it the text would sit under the bar and nothing would collapse.
        scrollParams.setBehavior(new AppBarLayout.ScrollingViewBehavior());
        root.addView(scroll, scrollParams);
        setContentView(root);
    }
}
