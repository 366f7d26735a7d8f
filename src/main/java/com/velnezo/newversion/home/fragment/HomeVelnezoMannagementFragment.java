/*
 * Builds the management tab: it shows a titled list of rows that open account, deposit, password,
 * about and version screens, a row that dials the service line, and a row that logs out.
 * onCreateView reads the login id and two transfer keys from preferences, then finds the rows and
 * attaches this fragment as their single click handler. Logout goes through a confirmation dialog
 * and then a POST whose body is encrypted with those keys. Every outcome of that request, success
 * or failure, ends in restartApp, which finishes the tracked activities and opens the splash
 * screen.
 */
package com.velnezo.newversion.home.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velnezo.android.commons.activity.SplashActivity;
import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.activity.dialogAndData.DialogItems;
import com.velnezo.newversion.activity.mannagement.AboutUsActivity;
import com.velnezo.newversion.activity.mannagement.AccountChangeDetailActivity;
import com.velnezo.newversion.activity.mannagement.AppVersionActivity;
import com.velnezo.newversion.activity.mannagement.BankingRecordDetailActivity;
import com.velnezo.newversion.activity.mannagement.LoginPasswordSetttingActivity;
import com.velnezo.newversion.activity.mannagement.MyAccountDeatilActivity;
import com.velnezo.newversion.activity.mannagement.PaySafePasswordSetttingActivity;
import com.velnezo.newversion.activity.virtual.BankingActivity;
import com.velnezo.newversion.android.config.AppConfig;
import com.velnezo.newversion.android.util.encrypt.AppEncryptUtil;
import com.velnezo.newversion.app.util.ExitApplication;
import com.velnezo.newversion.app.util.LogUtil;
import com.velnezo.newversion.app.util.Util;
import com.velnezo.newversion.interfaces.ExitAppApplication;
import com.velnezo.newversion.view.ManageRelativeLayout;

import java.util.HashMap;
import java.util.Map;

