/*
 * Shows the order-failed screen. Its one button opens BaseWebActivity on a fixed web page, with a
 * title taken from the glad_wash_map string resource.
 */
package com.lk.leyes.frag.Leywash;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lk.leyes.R;
import com.lk.leyes.frag.BaseFragment;
import com.lk.leyes.web.BaseWebActivity;

public class WashOrderFailFragment extends BaseFragment{

	
	private Button btn_map;
	public static WashOrderFailFragment newInstance(Bundle args) {
		WashOrderFailFragment mFragment = new WashOrderFailFragment();
		if(args != null) {
			mFragment.setArguments(args);
		}
		return mFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.frag_leywash_orderfail, container, false);
		btn_map = (Button) rootView.findViewById(R.id.btn_map);
		return rootView;
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		btn_map.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The URL and title are written into the fragment's own arguments bundle, which is
				// then passed as the web activity's extras.
				Bundle mBundle = getArguments();
				mBundle.putString("Web_URL", "http://www.laundry-service.example:80/lottery-api/activity/service_range.html");
				mBundle.putString("Web_Title", getResources().getString(R.string.glad_wash_map));
				startActivity(BaseWebActivity.class, mBundle, false);
			}
		});
	}
}
