/*
 * Shows who will handle a placed wash order, using the person entity passed in the arguments under
 * "WashEntity". onCreate reads the entity and sets up a Volley image loader. onCreateView binds
 * the views and builds the head-image listener, and onActivityCreated then fills them through
 * setData, so the listener exists before the image is requested. Tapping the phone number opens a
 * confirm dialog that places a call to that number. The request queue lives from onCreate until
 * onDestroy, where it is stopped.
 */
package com.lk.leyes.frag.Leywash;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.core.module.Entity.WashPersonEntity;
import com.core.module.image.LruImageCache;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.lk.leyes.R;
import com.lk.leyes.frag.BaseFragment;
import com.lk.leyes.widget.AlertConfirmDialog;
import com.lk.leyes.widget.CircleImageView;

import org.apache.commons.lang.StringUtils;

@SuppressLint("ValidFragment")
@SuppressWarnings({ "rawtypes", "unchecked" })
public class WashOrderSuccessFragment extends BaseFragment {
	private AlertConfirmDialog callDialog;
	private CircleImageView headImg;
	private TextView name, phonenum, message;
	// Read from this fragment's own arguments in onCreate, so a fragment the system rebuilds has it.
	private WashPersonEntity washEntity;
	private String callPhone;

	private RequestQueue mQueue;
	private ImageLoader loader;
	private ImageLoader.ImageListener imgListener;

	public static WashOrderSuccessFragment newInstance(Bundle args) {
		WashOrderSuccessFragment mFragment = new WashOrderSuccessFragment();
		if (args != null) {
			mFragment.setArguments(args);
		}
		return mFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		washEntity = (WashPersonEntity) getArguments().get("WashEntity");
		// Each onCreate builds its own request queue, stopped in onDestroy, while the image cache is
		// one shared instance.
		mQueue = Volley.newRequestQueue(getActivity());
		loader = new ImageLoader(mQueue, LruImageCache.getInstance());
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_leywash_ordersuccess,
				container, false);
		headImg = (CircleImageView) rootView.findViewById(R.id.cv_head);
		name = (TextView) rootView.findViewById(R.id.tv_name);
		phonenum = (TextView) rootView.findViewById(R.id.tv_phonenum);
		phonenum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAlert();
			}
		});
		message = (TextView) rootView.findViewById(R.id.tv_msg);
		// The default head drawable is used both while the image loads and when loading fails.
		imgListener = ImageLoader.getImageListener(headImg,
				R.drawable.ic_head, R.drawable.ic_head);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setData();
	}

	private void setData() {
		// With no head image path a fixed placeholder address is requested; otherwise the path is
		// appended to the service's base address.
		loader.get(
				washEntity.getHeadImageUrl() == null ? "http://headimg"
						: "http://www.service.example:80/lottery-api/"
						+ washEntity.getHeadImageUrl(), imgListener);
		name.setText(String.format(getResources().getString(
				R.string.glad_wash_person_name), washEntity.getRealName()));
		callPhone = washEntity.getPhoneNumber();
		phonenum.setText(String.format(getResources().getString(
				R.string.glad_wash_person_phonenum), callPhone));
		// An empty time or the value "-1" means no time was set, and the message without a time is
		// shown; any other value fills the format slot of the timed message.
		String time = washEntity.getTime();
		if (StringUtils.isEmpty(time) || time.equals("-1")) {
			message.setText(getResources().getString(
					R.string.glad_wash_person_msg_nottime));
		} else {
			message.setText(String.format(getResources().getString(
					R.string.glad_wash_person_msg), washEntity.getTime()));
		}
	}

	private void showAlert() {
		// With no phone number a tap does nothing; the dialog is built on the first tap and reused
		// for later taps.
		if (!StringUtils.isEmpty(callPhone)) {
			if (callDialog == null) {
				callDialog = new AlertConfirmDialog(getActivity());
				callDialog.setMessage(callPhone);
				callDialog.setPositiveOnClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// ACTION_CALL dials at once instead of opening the dialer, so the app
						// needs the call permission.
						Intent intent = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:" + callPhone));
						startActivity(intent);
						callDialog.dismiss();
					}
				});
			}
			callDialog.show();
		}
	}

	@Override
	public void onDestroy() {
		mQueue.stop();
		super.onDestroy();
	}
}
