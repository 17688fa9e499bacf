/*
 * Runs payment for a print, wash or butler order. onCreate reads the order JSON and payment kind
 * from the intent, picks the amount due and loads the matching order fragment through callback. It
 * then fetches the user's points and their money ratio before building the payment controls.
 * payType and payName hold the chosen method and are shared by the click handler, the points text
 * watcher and backResult. Each pay path sends the order number read from the current fragment to
 * the server. On success, the order number and method name go back to the caller with RESULT_OK.
 */
package com.lk.leyes.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.core.module.http.CsiiHttp;
import com.core.module.http.ResultInterface;
import com.core.module.interfac.CallBack;
import com.core.module.interfac.PayInterface;
import com.core.module.pay.AlipayInstance;
import com.core.module.pay.WxPayInstance;
import com.core.module.utils.ToastUtils;
import com.lk.leyes.R;
import com.lk.leyes.frag.pay.PayForButlerFragment;
import com.lk.leyes.frag.pay.PayForPrintFragment;
import com.lk.leyes.frag.pay.PayForWashFragment;
import com.lk.leyes.widget.SwitchView;

import java.math.BigDecimal;

import org.apache.commons.lang.StringUtils;

/**
 * 支付页面
 */
public class PayActivity extends BaseActivity implements CallBack, View.OnClickListener{
	
	/**
	 * Shared static flag: onCreate and onResume reset it to -1, and onResume takes 0 as a finished
	 * WeChat payment while payType is 2.
	 */
	public static int WxPayCode;
	
	/**
	 * Values of the PAYWHAT extra and the To_Frag key; they choose the amount field and the
	 * fragment, and go to the server as payWhat.
	 */
	public static final int FRAG_PAYFORPRINT = 1,FRAG_PAYFORWASH = 2,FRAG_PAYFORBUTLER = 3;
	
	public static final String PAYWHAT="PayWhat";
	
	/**
	 * payType is 1 for Alipay, 2 for WeChat and 3 when points cover the whole amount. useIntegral
	 * is the count typed by the user, and totalIntegral is the balance from queryAssets.
	 */
	private int payType=1,useIntegral,totalIntegral;
	
	private int payWhat;
	
	private String payName="支付宝支付";
	
	/**
	 * payAmount is the order total before points; ruleIntegral is the money value of one point, so
	 * 100 points at 0.01 are worth 1.00.
	 */
	private BigDecimal payAmount,ruleIntegral;
	
	private Resources mResouces;
	
	private JSONObject orderJson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		//每次启动设置标示为初始值
		WxPayCode = -1;
		
		mResouces=getResources();
		
		Intent intent=getIntent();
		// Both extras are required; without either the activity closes at once.
		if(intent!=null&&intent.hasExtra(PAYWHAT)&&intent.hasExtra("FragParams")){
			orderJson=JSON.parseObject(intent.getStringExtra("FragParams"));
			payWhat=intent.getIntExtra(PAYWHAT, 1);
			
			Bundle mBundle=new Bundle();
			mBundle.putString("FragParams", orderJson.toJSONString());
			
			// Any other payWhat leaves payAmount unset and To_Frag absent, so callback loads no
			// fragment.
			switch (payWhat) {//按支付类型取应付金额
			case FRAG_PAYFORPRINT:
				// Print orders keep their amount under totalPrice, while wash and butler orders
				// use price.
				payAmount=orderJson.getBigDecimal("totalPrice");
				mBundle.putInt("To_Frag", FRAG_PAYFORPRINT);
				break;
				
			case FRAG_PAYFORWASH:
				payAmount=orderJson.getBigDecimal("price");
				mBundle.putInt("To_Frag", FRAG_PAYFORWASH);
				break;
				
			case FRAG_PAYFORBUTLER:
				payAmount=orderJson.getBigDecimal("price");
				mBundle.putInt("To_Frag", FRAG_PAYFORBUTLER);
				break;
			}
			// Loads the order fragment first, because every pay path and onResume later read the
			// order number from it through PayInterface.
			callback(mBundle);
			
			// The payment controls are built only when this request succeeds, since initPayView
			// needs totalIntegral and ruleIntegral.
			queryAssets();//获取个人资产
		}else{
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		//隐藏提示框
		hideLock();
		
		// The lock shown by trs_wechatPay stays up while the WeChat app is in front and is hidden
		// just above on return. A WxPayCode of 0 with WeChat selected then ends the screen as
		// paid, and resetting the flag keeps a later resume from reporting the same payment again.
		if(payType==2&&WxPayCode==0){
			//返回Activity
			backResult(((PayInterface)newFragment).getOrderNo());
			WxPayCode = -1;
		}
	}
	
