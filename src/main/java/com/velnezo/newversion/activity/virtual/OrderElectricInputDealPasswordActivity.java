/*
 * Collects a six-digit trade password on an on-screen keypad and submits an electricity-bill
 * payment with it. A GridView of twelve keys writes digits into six asterisk-masked TextViews, and
 * currentIndex tracks the last filled box. The pay button reads all six boxes, MD5-hashes the
 * joined digits and adds the hash to the order fields passed in the launching Intent. That map is
 * serialized to JSON, encrypted and signed with keys from SharedPreferences, and POSTed with the
 * login id. The decrypted reply either shows the server's message or opens the success screen and
 * closes this one.
 */
package com.velnezo.newversion.activity.virtual;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.activity.virtual.rechargeresult.OrderPhoneRechargeSuccessActivity;
import com.velnezo.newversion.android.config.AppConfig;
import com.velnezo.newversion.android.util.encrypt.AppEncryptUtil;
import com.velnezo.newversion.android.util.encrypt.MD5Coder;
import com.velnezo.newversion.app.util.Util;
import com.velnezo.newversion.view.AsteriskPasswordTransformationMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 输入交易密码
 */
public class OrderElectricInputDealPasswordActivity extends Activity implements View.OnClickListener{

    private GridView gridView;
    private ImageView ivCancleOrder;
    /**
     * Twelve key maps in keypad order, each with a single "name" entry that is both the label the
     * adapter draws and the text copied into a box on click.
     */
    private ArrayList<Map<String ,String>> valueList;
    /**
     * Index of the last filled box, from -1 (none) to 5 (all six); each keypad press moves it by
     * exactly one, so boxes fill and clear only from the right end of the filled run.
     */
    private int currentIndex=-1;    //用于记录当前输入密码格位置
    /**
     * The six password boxes, in the order their digits are joined into the password.
     */
    private TextView[] tvList;
    private Context mContext;
    private RelativeLayout finishPay;
    /**
     * Joined digits of the six boxes; the pay click rebuilds it from empty before hashing.
     */
    private String strPassword;
    private TextView tvForget;
    /*********************uri*******************/
    private String serverUrl;
    /**
     * Path appended to serverUrl to form the payment POST address.
     */
    private String electricRechargeUri;

