package com.lk.leyes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lk.leyes.activity.GuideActivity;
import com.lk.leyes.activity.MainActivity;
import com.lk.leyes.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start example (not part of the test run: its name matches no test pattern):
 * starts the replacement server and the app (BaseApplication) under Robolectric, launches
 * SplashActivity, lets time pass and prints what each screen shows. It asserts nothing.
 */
public class StartExample extends AppTestBase {

	@Test
	public void run() throws Exception {
		try {
			Activity splash = start(SplashActivity.class, null);
			System.out.println("[Splash] server " + server.baseUrl() + ", located in " + System.getProperty("leyes.location.city"));
			Activity screen = next(splash);
			if (screen == null) {
				Dialog d = lastDialog();
				System.out.println("[Splash] stays" + (d != null && d.isShowing() ? ", dialog: " + texts(d.getWindow().getDecorView()) : ""));
			}
			if (screen instanceof GuideActivity) {
				ViewPager pager = (ViewPager) screen.findViewById(R.id.guide_pager);
				System.out.println("[Guide] first run: " + pager.getAdapter().getCount() + " intro pages; tapping the last page's button");
				pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
				ShadowLooper.idleMainLooper();
				((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":"
						+ pager.getCurrentItem()).getView().findViewById(R.id.iv_in).performClick();
				screen = follow(screen);
			}
			if (screen instanceof MainActivity) {
				pass(100);
				System.out.println("[Main] home: " + texts(screen.findViewById(R.id.main_home)));
				screen.findViewById(R.id.frag_top_left).performClick();
				pass(100);
				System.out.println("[Main] side menu: " + texts(screen.findViewById(R.id.main_sliding)));
			}
		} finally {
			server.stop();
			server = null;
		}
	}

	/** Lets time pass (up to 10 s of app time) until the screen starts another, and runs that one. */
	private static Activity next(Activity from) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
			pass(100);
			if (shadowOf(from).peekNextStartedActivity() != null) {
				System.out.println("[" + from.getClass().getSimpleName() + "] moves on after " + (i + 1) * 100 + " ms");
				return follow(from);
			}
		}
		return null;
	}

	/** The texts of the shown text views under a view, joined by " | ". */
	private static String texts(View v) {
		StringBuilder out = new StringBuilder();
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) {
			out.append(((TextView) v).getText().toString().replace('\n', ' ')).append(" | ");
		} else if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				out.append(texts(g.getChildAt(i)));
			}
		}
		return out.toString();
	}
}
