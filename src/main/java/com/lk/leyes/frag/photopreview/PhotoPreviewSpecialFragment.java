/*
 * Previews the shared print order list page by page and lets the user recrop the original photo of
 * the entry being shown. onCreate takes the list from the PrintEntityManager singleton and the
 * starting index from the arguments. The pager shows one ImageSpecialFragment per entry and keeps
 * crtItem and printEntity on the visible page. The crop button picks an aspect ratio from
 * printSize and launches the Crop library, which writes a new file at outPath. On a successful
 * result that path becomes the entry's edit path, an EventRefresh is posted on EventBus and the
 * activity finishes.
 */
package com.lk.leyes.frag.photopreview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.core.module.Entity.PrintEntity;
import com.core.module.Entity.PrintEntityManager;
import com.core.module.evenbus.EventRefresh;
import com.core.module.image.BitmapHelper;
import com.core.module.image.HackyViewPager;
import com.core.module.utils.FileUtils;
import com.lk.leyes.R;
import com.lk.leyes.activity.MainActivity;
import com.lk.leyes.activity.PhotoPreviewActivity;
import com.lk.leyes.frag.BaseFragment;
import com.soundcloud.android.crop.Crop;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class PhotoPreviewSpecialFragment extends BaseFragment implements View.OnClickListener{
	private Button btn_back,btn_home;
	private HackyViewPager viewPager;
	private TextView tv_current;
	private PhotoPreviewAdapter pagerAdapter;
	private ArrayList<PrintEntity> printList;
	private PrintEntity printEntity;
	private int crtItem;
	private String format;
	private int listLength;
	private RelativeLayout btn_cut;
	private String outPath;

	public static PhotoPreviewSpecialFragment newInstance(Bundle args) {
		PhotoPreviewSpecialFragment mFragment = new PhotoPreviewSpecialFragment();
		if (args != null) {
			mFragment.setArguments(args);
		}
		return mFragment;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
		// Only a successful crop request is acted on; a cancelled crop leaves the entry's edit
		// path as it was.
		if (requestCode == Crop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
			printEntity.setEditPath(outPath);
			// getItemPosition returns POSITION_NONE, so this rebuilds every page and the new edit
			// path is read.
			pagerAdapter.notifyDataSetChanged();
			EventBus.getDefault().post(new EventRefresh());
			getActivity().finish();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// outPath is set before the crop activity starts and read when it returns; saving it here
		// lets it survive the fragment being recreated in between.
		outState.putString("outPath", outPath);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			outPath = savedInstanceState.getString("outPath");
		}
		Bundle mBundle = getArguments();
		crtItem = mBundle.getInt("currentIndex");
		printList = PrintEntityManager.getInstance().getPrintOrderEntitys();
		// currentIndex must be a valid index into the order list, or get throws.
		printEntity=printList.get(crtItem);
		// Captured once; the title keeps using this count even if the shared list changes later.
		listLength=printList.size();
		format = getResources().getString(R.string.preiew_current_photo);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_photo_preiew_special, container, false);
		tv_current = (TextView) rootView.findViewById(R.id.tv_current);

		btn_back = (Button) rootView.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		btn_home = (Button) rootView.findViewById(R.id.btn_home);
		btn_home.setOnClickListener(this);

		btn_cut = (RelativeLayout) rootView.findViewById(R.id.btn_cut);
		btn_cut.setOnClickListener(this);

		viewPager = (HackyViewPager) rootView.findViewById(R.id.viewPager);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		changeTitle();
		pagerAdapter = new PhotoPreviewAdapter(getChildFragmentManager(), printList);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(crtItem);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				crtItem = position;
				// Keeps printEntity on the visible page so the crop button acts on the entry being
				// shown.
				printEntity=printList.get(position);
				changeTitle();
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void changeTitle() {
		tv_current.setText(String.format(format, (crtItem + 1), listLength));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			Bundle back = getArguments();
			back.putInt("To_Frag", PhotoPreviewActivity.BACK);
			ActivityCall.callback(back);
			break;
			case R.id.btn_home:
				Intent home  = new Intent(getActivity(), MainActivity.class);
				startActivity(home);
				break;
			case R.id.btn_cut:
				if(printEntity!=null){
					String imagePath = printEntity.getOriginalPath();
					int printSize = printEntity.getPrintSize();
					// In every case below, a positive result puts the larger number in aspectX.
					int compare = BitmapHelper.compareWidthHeight(imagePath);
					switch (printSize) {
						case 1:// 一寸照片
							// 剪切
							if (compare > 0) {
								// For sizes 1, 2 and 8 the ratio equals the height factor
								// ImageSpecialFragment uses for the same size: 7/5 = 1.4,
								// 2909/2000 = 1.4545, 13421/10000 = 1.3421.
								startCropImage(imagePath, 7, 5);
							}else{
								startCropImage(imagePath, 5, 7);
							}
							break;
						case 2:// 二寸照片
							if (compare > 0) {
								startCropImage(imagePath, 2909, 2000);
							}else{
								startCropImage(imagePath, 2000, 2909);
							}
							break;
						case 6://6寸照片
							if (compare > 0) {
								startCropImage(imagePath, 14902, 10000);
							}else{
								startCropImage(imagePath, 10000, 14902);
							}
							break;
						case 8://8寸照片
							if (compare > 0) {
								startCropImage(imagePath, 13421, 10000);
							}else{
								startCropImage(imagePath, 10000, 13421);
							}
							break;
						default:
							break;
					}
				}
				break;
		default:
			break;
		}
	}

	private void startCropImage(String sourcePath, int aspectX, int aspectY) {
		// A random UUID name gives each crop its own file, so earlier crop outputs are not
		// overwritten.
		outPath = "/sdcard/photoapp/Image/ID/" + UUID.randomUUID().toString() + ".jpg";
		// No crop is launched unless the output file can be created.
		if (FileUtils.createSdcardFile(outPath)){
			Uri sourceUri = Uri.fromFile(new File(sourcePath));
			Uri outUri = Uri.fromFile(new File(outPath));
			if (sourceUri != null || outUri != null) {
				// Passing this fragment routes the crop result to its onActivityResult.
				Crop.of(sourceUri, outUri).withAspect(aspectX, aspectY).start(getActivity(), this);
			}
		}
	}


	class PhotoPreviewAdapter extends FragmentStatePagerAdapter{
		private ArrayList<PrintEntity> mDatas;

		public PhotoPreviewAdapter(FragmentManager fm, ArrayList<PrintEntity> list) {
			super(fm);
			mDatas=list;
		}

		@Override
		public int getCount() {
			return mDatas == null ? 0 : mDatas.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Each page receives the entry itself; ImageSpecialFragment copies its printSize and
			// edit path into its arguments.
			return new ImageSpecialFragment(mDatas.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			// Marks every existing page as stale on notifyDataSetChanged, so the pages are
			// recreated from the current entries.
			return POSITION_NONE;
		}
	}
}
