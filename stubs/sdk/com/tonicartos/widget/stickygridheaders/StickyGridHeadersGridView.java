package com.tonicartos.widget.stickygridheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.Arrays;
import java.util.WeakHashMap;

/** Stand-in for StickyGridHeaders, which no registry serves: a grid with a header above each group. */
public class StickyGridHeadersGridView extends GridView {

	// Each group of a StickyGridHeadersSimpleAdapter gets a header row as wide as the grid. The
	// header row takes one full row of cells and the group's last row is padded with empty cells,
	// so a group of 4 in 3 columns takes 3 + 4 + 2 grid positions. The header of the group at the
	// top stays pinned while its cells scroll under it. Item listeners get the positions of the
	// app's own adapter; a tap on a header goes to the OnHeaderClickListener with its header id.

	public interface OnHeaderClickListener {
		void onHeaderClick(AdapterView<?> parent, View header, long headerId);
	}

	private static final int TYPE_HEADER = 0;
	private static final int TYPE_HEADER_FILLER = 1;
	private static final int TYPE_ITEM = 2;
	private static final int TYPE_FILLER = 3;

	// No initializers on these two: GridView's constructor calls setNumColumns before they run.
	private int columns;
	private GroupAdapter groupAdapter;

	private final WeakHashMap<View, Integer> positions = new WeakHashMap<View, Integer>();

	private OnHeaderClickListener onHeaderClickListener;
	private OnItemClickListener onItemClickListener;
	private OnItemLongClickListener onItemLongClickListener;

	private View stickyHeader;
	private long stickyHeaderId = -1;
	/** Bottom of the pinned header while it is drawn, otherwise -1. */
	private int stickyBottom = -1;
	private boolean stickyTouch;
	private float stickyDownY;
	private final int touchSlop;

	public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnHeaderClickListener(OnHeaderClickListener listener) {
		onHeaderClickListener = listener;
	}

