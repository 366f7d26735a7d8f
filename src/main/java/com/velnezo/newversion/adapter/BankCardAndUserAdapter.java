/*
 * Fills each row of a CommonAdapter-backed list with a bank card's bank name, a logo chosen from
 * that name, the card holder's name and the card's last digits. CommonAdapter supplies the row's
 * ViewHolder and calls convert once per item, and every view is fetched from the holder by id. The
 * name and digit text views are bracketed so that together they read as one parenthesised group
 * after the bank name.
 */
package com.velnezo.newversion.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.adapter.viewholder.ViewHolder;
import com.velnezo.newversion.entity.BankCardAndUser;

import java.util.List;

public class BankCardAndUserAdapter extends CommonAdapter<BankCardAndUser> {

    /**
     * layoutId is the row layout; convert looks up iv_bank_logo, tv_bank_name, tv_bankcard_user
     * and tv_bankcard_endnumber in it, so that layout has to contain those ids.
     */
    public BankCardAndUserAdapter(Context mContext, List<BankCardAndUser> mDatas, int layoutId) {
        super(mContext, mDatas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, BankCardAndUser bankCardItem) {
        // 设置银行logo
        ImageView iv_bank_logo = (ImageView) holder.getView(R.id.iv_bank_logo);
        //设置银行名称
        TextView tv_bank_name = (TextView) holder.getView(R.id.tv_bank_name);
        // The bank name is shown exactly as stored; the checks below only choose the logo from it.
        tv_bank_name.setText(bankCardItem.getBankName());
        // Branches are tested in order and the first match wins, either the full name or a short
        // key contained in it. A name matching none clears the logo, so a recycled row does not
        // keep the previous row's image. getBankName must not be null here.
        if (bankCardItem.getBankName().equals("农业银行") || bankCardItem.getBankName().contains("农行")) {
            iv_bank_logo.setImageResource(R.drawable.bank_abc);
        } else if (bankCardItem.getBankName().equals("交通银行") || bankCardItem.getBankName().contains("交行")) {
            iv_bank_logo.setImageResource(R.drawable.bank_bocom);
        } else if (bankCardItem.getBankName().equals("建设银行") || bankCardItem.getBankName().contains("建行")) {
            iv_bank_logo.setImageResource(R.drawable.bank_ccb);
        } else if (bankCardItem.getBankName().equals("招商银行") || bankCardItem.getBankName().contains("招行")) {
            iv_bank_logo.setImageResource(R.drawable.bank_cmbc);
        } else if (bankCardItem.getBankName().equals("工商银行") || bankCardItem.getBankName().contains("工行")) {
            iv_bank_logo.setImageResource(R.drawable.bank_icbc);
        } else if (bankCardItem.getBankName().equals("中信银行") || bankCardItem.getBankName().contains("中信")) {
            iv_bank_logo.setImageResource(R.drawable.bank_cncb);
        } else if (bankCardItem.getBankName().equals("浦发银行") || bankCardItem.getBankName().contains("浦发")) {
            iv_bank_logo.setImageResource(R.drawable.bank_spd);
        } else if (bankCardItem.getBankName().equals("邮政储蓄银行") || bankCardItem.getBankName().contains("邮政")) {
            iv_bank_logo.setImageResource(R.drawable.bank_psbc);
        } else if (bankCardItem.getBankName().equals("中国银行") || bankCardItem.getBankName().contains("中行")) {
            iv_bank_logo.setImageResource(R.drawable.bank_boc);
        } else if (bankCardItem.getBankName().equals("光大银行") || bankCardItem.getBankName().contains("光大")) {
            iv_bank_logo.setImageResource(R.drawable.bank_ceb);
        } else if (bankCardItem.getBankName().equals("兴业银行") || bankCardItem.getBankName().contains("兴业")) {
            iv_bank_logo.setImageResource(R.drawable.bank_cib);
        } else if (bankCardItem.getBankName().equals("华夏银行") || bankCardItem.getBankName().contains("华夏")) {
            iv_bank_logo.setImageResource(R.drawable.bank_hxb);
        } else if (bankCardItem.getBankName().equals("湖北农信社") || bankCardItem.getBankName().contains("农信")) {
            iv_bank_logo.setImageResource(R.drawable.bank_hbxh);
        } else {
            iv_bank_logo.setImageDrawable(null);
        }

        // 设置户主姓名
        TextView tv_bankcard_user = (TextView) holder.getView(R.id.tv_bankcard_user);
        // Only the opening bracket goes here; the closing one is appended to the card digits, so
        // the two views read as "(name" followed by "digits)".
        tv_bankcard_user.setText("(" + bankCardItem.getUserName());
        // 卡号末尾
        TextView tv_bankcard_endnumber = (TextView) holder.getView(R.id.tv_bankcard_endnumber);
        // The closing bracket pairs with the opening one written before the user name.
        tv_bankcard_endnumber.setText(bankCardItem.getBankCardEndNumber() + ")");
    }
}
