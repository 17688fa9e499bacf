/*
 * Reuses SlidMenuAdapter's binding and swaps only the row layout, which must still contain iv_icon
 * and tv_name.
 */
package com.lk.leyes.adapter;

import android.content.Context;

import com.core.module.Entity.MenuEntity;
import com.lk.leyes.R;

import java.util.List;

/**
 * 设置页子菜单列表适配器：与侧滑菜单相同，只是每行的布局不同。
 */
public class SlidSettingMenuAdapter extends SlidMenuAdapter {

	public SlidSettingMenuAdapter(Context context, List<MenuEntity> list) {
		super(context, list);
	}

	@Override
	protected int itemLayout() {
		return R.layout.item_slid_setting_menu;
	}
}
