/*
 * Six-digit PIN entry. An EditText receives keystrokes, and six TextViews act as dots. Each typed
 * character is moved out of the EditText into a StringBuilder and the field is emptied, so the
 * builder holds the real input. The dot for the new length is then shown. When six characters are
 * reached, the soft keyboard is hidden and SecurityEditCompleListener receives the string. A
 * delete key-up removes the last character and hides its dot. Only the (Context, AttributeSet)
 * constructor inflates the layout, creates the builder and stores the context, and the public
 * methods rely on those fields.
 */
package com.landaren.jike.view;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landaren.jike.R;

/**
 * Description:
 * <p>
 * 六位密码框
 */

public class PasswordView extends LinearLayout {
    View contentView;
    private EditText mEditText;
    private TextView oneTextView;
    private TextView twoTextView;
    private TextView threeTextView;
    private TextView fourTextView;
    private TextView fiveTextView;
    private TextView sixTextView;
    LayoutInflater inflater;

    /**
     * Holds the entered digits. Its length, from 0 to 6, equals the number of visible dots.
     */
    StringBuilder builder;
    /**
     * Dots in on-screen order: index i is the dot for digit i+1. setTextValue and delTextValue
     * index it with the builder length minus one.
     */
    TextView[] imageViews;
    //侦听器 实现监听
    public SecurityEditCompleListener mListener;
    private Context mContext;

    public PasswordView(Context context) {
        super(context);
    }

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        inflater = LayoutInflater.from(context);
        builder = new StringBuilder();
        initWidget();
    }

    public PasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initWidget() {

        contentView = inflater.inflate(R.layout.password_weight, null);
        mEditText = (EditText) contentView.findViewById(R.id.sdk2_pwd_edit_simple);
        oneTextView = (TextView) contentView.findViewById(R.id.sdk2_pwd_one_img);
        twoTextView = (TextView) contentView.findViewById(R.id.sdk2_pwd_two_img);
        fourTextView = (TextView) contentView.findViewById(R.id.sdk2_pwd_four_img);
        fiveTextView = (TextView) contentView.findViewById(R.id.sdk2_pwd_five_img);
        sixTextView = (TextView) contentView.findViewById(R.id.sdk2_pwd_six_img);
        threeTextView = (TextView) contentView.findViewById(R.id.sdk2_pwd_three_img);

        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Typed characters reach the text watcher. Delete goes through the key listener, because
        // the field is kept empty and has nothing of its own to delete.
        mEditText.addTextChangedListener(mTextWatcher);
        mEditText.setOnKeyListener(keyListener);
        // The array follows the order one to six, not the order in which the views were looked up
        // above.
        imageViews = new TextView[]{oneTextView, twoTextView, threeTextView, fourTextView, fiveTextView, sixTextView};
        addView(contentView, lParams);
    }

    /**
     * 监听输入的数字 存储 并显示对应的点
     */
    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Needed because s.delete below fires afterTextChanged again with empty text; this
            // check makes that nested call do nothing.
            if (s.toString().length() != 0) {
                // Input past six digits is dropped, but it is still cleared from the field below.
                if (builder.length() < 6) {
                    builder.append(s.toString());
                    setTextValue();
                }
                // Keeping the field empty means each new keystroke arrives as the whole of s.
                s.delete(0, s.length());
            }
        }
    };

    /**
     * 删除  点对应隐藏
     */
    private void delTextValue() {
        String str = builder.toString();
        int len = str.length();
        // On an empty builder nothing happens. With three digits, for example, the character at
        // index 2 is removed and imageViews[2], the third dot, is hidden.
        if (len != 0) {
            if (len > 0 && len <= 6) {
                builder.delete(len - 1, len);
            }
            imageViews[len - 1].setVisibility(INVISIBLE);
        }
    }

    private void setTextValue() {
        String str = builder.toString();
        int len = str.length();
        if (len <= 6) {
            // After the third digit is added, len is 3 and imageViews[2] becomes visible.
            imageViews[len - 1].setVisibility(VISIBLE);
        }
        // Completion fires when the length reaches six. Further input is ignored until a delete or
        // clearSecurityEdit shortens the builder.
        if (len == 6)
        {
            hideSoftInput();
            if (mListener != null) {
                mListener.onNumCompleted(str);
            }
        }
    }

    View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only key-up is handled, so one press of delete removes one digit even though both
            // down and up events arrive.
            if (keyCode == KeyEvent.KEYCODE_DEL&&event.getAction()==KeyEvent.ACTION_UP) {
                delTextValue();
                return true;
            }
            return false;
        }
    };

    /**
     * 隐藏软键盘
     */
    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }

    /**
     * 展示软键盘
     */
    public void showSoftInput() {
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();

        // The keyboard request is posted 70 ms ahead of the current uptime, giving the focus
        // request above time to be processed first.
        new Handler().postAtTime(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
                }
            }
        }, SystemClock.uptimeMillis() + 70);
    }

    public void setSecurityEditCompleListener(SecurityEditCompleListener listener) {
        this.mListener = listener;
    }

    /**
     * Entered digits are cleared and the dots are hidden in every case.
     */
    public void clearSecurityEdit() {

        // This if has no braces, so it guards only the nested if. The loop below hides all six
        // dots whatever the builder holds.
        if (builder != null)

            if (builder.length() > 0) {

                builder.delete(0, builder.length());

            }

        for (TextView imageView : imageViews) {

            imageView.setVisibility(INVISIBLE);

        }

    }

    public interface SecurityEditCompleListener {
        /**
         * `number` is the full six-character string in the builder.
         */
        void onNumCompleted(String number);
    }
}
