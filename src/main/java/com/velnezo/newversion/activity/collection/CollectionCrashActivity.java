/*
 * Runs a cash collection screen. The description row opens a single-choice dialog over five fixed
 * labels, and the coupon row starts CollectionChooseCouponsActivity for a result. The dialog's OK
 * handler stores the chosen index and posts message 1 to a handler that writes that label into
 * tvCollectionDecs. initData builds the list and the dialog before initView wires the listeners.
 */
package com.velnezo.newversion.activity.collection;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.activity.dialogAndData.SingleChoiceDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 现金收款界面
 */
public class CollectionCrashActivity extends Activity implements View.OnClickListener {

    /**
     * Index into mSingleDataList; it starts at 0, so the first label is used before any choice is
     * made.
     */
    private int selItem;
    private TextView tvCollectionDecs;
    private RelativeLayout chooseCoupon, submit, collectionDecs;
    private SingleChoiceDialog mSingleChoiceDialog;
    private List<String> mSingleDataList;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_crash);

        mContext=this;


        initData();
        initView();
    }

    //选择物品下拉框数据
    private void initData() {

        mSingleDataList = new ArrayList<String>();

        boolean[] booleans = new boolean[5];

        mSingleDataList.add("商品贷款");
        mSingleDataList.add("服务费");
        mSingleDataList.add("餐饮费");
        mSingleDataList.add("预付定金");
        mSingleDataList.add("填写其他类型款项");

        initDialog(booleans);
    }

    private void initView() {

        ((TextView) this.findViewById(R.id.tvTitle)).setText("现金");
        tvCollectionDecs = (TextView) this.findViewById(R.id.tv_collection_desc);
        chooseCoupon = (RelativeLayout) this.findViewById(R.id.choose_coupon);
        submit = (RelativeLayout) this.findViewById(R.id.submit);
        collectionDecs = (RelativeLayout) this.findViewById(R.id.collection_desc);

        chooseCoupon.setOnClickListener(this);
        submit.setOnClickListener(this);
        collectionDecs.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_coupon: {
                Intent intent = new Intent(CollectionCrashActivity.this,CollectionChooseCouponsActivity.class);
                // Request code 1; onActivityResult below passes every result to the superclass
                // only.
                startActivityForResult(intent, 1);
            }
            break;
            //选取收款说明
            case R.id.collection_desc:
                showCrashSingleChoiceDialog();
                // show doesn't wait for a choice, so this line at once writes the previous
                // selection, for example index 0 on the first tap; the new choice arrives later
                // through the handler.
                tvCollectionDecs.setText(mSingleDataList.get(selItem));
                break;
            default: break;
        }

    }

    //选择物品
    private void showCrashSingleChoiceDialog() {
        mSingleChoiceDialog.show();
    }

    /**
     * 选择物品初始化方法
     */
    public void initDialog(boolean[] items) {
        mSingleChoiceDialog = new SingleChoiceDialog(this, mSingleDataList, 2);
        mSingleChoiceDialog.setOnOKButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reads the index on OK and routes the text update through handler message 1
                // instead of setting the text here.
                selItem = mSingleChoiceDialog.getSelectItem();
                Message msg = Message.obtain();
                msg.what = 1;
                handler.sendMessage(msg);
            }

        });

    }

    //选择物品
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    tvCollectionDecs.setText(mSingleDataList.get(selItem));
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
