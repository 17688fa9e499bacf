/*
 * A GridView that can show full-width footer rows after its data. setAdapter wraps the given
 * adapter in HeaderFooterAdapter, which pads the last data row with invisible cells and then
 * reserves one complete row per footer. The first cell of each footer row holds the footer inside
 * a FullWidthLayout that spans the grid's inner width. The other cells of that row are invisible
 * placeholders that take the row's height. These counts depend on the column count, so onMeasure
 * notifies the wrapper whenever that count changes, and addFooterView does the same when a footer
 * is added.
 */
package com.lk.leyes.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 可加尾部的GridView：尾部各占整行。addFooterView在setAdapter之前或之后调用都可以。
 * 适配器被包在HeaderFooterAdapter里：数据格子（最后一行用空格补齐）、尾部行。
 */
public class GridViewWithHeaderAndFooter extends GridView {

	/**
	 * Footers in display order; a footer's index in this list is its row's index below the data.
	 */
	private final List<View> mFooterViews = new ArrayList<View>();
	private HeaderFooterAdapter mWrapAdapter;
	/**
	 * -1 is never a real column count, so the first measure with an adapter always refreshes.
	 */
	private int mLastNumColumns = -1;

	public GridViewWithHeaderAndFooter(Context context) {
		super(context);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void addFooterView(View v) {
		// Without an adapter the footer is only stored; the wrapper created later in setAdapter
		// will include it.
		mFooterViews.add(v);
		if (mWrapAdapter != null) {
			mWrapAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mWrapAdapter != null) {
			// Stops the old wrapper from listening to its adapter, so changes to that adapter no
			// longer refresh this grid.
			mWrapAdapter.release();
		}
		// A null adapter clears the grid without creating a wrapper.
		mWrapAdapter = adapter != null ? new HeaderFooterAdapter(adapter) : null;
		super.setAdapter(mWrapAdapter);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 列数在测量时才确定；变化后尾部的占位格数随之变化，重新布局。
		int numColumns = getColumnCount();
		if (mWrapAdapter != null && numColumns != mLastNumColumns) {
			mLastNumColumns = numColumns;
			mWrapAdapter.notifyDataSetChanged();
		} else {
			mLastNumColumns = numColumns;
		}
	}

	private int getColumnCount() {
		// getNumColumns can report 0 or less before the grid has laid out. Treating that as 1
		// keeps the division and modulo in the wrapper from hitting zero.
		int numColumns = getNumColumns();
		return numColumns > 0 ? numColumns : 1;
	}

	/** 尾部的容器：宽度占满整个GridView。 */
	private class FullWidthLayout extends FrameLayout {
		FullWidthLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Uses the grid's measured width minus its padding, not the cell width that GridView
			// passes in, so the footer spans every column.
			int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
					- GridViewWithHeaderAndFooter.this.getPaddingLeft()
					- GridViewWithHeaderAndFooter.this.getPaddingRight();
			// Before the grid has a measured width, the incoming spec is kept.
			if (width > 0) {
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * 空位：不可见，高度与本行第一格相同。GridView按每行最后一格的底边排下一行，空位为0高时下一行会压在本行上。
	 */
	private static class PlaceholderView extends View {
		private final int mColumn;

		PlaceholderView(Context context, int column) {
			super(context);
			mColumn = column;
			setVisibility(View.INVISIBLE);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int height = 0;
			if (getParent() instanceof ViewGroup) {
				ViewGroup parent = (ViewGroup) getParent();
				// 同一行的格子在父控件中按列顺序相邻，第一格在本格之前mColumn个位置。
				int index = parent.indexOfChild(this) - mColumn;
				if (index >= 0) {
					View first = parent.getChildAt(index);
					if (first != this) {
						height = first.getMeasuredHeight();
					}
				}
			}
			// Width follows the cell spec; height stays 0 when the first cell cannot be found.
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
		}
	}

	private class HeaderFooterAdapter extends BaseAdapter {
		private final ListAdapter mAdapter;
		/**
		 * Forwards changes from the wrapped adapter so the grid recomputes the padding cells and
		 * footer positions.
		 */
		private final DataSetObserver mObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		};

		HeaderFooterAdapter(ListAdapter adapter) {
			mAdapter = adapter;
			mAdapter.registerDataSetObserver(mObserver);
		}

		void release() {
			mAdapter.unregisterDataSetObserver(mObserver);
		}

		/** 数据格子数，补齐到整行。 */
		private int dataCells() {
			int count = mAdapter.getCount();
			int columns = getColumnCount();
			// Rounds the data count up to a multiple of the column count. Example: 7 items in 3
			// columns give (7 + 2) / 3 × 3 = 9 cells, the last two being placeholders.
			return (count + columns - 1) / columns * columns;
		}

		@Override
		public int getCount() {
			// Each footer takes a full row. With the example above and 2 footers, the total is 9 +
			// 2 × 3 = 15.
			return dataCells() + mFooterViews.size() * getColumnCount();
		}

		/** 返回原适配器里的位置，不是数据项时返回-1。 */
		private int adapterPosition(int position) {
			// Data positions come first, so a data position maps to itself; padding cells and
			// footer rows give -1.
			return position < mAdapter.getCount() ? position : -1;
		}

		@Override
		public Object getItem(int position) {
			int p = adapterPosition(position);
			return p >= 0 ? mAdapter.getItem(p) : null;
		}

		@Override
		public long getItemId(int position) {
			int p = adapterPosition(position);
			// Padding cells and footer rows report -1 as their id.
			return p >= 0 ? mAdapter.getItemId(p) : -1;
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Padding cells and footer rows are not clickable, so not all items are enabled.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			int p = adapterPosition(position);
			return p >= 0 && mAdapter.isEnabled(p);
		}

		@Override
		public int getViewTypeCount() {
			// No extra view type is added, because non-data cells use ITEM_VIEW_TYPE_IGNORE.
			return mAdapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			int p = adapterPosition(position);
			// 尾部和补齐的空格不参与复用。
			return p >= 0 ? mAdapter.getItemViewType(p) : AdapterView.ITEM_VIEW_TYPE_IGNORE;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int p = adapterPosition(position);
			if (p >= 0) {
				return mAdapter.getView(p, convertView, parent);
			}
			int columns = getColumnCount();
			View fixedView = null;
			// Example continued: position 9 gives footerCell 0, which divides by 3, so it shows
			// footer 0. Positions 10 and 11 fall in the same row and get placeholders for columns
			// 1 and 2, and position 12 shows footer 1.
			int footerCell = position - dataCells();
			if (footerCell >= 0 && footerCell % columns == 0) {
				fixedView = mFooterViews.get(footerCell / columns);
			}
			// Any cell that does not start a footer row becomes a placeholder; its column,
			// position % columns, tells it where the row's first cell lies.
			if (fixedView == null) {
				// 整行中除第一格外的空位，以及数据最后一行的补齐格。
				return new PlaceholderView(parent.getContext(), position % columns);
			}
			// A view can have only one parent, so the footer is detached from the container of an
			// earlier getView before being wrapped again.
			if (fixedView.getParent() instanceof ViewGroup) {
				((ViewGroup) fixedView.getParent()).removeView(fixedView);
			}
			// A new container is built on every call, since these cells are excluded from
			// recycling.
			FullWidthLayout container = new FullWidthLayout(parent.getContext());
			container.addView(fixedView);
			return container;
		}
	}
}
