/*
 * Builds the three pages of the coupon screen, each one the same fragment class told which layout
 * to show. The layout id travels in the arguments Bundle, so a fragment the system recreates with
 * its no-argument constructor still shows its page.
 */
package com.velnezo.newversion.fragment.coupons;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnezo.android.lezhangpu.R;

/**
 * Pages of the coupon screen: 0 unused, 1 used, 2 expired coupons.
 */
public class FragmentFactory {

	private static final int[] LAYOUTS = { R.layout.fragment_card_coupons_nouse,
			R.layout.fragment_card_coupons_haveused, R.layout.fragment_card_coupons_haveouttime };

	public static Fragment createFragment(int position) {
		Fragment fragment = new CouponsPageFragment();
		Bundle args = new Bundle();
		// A position outside 0 to 2 throws ArrayIndexOutOfBoundsException.
		args.putInt("layout", LAYOUTS[position]);
		fragment.setArguments(args);
		return fragment;
	}

	/** One coupon page: shows the layout given in its arguments. */
	public static class CouponsPageFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Needs the arguments set by createFragment; the view is not attached here because the
			// fragment manager adds it to the container itself.
			return inflater.inflate(getArguments().getInt("layout"), container, false);
		}
	}
}
