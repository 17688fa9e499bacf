/*
 * Builds the settings submenu for the slide-menu entry picked by the "position" argument and
 * dispatches taps by menu id. onCreate takes that entry from ConfigManager's slide menu and, when
 * no user is logged in, keeps only sub-items whose isLogin() is false. onActivityCreated binds the
 * result to the adapter. onItemClick maps menu ids to a logout confirmation, a hotline call
 * dialog, two web pages, or a switch to the code screen through ActivityCall. Both dialogs are
 * built on first use and reused afterwards.
 */
package com.lk.leyes.frag.slid.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.core.module.Entity.MenuEntity;
import com.lk.leyes.R;
import com.lk.leyes.activity.SlidSettingActivity;
import com.lk.leyes.adapter.SlidSettingMenuAdapter;
import com.lk.leyes.common.ConfigManager;
import com.lk.leyes.frag.BaseFragment;
import com.lk.leyes.user.UserManager;
import com.lk.leyes.web.BaseWebActivity;
import com.lk.leyes.widget.AlertConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class SlidSettingFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private SlidSettingMenuAdapter adapter;
	/**
	 * Either a filtered copy or the configured sub-list itself; the adapter gets this same list,
	 * so adapter positions index it directly.
	 */
	private List<MenuEntity> menus;
	private ListView listView;
	private AlertConfirmDialog exitDialog;
	private AlertConfirmDialog callDialog;

	public static SlidSettingFragment newInstance(Bundle args) {
		SlidSettingFragment mFragment = new SlidSettingFragment();
		if (args != null)
			mFragment.setArguments(args);
		return mFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are required here; Bundle.getInt yields 0 when "position" is missing.
		int postion = getArguments().getInt("position");
		MenuEntity curMenu = ConfigManager.getInstance().getSlidMenu().get(postion);
		List<MenuEntity> subMenus = curMenu.getMenuSubList();
		// Login state is read once, at creation, so logging in or out later changes nothing until
		// the fragment is rebuilt. For example, sub-items A (isLogin false) and B (isLogin true)
		// show only A when logged out.
		if (!UserManager.isLogin) {
			menus = new ArrayList<MenuEntity>();
			for (MenuEntity menuEntity : subMenus) {
				if (!menuEntity.isLogin()) {
					menus.add(menuEntity);
				}
			}
		} else {
			// When logged in, the configured list itself is used, not a copy.
			menus = subMenus;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_common_list, container, false);
		listView = (ListView) rootView.findViewById(R.id.listView);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new SlidSettingMenuAdapter(getActivity(), menus);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A plain ListView has no header row, so position needs no offset.
		MenuEntity entity = menus.get(position);
		// Ids other than the five checked below do nothing.
		if (entity.getMenuId().equals("slid_setting_exitlogin")) {
			showExitDialog();
		} else if (entity.getMenuId().equals("slid_setting_hotline")) {
			showAlert();
		} else if (entity.getMenuId().equals("slid_setting_aboutleyes")) {
			// getArguments returns this fragment's own Bundle, so the keys put here stay in its
			// arguments and build up across taps.
			Bundle mBundle = getArguments();
			mBundle.putString("Web_URL", "http://www.lottery-app.example:80/lottery-api/activity/app_about.html");
			mBundle.putString("Web_Title", getResources().getString(R.string.slid_setting_about));
			startActivity(BaseWebActivity.class, mBundle, false);
		} else if (entity.getMenuId().equals("slid_setting_protocol")) {
			Bundle mBundle = getArguments();
			mBundle.putString("Web_URL", "http://www.lottery-app.example:80/lottery-api/activity/app_protocol.html");
			mBundle.putString("Web_Title", getResources().getString(R.string.slid_setting_protocol));
			startActivity(BaseWebActivity.class, mBundle, false);
		} else if (entity.getMenuId().equals("slid_setting_code")) {
			Bundle mBundle = getArguments();
			mBundle.putInt("To_Frag", SlidSettingActivity.FRAG_CODE);
			// Sets To_Frag to FRAG_CODE and hands the same Bundle to ActivityCall.callback.
			ActivityCall.callback(mBundle);
		}
	}

	private void showExitDialog() {
		// Built once; later taps show the same dialog with the same listeners.
		if (exitDialog == null) {
			exitDialog = new AlertConfirmDialog(getActivity());
			exitDialog.setMessage(getResources().getString(R.string.are_you_sure_exit));
			exitDialog.setPositiveOnClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					exitDialog.dismiss();
					// The stored user is cleared before To_Frag BACK is sent through the callback.
					UserManager.getInstance().clearUser(getActivity());
					Bundle bundle = getArguments();
					bundle.putInt("To_Frag", SlidSettingActivity.BACK);
					ActivityCall.callback(bundle);
				}
			});
			exitDialog.setNegativeOnClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					exitDialog.dismiss();
				}
			});
		}
		exitDialog.show();
	}

	private void showAlert() {
		if (callDialog == null) {
			// The hotline number comes from a string resource; it is shown as the message and
			// dialed as a "tel:" URI. ACTION_CALL places the call directly, which Android allows
			// only with the CALL_PHONE permission.
			final String callPhone = getResources().getString(R.string.glad_wash_call_phone);
			callDialog = new AlertConfirmDialog(getActivity());
			callDialog.setMessage(callPhone);
			callDialog.setPositiveOnClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + callPhone));
					startActivity(intent);
					callDialog.dismiss();
				}
			});
		}
		callDialog.show();
	}
}
