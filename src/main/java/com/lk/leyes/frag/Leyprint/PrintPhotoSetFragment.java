/*
 * Lets the user pick a print size for a batch of photos, shows per-size prices and totals, then
 * renders, uploads and pays for the print order. Photo entities come from PrintEntityManager and
 * prices from the "printPrice" argument. Both are read on a ThreadPool thread, after which
 * mHandler message 0 builds the views. Submitting goes through login and a code dialog, then
 * renders each photo into a file on a pool thread; message 1 then uploads all files. A returned
 * order number opens PayActivity, a paid order opens the order detail, and a finished detail sends
 * the BACK callback.
 */
package com.lk.leyes.frag.Leyprint;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.core.module.Entity.PrintEntity;
import com.core.module.Entity.PrintEntityManager;
import com.core.module.evenbus.EventRefresh;
import com.core.module.http.CoreHttpAsync;
import com.core.module.http.CsiiHttp;
import com.core.module.image.BitmapHelper;
import com.core.module.pool.ThreadPool;
import com.core.module.utils.JsonUtils;
import com.core.module.utils.ToastUtils;
import com.lk.leyes.R;
import com.lk.leyes.activity.LeyOrderDetailActivity;
import com.lk.leyes.activity.LeyPrintActivity;
import com.lk.leyes.activity.PayActivity;
import com.lk.leyes.adapter.PrintPriceListAdapter;
import com.lk.leyes.adapter.PrintSettingAdapter;
import com.lk.leyes.frag.BaseFragment;
import com.lk.leyes.user.UserManager;
import com.lk.leyes.widget.AlertLoginDialog;
import com.lk.leyes.widget.AlertPrintDialog;
import com.lk.leyes.widget.ProgressUploadDialog;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

public class PrintPhotoSetFragment extends BaseFragment implements View.OnClickListener{
	// 列表adapter
	private PrintSettingAdapter settingAdapter;
	/**
	 * Drives the size grid. settingAdapter drives the per-photo list below it.
	 */
	private PrintPriceListAdapter priceAdapter;
	//查看支付订单请求码
	private final static int REQUESTCODE_PAY = 0x01;
	//查看打印详情请求码
	private final static int REQUESTCODE_PRINTDETAIL = 0x02;
	//照片显示控制控件数据
	private ArrayList<Integer> sizeList = new ArrayList<Integer>() {{
        // The four print sizes in grid order. An index into this list is a grid position, so index
        // 2 is size 6 and index 3 is size 8.
        add(1);
        add(2);
        add(6);
        add(8);
       }};
    //记录大小选框的位置
    private int postionSize;
    //记录价格
    private Map<Integer, BigDecimal> priceMap;
	
    // 控件
    private TextView tv_count, tv_total;
    private Button btn_submit;
    private GridView gridView;
    private ListView listView;
    private ImageView iv_line;
    
    // 全局变量
    private Resources mResources;
    //记录总金额
    private BigDecimal totalPrice;
    /**
     * Set from the upload response and reused in onActivityResult to open the order detail after
     * payment.
     */
    private JSONObject orderJson;
    //记录打印件总数
    private int totalCount;
    //启动登录界面
    private AlertLoginDialog loginDialog;
	//照片优化对话框
  	private ProgressUploadDialog progressDialog;
  	//短信验证码获取Dialog
  	private AlertPrintDialog printDialog;
    
    /**
     * Null until initData runs on the pool thread. Every later step that reads it runs only after
     * message 0.
     */
    private ArrayList<PrintEntity> printList;

