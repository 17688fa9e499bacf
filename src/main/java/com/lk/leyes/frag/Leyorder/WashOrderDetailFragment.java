/*
 * Shows one laundry order's details. onCreate reads the order id and push message from the
 * arguments and sets up an image loader. onCreateView binds the views, and onActivityCreated calls
 * loadData, which posts "queryClothesDetail" and passes the "result" object to setData. setData
 * fills the progress bar, stage icons, order text, garment rows, timeline with photos, staff card,
 * voice controls and pay button. onClick serves both the pay button and the timeline photos, told
 * apart by the type of the view's tag; a successful pay result reloads the data, and the help
 * button posts "queryQuestion" before opening the help screen.
 */
package com.lk.leyes.frag.Leyorder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.core.module.http.CsiiHttp;
import com.core.module.http.ResultInterface;
import com.core.module.image.LruImageCache;
import com.core.module.utils.JsonUtils;
import com.core.module.voice.VoicePlayButton;
import com.core.module.voice.VoiceRecordButton;
import com.core.module.voice.VoiceRecordButton.RecordButtonListener;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.Volley;
import com.lk.leyes.R;
import com.lk.leyes.activity.PayActivity;
import com.lk.leyes.activity.PhotoPreviewActivity;
import com.lk.leyes.activity.SlidHelpQuestionActivity;
import com.lk.leyes.frag.BaseFragment;
import com.lk.leyes.model.ClothesItem;
import com.lk.leyes.widget.AlertConfirmDialog;
import com.lk.leyes.widget.CircleImageView;
import com.lk.leyes.widget.WashProgressView;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 *  乐洗订单详情
 */
public class WashOrderDetailFragment extends BaseFragment implements OnClickListener {

    /**
     * Holds one generated row per garment; showClothesInfo empties and refills it on each load.
     */
    private LinearLayout clotherInfo;

    /**
     * Holds one generated timeline row per status entry; showProInfo empties and refills it on
     * each load.
     */
    private LinearLayout proinfo;
    
	private TextView tv_ordernum;
	
	private TextView tv_username;
	
	private TextView tv_phonenum;
	
	private TextView tv_address;
	
	private TextView tv_personname;
	
	private TextView tv_personnum;
	
	private TextView tv_count;
	
	private TextView tv_tprice;
	
	/**
	 * Staff phone number set by setData; while it is null or empty, showAlert shows nothing.
	 */
	private String callPhone;
	
	private ImageView lomsg_yy;
	
	private ImageView lomsg_xw;
	
	private ImageView lomsg_sm;
	
	private ImageView lomsg_qy;
	
	private ImageView lomsg_fh;
	
	/**
	 * Tagged with its own int id in onCreateView, so its tag is never a String and onClick routes
	 * it to payment rather than photo preview.
	 */
	private Button btn_submit;
	private CircleImageView cv_head;
	/**
	 * Created on the first showAlert call and reused afterwards, so its message is the number held
	 * at that first call.
	 */
	private AlertConfirmDialog callDialog;
	private AlertConfirmDialog confirmDialog;
	/**
	 * Read from this fragment's own arguments in onCreate, so a fragment the system rebuilds keeps
	 * its order; loadData and the help button use it.
	 */
	private String orderId;
	private String pushmsg;//推送消息，订单完成时弹出框显示
	/**
	 * The whole "result" object of the last load; onClick sends it as a JSON string to the pay
	 * screen, which is possible only after setData has attached the pay listener.
	 */
	private JSONObject orderDetailJson;
	private VoiceRecordButton btn_record;
	private VoicePlayButton btn_play;
	private TextView tv_play;
	private String orderNum;
	/**
	 * Local path for the order's voice file, built from orderNum in setData before
	 * changeRecordView reads it.
	 */
	private String voiceFilePath;
	private WashProgressView progressView;
	/**
	 * Progress score derived from orderStatus in setData and handed to progressView.
	 */
	private int progressNum;
	private RequestQueue mQueue;
	private ImageLoader loader;//图片加载
	private ImageListener imgListener;
	private Button btn_help;
    /**
     * Absolute URLs of the timeline photos in display order; the preview screen receives the list
     * and the tapped photo's position in it.
     */
    private ArrayList<String> imglist = new ArrayList<String>(0);
    /**
     * Replaced for every photo in showProInfo; each loader.get call gets the listener built for
     * its own ImageView.
     */
    private ImageListener washimgListener;
    /**
     * Request code that onActivityResult matches to recognise the return from PayActivity.
     */
    private static final int REQUESTCODE_PAY=1;
	
