package com.tonicartos.widget.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/** Stand-in for StickyGridHeaders, which no registry serves: an adapter with grouped positions. */
public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

	// Neighbouring positions with the same header id form one group under one header.

	long getHeaderId(int position);

	View getHeaderView(int position, View convertView, ViewGroup parent);

}
