/*
 * A dialog preference that pages through the built-in wallpapers from the images_resource array
 * and lets the user pick one with a single select button. Its builder drops the standard title and
 * buttons, so the custom layout is all that shows. Selecting stores the shown image's resource id
 * under "wallpaper" and empties "wallpaper_custom", so the built-in choice replaces any gallery
 * path. The static startWallpaper stores the first array entry and needs no dialog.
 */
package com.bellanix.galaxy.lockscreen.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.bellanix.galaxy.lockscreen.R;

/**
 * class allows creating dialog, with diffrent appearance than currently in Dialog class
 */
public class CustomDialog extends DialogPreference{

    private Context ctx;
    private ViewPager pager;
    private Button btn_select;
    private int[] images;
    private final boolean dev_mode=true;
    private MyPreferences preference;
    public CustomDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx=context;
        setDialogLayoutResource(R.layout.custom_dialog);
    }
    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // With title and both buttons removed, only the select button in the layout closes the
        // dialog.
        builder.setTitle(null);
        builder.setPositiveButton(null, null);
        builder.setNegativeButton(null, null);
        super.onPrepareDialogBuilder(builder);
    }
    @Override
    protected void onBindDialogView(View view) {
        pager = (ViewPager)view.findViewById(R.id.custom_dialog_pager);
        btn_select = (Button)view.findViewById(R.id.custom_dialog_btn_select);
        preference = new MyPreferences(getContext());
        // read the image resource ids from the array resource
        TypedArray typeArray = ctx.getResources().obtainTypedArray(R.array.images_resource);
        images = new int[typeArray.length()];
        for(int i=0;i<images.length;i++){
            // getResourceId gives 0 for an entry that is not a resource reference.
            images[i] = typeArray.getResourceId(i, 0);
        }
        typeArray.recycle();
        ImagePagerAdapter adapter = new ImagePagerAdapter(getContext(), images);
        pager.setAdapter(adapter);
        btn_select.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                /**
                 * save the resource of the image currently shown in the pager
                 */
                preference.savePreference("wallpaper", images[pager.getCurrentItem()] );
                preference.savePreference("wallpaper_custom", ""); // clean up path text when wallaper from list resources
                getDialog().dismiss();
            }
        });
        super.onBindDialogView(view);
    }



    /**
     * Sets the first image of the resource array as wallpaper
     */
    public static void startWallpaper(Context ctx){
        MyPreferences pref = new MyPreferences(ctx);
        TypedArray typeArray = ctx.getResources().obtainTypedArray(R.array.images_resource);
        // Index 0 is the default wallpaper; StartActivity calls this on first run.
        pref.savePreference("wallpaper", typeArray.getResourceId(0, 0));
        typeArray.recycle();
    }
    private void log(String msg) { Log.d("CUSTOM_DIALOG_TEST", msg);}
}
