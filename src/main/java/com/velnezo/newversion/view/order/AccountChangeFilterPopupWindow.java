/*
 * Shows a full-width filter panel with a text field and two spinners, and gathers their choices
 * into one map that the caller reads back. The spinner listeners write each pick into
 * selectedFilterMap as it happens, while the text field is read only when getSelectedResult runs.
 * Confirm and clear taps go to the caller's listener, which then reads or resets the choices.
 * Cancel resets everything itself and then dismisses.
 */
package com.velnezo.newversion.view.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.app.util.LangUtil;

import java.util.HashMap;
import java.util.Map;

public class AccountChangeFilterPopupWindow extends PopupWindow {
	
	private View mMenuView;
	private EditText et_item_0_filter;
	private Spinner sp_item_0_filter;
	private Spinner sp_item_1_filter;
	private Button tv_filter_topbar_confirm;
	private Button tv_filter_topbar_cancel;
    private Button tv_filter_clear;
    /**
     * Holds at most three keys: selectedAccountType and selectedOrderDate, each a map of itemName
     * and itemIndex, plus inputBusinessFlowNo when the text field has content.
     */
    private Map<String, Object> selectedFilterMap = new HashMap<String, Object>();

	@SuppressLint("InflateParams") 
    public AccountChangeFilterPopupWindow(Context mContext,View.OnClickListener popupWidowsItemsOnClickListener){
		super(mContext);		
		mMenuView = LayoutInflater.from(mContext).inflate(R.layout.dialog_popup_account_change_filter, null);
		setContentView(mMenuView);
		setOutsideTouchable(true);
		
		tv_filter_topbar_confirm = (Button)mMenuView.findViewById(R.id.tv_filter_topbar_confirm);
		tv_filter_topbar_cancel = (Button)mMenuView.findViewById(R.id.tv_filter_topbar_cancel);
		tv_filter_clear = (Button)mMenuView.findViewById(R.id.tv_filter_clear);
		
		tv_filter_topbar_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resetting before dismissing means the next showing starts from the first spinner
				// items and an empty field instead of the cancelled choices.
				clearSelected();
				dismiss();
			}
		});
		
		tv_filter_topbar_confirm.setOnClickListener(popupWidowsItemsOnClickListener);
		tv_filter_clear.setOnClickListener(popupWidowsItemsOnClickListener);
		et_item_0_filter = (EditText)mMenuView.findViewById(R.id.et_item_0_filter);
		sp_item_0_filter = (Spinner) mMenuView.findViewById(R.id.sp_item_0_filter);
		sp_item_1_filter = (Spinner) mMenuView.findViewById(R.id.sp_item_1_filter);
		
		sp_item_0_filter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
			@Override
			public void onItemSelected(AdapterView<?> adapter, View view,
					int position, long id) {
				// A fresh map per pick replaces the previous entry, so only the latest choice is
				// kept; picking position 2 whose item is A stores {itemName=A, itemIndex=2} under
				// selectedAccountType.
				Map<String,Object> itemMap = new HashMap<String, Object>();
				itemMap.put("itemName", adapter.getItemAtPosition(position));
				itemMap.put("itemIndex", position);
				selectedFilterMap.put("selectedAccountType", itemMap);
			}
		});
		
		sp_item_1_filter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
					
					@Override
					public void onItemSelected(AdapterView<?> adapter, View view,
							int position, long id) {
						Map<String,Object> itemMap = new HashMap<String, Object>();
						itemMap.put("itemName", adapter.getItemAtPosition(position));
						itemMap.put("itemIndex", position);
						selectedFilterMap.put("selectedOrderDate", itemMap);
					}
				});
		
		setContentView(mMenuView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.anim_left);
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}

	public void clearSelected() {
		// Emptying the map drops both spinner entries and the text entry at once; the widgets then
		// go back to their first item and empty text.
		selectedFilterMap.clear();
		et_item_0_filter.setText("");
		sp_item_0_filter.setSelection(0);
		sp_item_1_filter.setSelection(0);
	}

	/**
	 * Returns the field itself rather than a copy, so a later clearSelected also empties a map the
	 * caller kept.
	 */
	public Map<String,Object> getSelectedResult() {
		String inputBusinessFlowNo = et_item_0_filter.getText().toString();
		// Text that LangUtil.isNotBlank rejects removes any earlier entry, so a number that was
		// typed and then erased does not reach the next result.
		if(LangUtil.isNotBlank(inputBusinessFlowNo))
			selectedFilterMap.put("inputBusinessFlowNo", inputBusinessFlowNo);
		else
			selectedFilterMap.remove("inputBusinessFlowNo");
		return selectedFilterMap;
	}

}
