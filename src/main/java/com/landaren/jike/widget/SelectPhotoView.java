/*
 * Shows up to six photo slots from layout_select_photo inside a horizontal scroll view, each
 * ImageButton paired with a companion View at the same index. Visibility grows with the last
 * filled position: show reveals slots up to one past it and hides the rest. setImage calls show,
 * sets the bitmap, then scrolls to the right end. Every position-based method indexes btns, and
 * show also indexes views, so both lists must keep the same length and order.
 */
package com.landaren.jike.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.IdRes;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.landaren.jike.JiKeApp;
import com.landaren.jike.R;

import java.util.ArrayList;
import java.util.List;

public class SelectPhotoView extends LinearLayout {
    private Context mContext;

    private ImageButton ib1;
    private ImageButton ib2;
    private ImageButton ib3;
    private ImageButton ib4;
    private ImageButton ib5;
    private ImageButton ib6;
    private View v1;
    private View v2;
    private View v3;
    private View v4;
    private View v5;
    private View v6;
    private HorizontalScrollView scrollView;
    private List<ImageButton> btns;
    /**
     * Parallel to btns: views.get(i) is shown or hidden together with btns.get(i).
     */
    private List<View> views;
    public static final int MAX_COUNT = 6;

    public SelectPhotoView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public ImageView getImageView(int index) {
        return btns.get(index);
    }

    public SelectPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public SelectPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    public void setSize(int size) {
        for (int i = 0; i < btns.size(); i++) {
            // Edits LayoutParams in place on all six buttons; the companion views keep their own
            // size.
            ViewGroup.LayoutParams vl = btns.get(i).getLayoutParams();
            vl.height = size;
            vl.width = size;
        }
    }

    private void initView() {
        inflate(mContext, R.layout.layout_select_photo, this);
        btns = new ArrayList<>();
        views = new ArrayList<>();
        ib1 = getViewById(R.id.btn1);
        ib2 = getViewById(R.id.btn2);
        ib3 = getViewById(R.id.btn3);
        ib4 = getViewById(R.id.btn4);
        ib5 = getViewById(R.id.btn5);
        ib6 = getViewById(R.id.btn6);
        v1 = getViewById(R.id.v1);
        v2 = getViewById(R.id.v2);
        v3 = getViewById(R.id.v3);
        v4 = getViewById(R.id.v4);
        v5 = getViewById(R.id.v5);
        v6 = getViewById(R.id.v6);
        scrollView = getViewById(R.id.scrollView);
        views.add(v1);
        views.add(v2);
        views.add(v3);
        views.add(v4);
        views.add(v5);
        views.add(v6);
        btns.add(ib1);
        btns.add(ib2);
        btns.add(ib3);
        btns.add(ib4);
        btns.add(ib5);
        btns.add(ib6);

    }

    public int getButtonSize() {
        ViewGroup.LayoutParams vl = btns.get(0).getLayoutParams();
        return vl.height;
    }

    public int getMaxCount() {
        return btns.size();
    }

    //设置监听器
    public void setOnItemClickListener(int position, OnClickListener onItemClickListener) {
        btns.get(position).setOnClickListener(onItemClickListener);
    }

    //得到真实显示的个数
    public int getVisibleCount() {
        int count = 0;
        // Includes the one extra slot that show reveals beyond the given position. For example,
        // after setImage(0), setImage(1) and setImage(2) this returns 4 while only 3 images are
        // set.
        for (int i = 0; i < btns.size(); i++) {
            if (btns.get(i).getVisibility() == VISIBLE) {
                count++;
            }
        }
        return count;
    }

    //设置某个位置的图片
    public void setImage(int position, Bitmap bitmap) {
        show(position);
        btns.get(position).setImageBitmap(bitmap);
        addMoreSettings();
    }

    private void addMoreSettings() {
        // Posted to the main thread handler rather than run at once, so the scroll happens in a
        // later message, after show has changed which slots are visible.
        JiKeApp.getInstance().getMainThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(FOCUS_RIGHT);
            }
        });
    }

    //删除某个位置的图片
    public void deleteImage(int position) {
        // Only resets the bitmap to the add-picture icon; visibility stays as show last left it.
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ico_add_picture_outline);
        btns.get(position).setImageBitmap(bitmap);
    }

    //显示某个位置的图片
    public void show(int position) {
        // A negative position changes nothing.
        if (position >= 0) {
            for (int i = 0; i < btns.size(); i++) {
                // Reveals slots 0 through position + 1, one beyond the given position. For
                // example, show(2) shows indices 0 to 3 and hides 4 and 5, while show(5) shows all
                // six because the loop stops at btns.size().
                if (i < MAX_COUNT && i <= position + 1) {
                    btns.get(i).setVisibility(VISIBLE);
                    views.get(i).setVisibility(VISIBLE);
                } else {
                    btns.get(i).setVisibility(GONE);
                    views.get(i).setVisibility(GONE);
                }

            }

        }
    }

    protected <VT extends View> VT getViewById(@IdRes int id) {
        return (VT) this.findViewById(id);
    }


}