	/**
	 * With a null bundle no arguments are set, so onCreate leaves orderId and pushmsg null.
	 */
	public static WashOrderDetailFragment newInstance(Bundle arg) {
		WashOrderDetailFragment mFragment = new WashOrderDetailFragment();
		if (arg != null) {
			mFragment.setArguments(arg);
		}
		return mFragment;
	}
	
	/**
	 * Only an OK result for the pay request that carries a "FragParams" extra reloads; an OK pay
	 * result without it is consumed silently, and all other results go to super.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if(resultCode==Activity.RESULT_OK && requestCode==REQUESTCODE_PAY){
    		if(data!=null && data.hasExtra("FragParams")){
    			//支付返回后刷新数据
    			loadData();
    		}
    	}else{
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arg = getArguments();
		if (arg != null) {
			orderId=arg.getString("washorderId");
			pushmsg=arg.getString("pushmsg");
		}
		// Each fragment gets its own request queue, stopped in onDestroy, but images go through the
		// shared LruImageCache singleton.
		mQueue = Volley.newRequestQueue(getActivity());
		loader = new ImageLoader(mQueue, LruImageCache.getInstance());
	}
	
	/**
	 * 展示拨打电话提示框
	 */
	private void showAlert() {
		// Both a null and an empty number are caught here, so tapping the staff number before data
		// arrives does nothing.
		if(!StringUtils.isEmpty(callPhone)){
			if (callDialog == null) {
				callDialog = new AlertConfirmDialog(getActivity());
				callDialog.setMessage(callPhone);
				callDialog.setPositiveOnClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// ACTION_CALL places the call at once instead of opening the dialer, using
						// the field's value at tap time.
						Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + callPhone));
						startActivity(intent);
						callDialog.dismiss();
					}
				});
			}
			callDialog.show();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_leywash_order, container, false);
		btn_record = (VoiceRecordButton) rootView.findViewById(R.id.btn_record);
        btn_play = (VoicePlayButton) rootView.findViewById(R.id.btn_play);
        tv_play=(TextView) rootView.findViewById(R.id.tv_play);
		progressView =  (WashProgressView)rootView.findViewById(R.id.progressView);
		tv_ordernum =  (TextView)rootView.findViewById(R.id.tv_ordernum);
		tv_username =  (TextView)rootView.findViewById(R.id.tv_username);
		tv_phonenum =  (TextView)rootView.findViewById(R.id.tv_phonenum);
		tv_address =  (TextView)rootView.findViewById(R.id.tv_address);
		tv_personname =  (TextView)rootView.findViewById(R.id.tv_personname);
		tv_personnum =  (TextView)rootView.findViewById(R.id.tv_personnum);
		// Tapping the staff number opens the call confirmation built in showAlert.
		tv_personnum.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showAlert();
			}
		});
		tv_count =  (TextView)rootView. findViewById(R.id.tv_count);
		tv_tprice =  (TextView)rootView. findViewById(R.id.tv_tprice);
		cv_head=(CircleImageView) rootView.findViewById(R.id.cv_head);
		lomsg_yy =  (ImageView)rootView. findViewById(R.id.lomsg_yy);
		lomsg_xw =  (ImageView)rootView. findViewById(R.id.lomsg_xw);
		lomsg_sm =  (ImageView)rootView. findViewById(R.id.lomsg_sm);
		lomsg_qy =  (ImageView)rootView. findViewById(R.id.lomsg_qy);
		lomsg_fh =  (ImageView)rootView. findViewById(R.id.lomsg_fh);
		clotherInfo = (LinearLayout) rootView.findViewById(R.id.clotherInfo);
		proinfo = (LinearLayout) rootView.findViewById(R.id.proinfo);
		btn_submit=(Button) rootView. findViewById(R.id.btn_submit);
		btn_submit.setTag(R.id.btn_submit);
		// The head image shows ic_head both while loading and on error.
		imgListener=ImageLoader.getImageListener(cv_head,R.drawable.ic_head, R.drawable.ic_head);
		btn_help=(Button) rootView. findViewById(R.id.btn_help);
		btn_help.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads orderId when tapped, the same id loadData used.
				queryQuestion(orderId);
			}
		});
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//设置数据
		loadData();
		
	}
	
	private void loadData() {
		JSONObject param = new JSONObject();
        param.put("orderId", orderId);
        // The lock is released in both callbacks, so a failed request does not leave the screen
        // blocked.
        showLock();
        CsiiHttp.requstLoginPost("queryClothesDetail",param, new ResultInterface<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
            	hideLock();
            	// The reply can arrive after the fragment is detached; setData needs getResources
            	// and the activity, so it is skipped then.
            	if (getActivity() == null) {
            		return;
            	}
            	// Kept for onClick, which forwards it to the pay screen.
            	orderDetailJson=response.getJSONObject("result");
            	Log.i("json", orderDetailJson.toString());
            	setData(orderDetailJson);
            }

            @Override
            public void onError(JSONObject errorMsg) {
            	hideLock();
                CsiiHttp.doException(errorMsg, getActivity());
            }
        });
	}

	
	private void setData(JSONObject result) {
		// Status 0 maps to 10, and any other status to status times 20: status 3 gives 60, status
		// 5 gives 100.
		if(result.getIntValue("orderStatus")==0){
			progressNum=10;
		}else{
			progressNum=result.getIntValue("orderStatus")*20;
		}
		
		progressView.setScore(progressNum);
		progressView.init();
		orderNum=result.getString("orderNumber");
		// For order number "A1" this gives "/sdcard/liankun/voice/A1.mp3"; it must be set before
		// changeRecordView, which hands it to both voice buttons.
		voiceFilePath="/sdcard/liankun/voice/"+orderNum+".mp3";
		changeRecordView(result);
		tv_ordernum.setText(String.format(getResources().getString(R.string.glad_wash_order_num), orderNum));
		tv_username.setText(String.format(getResources().getString(R.string.glad_wash_order_username), result.getString("username")));
		tv_phonenum.setText(String.format(getResources().getString(R.string.glad_wash_order_phonenum), result.getString("phoneNumber")));
		tv_address.setText(String.format(getResources().getString(R.string.glad_wash_order_address), result.getString("address")));
		// A missing totalCount is shown as "0" instead of "null".
		tv_count.setText(String.format(getResources().getString(R.string.glad_wash_order_count), result.getString("totalCount")==null?"0":result.getString("totalCount")));
		tv_tprice.setText(String.format(getResources().getString(R.string.glad_wash_order_tprice), result.getString("price")));
		
		setImages(result.getIntValue("orderStatus"));
		// The per-garment wash list is read only once the order has moved past status 0.
		if(result.getIntValue("orderStatus")>0){
			Log.i("json", result.getJSONArray("washStatusDesc").toJSONString());
			showClothesInfo(result.getJSONArray("washStatusDesc"));
		}
		showProInfo(result.getJSONArray("statusDesc"));
		// Paid orders get a green, unclickable button; unpaid orders become payable only when
		// status is above 0, otherwise the button turns gray and stays unclickable.
		if(result.getIntValue("payStatus")==1){//该笔订单已支付
			btn_submit.setClickable(false);
			btn_submit.setText(R.string.glad_wash_order_paied);
			btn_submit.setBackgroundColor(getResources().getColor(R.color.app_green));
		}else{
			if(result.getIntValue("orderStatus")>0){
				btn_submit.setClickable(true);
				btn_submit.setOnClickListener(this);
			}else{
				btn_submit.setBackgroundColor(Color.GRAY);
				btn_submit.setClickable(false);
			}
		}
		JSONObject staffInfo=result.getJSONObject("staffInfo");
		// A missing headImageUrl requests a placeholder URL, so the listener shows its ic_head
		// fallback; otherwise the relative path is appended to the service base address.
		loader.get(staffInfo.getString("headImageUrl")==null?"http://headimg":"http://www.laundry-api.example:80/lottery-api/"+staffInfo.getString("headImageUrl"), imgListener);
		tv_personname.setText(String.format(getResources().getString(R.string.glad_wash_person_name), staffInfo.getString("realName")));
		callPhone=staffInfo.getString("phoneNumber");
		tv_personnum.setText(String.format(getResources().getString(R.string.glad_wash_person_phonenum), callPhone));
		// The completion message is shown only when the order is at status 5 and a push message
		// came with the arguments; the dialog cannot be dismissed with back.
		if(result.getIntValue("orderStatus")==5 && StringUtils.isNotEmpty(pushmsg)){
			confirmDialog=new AlertConfirmDialog(getActivity());
			confirmDialog.setCancelable(false);
			confirmDialog.setNegativeButton(true);
			confirmDialog.setMessage(pushmsg);
			confirmDialog.setPositiveOnClick(new OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDialog.dismiss();
				}
			});
			confirmDialog.show();
		}
		
	}
	
	/**
	 * Sets up the voice controls: when videoUrl is non-empty, recording is disabled, the hint is
	 * hidden and the play button shows, fed the URL and the local path. When it is empty,
	 * recording stays enabled only at status "1", with the order number and file path set and a
	 * listener that switches to playback after an upload; at any other status recording is
	 * disabled.
	 */
	private void changeRecordView(JSONObject result) {
		final String url = result.getString("videoUrl");
		// Status is compared as text here, unlike setData, which reads it as an int.
		if (JsonUtils.parserJSONObject(result, "orderStatus").equals("1")) {
			if (!StringUtils.isEmpty(url)) {
				btn_record.setClickAble(false);
				tv_play.setVisibility(View.GONE);
				btn_play.setDownLoadUrl(url);
                btn_play.setPlayingPath(voiceFilePath);
                btn_play.setVisibility(View.VISIBLE);
			} else {
				btn_record.setOrderNumber(orderNum);
				btn_record.setConverFilePath(voiceFilePath);
				btn_record
						.setRecordButtonListener(new RecordButtonListener() {

							@Override
							public void recordUploadSuccess() {
								btn_record.setClickAble(false);
								tv_play.setVisibility(View.GONE);
				            	btn_play.setDownLoadUrl(url);
				                btn_play.setPlayingPath(voiceFilePath);
				                btn_play.setVisibility(View.VISIBLE);
							}
						});
			}
		}else{
			if (!StringUtils.isEmpty(url)) {
				btn_record.setClickAble(false);
				tv_play.setVisibility(View.GONE);
				btn_play.setDownLoadUrl(url);
                btn_play.setPlayingPath(voiceFilePath);
                btn_play.setVisibility(View.VISIBLE);
			}else{
				btn_record.setClickAble(false);
			}
		
		}
	}
	
	@Override
	public void onClick(View view) {
		if(view.getTag() instanceof String){//进入图片预览页面
			Intent intent=new Intent(getActivity(),PhotoPreviewActivity.class);
            Bundle bundle=new Bundle();
            // The tag holds the same URL string stored in imglist, so indexOf finds the tapped
            // photo; with duplicate URLs it finds the first one.
            bundle.putInt("currentIndex", imglist.indexOf(view.getTag()));
            bundle.putStringArrayList("urlList", imglist);
            intent.putExtras(bundle);
            startActivity(intent);
		}else{//进入付款页面
			Intent payIntent=new Intent(getActivity(),PayActivity.class);
        	payIntent.putExtra("PayWhat", PayActivity.FRAG_PAYFORWASH);
        	payIntent.putExtra("FragParams", orderDetailJson.toJSONString());
        	startActivityForResult(payIntent, REQUESTCODE_PAY);
		}
	}
	
	
	@SuppressLint("NewApi")
	private void showClothesInfo(JSONArray clothes) {
		if(!clothes.isEmpty()){
			clotherInfo.setVisibility(View.VISIBLE);
			clotherInfo.removeAllViews();
			List<ClothesItem> result = getClothesItems(clothes);
			Log.i("json", result.toString());
			for(int i=0;i<result.size();i++){
				LinearLayout info=new LinearLayout(getActivity());
				LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 8, 0, 0);
				info.setLayoutParams(lp);
				info.setOrientation(LinearLayout.HORIZONTAL);
				//内容textview
				TextView tv_content=new TextView(getActivity());
				
				// The name, price and status columns each get weight 1, so they share the row
				// width equally.
				LinearLayout.LayoutParams content_lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
				content_lp.setMargins(40, 0, 0, 0);
				tv_content.setLayoutParams(content_lp);
				tv_content.setTextColor(getResources().getColor(R.color.orderblack));
				tv_content.setTextSize(14);
				tv_content.setGravity(Gravity.LEFT);
				tv_content.setText(result.get(i).getClothesName()+":");
				info.addView(tv_content);
				TextView tv_time=new TextView(getActivity());
				tv_time.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
				tv_time.setTextColor(getResources().getColor(R.color.orderblack));
				tv_time.setGravity(Gravity.CENTER);
				tv_time.setTextSize(14);
				String msg=result.get(i).getTotalPrice()+"元";
				// For totalPrice "20", amount "2" and size "kg" the cell reads "20元(2kg)"; when
				// amount is "0" it reads just "20元".
				if(!result.get(i).getAmount().equals("0")){
					msg=msg+"("+result.get(i).getAmount()+result.get(i).getSize()+")";
				}
				tv_time.setText(msg);
				info.addView(tv_time);
				
				TextView tv_status=new TextView(getActivity());
				tv_status.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
				tv_status.setTextColor(getResources().getColor(R.color.orderblack));
				tv_status.setGravity(Gravity.CENTER);
				tv_status.setTextSize(14);
				tv_status.setText(result.get(i).getWashStatus());
				info.addView(tv_status);
				clotherInfo.addView(info);
			}
		}
	}
	
	@SuppressLint("NewApi")
	private void showProInfo(JSONArray statusDesc) {
		if(statusDesc!=null && !statusDesc.isEmpty()){
			proinfo.setVisibility(View.VISIBLE);
			proinfo.removeAllViews();
			// Cleared together with the views so list positions match the photos now on screen.
			imglist.clear();
			for(int i=0;i<statusDesc.size();i++){
				JSONObject json=statusDesc.getJSONObject(i);
				LinearLayout info=new LinearLayout(getActivity());
				LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 8, 0, 0);
				info.setLayoutParams(lp);
				info.setOrientation(LinearLayout.HORIZONTAL);
				
				String imgurl=json.getString("clothesImageUrl");
				// A row gets a photo cell only when clothesImageUrl is non-empty; otherwise it
				// shows only its text.
				if(imgurl!=null && !StringUtils.isEmpty(imgurl)){
					imglist.add("http://www.laundry-api.example:80/lottery-api/"+imgurl);
					//图片容器
					LinearLayout imgly=new LinearLayout(getActivity());
					imgly.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
					imgly.setOrientation(LinearLayout.HORIZONTAL);
					imgly.setPadding(20, 0, 0, 0);
					imgly.setGravity(Gravity.CENTER);
					//图片
					ImageView imageView=new ImageView(getActivity());
					// Fixed 235 by 168 pixel size, not scaled for density.
					imageView.setLayoutParams(new LinearLayout.LayoutParams(235, 168));
					washimgListener=ImageLoader.getImageListener(imageView,R.drawable.ic_head, R.drawable.ic_head);
					loader.get(imgurl==null?"http://headimg":"http://www.laundry-api.example:80/lottery-api/"+imgurl, washimgListener);
					// The tag is both the onClick routing key and the value looked up in imglist.
					imageView.setTag("http://www.laundry-api.example:80/lottery-api/"+imgurl);
					imageView.setOnClickListener(this);
					imgly.addView(imageView);
					info.addView(imgly);
				}
				
				LinearLayout textly=new LinearLayout(getActivity());
				textly.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				textly.setOrientation(LinearLayout.VERTICAL);
				TextView tv_content=new TextView(getActivity());
				tv_content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				tv_content.setTextColor(getResources().getColor(R.color.orderblack));
				tv_content.setTextSize(14);
				tv_content.setPadding(50,35,35,15);
				tv_content.setText(json.getString("content"));
				textly.addView(tv_content);
				TextView tv_time=new TextView(getActivity());
				tv_time.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				tv_time.setTextColor(getResources().getColor(R.color.orderblack));
				tv_time.setTextSize(14);
				tv_time.setPadding(50,15,35,35);
				tv_time.setText(json.getString("time"));
				textly.addView(tv_time);
				info.addView(textly);
				proinfo.addView(info);
			}
		}
	}
	
	/**
	 * Copies each element's fields as strings into a new ClothesItem, in array order; it uses no
	 * fragment state, and every element must be a JSONObject because of the cast.
	 */
	public static List<ClothesItem> getClothesItems(JSONArray result){
		List<ClothesItem> list=new ArrayList<ClothesItem>();
		for(int i=0;i<result.size();i++){
			ClothesItem clothesItem=new ClothesItem();
			JSONObject item=(JSONObject) result.get(i);
			clothesItem.setClothesId(item.getString("clothesId"));
			clothesItem.setClothesName(item.getString("clothesName"));
			clothesItem.setNumber(item.getString("number"));
			clothesItem.setUnit(item.getString("unit"));
			clothesItem.setWashStatus(item.getString("washStatus"));
			clothesItem.setWashStatusCode(item.getString("washStatusCode"));
			clothesItem.setAmount(item.getString("amount"));
			clothesItem.setSize(item.getString("size"));
			clothesItem.setTotalPrice(item.getString("totalPrice"));
			list.add(clothesItem);
		}
		return list;
	}
	
	
	@SuppressLint("DefaultLocale")
	private void setImages(int orderstatus){
		switch (orderstatus) {
		case 0:
			lomsg_yy.setImageResource(R.drawable.ic_ws_indent_press);
			break;
		case 1:
			lomsg_yy.setImageResource(R.drawable.ic_ws_indent_press);
			lomsg_qy.setImageResource(R.drawable.ic_ws_takes_press);
			break;
		case 2:
			lomsg_yy.setImageResource(R.drawable.ic_ws_indent_press);
			lomsg_qy.setImageResource(R.drawable.ic_ws_takes_press);
			lomsg_xw.setImageResource(R.drawable.ic_ws_plant_press);
			break;
		case 3:
			lomsg_yy.setImageResource(R.drawable.ic_ws_indent_press);
			lomsg_qy.setImageResource(R.drawable.ic_ws_takes_press);
			lomsg_xw.setImageResource(R.drawable.ic_ws_plant_press);
			lomsg_sm.setImageResource(R.drawable.ic_ws_wash_press);
			break;
		case 4:
			lomsg_yy.setImageResource(R.drawable.ic_ws_indent_press);
			lomsg_qy.setImageResource(R.drawable.ic_ws_takes_press);
			lomsg_xw.setImageResource(R.drawable.ic_ws_plant_press);
			lomsg_sm.setImageResource(R.drawable.ic_ws_wash_press);
			lomsg_fh.setImageResource(R.drawable.ic_ws_back_press);
			break;
		case 5:
			lomsg_yy.setImageResource(R.drawable.ic_ws_indent_press);
			lomsg_qy.setImageResource(R.drawable.ic_ws_takes_press);
			lomsg_xw.setImageResource(R.drawable.ic_ws_plant_press);
			lomsg_sm.setImageResource(R.drawable.ic_ws_wash_press);
			lomsg_fh.setImageResource(R.drawable.ic_ws_back_press);
			break;
		default:
			lomsg_yy.setImageResource(R.drawable.ic_ws_indent_press);
			break;
		}
	}
	
	
	//查询疑问
    private void queryQuestion(final String orderId){
    	showLock();
    	JSONObject param=new JSONObject();
		param.put("orderId", orderId);
		param.put("type", "0");
		CsiiHttp.requstLoginPost("queryQuestion", param, new ResultInterface<JSONObject>(){
			@Override
			public void onSuccess(JSONObject response) {
				hideLock();
				if (getActivity() == null) {
					return;
				}
				// This reply is read under "results", not "result" as in loadData.
				JSONObject result = response.getJSONObject("results");
				Intent intent=new Intent(getActivity(),SlidHelpQuestionActivity.class);
				Bundle bundle=new Bundle();
				bundle.putInt("To_Frag", SlidHelpQuestionActivity.FRAG_HELP_WASH);
				bundle.putString("FragParams", result.getString("clothesInfo"));
				intent.putExtras(bundle);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
			}
			@Override
			public void onError(JSONObject errorMsg) {
				hideLock();
				CsiiHttp.doException(errorMsg, getActivity());
			}
		});
    }

	@Override
	public void onDestroy() {
		// The voice buttons and the request queue are closed before super.onDestroy so recording,
		// playback or dispatcher threads do not outlive the fragment.
		btn_record.close();
        btn_play.close();
		mQueue.stop();
		super.onDestroy();
	}
    
}
