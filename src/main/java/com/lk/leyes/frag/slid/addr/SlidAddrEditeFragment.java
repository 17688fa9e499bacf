/*
 * Shows a form for adding or editing one delivery address, with name, phone and address fields.
 * onCreate reads the mode from the "Type" argument and, when editing, the WashAddressEntity stored
 * under "WashEntity". onActivityCreated then fills the fields, either from that entity or, when
 * adding, from the user's phone and a cached or newly located address. The confirm button goes to
 * addAddress or editAddress depending on the mode; each validates through checkData and posts to
 * the server. On success they ask the host to go back and post EventAddrRefresh, so the list
 * screen reloads.
 */
package com.lk.leyes.frag.slid.addr;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.core.module.Entity.WashAddressEntity;
import com.core.module.evenbus.EventAddrRefresh;
import com.core.module.http.CsiiHttp;
import com.core.module.http.ResultInterface;
import com.core.module.map.MapLocation;
import com.core.module.utils.JsonUtils;
import com.core.module.utils.ToastUtils;
import com.lk.leyes.R;
import com.lk.leyes.activity.LeyWashPromptActivity;
import com.lk.leyes.activity.MapActivity;
import com.lk.leyes.activity.SlidAddrActivity;
import com.lk.leyes.frag.BaseFragment;
import com.lk.leyes.user.UserManager;

import de.greenrobot.event.EventBus;

import org.apache.commons.lang.StringUtils;

