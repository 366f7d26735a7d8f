/*
 * Single-choice list dialog: the constructor hands the list and flag to the base dialog, then
 * binds a SingleChoicAdapter to the base's ListView. The adapter also handles item clicks and
 * keeps the chosen index, which getSelectItem returns.
 */
package com.velnezo.newversion.activity.dialogAndData;

import android.content.Context;

import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.adapter.SingleChoicAdapter;
import com.velnezo.newversion.app.util.Util;
import com.velnezo.newversion.view.AbstractChoickDialog;

import java.util.List;

/**
 * 单选条目
 *
 */
public class SingleChoiceDialog extends AbstractChoickDialog
{

	private SingleChoicAdapter<String> mSingleChoicAdapter;

	public SingleChoiceDialog(Context context, List<String> list, int flag)
	{
		super(context, list, flag);
		initData();
	}

	protected void initData()
	{
		// 根据情况自己设置点击背景拉
		mSingleChoicAdapter = new SingleChoicAdapter<String>(mContext, mList, R.drawable.selector_checkbox2);
		mListView.setAdapter(mSingleChoicAdapter);
		mListView.setOnItemClickListener(mSingleChoicAdapter);
		// Sizes the ListView to fit its rows, so every option is laid out at full height.
		Util.setListViewHeightBasedOnChildren(mListView);
	}

	public int getSelectItem()
	{
		return mSingleChoicAdapter.getSelectItem();
	}

}