	/**
	 * Called only from the queryAssets success handler; views come from rootView, and the first
	 * texts use the loaded balance and ratio.
	 */
	private void initPayView(){

		layout_alipay = (RelativeLayout) rootView.findViewById(R.id.layout_alipay);
		layout_alipay.setOnClickListener(this);
		iv_altick = (ImageView) rootView.findViewById(R.id.iv_altick);
		layout_wechat = (RelativeLayout) rootView.findViewById(R.id.layout_wechat);
		layout_wechat.setOnClickListener(this);
		iv_wxtick = (ImageView) rootView.findViewById(R.id.iv_wxtick);
		
		tv_integral = (TextView) rootView.findViewById(R.id.tv_integral);
		// Example: 500 points at ratio 0.01 show "您有500积分,可抵5.00元".
		tv_integral.setText("您有"+totalIntegral+"积分,可抵"+ruleIntegral.multiply(new BigDecimal(totalIntegral))+"元");
		
		sv_Itgtick = (SwitchView) rootView.findViewById(R.id.sv_Itgtick);
		sv_Itgtick.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			
			@Override
			public void toggleToOn(View view) {
				// Turning the switch on only reveals the points input; the amounts change once
				// something is typed.
				layout_Integral2.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void toggleToOff(View view) {
				// Turning it off hides the input, returns to Alipay and clears the text, which
				// runs afterTextChanged with 0 points and recounts the totals.
				layout_Integral2.setVisibility(View.GONE);
				payType=1;
				payName="支付宝支付";
				updatePayView();
				et_Integral.setText("");
			}
		});
		
		layout_Integral2 = (RelativeLayout) rootView.findViewById(R.id.layout_Integral2);
		et_Integral = (EditText) rootView.findViewById(R.id.et_Integral);
		et_Integral.addTextChangedListener(new EditChangedListener());
		
		tv_countuse = (TextView) rootView.findViewById(R.id.tv_countuse);
		// useIntegral is still 0 here, so the used value starts at zero and the total shows the
		// full payAmount.
		tv_countuse.setText(String.format(mResources.getString(R.string.pay_integral_use), ruleIntegral.multiply(new BigDecimal(useIntegral))));
		
		tv_totalprice = (TextView) rootView.findViewById(R.id.tv_totalprice);
		tv_totalprice.setText(String.format(mResources.getString(R.string.total_price),payAmount));
		
