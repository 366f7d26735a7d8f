/*
 * Shows the SMS verification screen: it loads its layout, registers with ExitApplication, wires
 * the title-bar back control, sets the title and keeps a reference to the receive-code button.
 */
package com.velnezo.newversion.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.app.util.ExitApplication;
import com.velnezo.newversion.app.util.Util;

public class RetrieveSMSValidateActivity extends Activity {

    private Button btnReceiveValidataCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieve_password_sms);
        ExitApplication.getInstance().addActivity(RetrieveSMSValidateActivity.this);
        Util.BackMenu(this, R.id.layout_titlebar_left, true);
        initView();
    }

    private void initView() {
        ((TextView) this.findViewById(R.id.tvTitle)).setText("短信验证");
        btnReceiveValidataCode = (Button) this.findViewById(R.id.btn_receive_validate_code);
    }
}
