/*
 * Fragment that only shows the water fee layout; it holds no state and no logic of its own.
 */
package com.velnezo.newversion.fragment.virtual;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnezo.android.lezhangpu.R;

/**
 * 水费 tab of RechargeWaterElectricGasActivity (declared in its layout).
 */
public class RechargeWaterFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_recharge_water, container, false);
	}
}