		btn_pay = (Button) rootView.findViewById(R.id.btn_pay);
		btn_pay.setOnClickListener(this);
	}

	@Override
	public Bundle callback(Bundle args) {
		// A fragment is replaced only when none is shown or it is of another type, so repeating a
		// request keeps the current one. All three cases set the same title with a home button
		// handled by callRight.
		if(args!=null&&args.containsKey("To_Frag")){
			to_frag = args.getInt("To_Frag");
			switch (to_frag) {
			
			case FRAG_PAYFORPRINT://支付 打印
				if (newFragment == null) 
					switchFragment(PayForPrintFragment.newInstance(args), 1);
				else if(!(newFragment instanceof PayForPrintFragment))
					switchFragment(PayForPrintFragment.newInstance(args), 1);
				// 设置标题
				setTopTitle(mResouces.getString(R.string.pay_order),mResources.getDrawable(R.drawable.selector_btn_home));
				break;

			case FRAG_PAYFORWASH://支付 洗衣
				if (newFragment == null)
					switchFragment(PayForWashFragment.newInstance(args), 1);
				else if(!(newFragment instanceof PayForWashFragment))
					switchFragment(PayForWashFragment.newInstance(args), 1);
				// 设置标题
				setTopTitle(mResouces.getString(R.string.pay_order),mResources.getDrawable(R.drawable.selector_btn_home));
				break;
				
			case FRAG_PAYFORBUTLER://支付 管家
				if (newFragment == null)
					switchFragment(PayForButlerFragment.newInstance(args), 1);
				else if(!(newFragment instanceof PayForButlerFragment))
					switchFragment(PayForButlerFragment.newInstance(args), 1);
				// 设置标题
				setTopTitle(mResouces.getString(R.string.pay_order),mResources.getDrawable(R.drawable.selector_btn_home));
				break;
				
			default:
				break;
			}
		}
		return null;
	}
	
	/**
	 * Only moves the tick marks; payType 3 clears both, since neither outside payment is used.
	 */
	private void updatePayView(){
		switch (payType) {
		case 1:
			iv_altick.setImageResource(R.drawable.ic_tick_press);
			iv_wxtick.setImageResource(R.drawable.ic_tick);
			break;
			
		case 2:
			iv_altick.setImageResource(R.drawable.ic_tick);
			iv_wxtick.setImageResource(R.drawable.ic_tick_press);
			break;
			
		case 3:
			iv_altick.setImageResource(R.drawable.ic_tick);
			iv_wxtick.setImageResource(R.drawable.ic_tick);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pay: 
			//支付宝支付
			if(payType==1)trs_queryAlipayRSAKey();
			//微信支付
			else if(payType==2)trs_wechatPay();
			//用积分全额抵现
			else if(payType==3)trs_integralPay();
			break;
		case R.id.layout_alipay:
			// Picking an outside payment is allowed only while the points are worth less than the
			// amount; once they cover it, the choice stays on points-only payment.
			if(payType != 1 && isIntegralMore()<0){//非支付宝支付且积分抵现小于支付总金额
				payType = 1;
				payName="支付宝支付";
				updatePayView();
			}
			break;
		case R.id.layout_wechat:
			if(payType != 2 && isIntegralMore()<0){//非微信支付且积分抵现小于支付总金额
				payType = 2;
				payName="微信支付";
				updatePayView();
			}
			break;
		}
	}
	
	/**
	 * 支付宝支付-获取RSA密钥
	 */
	private AlipayInstance alipay;
	/**
	 * Shows the lock and reads the order number, stopping with a toast when it is empty. Otherwise
	 * it sends order number, payWhat and points used, and passes the returned resultString to the
	 * Alipay helper. The helper is made once and reused; its success callback marks the order paid
	 * in the fragment before returning the result.
	 */
	private void trs_queryAlipayRSAKey() {
		showLock();
		final String orderNo=((PayInterface)newFragment).getOrderNo();//获取订单编号
		if(StringUtils.isEmpty(orderNo)){
			hideLock();
			ToastUtils.showToast(getApplicationContext(), mResouces.getString(R.string.payorder_is_notfund), Toast.LENGTH_SHORT);
		}else{
			JSONObject param=new JSONObject();
			param.put("orderNum", orderNo);
			param.put("payWhat", payWhat);
			param.put("integralNum", useIntegral);
			
			CsiiHttp.requstLoginPost("queryAlipayRSAKey", param, new ResultInterface<JSONObject>() {

				@Override
				public void onSuccess(JSONObject response) {
					hideLock();
					
					if(alipay==null){
						alipay = new AlipayInstance(PayActivity.this, new AlipayInstance.AliPayResponse() {
							
							@Override
							public void aliPaySuccess() {
								//更新订单状态为已支付
								((PayInterface)newFragment).updateOrderStatus();
								//返回Activity
								backResult(orderNo);
							}
						});
					}
					alipay.startAliPayThread(response.getString("resultString"));//获取RSA密钥后唤起支付宝
				}

				@Override
				public void onError(JSONObject jsonObject) {
					hideLock();
					
					CsiiHttp.doException(jsonObject,PayActivity.this);
				}
			} );
		}
	}
	
	/**
	 * 微信支付
	 */
	private WxPayInstance wxpay;
	/**
	 * Same checks and request as the Alipay path, sent as wechatPay. The lock stays on through the
	 * WeChat app and is hidden in onResume, where the result flag is also read.
	 */
	private void trs_wechatPay() {
		showLock();
		final String orderNo=((PayInterface)newFragment).getOrderNo();//获取订单编号
		if(StringUtils.isEmpty(orderNo)){
			hideLock();
			ToastUtils.showToast(getApplicationContext(), mResouces.getString(R.string.payorder_is_notfund), Toast.LENGTH_SHORT);
		}else{
			JSONObject param=new JSONObject();
			param.put("orderNum", orderNo);
			param.put("payWhat", payWhat);
			param.put("integralNum", useIntegral);
			
			CsiiHttp.requstLoginPost("wechatPay", param, new ResultInterface<JSONObject>() {
				
				@Override
				public void onSuccess(JSONObject response) {
					//提示框不在此隐藏，返回页面时由onResume隐藏
					if(wxpay==null)wxpay = new WxPayInstance(PayActivity.this);
					wxpay.startWxPay(response.getJSONObject("result"));
				}

				@Override
				public void onError(JSONObject jsonObject) {
					hideLock();
					
					CsiiHttp.doException(jsonObject, PayActivity.this);
				}
			});
		}
	}
	
	/**
	 * 积分支付
	 */
	private void trs_integralPay() {
		// Points-only path: the server settles the order with useIntegral points, and on success
		// the screen returns at once with no outside app.
		showLock();
		final String orderNo=((PayInterface)newFragment).getOrderNo();//获取订单编号
		if(StringUtils.isEmpty(orderNo)){
			hideLock();
			ToastUtils.showToast(getApplicationContext(), mResouces.getString(R.string.payorder_is_notfund), Toast.LENGTH_SHORT);
		}else{
			JSONObject param=new JSONObject();
			param.put("orderNum", orderNo);
			param.put("payWhat", payWhat);
			param.put("integralNum", useIntegral);
			
			CsiiHttp.requstLoginPost("integralPay", param, new ResultInterface<JSONObject>() {

				@Override
				public void onSuccess(JSONObject response) {
					//隐藏提示框
					hideLock();
					//返回Activity
					backResult(orderNo);
				}

				@Override
				public void onError(JSONObject jsonObject) {
					hideLock();
					
					CsiiHttp.doException(jsonObject, PayActivity.this);
				}
			});
		}
	}
	
	//支付成功返回结果
	private void backResult(String orderNo){
		// Only the order number and the method's display name go back, as a JSON string under
		// FragParams; after points-only payment payType reads "积分支付".
		JSONObject param = new JSONObject();
		param.put("orderNum", orderNo);
		param.put("payType", payName);
		
		Intent intent = new Intent();
		intent.putExtra("FragParams",param.toString());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void callRight() {
		// The right title button opens MainActivity without finishing this screen.
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
	}
	
	@Override
	public void onBackPressed() {
		
		// Only one fragment level is used here, so level 1 drops to 0 before the default back
		// handling closes the activity.
		if(level==1){
			level--;
		}
		super.onBackPressed();
	}

	//查询个人资产
	private void queryAssets() {
		showLock();
		// Sends no parameters and reads integral as the balance and ratio as the value of one
		// point; on error the payment controls are never built.
		CsiiHttp.requstLoginPost("queryAssets", null, new ResultInterface<JSONObject>() {
			
			@Override
			public void onSuccess(JSONObject response) {
				hideLock();
				
				totalIntegral=response.getIntValue("integral");
				ruleIntegral=response.getBigDecimal("ratio");
				
				initPayView();
			}
			
			@Override
			public void onError(JSONObject jsonObject) {
				hideLock();
				
				CsiiHttp.doException(jsonObject, PayActivity.this);
			}
		});
	}
	
	//重新计算积分抵现应付金额
	private void countPayAmount(){
		// Example: 300 points at 0.01 with an amount of 10.00 show 3.00 used and 7.00 still due.
		BigDecimal temp=ruleIntegral.multiply(new BigDecimal(useIntegral));
		tv_countuse.setText(String.format(mResources.getString(R.string.pay_integral_use), temp));
		tv_totalprice.setText(String.format(mResources.getString(R.string.total_price),payAmount.subtract(temp)));
	}
	
	//积分抵现是否大于支付总金额？
	private int isIntegralMore(){
		// Returns the compareTo sign: negative while points are worth less than payAmount, 0 when
		// equal, positive when more.
		BigDecimal temp=ruleIntegral.multiply(new BigDecimal(useIntegral));
		return temp.compareTo(payAmount);
	}
	
	//使用积分是否大于总积分？
	private int isUseIntegralMore(){
		// Compares point counts, not money: positive when the typed points exceed the balance.
		BigDecimal temp=new BigDecimal(useIntegral);
		BigDecimal totalTemp=new BigDecimal(totalIntegral);
		return temp.compareTo(totalTemp);
	}
	
	/**
	 * Keeps useIntegral, payType, payName and the shown totals in step with the points input.
	 */
	class EditChangedListener implements TextWatcher {  
        @Override  
        public void beforeTextChanged(CharSequence s, int start, int count,  
                int after) { 
        }  
        
        @Override  
        public void onTextChanged(CharSequence s, int start, int before, int count) { 
        }  
        
        @Override  
        public void afterTextChanged(Editable s) { 
        	String value=s.toString();
        	// Empty text counts as 0 points.
        	if(!StringUtils.isEmpty(value))
        		useIntegral=Integer.parseInt(s.toString());
        	else
        		useIntegral=0;
        	
        	if(isUseIntegralMore()>0){
        		// Over the balance, the last typed character is dropped; setText runs this watcher
        		// again with the shorter value, so with a balance of 500 typing 5001 gives back
        		// 500.
        		et_Integral.setText(value.substring(0, value.length()-1));//抵现积分大于总积分
        	}else{
        		// Points worth more than the amount are cut to the most whole points it allows,
        		// rounded down, and the new text re-enters this watcher. With 10.00 at 0.01 that
        		// is 1000 points, which then match exactly. With 10.05 at 0.02 it is 502 points
        		// worth 10.04, which falls to the Alipay case.
        		if(isIntegralMore()>0){
        			//积分抵现大于支付总金额,转换为抵支付总金额最大积分
                    et_Integral.setText(payAmount.divide(ruleIntegral, 0, BigDecimal.ROUND_DOWN).intValue()+"");
        		}else if(isIntegralMore()==0){
        			//积分正好抵支付总金额
        			payType = 3;
        			// Equal value selects points-only payment, so btn_pay then calls
        			// trs_integralPay.
        			payName="积分支付";
        			updatePayView();
        		}else{
        			//积分抵现小于支付总金额
        			payType = 1;
        			// Any shortfall resets the choice to Alipay, even if WeChat was picked before.
        			payName="支付宝支付";
        			updatePayView();
        		}
        		//重新计算应付金额
    			countPayAmount();
        	}
        }  
    } 

	/**
	 * View fields filled in initPayView; they stay null until queryAssets succeeds.
	 */
	private ImageView iv_altick,iv_wxtick;
	private TextView tv_integral,tv_countuse,tv_totalprice;
	private Button btn_pay;
	private	RelativeLayout layout_alipay,layout_wechat,layout_Integral2;
	private SwitchView sv_Itgtick;
	private EditText et_Integral;
}
