/*
 * Hosts the app's main screen: four tab fragments share one container, and a tab switch hides
 * every fragment and then adds or shows the chosen one. The third tab only shows a notice. On
 * create it reads the login id and two keys from shared preferences and rebinds fragments restored
 * by tag. It then picks a tab from the "turnFlag" extra or the saved position and posts an
 * encrypted empty payload to a validation URL, keeping the returned cookies on success. The back
 * key opens a dialog whose callback posts an encrypted logout; once that request is sent, the app
 * exits whatever the outcome.
 */
package com.velnezo.newversion.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.android.config.AppConfig;
import com.velnezo.newversion.android.util.encrypt.AppEncryptUtil;
import com.velnezo.newversion.app.util.BaseApplication;
import com.velnezo.newversion.app.util.ExitApplication;
import com.velnezo.newversion.app.util.LogUtil;
import com.velnezo.newversion.app.util.UiUtils;
import com.velnezo.newversion.app.util.Util;
import com.velnezo.newversion.home.fragment.HomeVelnezoLepuFragment;
import com.velnezo.newversion.home.fragment.HomeVelnezoMannagementFragment;
import com.velnezo.newversion.home.fragment.HomeVelnezoOrderFragment;
import com.velnezo.newversion.home.fragment.HomeVelnezoWalletFragment;
import com.velnezo.newversion.interfaces.ExitAppApplication;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * 首页类
 * 
 */
