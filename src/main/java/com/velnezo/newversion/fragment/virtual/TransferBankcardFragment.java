/*
 * Bank card transfer form: onCreateView inflates the layout, then initView finds the card number,
 * phone and amount input rows and gives each its label and hint text.
 */
package com.velnezo.newversion.fragment.virtual;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.view.InputRelativelayout;

/**
 * @ClassName: TransferBankcardFragment
 * @Description: 转账银行卡
 */
public class TransferBankcardFragment extends Fragment implements
		View.OnClickListener {
	/*父视图*/
	private View view;
	private InputRelativelayout account_number;
	private InputRelativelayout phone_number;
	private InputRelativelayout transfer_money;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.fragment_transfer_bankcard, container, false);
		// initView must follow the inflate, since it looks every row up in view; initListener and
		// onClick have empty bodies, so no tap here starts anything.
		initView();
		initListener();
		return view;
	}
	@Override
	public void onClick(View v) {
		
	}
	private void initView() {
		account_number=(InputRelativelayout) view.findViewById(R.id.account_number);
		account_number.setDefault("卡号", "请填写收款人储蓄卡号");
		phone_number=(InputRelativelayout) view.findViewById(R.id.phone_number);
		phone_number.setDefault("手机号", "请填写手机号");
		transfer_money=(InputRelativelayout) view.findViewById(R.id.transfer_money);
		transfer_money.setDefault("转账金额", "请输入转账金额");
	}
	private void initListener() {

	}

}
