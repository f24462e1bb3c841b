/*
 * Shows up to four photo slots from layout_display_photo, addressed by positions 0 to 3 in the
 * order btn1 to btn4. Callers place a bitmap with setImage, which also makes the slot visible.
 * They reset a slot to the add icon with deleteImage and attach a click listener per slot. Every
 * position-based method indexes the same btns list, so a position outside 0 to 3 throws
 * IndexOutOfBoundsException.
 */
package com.landaren.jike.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.IdRes;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.landaren.jike.R;

import java.util.ArrayList;
import java.util.List;

public class DisplayPhotoView extends LinearLayout {
    private Context mContext;
    private ImageButton ib1;
    private ImageButton ib2;
    private ImageButton ib3;
    private ImageButton ib4;

    /**
     * Filled once in initView; the list order defines the slot positions.
     */
    private List<ImageButton> btns;
    public static final int MAX_COUNT = 4;

    public DisplayPhotoView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public ImageView getImageView(int index) {
        return btns.get(index);
    }

    public DisplayPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public DisplayPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    /**
     * Edits each button's existing LayoutParams in place, making every slot a size-by-size square.
     */
    public void setSize(int size) {
        for (int i = 0; i < btns.size(); i++) {
            ViewGroup.LayoutParams vl = btns.get(i).getLayoutParams();
            vl.height = size;
            vl.width = size;
        }
    }

    private void initView() {
        inflate(mContext, R.layout.layout_display_photo, this);
        btns = new ArrayList<>();
        ib1 = getViewById(R.id.btn1);
        ib2 = getViewById(R.id.btn2);
        ib3 = getViewById(R.id.btn3);
        ib4 = getViewById(R.id.btn4);
        btns.add(ib1);
        btns.add(ib2);
        btns.add(ib3);
        btns.add(ib4);

    }

    public int getButtonSize() {
        // Reads only the first slot's height, which matches the others after setSize.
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
        for (int i = 0; i < btns.size(); i++) {
            // Only VISIBLE counts; INVISIBLE and GONE slots are excluded.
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
    }

    //删除某个位置的图片
    public void deleteImage(int position) {
        // Decodes the placeholder on each call and leaves the slot's visibility unchanged.
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ico_box_add);
        btns.get(position).setImageBitmap(bitmap);
    }

    //显示某个位置的图片
    public void show(int position) {
        // A negative position is ignored, and showing one slot never hides the others.
        if (position >= 0) {

            btns.get(position).setVisibility(VISIBLE);


        }
    }

    protected <VT extends View> VT getViewById(@IdRes int id) {
        return (VT) this.findViewById(id);
    }


}
