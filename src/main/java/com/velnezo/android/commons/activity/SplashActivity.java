/*
 * Runs the launch screen: it shows the installed version, may check a server JSON for a newer
 * build, and then registers the client with the server before opening LoginAndRegisterActivity.
 * onCreate fills the views and URLs first. It then either starts a background version check or
 * posts a delayed enter message, and both paths reach the main-thread handler, which shows the
 * update dialog or calls initApp. initApp posts a value derived from a fresh RSA key map, decrypts
 * the reply with the same map, derives two keys from the returned strings, and saves them with the
 * user id before sharing the cookie store. Choosing to update instead downloads an APK, checks its
 * package name and signatures against this app, and hands it to the installer.
 */
package com.velnezo.android.commons.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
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
import com.velnezo.newversion.activity.LoginAndRegisterActivity;
import com.velnezo.newversion.android.config.AppConfig;
import com.velnezo.newversion.android.util.encrypt.AppEncryptUtil;
import com.velnezo.newversion.app.util.ApkUtil;
import com.velnezo.newversion.app.util.ExitApplication;
import com.velnezo.newversion.app.util.LogUtil;
import com.velnezo.newversion.app.util.Util;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 描述：welcome页面
 */
public class SplashActivity extends Activity {

    /**
     * Codes for handler messages: checkVersion picks one of them for the single message it sends,
     * and initMeathod posts CODE_ENTER_HOME directly.
     */
    protected static final int CODE_UPDATE_DIALOG = 0;
    protected static final int CODE_NET_ERROR = 1;
    protected static final int CODE_URL_ERROR = 2;
    protected static final int CODE_JSON_ERROR = 3;
    protected static final int CODE_ENTER_HOME = 4;

    /**
     * Reassigned by each save method to the preferences file it writes; initMeathod uses its own
     * local instead.
     */
    private SharedPreferences sp;
    private Context mContext;
    private String mVersionName; // 新版本的版本名
    private int mVersionCode;// 新版本的版本号
    private String mDescription; // 新版本的描述信息
    private String mDownloadUrl;// 服务器新版本下载地址
    /**
     * Client of the latest registration request, kept so cacheCookie reads the cookies of the same
     * client that made it.
     */
    private HttpUtils http;
    private ProgressDialog progressDialog;
    
    /**
     * Created afresh by each initApp call; its public part goes out with the request and its
     * private part decrypts the reply, so the callback uses whatever map this field holds when the
     * reply arrives.
     */
    private Map<String, Object> rsaKeyMap = null;
    /**
     * Filled from string resources in initView; initApp posts to serverUrl+processAppInitUri and
     * checkVersion fetches check_update_url+"update.json".
     */
    private String serverUrl,processAppInitUri,check_update_url;

    private TextView tvVersion;
    private TextView tvProgress,textSplashTip;
    private ImageView imgSplashItem;
    private Animation translate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        ExitApplication.getInstance().addActivity(this);
        mContext = this;
        
