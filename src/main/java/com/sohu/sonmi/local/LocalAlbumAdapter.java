/*
 * Adapts a fixed array of BucketItem entries for an album list. Each row shows the bucket's name,
 * its picture count in a badge and a thumbnail loaded through the image loader and options
 * inherited from ImageLoaderAdapter. Rows are recycled, with a ViewHolder kept in each view's tag.
 */
package com.sohu.sonmi.local;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sohu.sonmi.ImageLoaderAdapter;
import com.sohu.sonmi.R;
import com.sohu.sonmi.models.BucketItem;
import com.sohu.sonmi.widgets.BadgeView;

public class LocalAlbumAdapter extends ImageLoaderAdapter {

    private LayoutInflater inflater;
    private BucketItem[] bucketItems;

    public LocalAlbumAdapter(Context context, BucketItem[] bucketItems) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.bucketItems = bucketItems;
    }

    @Override
    public int getCount() {
        // An empty array gives an empty list.
        return bucketItems.length;
    }

    @Override
    public BucketItem getItem(int position) {
        return bucketItems[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id matches the same bucket only while the array is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh view is inflated and searched; a recycled view reuses the holder stored in
        // its tag, which saves the findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_native_album, null);
            holder = new ViewHolder();
            holder.bucketThumbIV = (ImageView) convertView
                    .findViewById(R.id.bucket_thumb_iv);
            holder.bucketNameTV = (TextView) convertView
                    .findViewById(R.id.bucket_name_tv);
            holder.numBV = (BadgeView) convertView.findViewById(R.id.num_bv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.bucketNameTV.setText(getItem(position).getBucketName());
        holder.numBV.setText(String.valueOf(getItem(position).getBucketCount()));
        this.imageLoader.displayImage(
                "file://" + getItem(position).getBucketThumbPath(),
                holder.bucketThumbIV, this.options);

        return convertView;
    }

    static class ViewHolder {
        TextView bucketNameTV;
        ImageView bucketThumbIV;
        BadgeView numBV;
    }

}