	@Override
	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
		super.setOnItemClickListener(clickRouter);
	}

	@Override
	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		onItemLongClickListener = listener;
		super.setOnItemLongClickListener(longClickRouter);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (groupAdapter != null) {
			groupAdapter.release();
			groupAdapter = null;
		}
		if (adapter instanceof StickyGridHeadersSimpleAdapter) {
			groupAdapter = new GroupAdapter((StickyGridHeadersSimpleAdapter) adapter);
			super.setAdapter(groupAdapter);
		} else {
			super.setAdapter(adapter);
		}
	}

	@Override
	public void setNumColumns(int numColumns) {
		super.setNumColumns(numColumns);
		columns = numColumns;
		if (groupAdapter != null) {
			groupAdapter.rebuild();
			groupAdapter.notifyDataSetChanged();
		}
	}

	private int getColumns() {
		return columns > 0 ? columns : 1;
	}

	private OnItemClickListener clickRouter = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (groupAdapter == null) {
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(parent, view, position, id);
				}
				return;
			}
			switch (groupAdapter.typeOf(position)) {
			case TYPE_HEADER:
			case TYPE_HEADER_FILLER:
				int rowStart = position - position % getColumns();
				View slot = getChildAt(rowStart - getFirstVisiblePosition());
				View header = slot instanceof HeaderSlot ? ((HeaderSlot) slot).header : view;
				performHeaderClick(header, groupAdapter.headerIdOf(position));
				break;
			case TYPE_ITEM:
				if (onItemClickListener != null) {
					int inner = groupAdapter.innerOf(position);
					onItemClickListener.onItemClick(parent, view, inner, groupAdapter.inner.getItemId(inner));
				}
				break;
			default:
				break;
			}
		}
	};

	private OnItemLongClickListener longClickRouter = new OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			if (onItemLongClickListener == null) {
				return false;
			}
			if (groupAdapter == null) {
				return onItemLongClickListener.onItemLongClick(parent, view, position, id);
			}
			if (groupAdapter.typeOf(position) != TYPE_ITEM) {
				return false;
			}
			int inner = groupAdapter.innerOf(position);
			return onItemLongClickListener.onItemLongClick(parent, view, inner, groupAdapter.inner.getItemId(inner));
		}
	};

	private void performHeaderClick(View header, long headerId) {
		if (onHeaderClickListener != null) {
			playSoundEffect(SoundEffectConstants.CLICK);
			onHeaderClickListener.onHeaderClick(this, header, headerId);
		}
	}

	/**
	 * A tap on the pinned header is a header click; the grid gets a cancel instead of the up, so
	 * the cell under the header is not clicked too.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			stickyTouch = stickyBottom >= 0 && ev.getY() < stickyBottom - getScrollY();
			stickyDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (stickyTouch && Math.abs(ev.getY() - stickyDownY) > touchSlop) {
				stickyTouch = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (stickyTouch) {
				stickyTouch = false;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				performHeaderClick(stickyHeader, stickyHeaderId);
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			stickyTouch = false;
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	/** Lays a header out as wide as the grid's content area. */
	private void measureHeader(View header, int cellWidth) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		if (width <= 0) {
			width = cellWidth * getColumns();
		}
		ViewGroup.LayoutParams lp = header.getLayoutParams();
		int heightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		stickyBottom = -1;
		if (groupAdapter == null || getChildCount() == 0) {
			return;
		}
		int saved = canvas.save();
		if (getClipToPadding()) {
			canvas.clipRect(getScrollX() + getPaddingLeft(), getScrollY() + getPaddingTop(), getScrollX() + getWidth()
					- getPaddingRight(), getScrollY() + getHeight() - getPaddingBottom());
		}
		// The header rows: each row's first cell stands in for the header, drawn across the row.
		int nextHeaderTop = Integer.MAX_VALUE;
		int first = getFirstVisiblePosition();
		int firstHeader = groupAdapter.headerPositionOf(first);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof HeaderSlot && ((HeaderSlot) child).header != null) {
				View header = ((HeaderSlot) child).header;
				canvas.save();
				canvas.translate(getPaddingLeft(), child.getTop());
				header.draw(canvas);
				canvas.restore();
				Integer position = positions.get(child);
				if (position != null && position > firstHeader && child.getTop() < nextHeaderTop) {
					nextHeaderTop = child.getTop();
				}
			}
		}
		// The pinned header of the group at the top, pushed up by the next group's header.
		int top = getScrollY() + getPaddingTop();
		View firstChild = getChildAt(0);
		boolean headerShown = first == firstHeader && firstChild.getTop() >= top;
		if (!headerShown && firstHeader >= 0) {
			int inner = groupAdapter.innerOf(firstHeader);
			stickyHeader = groupAdapter.inner.getHeaderView(inner, stickyHeader, this);
			stickyHeaderId = groupAdapter.inner.getHeaderId(inner);
			measureHeader(stickyHeader, firstChild.getWidth());
			int height = stickyHeader.getMeasuredHeight();
			int stickyTop = Math.min(top, nextHeaderTop - height);
			canvas.save();
			canvas.translate(getPaddingLeft(), stickyTop);
			stickyHeader.draw(canvas);
			canvas.restore();
			stickyBottom = stickyTop + height;
		}
		canvas.restoreToCount(saved);
	}

	/**
	 * The first cell of a header row. It holds its header as a child, as tall as the header and
	 * as wide as the grid; the grid draws it across the row.
	 */
	private class HeaderSlot extends ViewGroup {
		View header;

		HeaderSlot(Context context) {
			super(context);
		}

		void setHeader(View view) {
			if (view != header) {
				removeAllViews();
				if (view.getParent() instanceof ViewGroup) {
					((ViewGroup) view.getParent()).removeView(view);
				}
				addView(view);
				header = view;
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = 0;
			if (header != null) {
				measureHeader(header, width);
				height = header.getMeasuredHeight();
			}
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			if (header != null) {
				header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
			}
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			// Drawn by the grid, across the whole row.
		}
	}

	/**
	 * An empty cell that fills a header row or the last row of a group. It is as tall as the
	 * cells on its left, because the grid places the next row below the last cell of a row.
	 */
	private class FillerView extends View {

		FillerView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int height = 0;
			Integer position = positions.get(this);
			if (position != null) {
				int rowStart = position - position % getColumns();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					Integer other = positions.get(child);
					if (child != this && other != null && other >= rowStart && other < position
							&& child.getMeasuredHeight() > height) {
						height = child.getMeasuredHeight();
					}
				}
			}
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
		}
	}

	/** Lays the app's adapter out in grid positions: header rows, items and filler cells. */
	private class GroupAdapter extends BaseAdapter {
		final StickyGridHeadersSimpleAdapter inner;
		private int count;
		private int[] types = new int[0];
		/** The app's position for items; for header rows and fillers the group's first position. */
		private int[] inners = new int[0];
		private int[] headers = new int[0];

		private final DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				rebuild();
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				rebuild();
				notifyDataSetInvalidated();
			}
		};

		GroupAdapter(StickyGridHeadersSimpleAdapter inner) {
			this.inner = inner;
			inner.registerDataSetObserver(observer);
			rebuild();
		}

		void release() {
			inner.unregisterDataSetObserver(observer);
		}

		void rebuild() {
			int cols = getColumns();
			int n = inner.getCount();
			count = 0;
			int i = 0;
			while (i < n) {
				long id = inner.getHeaderId(i);
				int start = i;
				int header = count;
				for (int c = 0; c < cols; c++) {
					add(c == 0 ? TYPE_HEADER : TYPE_HEADER_FILLER, start, header);
				}
				while (i < n && inner.getHeaderId(i) == id) {
					add(TYPE_ITEM, i, header);
					i++;
				}
				int rest = (i - start) % cols;
				for (int c = rest; rest > 0 && c < cols; c++) {
					add(TYPE_FILLER, start, header);
				}
			}
		}

		private void add(int type, int innerPosition, int header) {
			if (count == types.length) {
				int size = Math.max(64, count * 2);
				types = Arrays.copyOf(types, size);
				inners = Arrays.copyOf(inners, size);
				headers = Arrays.copyOf(headers, size);
			}
			types[count] = type;
			inners[count] = innerPosition;
			headers[count] = header;
			count++;
		}

		int typeOf(int position) {
			return types[position];
		}

		int innerOf(int position) {
			return inners[position];
		}

		int headerPositionOf(int position) {
			return position >= 0 && position < count ? headers[position] : -1;
		}

		long headerIdOf(int position) {
			return inner.getHeaderId(inners[position]);
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			return types[position] == TYPE_ITEM ? inner.getItem(inners[position]) : null;
		}

		@Override
		public long getItemId(int position) {
			return types[position] == TYPE_ITEM ? inner.getItemId(inners[position]) : -1;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			switch (types[position]) {
			case TYPE_ITEM:
				return inner.isEnabled(inners[position]);
			case TYPE_FILLER:
				return false;
			default:
				return true;
			}
		}

		@Override
		public int getViewTypeCount() {
			return inner.getViewTypeCount() + 2;
		}

		@Override
		public int getItemViewType(int position) {
			switch (types[position]) {
			case TYPE_ITEM:
				return inner.getItemViewType(inners[position]);
			case TYPE_HEADER:
				return inner.getViewTypeCount();
			default:
				return inner.getViewTypeCount() + 1;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			switch (types[position]) {
			case TYPE_ITEM:
				view = inner.getView(inners[position], convertView, parent);
				break;
			case TYPE_HEADER:
				HeaderSlot slot = convertView instanceof HeaderSlot ? (HeaderSlot) convertView : new HeaderSlot(
						getContext());
				slot.setHeader(inner.getHeaderView(inners[position], slot.header, slot));
				slot.forceLayout();
				view = slot;
				break;
			default:
				view = convertView instanceof FillerView ? convertView : new FillerView(getContext());
				view.forceLayout();
				break;
			}
			positions.put(view, position);
			return view;
		}
	}

}
