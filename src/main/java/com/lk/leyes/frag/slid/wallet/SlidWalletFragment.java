/*
 * Shows the user's points and the cash they are worth, fetched from the server each time the
 * fragment's activity is created. queryAssets covers the screen with the host's lock and posts the
 * request. When the answer arrives it removes the lock, then either fills the three texts or hands
 * the error to CsiiHttp.doException.
 */
package com.lk.leyes.frag.slid.wallet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.core.module.http.CsiiHttp;
import com.core.module.http.ResultInterface;
import com.lk.leyes.R;
import com.lk.leyes.frag.BaseFragment;

import java.math.BigDecimal;

/**
 * 我的钱包：查询个人资产，显示积分及其可抵现金额（积分 × 抵现比例）
 */
public class SlidWalletFragment extends BaseFragment {

	private TextView tv_integral, tv_money, tv_ratio;

	public static SlidWalletFragment newInstance(Bundle args) {
		SlidWalletFragment mFragment = new SlidWalletFragment();
		if (args != null) {
			mFragment.setArguments(args);
		}
		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_slid_wallet, container, false);
		tv_integral = (TextView) rootView.findViewById(R.id.tv_wallet_integral);
		tv_money = (TextView) rootView.findViewById(R.id.tv_wallet_money);
		tv_ratio = (TextView) rootView.findViewById(R.id.tv_wallet_ratio);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		queryAssets();
	}

	// 查询个人资产
	private void queryAssets() {
		// Both callbacks below call hideLock first, so the lock is removed whichever way the
		// request ends.
		showLock();
		CsiiHttp.requstLoginPost("queryAssets", null, new ResultInterface<JSONObject>() {

			@Override
			public void onSuccess(JSONObject response) {
				// hideLock already handles a detached fragment, so it runs before the check below.
				hideLock();
				// A response that arrives after the fragment has left its activity would otherwise
				// call getResources on a detached fragment, which throws.
				if (getActivity() == null) {
					return;
				}
				// getIntValue reads a missing integral as 0.
				int integral = response.getIntValue("integral");
				BigDecimal ratio = response.getBigDecimal("ratio");
				tv_integral.setText(String.valueOf(integral));
				// Example: integral 250 and ratio 0.01 give 0.01 × 250 = 2.50. The product is
				// computed in BigDecimal, so no binary rounding enters the amount.
				tv_money.setText(String.format(getResources().getString(R.string.wallet_money),
						ratio.multiply(new BigDecimal(integral))));
				tv_ratio.setText(String.format(getResources().getString(R.string.wallet_ratio),
						ratio));
			}

			@Override
			public void onError(JSONObject errorMsg) {
				hideLock();
				CsiiHttp.doException(errorMsg, getActivity());
			}
		});
	}
}
