/*
 * Renders menu entries as an icon and a label, resolving both from app resources by name at bind
 * time. The label prefers a string resource named after menuId and falls back to the entry's own
 * name. The icon comes from a drawable named by menuIcon and is hidden when none is found.
 * Subclasses change only the row layout, through itemLayout.
 */
package com.lk.leyes.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.module.Entity.MenuEntity;
import com.core.module.utils.DrawableUtils;
import com.lk.leyes.R;

import org.apache.commons.lang.StringUtils;

import java.util.List;

/**
 * 侧滑菜单列表适配器。每行显示菜单的图标和名字。
 */
public class SlidMenuAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<MenuEntity> mList;

	public SlidMenuAdapter(Context context, List<MenuEntity> list) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList != null ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The layout comes from itemLayout, so subclasses reuse all of the binding with
			// another row file; that layout must still contain iv_icon and tv_name.
			convertView = mInflater.inflate(itemLayout(), null);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MenuEntity entity = mList.get(position);
		holder.tv_name.setText(getMenuName(mContext, entity));
		setMenuIcon(mContext, holder.iv_icon, entity);
		return convertView;
	}

	/** 每行的布局 */
	protected int itemLayout() {
		return R.layout.item_slid_menu;
	}

	/**
	 * 菜单名字：有与menuId同名的字符串资源时用它，否则用菜单自带的名字。
	 */
	private static String getMenuName(Context context, MenuEntity entity) {
		String menuId = entity.getMenuId();
		if (!StringUtils.isEmpty(menuId)) {
			// getIdentifier returns 0 when no string has that name. Example: menuId "menu_help"
			// uses R.string.menu_help if it is defined, and otherwise the entry's menu name.
			int resId = context.getResources().getIdentifier(menuId, "string",
					context.getPackageName());
			if (resId != 0) {
				return context.getResources().getString(resId);
			}
		}
		return entity.getMenuName() != null ? entity.getMenuName() : "";
	}

	/**
	 * 菜单图标：按图标名字找drawable，没有图标名或找不到时隐藏。
	 */
	private static void setMenuIcon(Context context, ImageView iv_icon, MenuEntity entity) {
		// An empty icon name skips the lookup and counts as id 0.
		int iconId = StringUtils.isEmpty(entity.getMenuIcon()) ? 0 : DrawableUtils
				.getIdByImageName(context, entity.getMenuIcon());
		if (iconId != 0) {
			iv_icon.setImageResource(iconId);
			iv_icon.setVisibility(View.VISIBLE);
		} else {
			// Clearing and hiding the icon stops a recycled row from showing the previous entry's
			// icon.
			iv_icon.setImageDrawable(null);
			iv_icon.setVisibility(View.GONE);
		}
	}

	private class ViewHolder {
		private ImageView iv_icon;
		private TextView tv_name;
	}
}
