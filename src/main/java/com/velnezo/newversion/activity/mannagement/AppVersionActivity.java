/*
 * Shows the app name and the installed version name. onCreate inflates the layout and wires the
 * back button, then initView fills the title and name and asks getVersionName for the version
 * text.
 */
package com.velnezo.newversion.activity.mannagement;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.app.util.LogUtil;
import com.velnezo.newversion.app.util.Util;

/**
 * APP_VERSION
 */
public class AppVersionActivity extends Activity {
    private TextView tvTitle;
    private TextView tvAppVersion;
    private TextView tvAppName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_version);
        Util.BackMenu(this,R.id.layout_titlebar_left,true);
        initView();
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("版本号");
        tvAppVersion = (TextView) findViewById(R.id.tv_app_version);
        tvAppName = (TextView) findViewById(R.id.tv_app_name);
        tvAppName.setText("示例生活");
        String appVersion = getVersionName();
        // On a null result the version view keeps whatever text the layout gives it.
        if(appVersion!=null){
            tvAppVersion.setText(appVersion);
        }
    }

    //--获取APP版本号--
    private String getVersionName() {
        // Looks up this app's own package; versionName comes from the installed package info. If
        // the lookup throws NameNotFoundException, the error is logged and null is returned.
        PackageManager packageManager = getPackageManager();
        String version = null;
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            int versionCode = packInfo.versionCode;
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            LogUtil.e("Exception 没找到包名");
        }
        return version;
    }
}
