/*
 * Loads the cash coupon layout and sets its title; setContentView must come first so initView can
 * find tvTitle.
 */
package com.velnezo.newversion.activity.collection;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.velnezo.android.lezhangpu.R;

public class CollectionCrashCouponActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_coupon);
        initView();
    }


    private void initView() {
        ((TextView) this.findViewById(R.id.tvTitle)).setText("现金优惠券");
    }
}