public class IndexActivity extends FragmentActivity implements
		View.OnClickListener {
	/**
	 * Bundle key under which onSaveInstanceState stores the selected tab index and onCreate reads
	 * it back.
	 */
	private static final String PRV_POSITION = "PRV_POSITION";
	/**
	 * Tags are indexed by tab number: setTabSelection adds fragment N with FRAGMENT_TAG[N], and
	 * onCreate finds restored fragments by the same tag.
	 */
	private static final String[] FRAGMENT_TAG = { "lupufrag", "orderfrag",
			"walletfrag", "mannagementfrag" };

	/**
	 * 四个tab项按钮布局
	 */
	private LinearLayout layout_leshenghuo, layout_order, layout_wallet,
			layout_personal;

	/**
	 * 四个tab项 图标
	 */
	private ImageView iv_leshenghuo, iv_order, iv_wallet, iv_personal;

	/**
	 * 四个tab项 图标对应文字
	 */
	private TextView tv_leshenghuo, tv_order, tv_wallet, tv_personal;

	/**
	 * 四个Fragment 乐朴宝|订单|钱包|个人
	 */
	private HomeVelnezoLepuFragment lepuFragment;

	/**
	 * Each fragment field stays null until its tab is first selected or the fragment is found
	 * after recreation; hideFragments skips the null ones.
	 */
	private HomeVelnezoOrderFragment orderFragment;

	private HomeVelnezoWalletFragment walltetFragment;

	private HomeVelnezoMannagementFragment mannagementFragment;

	// 定义FragmentManager对象
	private FragmentManager fragmentManager;

	// 定义FragmentTransaction对象
	private FragmentTransaction fragmentTransaction;

	// 获取上下文
	private Context mContext;

	// POSITION
	private int position = 0;

	// 全局等待对话框
	private ProgressDialog progressDialog;

	/**
	 * Reassigned by every request. The validation success handler reads cookies from whichever
	 * client this field holds when the response arrives, which may be the logout client if exitApp
	 * ran in between.
	 */
	private HttpUtils http;
	// 用户操作员标识ID
	private String operateId;
	// 密钥对
	private String encryptKeyTrim;
	/**
	 * Passed with encryptKeyTrim to every encrypt and decrypt call; both are null when the
	 * preference is absent.
	 */
	private String signKeyTrim;

	// 缓存存储
	private SharedPreferences sp;

	// 服务器地址和相关URI
	private String serverUrl;
	/**
	 * Appended to serverUrl to form the logout POST target.
	 */
	private String logoutUri;
	private String webValidateUrl;// 登录授权验证微信地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);

		// Registers this activity with ExitApplication, whose exit() is what the logout callbacks
		// call.
		ExitApplication.getInstance().addActivity(this);
		mContext = this;
		// Values missing from this preference file come back as null and are passed on unchecked
		// to encryption and as the "id" body parameter.
		sp = mContext.getSharedPreferences("SHARED_PREFERENCES_VISIT_KEYS", MODE_PRIVATE);
		operateId = sp.getString(AppConfig.KEY_LOGIN_ID, null);
		encryptKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_DES_PRIVATE_DATA,
				null);
		signKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_VALIDATE_DATA, null);
		fragmentManager = getSupportFragmentManager();

		// After recreation the fragment manager has already re-added the fragments. Rebinding the
		// fields by tag makes setTabSelection hide and show them instead of adding a second copy
		// of each.
		if (savedInstanceState != null) {
			position = savedInstanceState.getInt(PRV_POSITION, position);
			lepuFragment = (HomeVelnezoLepuFragment) fragmentManager
					.findFragmentByTag(FRAGMENT_TAG[0]);
			orderFragment = (HomeVelnezoOrderFragment) fragmentManager
					.findFragmentByTag(FRAGMENT_TAG[1]);
			walltetFragment = (HomeVelnezoWalletFragment) fragmentManager
					.findFragmentByTag(FRAGMENT_TAG[2]);
			mannagementFragment = (HomeVelnezoMannagementFragment) fragmentManager
					.findFragmentByTag(FRAGMENT_TAG[3]);
		}

		// initView must run before setTabSelection, which colours the tab views it looks up.
		initData();
		initView();

		// fragment跳转参数设置
		int turnFlag = getIntent().getIntExtra("turnFlag", 100);
		// The extra defaults to 100, which is treated as "no explicit tab". For example, turnFlag
		// 1 opens the order tab even when a saved position exists.
		LogUtil.e("fragment跳转----turnFlag==============>" + turnFlag);
		
		if (turnFlag != 100) {
			// setTabSelection 自行创建并提交事务
			setTabSelection(turnFlag);
		} else {
			// With no extra and no saved state, position is still 0, so the first tab opens.
			setTabSelection(position);
		}

		/**
		 * 微信接收后返回以后与微信交互
		 */
		sendLoginReceiveDataToWechat();

	}

	/**
	 * 加载参数初始化
	 */
	private void initData() {
		// Resource strings are resolved once here; webValidateUrl is the web server base joined
		// directly to the validation path, with no separator added.
		serverUrl = getString(R.string.server_url);
		logoutUri = getString(R.string.logout_uri);
		webValidateUrl = getString(R.string.web_server_url)
				+ getString(R.string.web_validate_login_uri);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// Each tab has a layout (the click target), an icon and a label; clearSelection and
		// setTabSelection restyle the icon and label pairs.
		layout_leshenghuo = (LinearLayout) findViewById(R.id.layout_leshenghuo);
		layout_order = (LinearLayout) findViewById(R.id.layout_order);
		layout_wallet = (LinearLayout) findViewById(R.id.layout_wallet);
		layout_personal = (LinearLayout) findViewById(R.id.layout_personal);

		iv_leshenghuo = (ImageView) findViewById(R.id.iv_leshenghuo);
		iv_order = (ImageView) findViewById(R.id.iv_order);
		iv_wallet = (ImageView) findViewById(R.id.iv_wallet);
		iv_personal = (ImageView) findViewById(R.id.iv_personal);

		tv_leshenghuo = (TextView) findViewById(R.id.tv_leshenghuo);
		tv_order = (TextView) findViewById(R.id.tv_order);
		tv_wallet = (TextView) findViewById(R.id.tv_wallet);
		tv_personal = (TextView) findViewById(R.id.tv_personal);

		layout_leshenghuo.setOnClickListener(this);
		layout_order.setOnClickListener(this);
		layout_wallet.setOnClickListener(this);
		layout_personal.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Maps each tab layout to its index 0 to 3. Index 2 reaches setTabSelection but only
		// produces the notice.
		switch (v.getId()) {
		//乐圣活
		case R.id.layout_leshenghuo:
			setTabSelection(0);
			break;
			
		//乐存宝
		case R.id.layout_order:
			setTabSelection(1);
			break;
			
		//乐钱包
		case R.id.layout_wallet:
			setTabSelection(2);
			break;
			
		//乐个人
		case R.id.layout_personal:
			setTabSelection(3);
			break;
			
		default:
			break;
		}
	}

	/**
	 * 根据传入的index参数来设置选中的tab页
	 * 
	 * @param index
	 */
	private void setTabSelection(int index) {
		// 每次选中之前都需要重新实例化FragmentTransaction对象
		fragmentTransaction = fragmentManager.beginTransaction();
		// Index 2 only shows a notice. No transaction is committed, so the fragment already on
		// screen stays visible and the tab highlights and recorded position are not changed.
		if (index == 2) {
			// Because index 2 returns here, the case 2 branch below runs only if this check
			// changes.
			Util.showMsg(mContext, "功能暂未开放，敬请等待!");
		} else {
			// 将当前选择fragment index记录
			this.position = index;
			// 每次选中之前，把所有的控件都设置为暗色
			clearSelection();
			// 先隐藏所有的fragment
			hideFragments(fragmentTransaction);
			// An index outside 0 to 3, such as a turnFlag of 5, still records the position, clears
			// every highlight and hides every fragment, so the container is left empty.
			switch (index) {
			case 0:
				tv_leshenghuo.setTextColor(UiUtils.getResource().getColor(R.color.foot_selected));
				iv_leshenghuo.setImageResource(R.drawable.tab_velnezo_select);
				if (lepuFragment == null) {
					// add attaches the new fragment with its tag so it can be found again after
					// recreation; later selections only show it.
					lepuFragment = new HomeVelnezoLepuFragment();
					fragmentTransaction.add(R.id.content, lepuFragment,
							FRAGMENT_TAG[index]);
				} else {
					fragmentTransaction.show(lepuFragment);
				}
				break;
			case 1:
				tv_order.setTextColor(UiUtils.getResource().getColor(R.color.foot_selected));
				iv_order.setImageResource(R.drawable.tab_lecunbao_pressed);
				if (orderFragment == null) {
					orderFragment = new HomeVelnezoOrderFragment();
					fragmentTransaction.add(R.id.content, orderFragment,
							FRAGMENT_TAG[index]);
				} else {
					fragmentTransaction.show(orderFragment);
				}
				break;
			case 2:
				tv_wallet.setTextColor(UiUtils.getResource().getColor(R.color.foot_selected));
				iv_wallet.setImageResource(R.drawable.wallet_select);
				if (walltetFragment == null) {
					walltetFragment = new HomeVelnezoWalletFragment();
					fragmentTransaction.add(R.id.content, walltetFragment,
							FRAGMENT_TAG[index]);
				} else {
					fragmentTransaction.show(walltetFragment);
				}
				break;
			case 3:
				tv_personal.setTextColor(UiUtils.getResource().getColor(R.color.foot_selected));
				iv_personal.setImageResource(R.drawable.personal_select);
				if (mannagementFragment == null) {
					mannagementFragment = new HomeVelnezoMannagementFragment();
					fragmentTransaction.add(R.id.content, mannagementFragment,
							FRAGMENT_TAG[index]);
				} else {
					fragmentTransaction.show(mannagementFragment);
				}
				break;
			default:
				break;
			}
			// A fresh transaction is started on each call because a committed transaction cannot
			// be reused.
			fragmentTransaction.commit();
		}
	}

	/**
	 * 退出程序
	 */
	private void exitApp() {
		// 组装数据
		String transferData;
		try {
			// The logout payload is an empty map, so "{}" is what gets encrypted and signed.
			Map<String, Object> paramData = new HashMap<String, Object>();
			String param = JSON.toJSONString(paramData);
			transferData = AppEncryptUtil.encryptRequestData(param,
					encryptKeyTrim, signKeyTrim);
		} catch (Exception e1) {
			e1.printStackTrace();
			Util.showMsg(mContext, "系统处理出现异常,请重试！");
			return;
		}

		// A null result from encryption is reported as corrupted data and nothing is sent.
		if (transferData == null) {
			Util.showMsg(mContext, "系统数据被破坏,请打开应用！");
			return;
		}
		// The dialog is created per call and shown in onStart, so it only appears once the request
		// actually begins.
		progressDialog = new ProgressDialog(mContext);
		http = new HttpUtils();
		// Sets a 10000 ms expiry for cached responses on this client.
		http.configCurrentHttpCacheExpiry(10000);
		// Shares AppConfig.COOKIE_STORE so the logout request carries the same session cookies as
		// other requests that use this store.
		http.configCookieStore(AppConfig.COOKIE_STORE);

		RequestParams params = new RequestParams();
		params.addBodyParameter("data", transferData);
		params.addBodyParameter("id", operateId);

		http.send(HttpRequest.HttpMethod.POST, serverUrl + logoutUri, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						progressDialog.setMessage("正在安全退出中...");
						progressDialog.show();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onFailure(HttpException exception, String message) {
						LogUtil.d(message);
						progressDialog.dismiss();
						Util.showMsg(mContext, "网络连接不稳定，请重试!");
						// The app exits even when the logout request fails.
						ExitApplication.getInstance().exit();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtil.e("【退出App请求成功-】---" + responseInfo.result);
						progressDialog.dismiss();
						try {
							// The response body is JSON whose "data" field holds the encrypted
							// reply; decryption returns null on failure, which is handled just
							// below.
							String result = JSON.parseObject(responseInfo.result)
									.getString("data");

							result = AppEncryptUtil.decryptResponseData(result,
									encryptKeyTrim, signKeyTrim);
							if (result == null) {
								Util.showMsg(mContext, "系统数据被破坏,请打开应用！");
								ExitApplication.getInstance().exit();
								return;
							}
							JSONObject jsonResult = JSON.parseObject(result);
							// A missing "status" unboxes null and throws, so it lands in the catch
							// block.
							boolean status = jsonResult.getBoolean("status");
							if (!status) {
								Util.showMsg(mContext,
										jsonResult.getString("externalMessage"));
								ExitApplication.getInstance().exit();
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
							Util.showMsg(mContext, "验证信息失败，请重试");
						}
						ExitApplication.getInstance().exit();

					}

				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every back press opens the dialog; exitApp runs only through its MappingServer callback.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Util.setAlertDialog("再按一次退出程序", this, new ExitAppApplication() {

				@Override
				public void MappingServer() {
					exitApp();
				}

			});
		}
		// Returns false for every key, including back, and never calls super.onKeyDown.
		return false;
	}

	/**
	 * 清除掉所有的选中状态。
	 */
	public void clearSelection() {
		// Resets every tab to its unselected colour and icon so that only the tab chosen
		// afterwards is highlighted.
		tv_leshenghuo.setTextColor(UiUtils.getResource().getColor(R.color.foot_unselected));
		iv_leshenghuo.setImageResource(R.drawable.tab_velnezo_default);

		tv_order.setTextColor(UiUtils.getResource().getColor(R.color.foot_unselected));
		iv_order.setImageResource(R.drawable.tab_lecunbao_normal);

		tv_wallet.setTextColor(UiUtils.getResource().getColor(R.color.foot_unselected));
		iv_wallet.setImageResource(R.drawable.wallet_default);

		tv_personal.setTextColor(UiUtils.getResource().getColor(R.color.foot_unselected));
		iv_personal.setImageResource(R.drawable.personal_default);
	}

	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// Only fragments already created or restored are hidden; null fields are skipped.
		if (lepuFragment != null) {
			transaction.hide(lepuFragment);
		}
		if (orderFragment != null) {
			transaction.hide(orderFragment);
		}
		if (walltetFragment != null) {
			transaction.hide(walltetFragment);
		}
		if (mannagementFragment != null) {
			transaction.hide(mannagementFragment);
		}
	}

	/**
	 * 保存当前的fragment位置
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The position is stored before super so it is part of the saved state. Index 2 never
		// changes the position, so it is never saved.
		outState.putInt(PRV_POSITION, position);
		super.onSaveInstanceState(outState);
		LogUtil.e("记录当前的位置---position-----" + position);
	}

	/**
	 * 向微信验证地址发送登录数据进行授权，授权成功后保存cookie
	 */
	private void sendLoginReceiveDataToWechat() {
		LogUtil.e("【微信验证】" + operateId);
		// Stays null if encryption throws, so the null branch below also runs and a second notice
		// is shown after the exception message.
		String transferData = null;
		try {
			Map<String, Object> dataMap = new HashMap<String, Object>();
			String param = JSON.toJSONString(dataMap);
			transferData = AppEncryptUtil.encryptRequestData(param,
					encryptKeyTrim, signKeyTrim);
		} catch (Exception e) {
			e.printStackTrace();
			Util.showMsg(mContext, "系统处理出现异常，请重试！");
		}
		if (transferData == null) {
			Util.showMsg(mContext, "系统数据被破坏,请打开应用！");
		} else {
			// This client uses a 3 * 60000 = 180000 ms timeout, far longer than the logout client,
			// which uses the default.
			http = new HttpUtils(3 * 60000);
			http.configCookieStore(AppConfig.COOKIE_STORE);
			http.configCurrentHttpCacheExpiry(10000);
			RequestParams params = new RequestParams();
			params.addBodyParameter("data", transferData);
			params.addBodyParameter("id", operateId);

			http.send(HttpRequest.HttpMethod.POST, webValidateUrl, params,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {

						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {

						}

						@Override
						public void onFailure(HttpException exception,
								String message) {
							LogUtil.e("微信验证请求失败，请重试!");
							Util.showMsg(mContext, "微信验证请求失败，请重试!");
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							LogUtil.e("====微信访问成功===" + responseInfo.toString());
							LogUtil.e("访问结果---" + responseInfo.result);
							try {
								// Unlike the logout reply, this response is read as plain JSON
								// with a top-level "status" and is not decrypted.
								boolean status = JSON.parseObject(
										responseInfo.result).getBoolean("status");
								if (status) {
									LogUtil.e("====授权成功===" + responseInfo.toString());
									if (http != null) {
										// Reads the cookies gathered by the underlying client
										// during the exchange. The saved list is replaced only
										// when it is non-empty, so an empty store leaves the
										// earlier cookies in place.
										DefaultHttpClient httpClient = (DefaultHttpClient) http.getHttpClient();
										List<Cookie> cookies = httpClient.getCookieStore().getCookies();
										if (cookies.size() > 0) {
											BaseApplication.setWeChatCookies(cookies);
										}
									}
									// The JSESSIONID from the response header, if any, is stored as well,
									// with the domain set to the host of the validation URL.
									setWeChatCookieStore(responseInfo,
											webValidateUrl);
								}
							} catch (Exception e) {
								e.printStackTrace();
								Util.showMsg(mContext, "授权失败");
							}
						}
					});
		}
	}

	/**
	 * 保存cookie
	 * 
	 * @param httpResponse
	 * @param url
	 */
	public static void setWeChatCookieStore(ResponseInfo httpResponse,
			String url) {
		// Without a Set-Cookie header the session is already in the shared cookie store.
		if (httpResponse.getFirstHeader("Set-Cookie") == null) {
			// Only the first Set-Cookie header is read; any later ones are ignored.
			return;
		}
		String setCookie = httpResponse.getFirstHeader("Set-Cookie")
				.getValue();
		LogUtil.e("JSESSIONID==setCookie===" + setCookie);
		// The first 11 characters, the length of "JSESSIONID=", are dropped and the value runs up
		// to the first ";". For example, "JSESSIONID=abc123; Path=/" gives substring(11, 17) =
		// "abc123". A header without ";" throws here, and the caller reports "授权失败".
		String JSESSIONID = setCookie.substring("JSESSIONID=".length(),
				setCookie.indexOf(";"));
		BasicClientCookie cookie = new BasicClientCookie("JSESSIONID",
				JSESSIONID);
		try {
			// If the URL does not parse, the cookie is still stored but with no domain set.
			URL urlObj = new URL(url);
			cookie.setDomain(urlObj.getHost());
		} catch (Exception ex) {
			LogUtil.e("====保存cookie异常===" + ex.getMessage());
		}
		LogUtil.e("JSESSIONID==Cookie===" + cookie);
		// Added to the cookies already saved from the client store rather than replacing them.
		BaseApplication.addWeChatCookies(cookie);
	}

}
