/*
 * Lists the user's delivery addresses, loaded by the queryClothesAddress request and shown through
 * WashAddressSlidAdapter. The list is fetched when the activity is created, after a delete
 * succeeds, and whenever an EventAddrRefresh arrives on the bus. Adapter callbacks store the
 * chosen row in crtEntity. From there, a delete is confirmed and sent, or an edit hands the host a
 * bundle that opens the edit form. Both add buttons open the same form in add mode, and setStatus
 * lets the host toggle the adapter between normal and edit display.
 */
package com.lk.leyes.frag.slid.addr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.core.module.Entity.WashAddressEntity;
import com.core.module.evenbus.EventAddrRefresh;
import com.core.module.http.CsiiHttp;
import com.core.module.http.ResultInterface;
import com.core.module.utils.JsonUtils;
import com.lk.leyes.R;
import com.lk.leyes.activity.SlidAddrActivity;
import com.lk.leyes.adapter.WashAddressSlidAdapter;
import com.lk.leyes.frag.BaseFragment;
import com.lk.leyes.widget.AlertConfirmDialog;

import java.util.List;

/** 收货地址管理*/
public class SlidAddrListFragment extends BaseFragment implements View.OnClickListener{
	
	private Button btn_add;
	private TextView tv_add;
	private Button btn_submit;
	private ListView mListView;

	/**
	 * Built on the first delete request and reused; its positive button acts on whatever crtEntity
	 * holds at that moment.
	 */
	private AlertConfirmDialog cfmDialog;
	
	/**
	 * Last row chosen for delete or edit, shared between the adapter listener and
	 * deletData/editAddr.
	 */
	private WashAddressEntity crtEntity;
	/**
	 * Stays null until a query returns at least one address; after that the same list object is
	 * refilled, so the adapter keeps its reference.
	 */
	private List<WashAddressEntity> mList;
	private WashAddressSlidAdapter adapter;
	
	public static SlidAddrListFragment newInstance(Bundle args){
        SlidAddrListFragment mFragment = new SlidAddrListFragment();
        if(args!=null){
    		mFragment.setArguments(args);  
        }
		return mFragment;         
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerEventBus();
	}

