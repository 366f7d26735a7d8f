/*
 * Shows a cashier edit screen with four labelled rows and an on/off toggle. onCreate inflates the
 * layout, then initView looks up the rows, labels them from string resources and wires the back
 * button and the toggle. initData fills the row values after that. The order matters: initData
 * writes into the row fields that initView assigns, so calling it first would hit null fields.
 */
package com.velnezo.newversion.activity.mannagement;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.app.util.Util;
import com.velnezo.newversion.view.CrasherRelativeLayout;
import com.velnezo.newversion.view.ToggleButton;

/**
 * CrashManager 的修改界面
 */
public class CrashManagerEditActivity extends Activity {

    private TextView CrashManagerTitle;
    /**
     * Each CrasherRelativeLayout row gets a label through setDesc and a value through setContent.
     */
    private CrasherRelativeLayout login_account;
    private LinearLayout layout_titlebar_left;
    private CrasherRelativeLayout login_password;
    private CrasherRelativeLayout realname;
    private CrasherRelativeLayout phone;
    private ToggleButton toggleButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_casher_edit);
        //--初始化View
        initView();
        //--获取数据并绑定数据
        initData();
    }
    //--初始化View
    private void initView() {
        layout_titlebar_left = (LinearLayout) findViewById(R.id.layout_titlebar_left);
        CrashManagerTitle = (TextView) findViewById(R.id.tvTitle);
        CrashManagerTitle.setText(this.getResources().getString(R.string.crash_mannager_edit));
        Util.BackMenu(this,R.id.layout_titlebar_left,true);
        //--收银员账户
        login_account = (CrasherRelativeLayout) findViewById(R.id.login_account);
        login_account.setDesc(this.getResources().getString(R.string.login_account));
        //--收银员密码
        login_password = (CrasherRelativeLayout) findViewById(R.id.login_password);
        login_password.setDesc(this.getResources().getString(R.string.login_password));
        //--收银员姓名
        realname = (CrasherRelativeLayout) findViewById(R.id.realname);
        realname.setDesc(this.getResources().getString(R.string.realname));
        //--手机号
        phone = (CrasherRelativeLayout) findViewById(R.id.phone);
        phone.setDesc(this.getResources().getString(R.string.phone));
        //--开关
        toggleButton = (ToggleButton) findViewById(R.id.togglebutton);
        // The listener only shows a short toast, 开启 when the new state is on and 关闭 when it is
        // off; nothing is saved.
        toggleButton.setOnToggleStateChangeListener(new ToggleButton.OnChangedListener() {
            @Override
            public void OnChanged(boolean CheckState) {
                Toast.makeText(CrashManagerEditActivity.this, CheckState ? "开启" : "关闭", Toast.LENGTH_SHORT).show();
            }
        });

    }
    //--获取数据并绑定数据
    private void initData() {
        // Binds fixed literal values; nothing here is read from an intent, storage or the network.
        login_account.setContent("demo001");
        login_password.setContent("PASSWORD_PLACEHOLDER");
        realname.setContent("示例");
        phone.setContent("13000000000");

    }
}
