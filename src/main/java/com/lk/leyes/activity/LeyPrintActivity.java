/*
 * Runs the photo print flow: a photo wall fragment at level 1, then a photo setup fragment at
 * level 2 pushed through callback with To_Frag 2. Back from level 2 pops that fragment and
 * restores level 1's title; back from level 1 finishes. When the activity is destroyed, a
 * background task deletes an image folder on external storage.
 */
package com.lk.leyes.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.core.module.interfac.CallBack;
import com.core.module.pool.ThreadPool;
import com.core.module.utils.FileUtils;
import com.lk.leyes.R;
import com.lk.leyes.frag.Leyprint.PrintPhotoSetFragment;
import com.lk.leyes.frag.Leyprint.PrintPhotoWallFragment;

import java.io.File;

public class LeyPrintActivity extends BaseActivity implements CallBack
{
	public static final int BACK = 153;
	public static final int FRAG_PHOTOWALL = 1;
	public static final int FRAG_PHOTOSET = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common);
		Bundle mBundle = new Bundle();
		mBundle.putInt("To_Frag", FRAG_PHOTOWALL);
		callback(mBundle);
	}

	@Override
	public Bundle callback(Bundle args) {
		if (args != null && args.containsKey("To_Frag")) {
			to_frag = args.getInt("To_Frag");
			switch (to_frag) {
			case FRAG_PHOTOWALL:
				if (newFragment == null) {
					switchFragment(PrintPhotoWallFragment.newInstance(args), 1);
				} else if (!(newFragment instanceof PrintPhotoWallFragment)) {
					switchFragment(PrintPhotoWallFragment.newInstance(args), 1);
				}
				setTopTitle(mResources.getString(R.string.glad_print_title_photo));
				break;
			case FRAG_PHOTOSET:
				// Unlike the wall, the setup fragment is always created anew, with no check of the
				// current fragment.
				switchFragment(PrintPhotoSetFragment.newInstance(args), 2);
				setTopTitle(mResources.getString(R.string.glad_print_title), 
						mResources.getDrawable(R.drawable.selector_btn_home));
				break;
			case BACK:
				// BACK goes through onBackPressed so the level-2 pop and level bookkeeping run
				// before goBack.
				onBackPressed();
				break;
			default:
				break;
			}
		}
		return null;
	}
	
	@Override
	public void onBackPressed() {
		if (level == FRAG_PHOTOSET) {
			// Popped inclusively: entry "2" and its fragment are removed, and the fragment tagged
			// "1" becomes current again.
			fm.popBackStackImmediate(level+"", FragmentManager.POP_BACK_STACK_INCLUSIVE);
			level--;
			newFragment = fm.findFragmentByTag(level+"");
		} else if (level == FRAG_PHOTOWALL) {
			// Level 1 goes to 0 so goBack finishes the activity.
			level--;
		}
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		// Deletion runs on the thread pool so destroy does not wait on file I/O on the main
		// thread.
		deleteFile();
		super.onDestroy();
	}
	
	private void deleteFile() {
		ThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				FileUtils.deleteFile(new File("/sdcard/exampleco/Image/ID/"));
			}
		});
	}
	
	@Override
	public void callRight() {
		// The home button closes the activity only from the setup screen; the wall sets no right
		// button.
		if (newFragment instanceof PrintPhotoSetFragment) {
			finish();
		}
	}

}
