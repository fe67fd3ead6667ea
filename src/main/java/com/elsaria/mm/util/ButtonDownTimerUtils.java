/*
 * Drives a countdown on a TextView used as a button. Each tick blocks clicks, shows the whole
 * seconds left with a seconds label and swaps to the greyed background. When time runs out, the
 * label returns to the get-verification-code text, clicks are allowed again and the normal
 * background comes back.
 */
package com.elsaria.mm.util;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.elsaria.mm.R;

public class ButtonDownTimerUtils extends CountDownTimer {

    private TextView mButton;

    public ButtonDownTimerUtils(TextView button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        mButton = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mButton.setClickable(false);//设置不可点击
        // Integer division truncates, so 4999 ms left shows as 4.
        mButton.setText(millisUntilFinished / 1000 + "秒");//设置倒计时时间
        //设置按钮为灰色，这时是不能点击的
        mButton.setBackgroundResource(R.drawable.button_shape_no_press);
        SpannableString spannableString = new SpannableString(mButton.getText().toString());
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#AAAAAA"));
        mButton.setText(spannableString);

    }

    @Override
    public void onFinish() {
        mButton.setText("获取验证码");
        mButton.setClickable(true);//重新获得点击
        mButton.setBackgroundResource(R.drawable.button_shape);  //还原背景色
    }
}
