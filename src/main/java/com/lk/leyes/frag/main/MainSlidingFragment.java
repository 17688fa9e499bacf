/*
 * Fills the sliding side menu: a header with the user name or a login button, a location label,
 * and a list of menu entries taken from ConfigManager. The header is redrawn by setUserView on
 * three occasions: when the views are built, when an EventLoginRefresh arrives through the event
 * bus registered in onCreate, and after the login dialog succeeds. The location label shows
 * MapLocation.LocalCity when known and otherwise starts a location request whose callback writes
 * the address. A menu tap either asks for login, opens a web page for the slid_map entry, or
 * starts the activity whose class name the entry carries.
 */
package com.lk.leyes.frag.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.core.module.Entity.MenuEntity;
import com.core.module.evenbus.EventLoginRefresh;
import com.core.module.map.MapLocation;
import com.lk.leyes.R;
import com.lk.leyes.adapter.SlidMenuAdapter;
import com.lk.leyes.common.ConfigManager;
import com.lk.leyes.frag.BaseFragment;
import com.lk.leyes.user.UserManager;
import com.lk.leyes.web.BaseWebActivity;
import com.lk.leyes.widget.AlertLoginDialog;

import java.util.List;

public class MainSlidingFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView listView;

	private TextView tv_userid;

	private TextView tv_address;

	private Button btn_login;

	private SlidMenuAdapter adapter;

	/**
	 * Created on the first getInstance call and returned unchanged on every later call.
	 */
	private static MainSlidingFragment mFragment;

	private List<MenuEntity> slidMenus;

	private AlertLoginDialog loginDialog;

	/**
	 * Arguments are applied only when the instance is first made; args given to later calls are
	 * ignored.
	 */
	public static MainSlidingFragment getInstance(Bundle args) {
		if (mFragment == null) {
			mFragment = new MainSlidingFragment();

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

		// Subscribes this fragment so that EventLoginRefresh posts reach onEventMainThread.
		registerEventBus();

		slidMenus = ConfigManager.getInstance().getSlidMenu();
	}

	/**
	 * Delivered on the main thread for each EventLoginRefresh, so the header also follows logins
	 * made on other screens.
	 */
	public void onEventMainThread(EventLoginRefresh event) {
		setUserView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_main_sliding, container,
				false);

		tv_userid = (TextView) rootView.findViewById(R.id.tv_userid);
		tv_address = (TextView) rootView.findViewById(R.id.tv_address);
		tv_address.setOnClickListener(this);
		btn_login = (Button) rootView.findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);

		listView = (ListView) rootView.findViewById(R.id.listView);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setUserView();
		setLocationView();
		setListView();
	}

	private void setUserView() {
		// rootView is null until onCreateView has run; an event arriving earlier is ignored, and
		// onActivityCreated fills the header later.
		if (rootView != null) {
			if (UserManager.isLogin) {
				tv_userid.setVisibility(View.VISIBLE);
				tv_userid.setText(UserManager.getInstance().getUsername());
				btn_login.setVisibility(View.GONE);
			} else {
				tv_userid.setVisibility(View.GONE);
				btn_login.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * A known city is shown at once; otherwise the label stays as it is until the location
	 * callback sets it.
	 */
	private void setLocationView() {
		if (MapLocation.LocalCity == null) {
			startLocation();
		} else {
			tv_address.setText(MapLocation.LocalCity);
		}
	}

	private void setListView() {
		adapter = new SlidMenuAdapter(getActivity(), slidMenus);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_address:
			// Tapping the address retries locating only while no city is known.
			if (MapLocation.LocalCity == null) {
				startLocation();
			}
			break;
		case R.id.btn_login:
			showLoginDialog();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MenuEntity entity = slidMenus.get(position);
		// Entries flagged as needing login open the login dialog for logged-out users instead of
		// their screen.
		if (!UserManager.isLogin && entity.isLogin()) {
			showLoginDialog();
		} else {
			// The menu id slid_map opens a fixed web page rather than an activity; the return
			// keeps it out of the class lookup below.
			if (entity.getMenuId().equals("slid_map")) {
				Bundle mBundle = new Bundle();
				mBundle.putString("Web_URL", "http://www.service.example:80/lottery-api/activity/leyes_print_range.html");
				mBundle.putString("Web_Title", getResources().getString(R.string.slid_map));
				startActivity(BaseWebActivity.class, mBundle, false);
				return;
			}
			try {
				Bundle mBundle = new Bundle();
				mBundle.putInt("position", position);
				// Other entries name their activity class as a string resolved through
				// Class.forName, and the tapped position travels to it under the position key.
				startActivity(Class.forName(entity.getActivityClass()),
						mBundle, true);
			} catch (ClassNotFoundException e) {
			}
		}
	}

	private void showLoginDialog() {
		// Built once after each onCreate and reused; a successful login only redraws the header.
		if (loginDialog == null) {
			loginDialog = new AlertLoginDialog(getActivity(),
					new AlertLoginDialog.LoginListener() {

						@Override
						public void onLoginListener(JSONObject response) {
							setUserView();
						}
					});
		}
		loginDialog.show();
	}

	private void startLocation() {
		// Uses the application context. The callback writes the address and then stops
		// MapLocation, so each start updates the label at most once.
		MapLocation.getInstance().start(getActivity().getApplicationContext())
				.onLocationCallBack(new MapLocation.LocationCallBack() {

					@Override
					public void onLocation(BDLocation location) {
						if (location != null && tv_address != null) {
							tv_address.setText(location.getAddrStr());
						}

						MapLocation.getInstance().stop();
					}
				});
	}

}