        // initView must run first, because it sets the URLs and the tip view that initApp,
        // checkVersion and their callbacks read.
        initView();
        initMeathod();
    }

    /**
     * 初始化调用方法
     */
    private void initMeathod() {
        // Reads the "auto_update" flag from the "config" file, defaulting to true when it was
        // never written, so a fresh install checks for updates.
        SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
        boolean autoUpdate = sp.getBoolean("auto_update", true);
        if (autoUpdate) {
            checkVersion();
        } else {
            // Without a check the splash still lasts 2500 ms, the same minimum that checkVersion
            // pads to, before the handler calls initApp.
            handler.sendEmptyMessageDelayed(CODE_ENTER_HOME, 2500);
        }
        
    }


    
    /**
     * Created as a field while the activity is built on the main thread, so messages sent from the
     * checkVersion thread are handled on the main thread, where dialogs and views can be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CODE_UPDATE_DIALOG:
                    showUpdateDialog();
                    break;
                // A failed version check does not block startup: the app still registers and
                // proceeds.
                case CODE_NET_ERROR:
                    LogUtil.e("网络异常");
                    initApp();
                    break;
                // These two codes only log and start nothing else.
                case CODE_URL_ERROR:
                    LogUtil.e("更新异常");
                    break;
                case CODE_JSON_ERROR:
                    LogUtil.e("更新异常");
                    break;
                case CODE_ENTER_HOME:
                    LogUtil.e("=======进入主页======");
                    initApp();
                    break;
            }
        }
    };

    /**
     * 注册客户端
     */
    private void initApp() {
        long logintime = System.currentTimeMillis();
        String dataReq;
        // Any failure while building the key material shows a message and returns before a request
        // is sent, leaving the user on the splash screen.
        try {
            rsaKeyMap = AppEncryptUtil.initRSAKey();
            String appVersionName = ApkUtil.getVersionName(mContext);
            LogUtil.e("app版本信息---"+appVersionName);
            dataReq = AppEncryptUtil.getRSAPublicKey(rsaKeyMap);
        } catch (Exception e) {
            e.printStackTrace();
            Util.showMsg(mContext, "系统处理出现异常,请重试");
            return;
        }
        // The 180 * 1000 ms argument is a three-minute timeout; the client's HTTP cache expiry is
        // set to 5000 ms.
        http = new HttpUtils(180 * 1000);
        http.configCurrentHttpCacheExpiry(5000);
        RequestParams params = new RequestParams();
        // The server receives the derived key string as the single body field "data".
        params.addBodyParameter("data",dataReq);

        /**
         * 访客客户端注册
         */
        http.send(HttpRequest.HttpMethod.POST, serverUrl+processAppInitUri, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtil.e("【splash 成功请求】 ====== "+responseInfo.result);
                try {
                    // The reply is JSON whose "data" string is decrypted with the private side of
                    // rsaKeyMap; the bytes are decoded with the platform default charset and
                    // parsed again as JSON.
                    JSONObject jsonResult = JSON.parseObject(responseInfo.result);
                    String dataRsp = jsonResult.getString("data");
                    byte[] dataAfterDecrypte = AppEncryptUtil.decryptDataByRSAPrivateKey(dataRsp, AppEncryptUtil.getRSAPrivateKey(rsaKeyMap));
                    String jsonResultDecode= new String(dataAfterDecrypte);
                    JSONObject decodedJson = JSON.parseObject(jsonResultDecode);
                    // A missing "status" unboxes null and throws, which falls into the catch below
                    // like any other malformed reply.
                    Boolean status = decodedJson.getBoolean("status");
                    // On false the server's "externalMessage" is shown and the user stays on the
                    // splash screen.
                    if(!status){
                        Util.showMsg(mContext, decodedJson.getString("externalMessage"));
                    }else{
                    	JSONObject resultDecode = decodedJson.getJSONObject("result");
                        String strRsaEncryptKeyFromServer = resultDecode.getString("encryptKey");
                        String strUserId = resultDecode.getString("id");
                        String strRsaSignKeyFromServer = resultDecode.getString("signKey");
                        String desPrivteKey;
                        String desValidateKey;
                        
                        // encryptKey must hold at least 32 characters and signKey at least 64.
                        // Each is split into two halves, for example characters 0–15 and 16–31,
                        // and a shorter value throws StringIndexOutOfBoundsException, which the
                        // catch below handles.
                        desPrivteKey = AppEncryptUtil.createFinalDesKey(
                                strRsaEncryptKeyFromServer.substring(0, 16),
                                strRsaEncryptKeyFromServer.substring(16, 32));
                        desValidateKey = AppEncryptUtil.createFinalSignKey(
                                strRsaSignKeyFromServer.substring(0, 32),
                                strRsaSignKeyFromServer.substring(32, 64));
                        //保存密钥和登陆ID至本地
                        saveVisitKeyMap(desPrivteKey, desValidateKey, strUserId);
                        //保存cookie信息
                        cacheCookie(http);


                        startActivity(new Intent(mContext, LoginAndRegisterActivity.class));
                        // Called right after startActivity so the slide animation applies to this
                        // transition.
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);//扩展如果需要

                        // finish removes the splash so that pressing back does not return to it.
                        finish();
                    }
                } catch (Exception e) {
                    // Parse, decrypt, split, cast and save errors all land here and leave the user
                    // on the splash with an error tip.
                    e.printStackTrace();
                    Util.showMsg(mContext, "验证信息失败，请检查网络再重试");
                    textSplashTip.setText(getString(R.string.init_error_tip));

                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                // Transport failures only show a message and a tip; no retry is scheduled here.
                LogUtil.e("【splash 请求失败】====="+msg);
                Util.showMsg(mContext, getString(R.string.network_error_tip));
                textSplashTip.setText(getString(R.string.network_error_tip));

            }
        });


    }

    /**
     * 初始化界面显示
     */
    private void initView() {
        tvVersion = (TextView) findViewById(R.id.tv_version);
        tvProgress = (TextView) findViewById(R.id.tv_progress);
        imgSplashItem = (ImageView) findViewById(R.id.imageview_welcome_loading_img);
        textSplashTip = (TextView) findViewById(R.id.textview_welcome_loading_tip);
        
        serverUrl = getString(R.string.server_url);
        processAppInitUri = getString(R.string.process_app_init_uri);
        check_update_url=getString(R.string.check_update_url);
        
        // For example, name 1.2.0 and code 12 show as 版本：1.2.0-12.
        tvVersion.setText("版本：" + getVersionName()+"-"+getVersionCode());
    }

    /**
     * 缓存cookie
     *
     * @param http
     */
    private void cacheCookie(HttpUtils http) {
        // The cast expects HttpUtils to wrap a DefaultHttpClient; AppConfig.COOKIE_STORE then
        // refers to this client's cookie store object itself.
        if (http != null) {
            DefaultHttpClient httpClient= (DefaultHttpClient)http.getHttpClient();
            AppConfig.COOKIE_STORE=httpClient.getCookieStore();
        }
    }

    /**
     * 缓存rsa密钥结果
     *
     * @param rsaKeyMap
     * @throws Exception
     */
    private void saveRSAKeyMap(Map<String, Object> rsaKeyMap) throws Exception {
        // Stores both halves of the key map in "SHARED_PREFERENCES_RSA", with the public one under
        // the key "data"; commit writes synchronously and its result is ignored.
        sp = mContext.getSharedPreferences(
                "SHARED_PREFERENCES_RSA", mContext.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("data",
                AppEncryptUtil.getRSAPublicKey(rsaKeyMap));
        editor.putString("RSA_PRIVATE_KEY",
                AppEncryptUtil.getRSAPrivateKey(rsaKeyMap));
        editor.commit();
    }

    /**
     * 设备PID
     *
     * @param pid
     */
    private void saveDevicePID(String pid) {
        // Keeps a single device id under "DEVICE_PID" in its own preferences file; a new call
        // overwrites the old value.
        sp = mContext.getSharedPreferences(
                "SHARED_PREFERENCES_DEVICE", mContext.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("DEVICE_PID", pid);
        editor.commit();
    }

    /**
     * 缓存密钥结果
     *
     * @param desPrivteKey
     * @param desValidateKey
     * @throws Exception
     */
    private void saveVisitKeyMap(String desPrivteKey, String desValidateKey,
                                 String strUserId) throws Exception {
        // The three values go into one editor and a single commit, so they are written together
        // under keys taken from AppConfig.
        sp = mContext.getSharedPreferences(
                "SHARED_PREFERENCES_VISIT_KEYS", mContext.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(AppConfig.KEY_TRANSFER_DES_PRIVATE_DATA,
                desPrivteKey);
        editor.putString(AppConfig.KEY_TRANSFER_VALIDATE_DATA,
                desValidateKey);
        editor.putString(AppConfig.KEY_LOGIN_ID,
                strUserId);
        editor.commit();
    }

    /**
     * Returns the versionName of the installed package, or null when the package lookup fails.
     */
    private String getVersionName() {
        PackageManager packageManager = getPackageManager();
        String packageName = getPackageName();
        int versionCode = -1;
        String versionName = null;
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(packageName, 0);
            versionCode = packInfo.versionCode;
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            LogUtil.e("Exception 没找到包名");
        }
        return versionName;
    }


    /**
     * 弹出对话框，提示用户更新
     */
    protected void showUpdateDialog() {
        // Only the positive button downloads. The negative button and cancelling the dialog both
        // go on to initApp, so the user can reach login without updating.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("最新版本：" + mVersionName).setMessage(mDescription)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downLoad();
                    }
                }).setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //取消更新，进入主页面
                initApp();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // 取消事件，进入主页面
                initApp();
            }
        }).show();

    }


    /**
     * 下载新版本，替换当前versions
     */
    protected void downLoad() {
        // The APK is written to update.apk at the root of external storage, so storage must be
        // mounted; otherwise only a message appears and startup does not continue.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            tvProgress.setVisibility(View.VISIBLE);

            String path = Environment.getExternalStorageDirectory() + "/update.apk";
            HttpUtils http = new HttpUtils(180 * 1000);
            http.download(mDownloadUrl, path, new RequestCallBack<File>() {
                /**
                 * 下载时的回调
                 * */
                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    LogUtil.e("下载进度" + current + "/" + total);
                    // Shows a whole percent: 512 of 2048 bytes gives 512*100/2048 = 25.
                    // Multiplying before dividing keeps integer division from collapsing the
                    // result to 0.
                    tvProgress.setText("下载进度" + current * 100 / total);
                }

                /**
                 * 下载失败回调信息
                 */
                @Override
                public void onFailure(HttpException error, String msg) {
                    // On failure the library's message is shown and nothing else runs.
                    Util.showMsg(mContext, msg);

                }

                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    LogUtil.e("新版本-----下载成功\n路径地址：" + responseInfo.result.getPath());
                    // The file is checked before the installer sees it, and a mismatch deletes it.
                    if (!isSignedLikeThisApp(responseInfo.result)) {
                        responseInfo.result.delete();
                        Util.showMsg(mContext, "安装包校验失败");
                        return;
                    }
                    // 下载成功后安装
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setDataAndType(Uri.fromFile(responseInfo.result), "application/vnd.android.package-archive");
                    // The installer is opened by an ACTION_VIEW intent that carries the package
                    // MIME type on a file URI.
                    startActivityForResult(intent, 0);
                }
            });
        } else {
            Util.showMsg(mContext, "没有SD卡！");
        }
    }

    /**
     * 判断安装包的包名和签名是否与当前程序一致
     */
    private boolean isSignedLikeThisApp(File apk) {
        PackageManager packageManager = getPackageManager();
        // getPackageArchiveInfo parses the downloaded file; null means it could not be read as an
        // APK.
        PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        // Rejects an archive with no signatures or with a different package name, for example an
        // APK for another app signed with the same key.
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || !getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the signature arrays element by element and in order, so the
            // archive must carry exactly the installed app's signers.
            return Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 检测更新方法（联网检测，是否有更新）
     */
    private void checkVersion() {
        // The start time is taken on the calling thread so the padding below counts the whole
        // check.
        final long startTime = System.currentTimeMillis();
        // Network work runs on a new thread, and its result reaches the UI only through one
        // handler message.
        Thread t = new Thread() {
            @Override
            public void run() {
                // Message.obtain() starts with what = 0, which is CODE_UPDATE_DIALOG, so the
                // default is set to entering the app: a reply other than 200 offers no update.
                Message msg = Message.obtain();
                msg.what = CODE_ENTER_HOME;
                HttpURLConnection conn = null;
                try {
                    // check_update_url must end with a separator, because "update.json" is
                    // appended directly.
                    URL url = new URL(check_update_url+"update.json");
                    LogUtil.e("更新url--" + url);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    // Connecting and reading each give up after 5 s, and the resulting exception
                    // becomes CODE_NET_ERROR.
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    conn.connect();
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = conn.getInputStream();
                        String result = Util.readFromStream(in);
                        JSONObject jo = JSON.parseObject(result);
                        mVersionName = jo.getString("versionName");
                        mVersionCode = jo.getIntValue("versionCode");
                        mDescription = jo.getString("description");
                        mDownloadUrl = jo.getString("downloadUrl");
                        LogUtil.e("新版本app版本信息:\n" + mVersionName + "==" + mVersionCode + "==" + mDescription + "==" + mDownloadUrl);
                        LogUtil.e("当前版本:" + getVersionCode());
                        // An update is offered only when the server code is strictly higher, for
                        // example 12 against an installed 11; equal codes enter the app.
                        if (mVersionCode > getVersionCode()) {
                            msg.what = CODE_UPDATE_DIALOG;
                        } else {
                            msg.what = CODE_ENTER_HOME;
                        }
                    }
                } catch (Exception e) {
                    //网络异常
                    // The handler enters the app for CODE_NET_ERROR, on the main thread and after
                    // the padding below.
                    msg.what = CODE_NET_ERROR;
                } finally {
                    // Pads the splash to at least 2500 ms: a check that takes 800 ms sleeps 1700
                    // ms more, while a slower check sends at once.
                    long endTime = System.currentTimeMillis();
                    long timeUsed = endTime - startTime;
                    if (timeUsed < 2500) {
                        try {
                            Thread.sleep(2500 - timeUsed);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }
                    // Sent from finally, so success, a non-200 reply or an exception each produce
                    // exactly one message.
                    handler.sendMessage(msg);
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        };
        t.start();
    }

    /**
     * 获取当前程序的版本号
     *
     * @return
     */
    private int getVersionCode() {
        // Stays 0 if the lookup fails, so any positive server versionCode then counts as newer.
        int versionCode = 0;
        PackageManager packageManager = getPackageManager();
        String packageName = getPackageName();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(packageName, 0);
            versionCode = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }


    /**
     * 初始化动画方法
     */
    private void initAnimation() {
        // Loads splash_loading and attaches it to the loading image through the listener set
        // below.
        translate = AnimationUtils.loadAnimation(this, R.anim.splash_loading);
        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 结束后重新开始，循环播放
                animation.reset();
                // Resetting and then calling startNow replays the animation after every end, which
                // makes an endless loop.
                animation.startNow();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imgSplashItem.setAnimation(translate);
    }
}
