/*
 * Pages through three coupon lists in a ViewPager. Tapping one of three tab labels jumps to its
 * page, the adapter asks FragmentFactory for each page's fragment, and scrolling moves the
 * TabImageView indicator. The page count comes from tabName, so its length and the three labels
 * must stay in step.
 */
package com.velnezo.newversion.activity.collection;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.app.util.ExitApplication;
import com.velnezo.newversion.app.util.Util;
import com.velnezo.newversion.fragment.coupons.FragmentFactory;
import com.velnezo.newversion.view.autoscrollviewpager.TabImageView;

public class CardCouponsActivity extends FragmentActivity {

    private TextView textView0, textView1, textView2, tvFilter;
    private ViewPager viewPager;
    /**
     * Indicator shift in pixels, recomputed on every scroll callback as a third of the page's
     * pixel offset.
     */
    private int offset = 0;
    private String[] tabName;
    private TabImageView tabImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_coupons);
        ExitApplication.getInstance().addActivity(CardCouponsActivity.this);
        Util.BackMenu(this, R.id.layout_titlebar_left, true);
        initTitle();
        initTextView();
        initViewPager();
    }
    private void initTitle() {
        ((TextView) this.findViewById(R.id.tvTitle)).setText("青禾券");
        tvFilter = (TextView) this.findViewById(R.id.titleRightText);
        tvFilter.setText("使用规则");
        tvFilter.setVisibility(View.VISIBLE);
    }

    private void initTextView() {
        textView0 = (TextView) findViewById(R.id.textView1);
        textView1 = (TextView) findViewById(R.id.textView2);
        textView2 = (TextView) findViewById(R.id.textView3);
        // Only its length is read here, giving the adapter a page count of 3.
        tabName = new String[3];
        tabName[0] = "未使用";
        tabName[1] = "已使用";
        tabName[2] = "已过期";
        // Each label carries the page index it selects: textView0 maps to page 0, through
        // textView2 to page 2.
        textView0.setOnClickListener(new MainTabOnClickListener(0));
        textView1.setOnClickListener(new MainTabOnClickListener(1));
        textView2.setOnClickListener(new MainTabOnClickListener(2));
        tabImageView = (TabImageView) findViewById(R.id.tabImageView);
    }

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // FragmentStatePagerAdapter can destroy and recreate page fragments as the user swipes, so
        // getItem must return a new fragment on each call.
        viewPager.setAdapter(new MainAdpater(this.getSupportFragmentManager()));
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new MainOnPageChangeListener());
    }

    //点击标题
    private class MainTabOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MainTabOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(index);
        }
    }
    /*适配器*/
    private class MainAdpater extends FragmentStatePagerAdapter {
        public MainAdpater(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return FragmentFactory.createFragment(position);
        }

        @Override
        public int getCount() {
            return tabName.length;
        }
    }
        /*viewpager选中事件*/
        private class MainOnPageChangeListener implements ViewPager.OnPageChangeListener {
            @Override
            public void onPageSelected(int position) {
                FragmentFactory.createFragment(position);

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // Example: positionOffsetPixels 360 gives offset 120; integer division drops the
                // remainder, so 361 also gives 120.
                offset = positionOffsetPixels / 3;
                // All three cases make the same call; positions outside 0 to 2 leave the indicator
                // unchanged.
                switch (position) {
                    case 0:
                        tabImageView.refreshRect(offset, position);
                        break;
                    case 1:
                        tabImageView.refreshRect(offset, position);
                        break;
                    case 2:
                        tabImageView.refreshRect(offset, position);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        }

}
