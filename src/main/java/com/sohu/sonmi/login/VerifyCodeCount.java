/*
 * Counts down 60 seconds in one-second ticks on a TextView, showing the remaining seconds and
 * keeping the view disabled until the timer ends, then re-enabling it with the resend text.
 */
package com.sohu.sonmi.login;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.sohu.sonmi.R;

public class VerifyCodeCount extends CountDownTimer {

    private TextView textView;
    private Context context;

    public VerifyCodeCount(Context context,TextView textView) {
        super(60000, 1000);
        this.context = context;
        this.textView = textView;
    }

    @Override
    public void onFinish() {
        textView.setText(R.string.resend_verify_code);
        textView.setEnabled(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division floors, so 59,500 ms left shows 59.
        String msg = context.getResources().getString(R.string.verify_code_countdown, millisUntilFinished/1000);
        textView.setText(msg);
        textView.setEnabled(false);
    }

}