public class HomeVelnezoMannagementFragment extends Fragment implements View.OnClickListener {
	private Context mContext;
	private View view;
	private SharedPreferences sp;
	private RelativeLayout contact_service;
	private RelativeLayout exitLogin;
	/**
	 * Read once in onCreateView and used both to encrypt the logout request and to decrypt its
	 * reply, so both directions depend on the same stored pair.
	 */
	private String encryptKeyTrim;
	private String signKeyTrim;
	/**
	 * Both values come from string resources in initView, and the logout endpoint is their plain
	 * concatenation.
	 */
	private String serverUrl;
	private String processLogoutUri;
	/**
	 * A new dialog is built on each logout attempt. onStart shows it, and both onFailure and
	 * onSuccess dismiss it.
	 */
	private ProgressDialog progressDialog;
	private HttpUtils http;
	/**
	 * Sent unencrypted as the "id" body parameter next to the encrypted data. It stays null if no
	 * login id was stored.
	 */
	private String operateId;
	private ManageRelativeLayout my_account;
	private ManageRelativeLayout banking_record;
	private ManageRelativeLayout account_change_detail;
	private ManageRelativeLayout layoutBanking;
	private ManageRelativeLayout change_login_password;
	private ManageRelativeLayout change_safe_password;
	private ManageRelativeLayout about_us;
	private ManageRelativeLayout version;
	private TextView tvTitle;
	private LinearLayout layout_titlebar_left;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_home_mannagement, container, false);
		mContext = getActivity();
		// The login id and keys must already be in this private preferences file. Otherwise each
		// of the three values is null, and the encryption step below fails or returns null.
		sp = mContext.getSharedPreferences("SHARED_PREFERENCES_VISIT_KEYS", Context.MODE_PRIVATE);
		operateId = sp.getString(AppConfig.KEY_LOGIN_ID, null);
		encryptKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_DES_PRIVATE_DATA, null);
		signKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_VALIDATE_DATA, null);
		// initView must run first, because initListener calls setOnClickListener on the views that
		// initView looks up.
		initView();
		initListener();
		return view;
	}

	private void initView() {
		serverUrl = getString(R.string.server_url);
		processLogoutUri = getString(R.string.logout_uri);
		layout_titlebar_left = (LinearLayout) view.findViewById(R.id.layout_titlebar_left);
		// The left title-bar area is hidden, since this tab is a top-level page with nothing to go
		// back to.
		layout_titlebar_left.setVisibility(View.GONE);
		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvTitle.setText("管理");
		layoutBanking = (ManageRelativeLayout) view.findViewById(R.id.layout_banking);
		layoutBanking.setDesc("账户存款");
		layoutBanking.setIcon(R.drawable.account_banking_1);

		my_account = (ManageRelativeLayout) view.findViewById(R.id.my_account);
		my_account.setDesc("账户资金");
		my_account.setIcon(R.drawable.crash_manager);
		banking_record = (ManageRelativeLayout) view.findViewById(R.id.banking_record);
		banking_record.setDesc("存款记录");
		banking_record.setIcon(R.drawable.banking_record);
		account_change_detail = (ManageRelativeLayout) view.findViewById(R.id.account_change_detail);
		account_change_detail.setDesc("资金明细");
		account_change_detail.setIcon(R.drawable.refund_application);
		change_login_password = (ManageRelativeLayout) view.findViewById(R.id.change_login_password);
		change_login_password.setDesc(getResources().getString(R.string.change_login_password));
		change_login_password.setIcon(R.drawable.change_password);
		change_safe_password = (ManageRelativeLayout) view.findViewById(R.id.change_pay_safe_password);
		change_safe_password.setDesc(getResources().getString(R.string.safe_password));
		change_safe_password.setIcon(R.drawable.safe_password);
		about_us = (ManageRelativeLayout) view.findViewById(R.id.about_us);
		about_us.setDesc(getResources().getString(R.string.about_us));
		about_us.setIcon(R.drawable.about_us);
		version = (ManageRelativeLayout) view.findViewById(R.id.version);
		version.setDesc(getResources().getString(R.string.version));
		version.setIcon(R.drawable.version);
		contact_service = (RelativeLayout) view.findViewById(R.id.contact_service);
		exitLogin = (RelativeLayout) view.findViewById(R.id.exit_login);

	}

	private void initListener() {
		my_account.setOnClickListener(this);
		layoutBanking.setOnClickListener(this);
		banking_record.setOnClickListener(this);
		account_change_detail.setOnClickListener(this);
		change_login_password.setOnClickListener(this);
		change_safe_password.setOnClickListener(this);
		about_us.setOnClickListener(this);
		version.setOnClickListener(this);
		// These two rows are plain RelativeLayouts, with no description or icon set, unlike the
		// ManageRelativeLayout rows above.
		contact_service.setOnClickListener(this);
		exitLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		Intent intent;
		// One handler serves all ten registered rows, matched by view id. Any other id falls
		// through to default and does nothing.
		switch (v.getId()) {
		case R.id.about_us:
			startActivity(new Intent(mContext, AboutUsActivity.class));
			break;
		case R.id.version:
			startActivity(new Intent(mContext, AppVersionActivity.class));
			break;
		case R.id.contact_service:
			Intent intentCall;
			// ACTION_CALL places the call straight away instead of opening the dialer, which
			// requires the CALL_PHONE permission at run time.
			intentCall = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getString(R.string.call_line)));
			startActivity(intentCall);
			break;
		case R.id.my_account:
			intent = new Intent(mContext, MyAccountDeatilActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_banking:
			startActivity(new Intent(mContext, BankingActivity.class));
			break;
		case R.id.banking_record:
			startActivity(new Intent(mContext, BankingRecordDetailActivity.class));
			break;
		case R.id.account_change_detail:
			startActivity(new Intent(mContext, AccountChangeDetailActivity.class));
			break;
		case R.id.change_login_password:
			intent = new Intent(mContext, LoginPasswordSetttingActivity.class);
			startActivity(intent);
			break;
		case R.id.change_pay_safe_password:
			intent = new Intent(mContext, PaySafePasswordSetttingActivity.class);
			startActivity(intent);
			break;
		case R.id.exit_login:
			// The logout request starts only when DialogItems invokes MappingServer on this
			// callback. A click alone sends nothing.
			DialogItems.setExitDialog(mContext, new ExitAppApplication() {
				@Override
				public void MappingServer() {
					exitLogin();
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * 加密数据退出登录
	 * 
	 */
	private void exitLogin() {
		String transferData;
		try {
			// The map is empty, so the plaintext is the JSON "{}". The server gets only the
			// encrypted, signed form of that empty object plus the id.
			Map<String, Object> paramData = new HashMap<String, Object>();
			transferData = AppEncryptUtil.encryptRequestData(JSON.toJSONString(paramData), encryptKeyTrim,
					signKeyTrim);
		} catch (Exception e1) {
			// If encryption throws, a retry message is shown and nothing is sent. Unlike the
			// network paths, this one does not restart the app.
			e1.printStackTrace();
			Util.showMsg(mContext, "系统处理出现异常,请重试！");
			return;
		}
		// A null result is treated as corrupted local data, so no request is sent.
		if (transferData == null) {
			Util.showMsg(mContext, "系统数据被破坏,请打开应用！");
			return;
		} else {
			progressDialog = new ProgressDialog(mContext);
			// The connection timeout is 180000 ms, or three minutes. GET responses are cached for
			// 10000 ms, which does not apply to this POST.
			http = new HttpUtils(180000);
			http.configCurrentHttpCacheExpiry(10000);
			// The shared cookie store sends the session cookie with the request, so the server can
			// tell which session to end.
			http.configCookieStore(AppConfig.COOKIE_STORE);
			RequestParams params = new RequestParams();
			params.addBodyParameter("data", transferData);
			params.addBodyParameter("id", operateId);
			http.send(HttpRequest.HttpMethod.POST, serverUrl + processLogoutUri, params, new RequestCallBack<String>() {

				@Override
				public void onStart() {
					progressDialog.setMessage("安全退出中...");
					progressDialog.show();
				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {

				}

				@Override
				public void onFailure(HttpException arg0, String msg) {
					// Even when the network fails, the app is restarted, so the user is logged out
					// locally whether or not the server saw the request.
					LogUtil.d(msg);
					progressDialog.dismiss();
					Util.showMsg(mContext, "网络连接不稳定，请重试!");
					// 关闭页面，重启应用
					restartApp();

				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					progressDialog.dismiss();
					try {
						// The reply is a JSON wrapper whose "data" field holds the encrypted
						// payload. A non-JSON body throws here and lands in the catch.
						String result = JSON.parseObject(responseInfo.result).getString("data");
						// 解密数据
						if ((result = AppEncryptUtil.decryptResponseData(result, encryptKeyTrim, signKeyTrim)) == null) {
							Util.showMsg(mContext, "系统数据被破坏,请打开应用！");
							// 重启应用
							restartApp();
							return;
						}
						// 获取主体数据
						JSONObject jsonResult = JSON.parseObject(result);
						// If "status" is missing, getBoolean returns null, and unboxing it throws
						// into the catch below. A false status shows the server's externalMessage
						// before restarting.
						if (!jsonResult.getBoolean("status")) {
							Util.showMsg(mContext, jsonResult.getString("externalMessage"));
							// 关闭应用重新打开
							restartApp();
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
						Util.showMsg(mContext, "验证信息失败，请重试");
					}
					// Reached when the status is true or after a caught exception. Every path
					// through onSuccess calls restartApp exactly once.
					restartApp();
				}

			});
		}

	}

	private void restartApp() {
		// finishAll runs before the splash starts, so the activities it tracks are finished first
		// and the splash opens as a fresh entry point.
		ExitApplication.getInstance().finishAll();
		startActivity(new Intent(mContext, SplashActivity.class));
	}

}
