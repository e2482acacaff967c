/*
 * Makes a fresh ImageView for each page the pager asks for, adds it to the container and returns
 * the view itself as the page key. isViewFromObject matches that key by identity, and destroyItem
 * removes it. The list is kept by reference, so adding to it and then calling notifyDataSetChanged
 * raises getCount.
 */
package com.bellanix.galaxy.lockscreen;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Pager of pictures, one page a drawable; the count follows the list, so a picture added later
 * shows after notifyDataSetChanged.
 */
public class ImageAdapter extends PagerAdapter {
	private Context ctx;
	private List<Drawable> drawables;

	public ImageAdapter(Context context, List<Drawable> drawables) {
		ctx = context;
		this.drawables = drawables;
	}

	@Override
	public int getCount() {
		return drawables.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(ctx);
		imageView.setImageDrawable(drawables.get(position));
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
