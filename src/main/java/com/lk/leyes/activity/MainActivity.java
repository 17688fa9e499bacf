/*
 * Hosts the home fragment and a sliding menu inside a DrawerLayout. Both fragments come from
 * getInstance singletons, so onCreate detaches them from any earlier host before placing them. The
 * drawer opens and closes without animation. The SLID_MENU callback code toggles it, a new intent
 * closes it, and a back press reaches the default handling only when the drawer was already shut.
 */
package com.lk.leyes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.core.module.interfac.CallBack;
import com.lk.leyes.R;
import com.lk.leyes.frag.main.MainHomeFragment;
import com.lk.leyes.frag.main.MainSlidingFragment;

/**
 * 主页：首页内容 + 侧滑菜单
 */
public class MainActivity extends BaseActivity implements CallBack {

	/**
	 * 首页标题左按钮：打开/关闭侧滑菜单
	 */
	public static final int SLID_MENU = 1;

	private DrawerLayout drawerLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		// 首页和侧滑菜单都是单例Fragment，只在容器为空时添加
		if (fm.findFragmentById(R.id.main_home) == null
				|| fm.findFragmentById(R.id.main_sliding) == null) {
			Fragment home = MainHomeFragment.getInstance(null);
			Fragment sliding = MainSlidingFragment.getInstance(null);
			// A fragment still held by another manager cannot be added to a second one, so it is
			// removed there first; the replace then fills both containers even if only one was
			// empty.
			releaseFromOldHost(home);
			releaseFromOldHost(sliding);
			fm.beginTransaction().replace(R.id.main_home, home)
					.replace(R.id.main_sliding, sliding).commit();
		}
	}

	/**
	 * 单例Fragment可能仍挂在另一个主页实例上，先从那里移除
	 */
	private void releaseFromOldHost(Fragment fragment) {
		FragmentManager old = fragment.getFragmentManager();
		if (old != null && old != fm) {
			try {
				// Commits immediately and allows state loss, since the old host may already be
				// stopped. An IllegalStateException from that host is swallowed so creation goes
				// on.
				old.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
			} catch (IllegalStateException e) {
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 回到首页时收起侧滑菜单
		closeMenu();
	}

	/**
	 * 菜单不做滑动动画，打开/关闭立即生效
	 */
	@Override
	public Bundle callback(Bundle args) {
		if (args != null && args.containsKey("To_Frag")) {
			to_frag = args.getInt("To_Frag");
			switch (to_frag) {
			case SLID_MENU:
				if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
					closeMenu();
				} else {
					drawerLayout.openDrawer(GravityCompat.START, false);
				}
				break;
			default:
				break;
			}
		}
		return null;
	}

	/**
	 * Returns true only when it closed an open drawer; a null drawerLayout counts as closed.
	 */
	private boolean closeMenu() {
		if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
			drawerLayout.closeDrawer(GravityCompat.START, false);
			return true;
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		// 侧滑菜单打开时先关闭菜单
		if (closeMenu()) {
			return;
		}
		super.onBackPressed();
	}
}
