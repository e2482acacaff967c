/*
 * Backs a GridView with one ImageView per drawable and reuses recycled cells. getItem gives a
 * click handler the urls entry at the same position, so urls must be at least as long as
 * drawables, whose length sets the count.
 */
package ads.home.system;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Grid adapter of OtherApps: one picture a cell; the urls are the market ids of the cells.
 */
public class ImageAdapter extends BaseAdapter {
	private Context ctx;
	private Drawable[] drawables;
	private String[] urls;

	public ImageAdapter(Context context, Drawable[] drawables, String[] urls) {
		ctx = context;
		this.drawables = drawables;
		this.urls = urls;
	}

	public int getCount() {
		return drawables.length;
	}

	public Object getItem(int position) {
		return urls[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(ctx);
			// Set only when a view is made, since a recycled view keeps it.
			imageView.setAdjustViewBounds(true);
		}
		imageView.setImageDrawable(drawables[position]);
		return imageView;
	}
}