	/**
	 * With a null bundle no arguments are attached at all.
	 */
	public static PrintPhotoSetFragment newInstance(Bundle args) {
		PrintPhotoSetFragment mFragment = new PrintPhotoSetFragment();
		if (args != null) {
			mFragment.setArguments(args);
		}
		return mFragment;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Payment came back OK with FragParams. The order detail then opens with the upload
		// response in orderJson, and its own result is expected.
		if(resultCode == Activity.RESULT_OK && requestCode == REQUESTCODE_PAY && data != null && data.hasExtra("FragParams")){
			Intent orderIntent = new Intent(getActivity(), LeyOrderDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("To_Frag", LeyOrderDetailActivity.FRAG_PRINT_DETAIL);
			bundle.putString("FragParams", orderJson.toJSONString());
			orderIntent.putExtras(bundle);
			startActivityForResult(orderIntent, REQUESTCODE_PRINTDETAIL);
		}
		// Only an OK result from the order detail reaches the host via ActivityCall with To_Frag
		// set to BACK. Every other result, including the payment branch above, also goes to super.
		if(resultCode == Activity.RESULT_OK && requestCode == REQUESTCODE_PRINTDETAIL){
			Bundle mBundle = getArguments();
			mBundle.putInt("To_Frag", LeyPrintActivity.BACK);
			ActivityCall.callback(mBundle);
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering makes onEventMainThread receive EventRefresh posts.
		registerEventBus();
	}
	
	/**
	 * settingAdapter stays null until initView has run on the main thread.
	 */
	public void onEventMainThread(EventRefresh event) {
		if(settingAdapter != null){
			settingAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// rootView is kept in the inherited field because calculateTotalPrice looks up its text
		// views from it later.
		rootView = inflater.inflate(R.layout.frag_leyprint_photo_set, container,false);
		mResources = getResources();
		gridView = (GridView) rootView.findViewById(R.id.gridView);
		iv_line = (ImageView) rootView.findViewById(R.id.iv_line);
		listView = (ListView) rootView.findViewById(R.id.listView);
		btn_submit = (Button) rootView.findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		return rootView;
	}
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
    	startInitData();
	}
	
	//异步加载数据
    private void startInitData(){
		// Loading runs off the calling thread. The view setup is handed back through mHandler.
		ThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
	    		initData();
	    		// Sent only after initData returns, so initView sees the loaded printList,
	    		// postionSize and priceMap.
	    		mHandler.sendEmptyMessage(0);
			}
		});
    }
    
  //初始化数据
  	@SuppressLint("UseSparseArrays") private void initData() {
  		printList = PrintEntityManager.getInstance().getPrintOrderEntitys();
  		// The first photo's size picks the selected grid cell; for example, size 6 gives 2 and a
  		// size not in sizeList gives -1. The list must hold at least one entity.
  		postionSize = sizeList.indexOf(printList.get(0).getPrintSize());
  		 // 获取价格
  	    priceMap = (Map<Integer, BigDecimal>) getArguments().getSerializable("printPrice");
  	} 	
  	
  	//初始化控件
  	private void initView(){
	    // 设置gridView的列数
	    gridView.setNumColumns(sizeList.size());
		// The grid gets one column per entry in sizeList, so the four sizes sit in one row.
		priceAdapter = new PrintPriceListAdapter(getActivity(), sizeList, priceMap, iv_line);
		priceAdapter.setPostionSize(postionSize);
		gridView.setAdapter(priceAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, android.view.View view,
					int position, long id) {
				// A tap on the selected cell does nothing. Any other cell applies its size to
				// every photo, refreshes both adapters and recomputes the totals.
				if(postionSize != position){
					postionSize = position;
					priceAdapter.setPostionSize(postionSize);
					priceAdapter.notifyDataSetChanged();
					//图片参数全部更改
					changePrintSize(postionSize);
					settingAdapter.notifyDataSetChanged();
					calculateTotalPrice();
				}
			}
		});
		// The adapter receives this fragment along with the shared list, sizes and prices.
		settingAdapter = new PrintSettingAdapter(this,printList,sizeList,priceMap);
		listView.setAdapter(settingAdapter);
		calculateTotalPrice();
    }
    
    //图片参数统一修改
    private void changePrintSize(int position){
    	// For position 3, every entity gets size 8 and unit price priceMap.get(8). When priceMap
    	// is null, the price is zero instead.
    	for(int i = 0 ; i < printList.size() ; i++){
    		PrintEntity entity = printList.get(i);
    		int size = sizeList.get(position);
    		entity.setPrintSize(size);
    		//重新赋值单价
    		entity.setUnitPrice(priceMap != null ?priceMap.get(size) : new BigDecimal(0));
    	}
    }
    
	/*------------------------
	 * 0: 数据加载完成，初始化控件
	 * 1: 照片处理完成，开始上传
	 ------------------------*/
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both messages come from pool threads. The handler runs them on the looper of the
			// thread that created the fragment, so the view and dialog work happens there.
			switch (msg.what) {
			case 0:
				initView();
				break;
			case 1: 
				// Resets the text before trs_uploadService starts appending upload percentages.
				progressDialog.setProgress("正在优化处理图片...");
				trs_uploadService();
				break;
			}
		}
	};
 
  /*
	 * 计算总数和总金额
	 */
	public void calculateTotalPrice(){
		// The two text views are looked up lazily from rootView, so this needs onCreateView to
		// have run.
		if(tv_total == null || tv_count == null){
			tv_total = (TextView) rootView.findViewById(R.id.tv_total);
			tv_count = (TextView) rootView.findViewById(R.id.tv_count);
		}
		// getTotal returns the total price at index 0 and the item count at index 1, which is cut
		// to an int.
		BigDecimal data[] = PrintEntityManager.getInstance().getTotal();
    	totalPrice = data[0];
    	totalCount = data[1].intValue();
		tv_count.setText(String.format(mResources.getString(R.string.total_count),totalCount));
		tv_total.setText(String.format(mResources.getString(R.string.total_price), totalPrice));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// Without prices nothing is rendered or uploaded, and only a toast is shown.
			if(priceMap != null){
				startPrint();
			}else{
				ToastUtils.showToast(getActivity(), getResources().getString(R.string.not_fund_print_price));
			}
			break;
		}
	}
	
	public void startPrint(){
		// A logged-in user goes straight to the code dialog. Otherwise one login dialog is built
		// once and reused, and it continues only when the returned status equals the literal
		// checked here.
		if (UserManager.isLogin) {
			alertPrintDialog();
		}else{
			if (loginDialog == null) {
				loginDialog = new AlertLoginDialog(getActivity(),new AlertLoginDialog.LoginListener() {
					@Override
					public void onLoginListener(JSONObject returnResult) {
						if(JsonUtils.parserJSONObject(returnResult, "status").equals("000000")){
							alertPrintDialog();
						}
					}
				});
			}
			loginDialog.show();
		}
	}
	
	//显示验证码输入与提交框
	private void alertPrintDialog(){
		// The code dialog is built once. Its button dismisses it before rendering starts, so
		// rendering cannot be started twice from the same dialog showing.
		if(printDialog == null){
			printDialog = new AlertPrintDialog(getActivity());
			printDialog.setCodeOnClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					printDialog.dismiss();
					startReadyPhotos();
				}
			});
		}
		printDialog.show();
	}
	
	/*
	 * 准备开始合成要打印的照片
	 */
	private void startReadyPhotos(){
		// The progress dialog is reused across submits, and only its text is reset each time.
		if(progressDialog == null){
			progressDialog = new ProgressUploadDialog(getActivity());
			progressDialog.setTitle(mResources.getString(R.string.dlog_ley_print_code));
		}
		progressDialog.setProgress("正在优化处理图片...");
		progressDialog.show();
		startCreate();
	}
	
	/*
	 * 开始创建照片图片
	 */
	private void startCreate(){
		// Rendering runs on a pool thread. A size other than 1, 2, 6 or 8 gets no new file, and
		// that entity keeps whatever orderPath it had.
		ThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				int size = printList.size();
		    	for(int i = 0 ; i < size ; i++){
		    		PrintEntity entity = printList.get(i);
		    		int printSize = entity.getPrintSize();
		    		switch(printSize){
		    		        //创建一寸照片
			                case 1 :create1IDPhoto(entity);break;
							//创建两寸照片
			                case 2 :create2IDPhoto(entity);break;
							//创建6寸照片
			                case 6 :create6Photo(entity);break;
							//创建8寸照片
			                case 8 :create8Photo(entity);break;
		    		}
		    	}
		    	// Sent only after every entity has been processed, so the upload reads each new
		    	// orderPath.
		    	mHandler.sendEmptyMessage(1);
			}
		});
	}
	
	/**
	 * Every render writes into the same directory under a random UUID name, so files from repeated
	 * submits do not overwrite each other. orderPath is set before the file is saved.
	 */
	private void create1IDPhoto(PrintEntity entity){
		Bitmap bit = BitmapHelper.get1IDPhoto(BitmapHelper.getItem1ID(entity.getEditPath()));
		String filePath = "/sdcard/exampleco/Image/ID/";
		String fileName = UUID.randomUUID().toString() + ".jpg";
		entity.setOrderPath(filePath + fileName);
		BitmapHelper.saveBitmapToFile(bit, filePath, fileName);
	}
	
	private void create2IDPhoto(PrintEntity entity){
		Bitmap bit = BitmapHelper.get2IDPhoto(BitmapHelper.getItem2ID(entity.getEditPath()));
		String filePath = "/sdcard/exampleco/Image/ID/";
		String fileName = UUID.randomUUID().toString() + ".jpg";
		entity.setOrderPath(filePath + fileName);
		BitmapHelper.saveBitmapToFile(bit, filePath, fileName);
	}
	
	private void create6Photo(PrintEntity entity){
		// Scales the edited image toward 960 by 1440. The 8-size version below uses 1440 by 1920.
		Bitmap bit = BitmapHelper.compressTargetSize(entity.getEditPath(), 960, 1440);
		String filePath = "/sdcard/exampleco/Image/ID/";
		String fileName = UUID.randomUUID().toString() + ".jpg";
		entity.setOrderPath(filePath + fileName);
		BitmapHelper.saveBitmapToFixedFile(bit, filePath, fileName,800);
	}
	
	private void create8Photo(PrintEntity entity){
		Bitmap bit = BitmapHelper.compressTargetSize(entity.getEditPath(), 1440, 1920);
		String filePath = "/sdcard/exampleco/Image/ID/";
		String fileName = UUID.randomUUID().toString() + ".jpg";
		entity.setOrderPath(filePath + fileName);
		BitmapHelper.saveBitmapToFixedFile(bit, filePath, fileName,800);
	}

	private void trs_uploadService(){
		// Totals come from the last calculateTotalPrice call, so they match the sizes shown on
		// screen.
		JSONObject object = new JSONObject();
		object.put("isConnTerminal", false);
		object.put("totalPrice",totalPrice);
		object.put("currentNumber", totalCount);
		JSONArray array = new JSONArray();
		int lengh = printList.size();
		File[] files = new File[lengh];
		// files[i] and the numberList entry named "file"+i share an index; for example, the third
		// photo becomes files[2] with name file2, carrying its count and size.
		for(int i = 0 ; i < lengh ; i++ ){
			PrintEntity entity = printList.get(i);
			files[i] = new File(entity.getOrderPath());
			JSONObject fileEntry = new JSONObject();
			fileEntry.put("name", "file"+i);
			fileEntry.put("number", entity.getPrintCount());
			fileEntry.put("size", entity.getPrintSize());
			array.add(fileEntry);
		}
		object.put("numberList", array);
		CsiiHttp.uploadFiles("syncUploadFile",files, object, new CoreHttpAsync.OnUploadListener() {
			@Override
			public void progress(long currentBytes, long totalBytes) {
				// For 512 of 2048 bytes this gives 25, shown as a percent. At 100 the text drops
				// the percentage.
				int progress = (int) (1.0f * currentBytes / totalBytes * 100);
				if(progress < 100){
					progressDialog.setProgress("正在优化处理图片..." + progress + "%");
				}else{
					progressDialog.setProgress("正在优化处理图片...");
				}
			}
			@Override
			public void onSuccess(JSONObject returnResult) {
				progressDialog.dismiss();
				// The response is kept for onActivityResult. Only a non-empty orderNum opens
				// PayActivity, with the whole response as FragParams; otherwise a toast reports no
				// order.
				orderJson = returnResult;
				//有订单号则跳转支付，否则提示订单不存在
				if(!StringUtils.isEmpty(orderJson.getString("orderNum"))){
					Intent orderIntent = new Intent(getActivity(), PayActivity.class);
					orderIntent.putExtra("PayWhat", PayActivity.FRAG_PAYFORPRINT);
					orderIntent.putExtra("FragParams", orderJson.toString());
					startActivityForResult(orderIntent, REQUESTCODE_PAY);
				}else{
					ToastUtils.showToast(getActivity(),mResources.getString(R.string.payorder_is_notfund));
				}
			}
			@Override
			public void onError(String responseString) {
				progressDialog.dismiss();
				// A response containing that status text at index 2 or later clears the stored
				// user. Any other failure shows the network-error toast.
				if(!StringUtils.isEmpty(responseString) && responseString.indexOf("000001") > 1){
					UserManager.getInstance().clearUser(getActivity());
					ToastUtils.showToast(getActivity(),"用户身份失效");
				}else{
					ToastUtils.showToast(getActivity(), getResources().getString(R.string.toast_network_error));
				}
			}
		});
	}
}
