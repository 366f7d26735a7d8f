/*
 * Loads the transaction detail layout and sets its title; no data is bound to the views here.
 */
package com.velnezo.newversion.activity.collection;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.velnezo.android.lezhangpu.R;

public class CollectionDealDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_deal_detail);
        initView();
    }

    private void initView() {
        ((TextView) this.findViewById(R.id.tvTitle)).setText("交易详情");
    }
}
