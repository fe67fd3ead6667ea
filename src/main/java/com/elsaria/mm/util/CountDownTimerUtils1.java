/*
 * Runs a countdown on a TextView that stays clickable throughout. Each tick shows the whole
 * seconds left followed by "s", with the first character coloured white. On finish, the view shows
 * the jump text with the same background.
 */
package com.elsaria.mm.util;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.elsaria.mm.R;

public class CountDownTimerUtils1 extends CountDownTimer {

    private TextView mTextView;

    public CountDownTimerUtils1(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        mTextView=textView;

    }

    @Override
    public void onTick(long millisUntilFinished) {
        mTextView.setClickable(true);//倒计时期间仍可点击
        // 2500 ms left gives "2s", because the division truncates.
        mTextView.setText(millisUntilFinished / 1000 + "s");//设置倒计时时间
        mTextView.setBackgroundResource(R.drawable.jishi_back);
        SpannableString spannableString = new SpannableString(mTextView.getText().toString());
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#ffffff"));
        // The span covers index 0 up to but not including 1, so for "12s" only the "1" turns
        // white.
        spannableString.setSpan(span, 0,1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mTextView.setText(spannableString);

    }

    @Override
    public void onFinish() {
        mTextView.setText("跳转");
        mTextView.setClickable(true);//重新获得点击
        mTextView.setBackgroundResource(R.drawable.jishi_back);  //还原背景色
    }
}
