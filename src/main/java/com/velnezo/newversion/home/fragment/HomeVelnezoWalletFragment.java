/*
 * Provides the wallet tab: onCreateView inflates fragment_home_wallet and returns it, with no
 * other setup. initView hides the left title-bar section and sets the title, using the view that
 * onCreateView stored.
 */
package com.velnezo.newversion.home.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.velnezo.android.lezhangpu.R;

public class HomeVelnezoWalletFragment extends Fragment implements View.OnClickListener
{
	private View view;
	private AccountMannageFragment accountMannageFragment;
	private AccountDetailFragment  accountDetailFragment;
	private AccountClassFragment     accountClassFragment;
	private Spinner monthChoose;
	
	private LinearLayout layout_account_class;
	private LinearLayout layout_account_mannage;
	private LinearLayout layout_account_detail;
	private TextView accountBookTitle;
	private FragmentManager fm;
	private FragmentTransaction transaction;
	private LinearLayout layout_titlebar_left;
	private TextView tvTitle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.fragment_home_wallet, container, false);
		
		return view;
	}
	
	
	
	
	/**
	 * Needs view to be set first, so it can only work after onCreateView; otherwise findViewById
	 * is called on null.
	 */
	private void initView()
	{
		layout_titlebar_left=(LinearLayout) view.findViewById(R.id.layout_titlebar_left);
		layout_titlebar_left.setVisibility(View.GONE);
		tvTitle=(TextView) view.findViewById(R.id.tvTitle);
		tvTitle.setText("钱包");
	}
	
	/**
	 * Clicks are accepted and ignored.
	 */
	@Override
	public void onClick(View v) 
	{
		
	}

}
