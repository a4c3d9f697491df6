/*
 * Turns a list of ImageItem records into grid cells, one per group. getView inflates the given
 * layout only when no recycled cell arrives, and keeps the cell's two text views and its image
 * view in a ViewHolder stored as the view's tag. On every call it fills the name and category from
 * the item at that position. It then hands the image view to BitmapManager.INSTANCE to load a 96
 * by 96 logo, with the launcher icon set as the placeholder.
 */
package com.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltenor.R;

import java.util.ArrayList;

/**
 * One cell per group: its logo, its name and its category line.
 */
public class GridViewAdapter extends BaseAdapter
{
	private Activity activity;
	private int layoutResourceId;
	private ArrayList<ImageItem> data;

	/**
	 * Static, so each new adapter replaces it with an inflater from its own activity, and every
	 * instance then inflates through the latest one.
	 */
	private static LayoutInflater inflater = null;

	public GridViewAdapter(Activity a, int layoutResourceId, ArrayList<ImageItem> data)
	{
		activity = a;
		this.layoutResourceId = layoutResourceId;
		this.data = data;

		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public static class ViewHolder{
		public TextView grupo;
		public TextView categoria;
		public ImageView image;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		View vi = convertView;
		ViewHolder holder;

		// A null convertView means there is no cell to recycle, so a new one is inflated and
		// tagged. Otherwise the tag set here earlier is reused, so a recycled view must come from
		// this adapter's layout.
		if(convertView == null)
		{
			// Inflated with no parent, so the layout_* attributes on the layout's root are not
			// resolved against the grid.
			vi = inflater.inflate(layoutResourceId, null);

			holder = new ViewHolder();

			holder.grupo = (TextView)vi.findViewById(R.id.ds_grupo);
			holder.categoria = (TextView)vi.findViewById(R.id.ds_categoria);
			holder.image = (ImageView)vi.findViewById(R.id.icon);

			vi.setTag(holder);
		} else
			holder = (ViewHolder)vi.getTag();

		ImageItem item = data.get(position);
		holder.grupo.setText(item.getds_grupo());
		holder.categoria.setText(item.getid_categoria());

		// Decoded and set as the shared placeholder on every bind, before each load starts.
		Bitmap bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
		BitmapManager.INSTANCE.setPlaceholder(bm);
		// The file name is the group id followed by _96.png. Group 1, for example, gives 1_96.png,
		// the cache key that ImagensTest looks up.
		BitmapManager.INSTANCE.loadBitmap("http://www.shop.example/app/logos/hdpi/"+ item.getid_grupo() + "_96.png", holder.image, 96, 96);

		return vi;
	}
}
