/*
 * Builds the home screen: an auto-scrolling banner carousel filled from ConfigManager's banner
 * list, plus four menu entries whose text is partly shrunk. onCreate loads the banners and
 * onCreateView only looks up views. onActivityCreated then wires listeners and fills both parts,
 * so the views must exist before setBannerView and setContentView run. Taps open the wash, print
 * and butler screens directly. The message center opens only when UserManager.isLogin is true;
 * otherwise a login dialog opens it after a successful login. A banner tap opens a web page, and
 * the top-left control asks the host activity for the sliding menu.
 */
package com.lk.leyes.frag.main;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.core.module.Entity.BannersEntity;
import com.lk.leyes.R;
import com.lk.leyes.activity.LeyPrintActivity;
import com.lk.leyes.activity.LeyWashActivity;
import com.lk.leyes.activity.MainActivity;
import com.lk.leyes.activity.MsgCenterActivity;
import com.lk.leyes.activity.butler.ButlerActivity;
import com.lk.leyes.common.ConfigManager;
import com.lk.leyes.frag.BaseFragment;
import com.lk.leyes.user.UserManager;
import com.lk.leyes.web.BaseWebActivity;
import com.lk.leyes.widget.AlertLoginDialog;

import java.util.ArrayList;
import java.util.List;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ImageAdapter;
import org.taptwo.android.widget.ViewFlow;

/**
 * One instance is kept in a static field and handed out by getInstance; the same object is also
 * the banner adapter's click listener.
 */
public class MainHomeFragment extends BaseFragment implements View.OnClickListener,
		ImageAdapter.OnAdvertClickListener {

	private TextView tv_wash;

	private TextView tv_print;

	private TextView tv_butler;

	private TextView tv_msg_center;

	/**
	 * Created on the first getInstance call and returned unchanged on every later call.
	 */
	private static MainHomeFragment mFragment;

	private ViewFlow viewFlow;

	private List<BannersEntity> banners;

	private AlertLoginDialog loginDialog;

	/**
	 * Arguments are applied only when the instance is first made, so a second call with a new
	 * Bundle still returns the first fragment with its first arguments.
	 */
	public static MainHomeFragment getInstance(Bundle args) {
		if (mFragment == null) {
			mFragment = new MainHomeFragment();

			if (args != null) {
				mFragment.setArguments(args);
			}
		}

		return mFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The singleton moves to each new MainActivity; a dialog built for the old one is dropped.
		loginDialog = null;

		// An absent or empty config list becomes an empty list, so setBannerView can call size()
		// and build the adapter without a null check.
		banners = ConfigManager.getInstance().getBanners();
		if (banners == null || banners.isEmpty()) {
			banners = new ArrayList<BannersEntity>();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_main_home, container, false);

		viewFlow = (ViewFlow) rootView.findViewById(R.id.viewflow);

		tv_wash = (TextView) rootView.findViewById(R.id.tv_wash);
		tv_print = (TextView) rootView.findViewById(R.id.tv_print);
		tv_butler = (TextView) rootView.findViewById(R.id.tv_butler);
		tv_msg_center = (TextView) rootView.findViewById(R.id.tv_msg_center);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		rootView.findViewById(R.id.frag_top_left).setOnClickListener(this);
		setBannerView();
		setContentView();
	}

	private void setBannerView() {
		ImageAdapter bannerAdapter = new ImageAdapter(getActivity(), banners,
				this);
		viewFlow.setAdapter(bannerAdapter);
		// The side buffer equals the banner count, which is 0 when the config had no banners.
		viewFlow.setmSideBuffer(banners.size());
		CircleFlowIndicator indic = (CircleFlowIndicator) rootView
				.findViewById(R.id.viewflowindic);
		viewFlow.setFlowIndicator(indic);
		viewFlow.setTimeSpan(4500);
		viewFlow.setSelection(3000);
		// The timer is started only after the adapter, indicator, interval and start selection are
		// all set.
		viewFlow.startAutoFlowTimer();
	}

	private void setContentView() {
		Spannable washSpan = new SpannableString(
				getString(R.string.glad_wash_menu));
		// The span runs from character 8 up to, but not including, 23 of the string resource. The
		// resource must be at least 23 characters long or setSpan throws
		// IndexOutOfBoundsException, so rewording any of the four strings means checking its
		// offsets (23, 23, 25 and 19).
		washSpan.setSpan(new RelativeSizeSpan(0.7f), 8, 23,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_wash.setText(washSpan);
		tv_wash.setOnClickListener(this);

		Spannable printSpan = new SpannableString(
				getString(R.string.glad_print_menu));
		printSpan.setSpan(new RelativeSizeSpan(0.7f), 8, 23,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_print.setText(printSpan);
		tv_print.setOnClickListener(this);

		Spannable butlerSpan = new SpannableString(
				getString(R.string.glad_butler_menu));
		butlerSpan.setSpan(new RelativeSizeSpan(0.7f), 8, 25,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_butler.setText(butlerSpan);
		tv_butler.setOnClickListener(this);

		Spannable msgCenterSpan = new SpannableString(
				getString(R.string.glad_msg_center_menu));
		msgCenterSpan.setSpan(new RelativeSizeSpan(0.7f), 8, 19,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_msg_center.setText(msgCenterSpan);
		tv_msg_center.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.frag_top_left:
			Bundle slid = new Bundle();
			slid.putInt("To_Frag", MainActivity.SLID_MENU);
			// The fragment opens nothing itself; it passes a bundle whose To_Frag key holds
			// MainActivity.SLID_MENU to the activity callback.
			ActivityCall.callback(slid);
			break;
		case R.id.tv_wash:
			startActivity(LeyWashActivity.class, true);
			break;
		case R.id.tv_print:
			startActivity(LeyPrintActivity.class, true);
			break;
		case R.id.tv_butler:
			startActivity(ButlerActivity.class, true);
			break;
		case R.id.tv_msg_center:
			// Logged-out users get the login dialog instead, and its success listener continues to
			// the message center.
			if (UserManager.isLogin) {
				startActivity(MsgCenterActivity.class, true);
			} else {
				showLogin();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onAdvertListener(int position) {
		if (banners != null) {
			// position indexes banners, the same list given to ImageAdapter, so both must hold the
			// same entries in the same order.
			BannersEntity entity = banners.get(position);
			Bundle mBundle = new Bundle();
			// The page address is a fixed base with the banner's link url appended; it travels
			// with the title under the Web_URL and Web_Title keys.
			mBundle.putString("Web_URL", "http://www.service.example:80/lottery-api/"
					+ entity.getLinkUrl());
			mBundle.putString("Web_Title", "乐E生活");
			startActivity(BaseWebActivity.class, mBundle, false);
		}
	}

	private void showLogin() {
		// The dialog is built once after each onCreate and reused on later taps.
		if (loginDialog == null) {
			loginDialog = new AlertLoginDialog(getActivity(),
					new AlertLoginDialog.LoginListener() {

						@Override
						public void onLoginListener(JSONObject response) {
							startActivity(MsgCenterActivity.class, true);
						}
					});
		}
		loginDialog.show();
	}
}
