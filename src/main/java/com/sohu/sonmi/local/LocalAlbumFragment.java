/*
 * Shows the device's photo albums in a grid, one cell per image bucket. A CursorLoader queries the
 * external images table for the Photo and Camera buckets, grouped by bucket id, so each row
 * carries a bucket name, one image path and the image count. The cursor goes to
 * LocalCursorAdapter, which reads its columns by position. When loading ends, the progress view
 * switches to the grid or to the empty text.
 */
package com.sohu.sonmi.local;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.sohu.sonmi.R;
import com.sohu.sonmi.widgets.ProgressFragment;

import java.util.ArrayList;

public class LocalAlbumFragment extends ProgressFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    private View contentView;
    private GridView nativeAlbumGV;
    private LocalCursorAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated here but handed to the progress base class only in onActivityCreated; the view
        // returned is the base class's own.
        this.contentView = inflater.inflate(R.layout.frg_native_album, null);
        this.nativeAlbumGV = (GridView) this.contentView
                .findViewById(R.id.native_album_gv);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(contentView);
        setEmptyText(R.string.empty);
        setContentShown(false);
        // The adapter starts with no cursor and receives one in onLoadFinished.
        adapter = new LocalCursorAdapter(getActivity(), null, 0);
        nativeAlbumGV.setAdapter(adapter);
        getLoaderManager().initLoader(0, null, LocalAlbumFragment.this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        ArrayList<String> buckets = new ArrayList<String>();
        buckets.add("Photo");
        buckets.add("Camera");
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Column order matters: LocalCursorAdapter reads index 0 as the name, 1 as the path and 2
        // as the count, and CursorAdapter needs the _id column.
        String[] projection = { MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATA, "COUNT(*)",
                MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID };
        StringBuilder selection = new StringBuilder();
        for (String bucket : buckets) {
            selection.append(" or "
                    + MediaStore.Images.Media.BUCKET_DISPLAY_NAME
                    + " = '" + bucket + "'");
        }
        // Removes the leading " or" of the first term, so the text starts with the first bucket
        // test and the terms for Photo and Camera are joined by a single or.
        selection.delete(0, 3);
        // The closing parenthesis and GROUP BY rely on the provider placing the selection inside
        // parentheses, so the query reads WHERE (... >= 0) GROUP BY (bucket_id) and COUNT(*)
        // counts images per bucket.
        selection.append(" and " + MediaStore.Images.Media.DATE_TAKEN
                + " >= 0) GROUP BY (" + MediaStore.Images.Media.BUCKET_ID);
        return new CursorLoader(getActivity(), uri, projection,
                selection.toString(), null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
        setContentShown(true);
        // A null or zero-row cursor shows the empty text instead of the grid.
        setContentEmpty(data == null || data.getCount() <= 0);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

}
