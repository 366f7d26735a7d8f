/*
 * Shows a coupon-picking screen whose serial-number row opens a dialog with a text field, a clear
 * icon and a submit button; submit just closes the dialog.
 */
package com.velnezo.newversion.activity.collection;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.app.util.ExitApplication;
import com.velnezo.newversion.app.util.Util;

public class CollectionChooseCouponsActivity extends Activity implements View.OnClickListener{

    private TextView tvSerivalNumber;
    private EditText etSerialNumberContent;
    private ImageView ivDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_coupons);
        ExitApplication.getInstance().addActivity(CollectionChooseCouponsActivity.this);
        Util.BackMenu(this, R.id.layout_titlebar_left, true);

        initView();
    }

    private void initView() {
        ((TextView) this.findViewById(R.id.tvTitle)).setText("选取优惠券");
        tvSerivalNumber = (TextView) this.findViewById(R.id.tv_serial_number);
        tvSerivalNumber.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_serial_number: showSerialNumberDialog();
                break;
        }
    }

    private void showSerialNumberDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog is created before its view is set, so setView can place the inflated layout
        // with zero padding.
        final AlertDialog dialog = builder.create();
        View view = View.inflate(this,R.layout.dialog_serial_number,null);
        dialog.setView(view, 0, 0, 0, 0);
        RelativeLayout submit = (RelativeLayout) view.findViewById(R.id.submit);
        // These fields are reassigned each time the dialog opens, so after each call they point to
        // the most recently shown dialog.
        etSerialNumberContent = (EditText) view.findViewById(R.id.et_inputcontent);
        ivDelete = (ImageView) view.findViewById(R.id.iv_delete_et);

        /*监听edittext内容变化进行叉号显示*/
        Util.WatchTextChanged(this, etSerialNumberContent, ivDelete);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes the dialog; the typed serial number stays in etSerialNumberContent
                // and is not read here.
                dialog.dismiss();
            }
        });
         // Touches outside don't close the dialog, so it closes through submit or the back key.
         dialog.setCanceledOnTouchOutside(false);
         dialog.show();
    }
}
