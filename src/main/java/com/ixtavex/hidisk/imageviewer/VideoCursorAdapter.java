/*
 * Binds rows of a MediaStore video cursor to image_item views. Each row's _ID is used to load a
 * mini thumbnail, DISPLAY_NAME fills the name and SIZE is shown as a readable file size. The
 * cursor must include all three columns.
 */
package com.ixtavex.hidisk.imageviewer;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.support.v4.widget.CursorAdapter;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.hidisk.R;

class VideoCursorAdapter extends CursorAdapter {

	public VideoCursorAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ImageView iv = (ImageView) view.findViewById(R.id.item_thumbnail);
		TextView tv = (TextView) view.findViewById(R.id.item_name);
		TextView stv = (TextView) view.findViewById(R.id.item_size);

		int id_index = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
		// The id is read as an int and widened to long for getThumbnail.
		int mediaId = cursor.getInt(id_index);
		final ContentResolver cr = context.getContentResolver();
		// The thumbnail is fetched synchronously during each bind. A null result leaves the
		// ImageView's image unchanged.
		Bitmap thumbnail = getThumbnail(cr, mediaId);
		if (thumbnail != null) {
			iv.setImageBitmap(thumbnail);
		}

		int title_index = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
		String name = cursor.getString(title_index);
		tv.setText(name);

		int size_index = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
		long size = cursor.getLong(size_index);
		stv.setText(Formatter.formatFileSize(context, size));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup group) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a null parent means the list does not supply layout params for the
		// layout's root.
		View v = inflater.inflate(R.layout.image_item, null);
		return v;
	}

	/**
	 * 通过媒体ID获取缩略图
	 * 
	 * @param cr
	 * @param origId
	 * @return
	 */
	private Bitmap getThumbnail(ContentResolver cr, long origId) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false;
		// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, halving thumbnail memory at
		// the cost of alpha.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, origId, MediaStore.Video.Thumbnails.MINI_KIND, options);
		return bitmap;
	}

}