	/** 刷新地址列表*/
	public void onEventMainThread(EventAddrRefresh event){
		queryClothesAddress();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_slid_addr, container, false);
		btn_add = (Button)rootView.findViewById(R.id.menu_btn_add);
		btn_add.setOnClickListener(this);
		tv_add = (TextView)rootView.findViewById(R.id.tv_add);
		mListView = (ListView)rootView.findViewById(R.id.listView);
		btn_submit = (Button)rootView.findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				addAddr();
			}
		});
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		queryClothesAddress();
	}

	
	/**是否显示没数据界面*/
	private void isNoDataView(){
		// With data, the empty-state add button and text are hidden and the bottom submit button
		// shows; a null or empty list shows the opposite.
		if(mList!=null && !mList.isEmpty()){
			btn_add.setVisibility(View.GONE);
			tv_add.setVisibility(View.GONE);
			btn_submit.setVisibility(View.VISIBLE);
		}else{
			btn_add.setVisibility(View.VISIBLE);
			tv_add.setVisibility(View.VISIBLE);
			btn_submit.setVisibility(View.GONE);
		}
	}
	
	/**切换编辑和完成*/
	public void setStatus(){
		// Does nothing until the first non-empty query has created the adapter; in edit state the
		// submit button is hidden.
		if(adapter!=null){
			if(adapter.getStatus()==WashAddressSlidAdapter.STATUS_NORMAL){
				adapter.setStatus(WashAddressSlidAdapter.STATUS_EDIT);
				btn_submit.setVisibility(View.GONE);
			}else if(adapter.getStatus()==WashAddressSlidAdapter.STATUS_EDIT){
				adapter.setStatus(WashAddressSlidAdapter.STATUS_NORMAL);
				btn_submit.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**地址列表*/
	private void queryClothesAddress(){
		showLock();
		CsiiHttp.requstLoginPost("queryClothesAddress", null,
			new ResultInterface<JSONObject>() {
				@Override
				public void onSuccess(JSONObject response) {
					hideLock();
					JSONArray array = JsonUtils.parserArray(response, "resultList");
					List<WashAddressEntity> addresses = JSON.parseArray(array.toJSONString(),
						WashAddressEntity.class);					
					// Three cases are handled here. With no list yet and results present, the list
					// and adapter are created. When a list already exists, its contents are
					// replaced, even by an empty result; deleting the last address then gives the
					// empty view. With no list and no results, everything stays null.
					if(mList==null && !addresses.isEmpty()){
						mList = addresses;
						adapter = new WashAddressSlidAdapter(getActivity(), mList);
						adapter.setOnClickAdapterListener(new MyOnClickAdapterListener());
						mListView.setAdapter(adapter);
					}else if(mList!=null){
						mList.clear();
						mList.addAll(addresses);
						adapter.notifyDataSetChanged();
					}
					isNoDataView();
				}
				@Override
				public void onError(JSONObject errorMsg) {
					hideLock();
					CsiiHttp.doException(errorMsg, getActivity());
				}
			});
	}
	
	private void showDeleteDialog(){
		if(cfmDialog==null){
			cfmDialog = new AlertConfirmDialog(getActivity());
			cfmDialog.setMessage(getResources().getString(R.string.glad_wash_addrdialog_content));
			cfmDialog.setPositiveOnClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cfmDialog.dismiss();
					deletData();
				}
			});
		}
		cfmDialog.show();
	}
	
	/**
	 * Forwards row actions from the adapter; selection is ignored here.
	 */
	class MyOnClickAdapterListener implements WashAddressSlidAdapter.OnClickAdapterListener{

		@Override
		public void selectListener(WashAddressEntity entity) {}

		@Override
		public void deleteListener(WashAddressEntity entity) {
			crtEntity = entity;
			showDeleteDialog();
		}

		@Override
		public void editListener(WashAddressEntity entity) {
			crtEntity = entity;
			editAddr();
		}
		
	}

	private void deletData() {
		if(crtEntity!=null){
			showLock();
			JSONObject param = new JSONObject();
			param.put("addressId", crtEntity.getAddressId());
			CsiiHttp.requstLoginPost("deleteClothesAddress", param,
					new ResultInterface<JSONObject>() {
						@Override
						public void onSuccess(JSONObject response) {
							hideLock();
							// Reloading instead of removing the row locally keeps the list in line
							// with the server.
							queryClothesAddress();
						}
						@Override
						public void onError(JSONObject errorMsg) {
							hideLock();
							CsiiHttp.doException(errorMsg, getActivity());
						}
					});
		}
	}
	
	private void editAddr() {
		if(crtEntity!=null){
			Bundle mBundle = getArguments();
			// Clearing first keeps keys from earlier navigation out of the bundle; the host reads
			// To_Frag to show the edit form, which reads Type and WashEntity in its onCreate.
			mBundle.clear();
			mBundle.putInt("To_Frag", SlidAddrActivity.FRAG_EDIT);
			mBundle.putInt("Type", SlidAddrEditeFragment.TYPE_EDIT);
			mBundle.putParcelable("WashEntity", crtEntity);
			ActivityCall.callback(mBundle);
		}
	}
	
	private void addAddr() {
		Bundle mBundle = getArguments();
		// No WashEntity is put, so the form's addr stays null and it fills in from the user and
		// location instead.
		mBundle.clear();
		mBundle.putInt("To_Frag", SlidAddrActivity.FRAG_EDIT);
		mBundle.putInt("Type", SlidAddrEditeFragment.TYPE_ADD);
		ActivityCall.callback(mBundle);
	}

	@Override
	public void onClick(View v) {
		// Only the empty-state add button reaches this switch; btn_submit has its own listener,
		// which also calls addAddr.
		switch (v.getId()) {
		case R.id.menu_btn_add:
			addAddr();
			break;

		default:
			break;
		}
		
	}
	
}
