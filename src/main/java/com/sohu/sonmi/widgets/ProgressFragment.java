package com.sohu.sonmi.widgets;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sohu.sonmi.R;

/**
 * A fragment that shows a progress view until its content is shown, and an empty text in place of
 * the content when there is nothing to show. Subclasses hand their content to setContentView.
 */
public class ProgressFragment extends Fragment {

	private View progressContainer;
	private ViewGroup contentContainer;
	private TextView emptyView;
	private View contentView;

	private boolean contentEmpty = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.progress_fragment_layout, container, false);
		progressContainer = root.findViewById(R.id.progress_container);
		contentContainer = (ViewGroup) root.findViewById(R.id.content_container);
		emptyView = (TextView) root.findViewById(R.id.empty_tv);
		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		progressContainer = null;
		contentContainer = null;
		emptyView = null;
		contentView = null;
		contentEmpty = false;
	}

	/**
	 * Puts view in the content area, in place of any earlier content.
	 */
	public void setContentView(View view) {
		if (contentView != null) {
			contentContainer.removeView(contentView);
		}
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		contentView = view;
		contentContainer.addView(view, 0, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		showEmpty(contentEmpty);
	}

	public void setEmptyText(int resId) {
		emptyView.setText(resId);
	}

	/**
	 * Shows the content area (true) or the progress view (false).
	 */
	public void setContentShown(boolean shown) {
		progressContainer.setVisibility(shown ? View.GONE : View.VISIBLE);
		contentContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows the empty text (true) or the content (false) inside the content area.
	 */
	public void setContentEmpty(boolean empty) {
		contentEmpty = empty;
		showEmpty(empty);
	}

	private void showEmpty(boolean empty) {
		if (contentView != null) {
			contentView.setVisibility(empty ? View.GONE : View.VISIBLE);
		}
		emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
	}
}
