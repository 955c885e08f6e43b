package com.sohu.sonmi.phototime;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.OverscrollHelper;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.internal.EmptyViewMethodAccessor;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

/**
 * Pull-to-refresh around the time line's sticky-header grid, built like the library's
 * PullToRefreshGridView. The XML attributes (numColumns, spacing) reach the inner grid; the mode
 * comes from ptrMode in the layout.
 */
public class PullToRefreshStickyGridHeadersGridView extends PullToRefreshAdapterViewBase<StickyGridHeadersGridView> {

	public PullToRefreshStickyGridHeadersGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected final StickyGridHeadersGridView createRefreshableView(Context context, AttributeSet attrs) {
		StickyGridHeadersGridView gridView = new InternalStickyGridHeadersGridView(context, attrs);
		// The inner grid gets its own id, not the layout's id of this wrapper.
		gridView.setId(com.handmark.pulltorefresh.library.R.id.gridview);
		return gridView;
	}

	private class InternalStickyGridHeadersGridView extends StickyGridHeadersGridView implements
			EmptyViewMethodAccessor {

		public InternalStickyGridHeadersGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			PullToRefreshStickyGridHeadersGridView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}

		@Override
		protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
				int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
			boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
					scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
			// Lets a fling past either end start the pull.
			OverscrollHelper.overScrollBy(PullToRefreshStickyGridHeadersGridView.this, deltaX, scrollX, deltaY,
					scrollY, isTouchEvent);
			return returnValue;
		}
	}

}
