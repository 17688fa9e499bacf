/*
 * Lets the user pick device photos to print and passes the selection on to the photo-set step. On
 * activity creation a pool thread loads the photo catalogs, copies the current catalog's photos
 * into photoList and messages mHandler. mHandler builds the grid and catalog adapters on the main
 * thread when loading worked, and hides the lock either way. Picking a catalog in the drawer
 * refills the same photoList in place. Confirm fetches size prices, fills the shared
 * PrintEntityManager order list with the selected paths and sends the arguments bundle to
 * ActivityCall.callback.
 */
package com.lk.leyes.frag.Leyprint;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.core.module.Entity.PhotoCatalogEntity;
import com.core.module.Entity.PhotoEntity;
import com.core.module.Entity.PrintEntity;
import com.core.module.Entity.PrintEntityManager;
import com.core.module.http.CsiiHttp;
import com.core.module.http.ResultInterface;
import com.core.module.image.PhotoUtils;
import com.core.module.pool.ThreadPool;
import com.lk.leyes.R;
import com.lk.leyes.activity.LeyPrintActivity;
import com.lk.leyes.adapter.PhotoCatalogListAdapter;
import com.lk.leyes.adapter.PhotoWallAdapter;
import com.lk.leyes.frag.BaseFragment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PrintPhotoWallFragment extends BaseFragment implements View.OnClickListener {

	private List<PhotoCatalogEntity> catalogList; // 原图目录列表
	private List<PhotoEntity> photoList; // 原图实体列表

	private GridView gridView; // 照片墙
	private ListView listView; // 目录列表
	private TextView tv_count; // 计数器
	private Button btn_album, btn_cfm; // 目录、确认
	private DrawerLayout drawerlayout;

	/**
	 * Starts at 0, so the first load shows the first catalog; it indexes catalogList and is kept
	 * across reloads.
	 */
	private int crtCatalog; // 当前目录索引
	private PhotoWallAdapter wallAdapter; // 定义适配器
	private PhotoCatalogListAdapter catalogAdapter;

	public static PrintPhotoWallFragment newInstance(Bundle args) {
		PrintPhotoWallFragment mFragment = new PrintPhotoWallFragment();
		// the confirm flow edits the arguments, so there always are some
		mFragment.setArguments(args != null ? args : new Bundle());
		return mFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerEventBus();
	}

	/**
	 * Called on the main thread with a String event once registerEventBus in onCreate has run; the
	 * path is passed to the wall adapter, which then redraws.
	 */
	public void onEventMainThread(String orderPath) {
		wallAdapter.resetPhoto(orderPath);
		wallAdapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_leyprint_photo_wall,
				container, false);
		drawerlayout = (DrawerLayout) rootView.findViewById(R.id.drawerlayout);
		listView = (ListView) rootView.findViewById(R.id.listView);
		gridView = (GridView) rootView.findViewById(R.id.gridView);
		tv_count = (TextView) rootView.findViewById(R.id.tv_count);
		btn_album = (Button) rootView.findViewById(R.id.btn_album);
		btn_album.setOnClickListener(this);
		btn_cfm = (Button) rootView.findViewById(R.id.btn_cfm);
		btn_cfm.setOnClickListener(this);
		// Confirm starts greyed out and not clickable; btn_cfm and tv_count are handed to
		// PhotoWallAdapter in initView.
		btn_cfm.setTextColor(getResources().getColor(R.color.darkgray));
		btn_cfm.setClickable(false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loading starts here rather than in onCreateView because PhotoUtils needs getActivity().
		startThread();
	}

	/**
	 * The lock shown here is released only by mHandler, and both branches below send it a message.
	 * The lists are written on the pool thread and read on the main thread after the message
	 * arrives.
	 */
	private void startThread() {
		showLock();
		ThreadPool.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				catalogList = PhotoUtils
						.getPhotoCatalogs(getActivity());
				// A null or empty catalog list sends message 0, so no adapters are built and the
				// grid stays empty.
				if (catalogList != null && !catalogList.isEmpty()) {
					if (photoList == null)
						photoList = new ArrayList<PhotoEntity>();
					// a rebuilt view loads again, so the photos of the earlier load go first
					photoList.clear();
					photoList.addAll(catalogList.get(crtCatalog)
							.getPhotoEntityList());
					mHandler.sendEmptyMessage(1);
				} else {
					mHandler.sendEmptyMessage(0);
				}
			}
		});
	}

	/**
	 * Runs on the main thread from mHandler. The wall adapter gets the photoList instance itself,
	 * which is why catalog switches refill that list instead of replacing it.
	 */
	private void initView() {
		wallAdapter = new PhotoWallAdapter(getActivity(), photoList, btn_cfm,
				tv_count);
		gridView.setAdapter(wallAdapter);

		catalogAdapter = new PhotoCatalogListAdapter(getActivity(), catalogList);
		listView.setAdapter(catalogAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// For example, tapping row 2 while on catalog 0 fills photoList with catalog 2's
				// photos, clears the selections and closes the drawer. Tapping the current row
				// only closes the drawer.
				if (crtCatalog != position) {
					crtCatalog = position;
					photoList.clear();
					photoList.addAll(catalogList.get(crtCatalog)
							.getPhotoEntityList());
					wallAdapter.clearSelectPrintEntitys();
					toggleDrawer();
				}else{
					toggleDrawer();
				}
			}
		});
	}

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_album:

                toggleDrawer();

                break;
			case R.id.btn_cfm:
				trs_queryPhotoSizePrice();
				break;
        }
    }

	/**
	 * The error path also calls createPrintEntity. It shows the error first, and the order is then
	 * built from the error object, which gives zero prices if it has no resultList.
	 * createPrintEntity releases the lock shown here.
	 */
	private void trs_queryPhotoSizePrice() {
		showLock();
		CsiiHttp.requstPost("queryPhotoSizePrice", null,
				new ResultInterface<JSONObject>() {
					@Override
					public void onSuccess(JSONObject response) {
						createPrintEntity(response);
					}

					@Override
					public void onError(JSONObject errorMsg) {
						CsiiHttp.doException(errorMsg, getActivity());
						createPrintEntity(errorMsg);
					}
				});
	}

    private void toggleDrawer() {
        if (drawerlayout.isDrawerVisible(Gravity.START)) {
            drawerlayout.closeDrawer(Gravity.START);
        } else {
            drawerlayout.openDrawer(Gravity.START);
        }
    }

    /**
     * Message 1 means catalogs were loaded and the views can be set up; any message hides the lock
     * taken in startThread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                initView();
            }
            hideLock();
        }

    };

	public PhotoWallAdapter getWallAdapter() {
		return wallAdapter;
	}

	/**
	 * 创建照片打印实体
	 *
	 * @param response
	 */
	@SuppressLint("UseSparseArrays")
	private void createPrintEntity(JSONObject response) {
		// priceMap stays null when resultList is missing or empty, and that null later selects the
		// zero-price fallback.
		HashMap<Integer, BigDecimal> priceMap = null;
		JSONArray jsonArray = response.getJSONArray("resultList");
		if (jsonArray != null && !jsonArray.isEmpty()) {
			priceMap = new HashMap<Integer, BigDecimal>();
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject json = jsonArray.getJSONObject(i);
				// Keyed by size, with the price string parsed exactly as BigDecimal. For example,
				// {size:6, price:"1.50"} stores 6 → 1.50, and a later duplicate size overwrites
				// it.
				priceMap.put(json.getIntValue("size"),
						new BigDecimal(json.getString("price")));
			}
		}

		// The order list is a shared singleton, so it is cleared to drop any earlier order before
		// refilling.
		ArrayList<PrintEntity> printList = PrintEntityManager.getInstance()
				.getPrintOrderEntitys();
		printList.clear();
		ArrayList<String> selectList = (ArrayList<String>) wallAdapter
				.getSelPhotoEntitys();
		// With nothing selected there is no navigation, but the lock is still hidden below.
		if (selectList != null && !selectList.isEmpty()) {
			for (int i = 0; i < selectList.size(); i++) {
				// Every selected path is ordered at size 6. The price is the map entry for key 6,
				// which is null if the map lacks that key, or 0 when there is no map.
				printList.add(new PrintEntity(selectList.get(i), 6,
						(priceMap != null ? priceMap.get(6) : new BigDecimal(0))));
			}

			Bundle print = getArguments();
			print.putInt("To_Frag", LeyPrintActivity.FRAG_PHOTOSET);
			// printPrice is only added when prices were received, so the next page must allow it
			// to be absent.
			if (priceMap != null)
				print.putSerializable("printPrice", priceMap);
			ActivityCall.callback(print);
		}

		hideLock();
	}

}
