/*
 * Binds rows of the album query cursor to grid cells. newView inflates a cell and stores its views
 * in a ViewHolder tag, and bindView fills that holder from the current cursor row. Columns are
 * read by index, so the cursor must put the bucket name at 0, the image file path at 1 and the
 * image count at 2.
 */
package com.sohu.sonmi.local;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sohu.sonmi.R;
import com.sohu.sonmi.widgets.BadgeView;

public class LocalCursorAdapter extends CursorAdapter {
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Shows stub, empty and error drawables as placeholders, caches in memory and on disc, and
     * decodes as RGB_565, which uses two bytes per pixel instead of four.
     */
    protected DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.ic_stub).showImageForEmptyUri(R.drawable.ic_empty)
            .showImageOnFail(R.drawable.ic_error).cacheInMemory(true).cacheOnDisc(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    private LayoutInflater inflater;

    public LocalCursorAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The tag is a ViewHolder because newView sets one on every view it creates.
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.bucketNameTV.setText(cursor.getString(0));
        // The COUNT(*) value is read as text and goes straight into the badge.
        holder.numBV.setText(cursor.getString(2));
        this.imageLoader.displayImage(
                "file://" + cursor.getString(1),
                holder.bucketThumbIV, this.options);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View convertView = inflater.inflate(R.layout.item_native_album, null);
        ViewHolder holder = new ViewHolder();
        holder.bucketThumbIV = (ImageView) convertView.findViewById(R.id.bucket_thumb_iv);
        holder.bucketNameTV = (TextView) convertView.findViewById(R.id.bucket_name_tv);
        holder.numBV = (BadgeView) convertView.findViewById(R.id.num_bv);
        convertView.setTag(holder);
        return convertView;
    }

    static class ViewHolder {
        TextView bucketNameTV;
        ImageView bucketThumbIV;
        BadgeView numBV;
    }
}
