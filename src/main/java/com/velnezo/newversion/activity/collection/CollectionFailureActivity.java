/*
 * Loads the collection failure layout and sets its title text, with no other behavior.
 */
package com.velnezo.newversion.activity.collection;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.velnezo.android.lezhangpu.R;

public class CollectionFailureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_failure);
        initView();
    }

    private void initView() {
        ((TextView) this.findViewById(R.id.tvTitle)).setText("收款失败");

    }

}
