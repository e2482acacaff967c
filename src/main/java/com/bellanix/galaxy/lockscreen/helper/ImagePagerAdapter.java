/*
 * Loads each resource id in images into a Drawable once, in array order, and passes the list to
 * ImageAdapter, one page per drawable.
 */
package com.bellanix.galaxy.lockscreen.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bellanix.galaxy.lockscreen.ImageAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of drawable resources, for the built-in wallpapers.
 */
public class ImagePagerAdapter extends ImageAdapter {

    public ImagePagerAdapter(Context context, int[] images) {
        super(context, load(context, images));
    }

    /**
     * Static because it runs as the argument to super, before the instance exists.
     */
    private static List<Drawable> load(Context context, int[] images) {
        List<Drawable> drawables = new ArrayList<Drawable>();
        for (int image : images) {
            drawables.add(context.getResources().getDrawable(image));
        }
        return drawables;
    }
}
