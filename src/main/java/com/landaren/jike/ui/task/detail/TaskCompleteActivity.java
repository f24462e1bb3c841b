/*
 * Collects a fee amount from the user and returns it as text under "amount" in the activity
 * result. initView sets the title and colours one phrase of the explanation in the base blue. It
 * also attaches a watcher that corrects the field as the user types: at most two decimals, a lone
 * dot becomes "0.", a leading zero must be followed by a dot, and large integer parts are cut.
 * Each correction calls setText, which runs the watcher again on the corrected text.
 */
package com.landaren.jike.ui.task.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.ui.BaseActivity;

public class TaskCompleteActivity extends BaseActivity {
    private TextView mExplainView;
    private EditText mAmountView;
    private TextView mSureView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_complete_activity);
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

    public void initView() {
        RelativeLayout titleView = (RelativeLayout) findViewById(R.id.task_complete_title);
        setNormalTitle(titleView, "任务完成");
        mExplainView = (TextView) findViewById(R.id.explain);
        mAmountView = (EditText) findViewById(R.id.amount);
        mSureView = (TextView) findViewById(R.id.complete_button);
        String explainStr = "请在下方输入你和顾客协商好的\n总费用，所得收入将在顾客线上\n支付完成后直接打入您的账户";
        // The span covers exactly the three characters of "总费用", so end is start plus 3.
        int start = explainStr.indexOf("总费用");
        int end = start + 3;
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(explainStr);
        stringBuilder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.base_blue)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mExplainView.setText(stringBuilder);


        mAmountView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            /*
             * 小数点后最多保留两位
             */
                if (s.toString().contains(".")) {
                    // Counts the characters after the dot: for "1.234" it is 5-1-1=3, which is
                    // more than 2, so the text is cut to index 1+3=4, giving "1.23".
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        // setText re-enters this watcher, which may shorten the text again, so the
                        // cursor goes to the end of what is left.
                        mAmountView.setText(s);
                        mAmountView.setSelection(mAmountView.length());
                    }
                }
            /*
             * 如果只输入了点，在前面补0
             */
                if (s.toString().trim().substring(0).equals(".")) {
                    // Turns "." into "0." and puts the cursor after the dot at index 2.
                    s = "0" + s;
                    mAmountView.setText(s);
                    mAmountView.setSelection(2);
                }
            /*
             * 如果第一个数字为0，第二个不为点，就不允许输入
             */
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    // A leading zero followed by a digit is dropped back to "0", so "05" becomes
                    // "0" while "0.5" passes; the return skips the remaining checks.
                    if (!s.toString().substring(1, 2).equals(".")) {
                        mAmountView.setText(s.subSequence(0, 1));
                        mAmountView.setSelection(1);
                        return;
                    }
                }
                // Splits on a literal dot; element 0 is the integer part, which is empty when the
                // field has been cleared, and then nothing more is checked.
                String[] amountArr = s.toString().split("\\.");
                if (amountArr != null) {
                    String amount = amountArr[0];
                    if (amount == null || "".equals(amount)) {
                        return;
                    }

                    // Integer parts longer than 9 digits are treated as 10000 without parsing,
                    // which keeps parseInt within int range.
                    int maxAmount = amount.length() > 9 ? 10000 : Integer.parseInt(amount);
                    // Amounts of 5000 or more are cut by character position, so any decimals go
                    // too: "5000" becomes "500", "12345" becomes "1234", and "5000.5" becomes
                    // "500".
                    if (maxAmount >= 5000) {
                        if (maxAmount >= 10000) {
                            s = s.toString().substring(0, 4);
                        } else {
                            s = s.toString().substring(0, 3);
                        }
                        mAmountView.setText(s);
                        mAmountView.setSelection(mAmountView.length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mSureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The amount goes back exactly as typed; an empty field returns an empty string.
                String amount = mAmountView.getText().toString();
                Intent intent = new Intent();
                intent.putExtra("amount", amount);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }
}
