/*
 * Online transfer form with account, amount and contact phone input rows and a submit area.
 * onCreateView inflates the layout, initView finds and labels the rows, and initListener hooks
 * submit to onClick. That order matters because the listener is set on submit_transfer, which
 * initView must already have found. On submit the three entered strings are shown in a short
 * toast.
 */
package com.velnezo.newversion.fragment.virtual;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.view.InputRelativelayout;

/**
 * @ClassName: TransferOnlineFragment
 * @Description: 在线转账
 */
public class TransferOnlineFragment extends Fragment implements
		View.OnClickListener {
	/*父视图*/
	private View view;
	private InputRelativelayout alipay;
	private InputRelativelayout accountMoney;
	private EditText content;
	private InputRelativelayout contactPhone;
	private RelativeLayout submit_transfer;
	private ImageView ivDelete;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.fragment_transfer_online, container, false);
		initView();
		initListener();
		return view;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.submit_transfer:
				// Values are read at click time, so they reflect whatever the rows hold when
				// submit is tapped.
				String alipayAccount=alipay.getContent();
				String money=accountMoney.getContent();
				String phone=contactPhone.getContent();
				// The strings are joined with no separator, so account "a1", amount "50" and phone
				// "139" show as "a150139".
				Toast.makeText(getActivity(),alipayAccount+money+phone, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
		}
	}
	private void initView() {
		submit_transfer=(RelativeLayout) view.findViewById(R.id.submit_transfer);
		alipay=(InputRelativelayout) view.findViewById(R.id.alipay);
		alipay.setDefault("支付宝账户", "请填写支付宝账号");
		accountMoney =(InputRelativelayout) view.findViewById(R.id.account_money);
		accountMoney.setDefault("金额", "请输入转账金额");
		contactPhone =(InputRelativelayout) view.findViewById(R.id.contact_phone);
		contactPhone.setDefault("联系人手机", "请输入联系人手机");
	}
	private void initListener() {
		// Only the submit area gets a listener, so the switch in onClick handles just
		// submit_transfer.
		submit_transfer.setOnClickListener(this);
	}

}
