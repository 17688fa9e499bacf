/*
 * Fills an editable address field from Baidu location results. It shows any cached
 * MapLocation.LocalAddr first, then runs one fresh fix. locatedAddr remembers the last address
 * written by location, so a later fix overwrites the field only while the user has left it empty
 * or unchanged. Confirming posts the trimmed text as a String event and closes the screen; leaving
 * it stops location.
 */
package com.lk.leyes.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.core.module.map.MapLocation;
import com.core.module.utils.ToastUtils;
import com.lk.leyes.R;

import de.greenrobot.event.EventBus;

import org.apache.commons.lang.StringUtils;

/**
 * 定位地址：显示当前定位到的地址，可修改，确认后以String发送到EventBus并关闭
 */
public class MapActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_tip;
	private EditText et_address;
	private Button btn_confirm;
	private String locatedAddr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		setTopTitle(mResources.getString(R.string.map_title));

		tv_tip = (TextView) findViewById(R.id.tv_map_tip);
		et_address = (EditText) findViewById(R.id.et_map_address);
		btn_confirm = (Button) findViewById(R.id.btn_map_confirm);
		btn_confirm.setOnClickListener(this);

		// 已有定位结果先显示，再重新定位一次
		if (!StringUtils.isEmpty(MapLocation.LocalAddr)) {
			setAddress(MapLocation.LocalAddr);
		}
		startLocation();
	}

	private void startLocation() {
		MapLocation.getInstance().start(getApplicationContext())
				.onLocationCallBack(new MapLocation.LocationCallBack() {

					@Override
					public void onLocation(BDLocation location) {
						// Stopped on the first result, so each start uses a single fix.
						MapLocation.getInstance().stop();
						String addr = location == null ? null : location.getAddrStr();
						if (StringUtils.isEmpty(addr)) {
							tv_tip.setText(mResources.getString(R.string.map_locate_fail));
						} else {
							setAddress(addr);
						}
					}
				});
	}

	private void setAddress(String addr) {
		tv_tip.setText(mResources.getString(R.string.map_located));
		// 用户已修改过的内容不被定位结果覆盖
		String current = et_address.getText().toString();
		// Example: the field shows "A" from the cache and a fix "B" replaces it. If the user had
		// typed "C", the field keeps "C" while locatedAddr still becomes "B".
		if (current.length() == 0 || current.equals(locatedAddr)) {
			et_address.setText(addr);
			et_address.setSelection(addr.length());
		}
		locatedAddr = addr;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_map_confirm) {
			String address = et_address.getText().toString().trim();
			if (StringUtils.isEmpty(address)) {
				ToastUtils.showToast(this, mResources.getString(R.string.map_address_empty));
				return;
			}
			EventBus.getDefault().post(address);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops location in case the screen closes before a fix arrives.
		MapLocation.getInstance().stop();
		super.onDestroy();
	}
}
