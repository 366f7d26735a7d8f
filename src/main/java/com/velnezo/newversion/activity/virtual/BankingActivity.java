/*
 * Deposit entry screen with two choices: the public-bank row opens MoneyInUniversalBankingActivity
 * directly, while the offline row shows an ActionSheet at the bottom. The activity is both the
 * sheet's selection listener and its cancel listener, so a chosen position comes back through
 * onClick(int) and a dismissal through onCancel.
 */
package com.velnezo.newversion.activity.virtual;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.app.util.ExitApplication;
import com.velnezo.newversion.app.util.Util;
import com.velnezo.newversion.order.timechoose.ActionSheet;

/**
 * description: 存款入口选择页面
 */
public class BankingActivity extends Activity implements View.OnClickListener,ActionSheet.OnActionSheetSelected,DialogInterface.OnCancelListener {
	
    private TextView tvTitle;
    private RelativeLayout layoutPublicBanking;
    private RelativeLayout layoutOfflineBanking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banking);
        // Registers this activity with the ExitApplication singleton.
        ExitApplication.getInstance().addActivity(this);
        Util.BackMenu(this, R.id.layout_titlebar_left, true);

        initView();
    }

    private void initView() {
    	tvTitle = (TextView) findViewById(R.id.tvTitle);
    	tvTitle.setText("存款");
        layoutPublicBanking = (RelativeLayout) findViewById(R.id.layout_public_bank);
        layoutOfflineBanking = (RelativeLayout) findViewById(R.id.layout_Offline);
        layoutPublicBanking.setOnClickListener(this);
        layoutOfflineBanking.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_public_bank:
                startActivity(new Intent(BankingActivity.this, MoneyInUniversalBankingActivity.class));
                break;
            case R.id.layout_Offline:
            	// Passing this twice makes the activity receive both the sheet's item clicks and
            	// its cancellation.
            	ActionSheet.showSheetBottom(BankingActivity.this, this, this);
                break;
        }
    }

	@Override
	public void onCancel(DialogInterface dialog) {
		// Runs when the sheet is dismissed without a choice and shows a short cancel message.
		Util.showMsg(this, "取消");
	}

	@Override
	public void onClick(int position) {
		// Only position 0 opens OfflineBankingActivity; any other position does nothing.
		switch (position) {
		case 0:
			startActivity(new Intent(BankingActivity.this,OfflineBankingActivity.class));
			break;
		}
	}
}