/** 收货地址添加*/
public class SlidAddrEditeFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Values of the "Type" argument; any other value leaves the form unfilled and makes the
	 * confirm button do nothing.
	 */
	public static final int TYPE_EDIT = 1;
	public static final int TYPE_ADD = 2;
	
	
	private EditText et_name;
	private EditText et_phone;
	private EditText et_address;
	private Button btn_confirm;
	private ImageView iv_location;
	
	/**
	 * Read once in onCreate; it is 0 when no arguments were supplied.
	 */
	private int type;
	
	/**
	 * Set only in edit mode; editAddress takes addressId from it.
	 */
	private WashAddressEntity addr;
	
	/**
	 * Callers should pass a bundle, because the save callbacks reuse getArguments() to carry
	 * navigation data.
	 */
	public static SlidAddrEditeFragment newInstance(Bundle args){
        SlidAddrEditeFragment mFragment = new SlidAddrEditeFragment();
        if(args!=null){
    		mFragment.setArguments(args);  
        }
		return mFragment;         
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle mBundle = getArguments();
		if(mBundle!=null){
			type = mBundle.getInt("Type");
			if(type==TYPE_EDIT){	//修改
				addr = mBundle.getParcelable("WashEntity");
			}
		}
		// Registration lets onEventMainThread(String) receive address text posted on the bus.
		registerEventBus();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_leywash_insertaddr, container, false);
		et_name = (EditText)rootView.findViewById(R.id.et_name);
		et_phone = (EditText)rootView.findViewById(R.id.et_phone);
		et_address = (EditText)rootView.findViewById(R.id.et_address);
		btn_confirm = (Button)rootView.findViewById(R.id.btn_confirm);
		iv_location = (ImageView)rootView.findViewById(R.id.location_icon);
		
		iv_location.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(type==TYPE_EDIT){
			if(addr!=null){
				et_name.setText(addr.getUsername());
				et_phone.setText(addr.getPhoneNumber());
				et_address.setText(addr.getDeliveryAddress());
			}
		}else if(type==TYPE_ADD){
			et_phone.setText(UserManager.getInstance().getMobiePhone());
			// LocalAddr is a static cache of the last resolved address; only when it is null does
			// this start a location request, whose callback fills the field if a location arrives.
			if(MapLocation.LocalAddr!=null){
				et_address.setText(MapLocation.LocalAddr);
			}else{
				MapLocation.getInstance().start(getActivity().getApplicationContext()).
				onLocationCallBack(new MapLocation.LocationCallBack() {
					@Override
					public void onLocation(BDLocation location) {
						if(location!=null){
							et_address.setText(location.getAddrStr());
						}
					}
				});
			}
		}
	}
	
	/**
	 * With greenrobot EventBus, any String posted to the default bus while this fragment is
	 * registered arrives here on the main thread and overwrites whatever is in the address field.
	 */
	public void onEventMainThread(String event){
		et_address.setText(event);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.btn_confirm){
			switch (type) {
			case TYPE_EDIT:	//编辑
				editAddress();
				break;
			case TYPE_ADD:	//添加
				addAddress();
				break;
			}
		}else if(v.getId()==R.id.location_icon){
			// Started with startActivity, so no result comes back through onActivityResult.
			Intent intent = new Intent(getActivity(), MapActivity.class);
			startActivity(intent);
		}
	}

	private void addAddress() {
		String name = et_name.getText().toString().trim();
		// The trimmed name is length-checked before completeness: 17 characters shows the length
		// toast, while 16 passes; editAddress applies no such limit.
		if(name.length()>16){	//长度最长16位
			ToastUtils.showToast(getActivity(), "姓名太长，参考：王女士");
		}else if(checkData()){
			ToastUtils.showToast(getActivity(), "请输入完整内容");
		}else{
			showLock();
			final JSONObject param = new JSONObject();
			param.put("phoneNumber", et_phone.getText().toString().trim());
			param.put("address", et_address.getText().toString().trim());
			param.put("username", et_name.getText().toString().trim());
			CsiiHttp.requstLoginPost("addClothesAddress", param,
					new ResultInterface<JSONObject>() {
						@Override
						public void onSuccess(JSONObject response) {
							hideLock();
							
							Bundle mBundle = getArguments();
							// Clearing the reused argument bundle keeps earlier keys such as Type
							// out of what the host receives; To_Frag set to BACK asks it to leave
							// this form.
							mBundle.clear();
							mBundle.putInt("To_Frag", SlidAddrActivity.BACK);
							ActivityCall.callback(mBundle);
							EventBus.getDefault().post(new EventAddrRefresh());
						}
						@Override
						public void onError(JSONObject errorMsg) {
							hideLock();
							// Status "000003" opens the prompt screen with PROMPT_OUTOFAREA
							// instead of the generic error handling.
							if(JsonUtils.parserJSONObject(errorMsg, "status").equals("000003")){
								//跳转增加收货地址提示界面
								Bundle wash = getArguments();
								wash.clear();
								wash.putInt("To_Frag", LeyWashPromptActivity.PROMPT_OUTOFAREA);
								startActivity(LeyWashPromptActivity.class, wash, true);
							}else{
								CsiiHttp.doException(errorMsg, getActivity());
							}
						}
					});
		}
	}
	
	private void editAddress() {
		if(checkData()){
			ToastUtils.showToast(getActivity(), "请输入完整内容");
		}else{
			JSONObject param = new JSONObject();
			// Same endpoint as adding; the request differs by carrying the edited entity's
			// addressId.
			param.put("addressId", addr.getAddressId());
			param.put("phoneNumber", et_phone.getText().toString().trim());
			param.put("address", et_address.getText().toString().trim());
			param.put("username", et_name.getText().toString().trim());
			showLock();
			CsiiHttp.requstLoginPost("addClothesAddress", param,
					new ResultInterface<JSONObject>() {
						@Override
						public void onSuccess(JSONObject response) {
							hideLock();
							
							Bundle mBundle = getArguments();
							mBundle.clear();
							mBundle.putInt("To_Frag", SlidAddrActivity.BACK);
							ActivityCall.callback(mBundle);
							EventBus.getDefault().post(new EventAddrRefresh());
						}
						@Override
						public void onError(JSONObject errorMsg) {
							hideLock();
							CsiiHttp.doException(errorMsg, getActivity());
						}
					});
		}
	}
	
	/**检测数据是否完整*/
	private boolean checkData(){
		// Returns true when data is missing: each field is trimmed, so spaces alone count as
		// empty, e.g. a name of "  " gives true and the incomplete-content toast.
		String name = et_name.getText().toString().trim();
		String phone = et_phone.getText().toString().trim();
		String address = et_address.getText().toString().trim();
		
		if(StringUtils.isEmpty(name) || StringUtils.isEmpty(phone) || 
		   StringUtils.isEmpty(address) ){
			return true;
		}else{
			return false;
		}
	}
	

	@Override
	public void onDestroy() {
		// Stops the location request that onActivityCreated may have started in add mode.
		MapLocation.getInstance().stop();
		super.onDestroy();
	}

}