    private SharedPreferences sp;                                   //本地存储
    /**
     * Read on each pay click and used both to encrypt the request and to decrypt the reply.
     */
    private String encryptKeyTrim;                                   //加密密钥
    private String signKeyTrim;                                      //数字签名密钥
    private HttpUtils http;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_input_deal_password);

        mContext=this;
        // Must follow setContentView, since initView looks up views in the inflated layout.
        initView();
    }

    private void initView() {
        finishPay= (RelativeLayout) findViewById(R.id.finish_pay);
        ivCancleOrder= (ImageView) findViewById(R.id.iv_cancle_order_pay);

        serverUrl=getString(R.string.server_url);
        electricRechargeUri=getString(R.string.process_electric_recharge_app_uri);

        valueList=new ArrayList<>();
        tvList=new TextView[6];
        //对应布局中的密码
        tvList[0]= (TextView) findViewById(R.id.tv_pass1);
        tvList[1]= (TextView) findViewById(R.id.tv_pass2);
        tvList[2]= (TextView) findViewById(R.id.tv_pass3);
        tvList[3]= (TextView) findViewById(R.id.tv_pass4);
        tvList[4]= (TextView) findViewById(R.id.tv_pass5);
        tvList[5]= (TextView) findViewById(R.id.tv_pass6);

        //设置输入格为*号显示
        tvList[0].setTransformationMethod(new AsteriskPasswordTransformationMethod());
        tvList[1].setTransformationMethod(new AsteriskPasswordTransformationMethod());
        tvList[2].setTransformationMethod(new AsteriskPasswordTransformationMethod());
        tvList[3].setTransformationMethod(new AsteriskPasswordTransformationMethod());
        tvList[4].setTransformationMethod(new AsteriskPasswordTransformationMethod());
        tvList[5].setTransformationMethod(new AsteriskPasswordTransformationMethod());

        gridView= (GridView) findViewById(R.id.gv_keybord);

        ivCancleOrder.setOnClickListener(this);

        // Called last because it needs gridView and tvList already assigned.
        setView();
    }

    /**
     * 设置显示
     */
    private void setView() {
        // Loop values i = 1..12 land at positions 0..11: positions 0-8 carry "1"-"9", position 9
        // (i=10) is blank, position 10 (i=11) carries "0", and position 11 (i=12) is the backspace
        // label "<<-".
        for (int i = 1; i < 13; i++) {
            Map<String, String> map = new HashMap<String, String>();
            if (i < 10) {
                map.put("name", String.valueOf(i));
            } else if (i==10) {
                map.put("name","");
            } else if (i == 12) {
                map.put("name", "<<-");
            }else if (i == 11) {
                map.put("name",String.valueOf(0));
            }
            this.valueList.add(map);
        }
        // adapter is a field initializer, so it already exists when onCreate reaches this line.
        gridView.setAdapter(adapter);	//设置适配器

        //添加每一项的点击事件
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0-8 and 10 are digit keys, and blank position 9 is ignored. The
                // pre-increment writes into the next empty box: with currentIndex at 2, pressing
                // "7" fills tvList[3] and leaves currentIndex at 3. At 5 the press is dropped.
                if(position<11&&position!=9){
                    if(currentIndex>=-1&&currentIndex<5){
                        tvList[++currentIndex].setText(valueList.get(position).get("name"));
                    }
                }
                else if (position == 11) {
                    // Backspace clears the last filled box and then steps back. From currentIndex
                    // 3 it empties tvList[3] and leaves 2; at -1 nothing is filled and the press
                    // is ignored.
                    if(currentIndex-1>=-1){
                        tvList[currentIndex--].setText("");
                    }
                }
            }
        });

        setOnFinishInput();
        finishPayMethod();
    }

    /**
     * 设置监听方法，在第6位输入完成后触发
     */
    public void setOnFinishInput(){
        tvList[5].addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs only when the sixth box holds one character, right after the last digit; a
                // backspace there leaves length 0 and skips the rebuild.
                if (s.toString().length()==1){
                    //获取当前密码
                    strPassword="";
                    for(int i=0;i<6;i++){
                        strPassword+=tvList[i].getText().toString().trim();
                    }
                }
            }
        });
    }

    /**
     * 支付点击触发事件
     */
    public void finishPayMethod() {
        finishPay.setOnClickListener(new View.OnClickListener() {
            // Hash for the current click, set before the request map is built.
            private String mdStrPassword;

            @Override
            public void onClick(View v) {
                // Reset so digits from an earlier attempt are not appended to.
                strPassword="";
                for(int i=0;i<6;i++){
                    // Any empty box stops the submit with a message before keys are read or a
                    // request is made; because boxes fill left to right, an empty box means fewer
                    // than six digits.
                    if (tvList[i].getText().toString().equals("")){
                        Util.showMsg(mContext, "密码格式不正确，请重新输入");
                        return;
                    }
                    strPassword+=tvList[i].getText().toString().trim();
                }

                // Order fields supplied by the launching screen; an absent extra comes back as
                // null.
                Intent paramIntent = getIntent();
                String type = paramIntent.getStringExtra("type");
                String dartId = paramIntent.getStringExtra("dartId");
                String cityId = paramIntent.getStringExtra("cityId");
                String assetsId = paramIntent.getStringExtra("assetsId");
                String customerNumber = paramIntent.getStringExtra("customerNumber");
                String rechargeTokenCode = paramIntent.getStringExtra("rechargeTokenCode");
                String rechargeMoney = paramIntent.getStringExtra("rechargeMoney");
                String contactPhone = paramIntent.getStringExtra("contactPhone");

                // Login id and both keys are read from SharedPreferences on each click.
                sp = mContext.getSharedPreferences("SHARED_PREFERENCES_VISIT_KEYS", Context.MODE_PRIVATE);
                final String loginId = sp.getString(AppConfig.KEY_LOGIN_ID, null);
                encryptKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_DES_PRIVATE_DATA, null);
                signKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_VALIDATE_DATA, null);

                // Shown in onStart and dismissed in both onFailure and onSuccess.
                progressDialog = new ProgressDialog(mContext);
                progressDialog.setMessage("支付中...");

                //MD5加密
                try {
                    // Only the hash is sent; if hashing throws, the click ends without a request.
                    mdStrPassword = MD5Coder.md5(strPassword);
                } catch (Exception e) {
                    e.printStackTrace();
                    Util.showMsg(mContext,"加密失败，请重试！");
                    return ;
                }

                // The whole map is serialized into one JSON string, so these fields travel inside
                // the encrypted payload rather than as separate form fields.
                Map data = new HashMap<String, String>();
                data.put("type", type);
                data.put("dartId", dartId);
                data.put("cityId", cityId);
                data.put("assetsId", assetsId);
                data.put("customerNumber", customerNumber);
                data.put("electrice_recharge_token",rechargeTokenCode);
                data.put("money", rechargeMoney);
                data.put("customerPhone", contactPhone);
                data.put("paypassword", mdStrPassword);

                //加密、产生签名
                String transferData="";
                try {
                    transferData = AppEncryptUtil.encryptRequestData(JSON.toJSONString(data), encryptKeyTrim, signKeyTrim);
                } catch (Exception e) {
                    e.printStackTrace();
                    Util.showMsg(mContext, "系统出现异常，请重试！");
                    return;
                }

                // A null result from encryptRequestData is reported as damaged local data and
                // nothing is sent.
                if (transferData == null) {
                    Util.showMsg(mContext, "系统数据被破坏,请打开应用！");
                } else {
                    // Timeout of 180000 ms (three minutes), cookies from AppConfig.COOKIE_STORE,
                    // and a 10000 ms cache expiry for this request.
                    http=new HttpUtils(180000);
                    http.configCookieStore(AppConfig.COOKIE_STORE);
                    http.configCurrentHttpCacheExpiry(10000);

                    RequestParams params = new RequestParams();
                    // Only two form fields go out: the encrypted payload and the plain login id.
                    params.addBodyParameter("data", transferData);
                    params.addBodyParameter("id", loginId);

                    http.send(HttpRequest.HttpMethod.POST, serverUrl+electricRechargeUri, params, new RequestCallBack<String>() {
                        @Override
                        public void onStart() {
                            progressDialog.show();
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            LogUtils.d(msg);
                            progressDialog.dismiss();
                            Util.showMsg(mContext, "支付失败");
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            try {
                                progressDialog.dismiss();
                                // The reply is a JSON envelope whose "data" string is decrypted
                                // with the same key pair; the inner JSON carries status, result
                                // and, when refused, externalMessage.
                                String data = JSON.parseObject(responseInfo.result).getString("data");
                                data = AppEncryptUtil.decryptResponseData(data, encryptKeyTrim, signKeyTrim); //解密
                                System.out.println("【支付返回data】"+data);
                                String resultCode = JSON.parseObject(data).getString("result");
                                Boolean isSuccess = JSON.parseObject(data).getBoolean("status");
                                // status is unboxed here, so a reply without it throws and ends in
                                // the catch message, as does any parse or decrypt error.
                                if (isSuccess==false) {
                                    Util.showMsg(mContext, JSON.parseObject(data).getString("externalMessage"));
                                } else {
                                    System.out.println("【充值成功】==="+resultCode);
                                    // The success screen gets type "5", the amount, the customer
                                    // number and the local time as yyyy-MM-dd HH:mm:ss; finish
                                    // removes this screen so Back does not return to the keypad.
                                    Intent intent = new Intent(mContext, OrderPhoneRechargeSuccessActivity.class);
                                    intent.putExtra("type", "5");
                                    intent.putExtra("recharegeParValue", rechargeMoney);
                                    intent.putExtra("recharegePhoneNumber", customerNumber);
                                    intent.putExtra("rechargeTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
                                    startActivity(intent);
                                    finish();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Util.showMsg(mContext, "验证信息失败，请重试");
                            }
                        }
                    });
                }
            }
        });
    }

    /*
     *支付手机充值
     */
    protected void payPhoneOrder() {

    }


    //数据适配器
    BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            // Always 12 once setView has filled valueList.
            return valueList.size();
        }

        @Override
        public Object getItem(int position) {
            return valueList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder=null;
            // Inflates only when no recycled view is offered; the holder is stored as the view's
            // tag so reused cells skip findViewById.
            if(convertView==null){
                convertView=View.inflate(mContext,R.layout.gridview_deal_password_item,null);
                holder=new ViewHolder();
                holder.btnKey= (TextView) convertView.findViewById(R.id.btn_keys);
                convertView.setTag(holder);
            }else{
                holder= (ViewHolder) convertView.getTag();
            }

            holder.btnKey.setText(valueList.get(position).get("name"));
            // The blank key is also disabled here, matching the click listener that ignores
            // position 9.
            if(position==9){        //第10个为空白键，不可触发事件
                holder.btnKey.setBackgroundResource(R.drawable.selector_key_del);
                holder.btnKey.setEnabled(false);
            }
            if(position==11){       //第12个设置为退格键
                holder.btnKey.setBackgroundResource(R.drawable.selector_key_del);
            }

            return convertView;
        }
    };

    /**
     * GridView缓存
     */
    public final class ViewHolder{
        /**
         * Label view of one keypad cell.
         */
        public TextView btnKey;
    }

    @Override
    public void onClick(View v) {
        // Only the cancel icon is registered, and it closes the screen without sending anything.
        switch (v.getId()) {
            case R.id.iv_cancle_order_pay:
                finish();
                break;
            default:
                break;
        }
    }
}
