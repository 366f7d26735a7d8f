/*
 * Shows a static about-us screen: onCreate inflates the layout, wires the title bar's back button,
 * registers the activity with the shared ExitApplication instance, then sets the title text.
 */
package com.velnezo.newversion.activity.mannagement;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.app.util.ExitApplication;
import com.velnezo.newversion.app.util.Util;

/**
 * 关于我们
 */
public class AboutUsActivity extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        Util.BackMenu(this,R.id.layout_titlebar_left,true);
        ExitApplication.getInstance().addActivity(this);
        initView();
    }

    /**
     * Must run after setContentView, because findViewById only finds the title view once the
     * layout has been inflated.
     */
    private void initView() {
        TextView tvTitleText = (TextView) findViewById(R.id.tvTitle);
        tvTitleText.setText("关于我们");
    }
}
