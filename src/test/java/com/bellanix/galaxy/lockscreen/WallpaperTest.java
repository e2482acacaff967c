/*
 * Checks the two ways the settings screen picks a wallpaper. One is a dialog whose pager browses
 * the built-in images; the other is a system document picker whose result is turned into a file
 * path through the media provider. MediaProvider is registered under the media authority, so that
 * path lookup gives a known answer.
 */
package com.bellanix.galaxy.lockscreen;

import static com.bellanix.galaxy.lockscreen.Host.app;
import static com.bellanix.galaxy.lockscreen.Host.clickPreference;
import static com.bellanix.galaxy.lockscreen.Host.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;

import com.bellanix.galaxy.lockscreen.helper.CustomDialog;
import com.bellanix.galaxy.lockscreen.helper.MyPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    /** The media provider as the host's answers: the file of image id 42. */
    public static class MediaProvider extends ContentProvider {
        public boolean onCreate() { return true; }

        /**
         * MatrixCursor.addRow needs exactly as many values as there are columns, so a matching
         * query only succeeds when it asks for a single column, which then holds the path.
         */
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            // Only the selection "_id=?" with the argument "42" yields a row; any other query gets
            // an empty cursor.
            if (selection.equals(MediaStore.Images.Media._ID + "=?") && args[0].equals("42")) {
                cursor.addRow(new Object[] {"/sdcard/DCIM/picture42.jpg"});
            }
            return cursor;
        }

        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void selectInTheDialogStoresThePictureShownAndClearsTheCustomFile() {
        MyPreferences pref = new MyPreferences(app());
        // Seeds a custom file path first, so the test can show that choosing a built-in picture
        // clears it.
        pref.savePreference(LockScreen.WALLPAPER_CUSTOM, "/sdcard/old.jpg");
        StartActivity activity = settings();
        clickPreference(activity, "pref_gallery_app");

        Dialog dialog = ((CustomDialog) activity.getPreferenceScreen().findPreference("pref_gallery_app")).getDialog();
        ViewPager pager = (ViewPager) dialog.findViewById(R.id.custom_dialog_pager);
        // The pager offers nine pictures. Moving to position 3 makes that page the one shown when
        // select is pressed, and the test expects it to be stored as image5, with the dialog
        // closed afterwards.
        assertEquals(9, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        dialog.findViewById(R.id.custom_dialog_btn_select).performClick();

        assertEquals(R.drawable.image5, (int) pref.loadPreferenceInteger(LockScreen.WALLPAPER));
        assertEquals("", pref.loadPreferenceString(LockScreen.WALLPAPER_CUSTOM));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pickedDocumentIsStoredAsTheMediaFilePathAndOneWithoutAMatchKeepsIt() {
        // Registered before settings opens, so the app's queries under MediaStore.AUTHORITY reach
        // MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        StartActivity activity = settings();
        clickPreference(activity, "pref_gallery_choser");

        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The started intent wraps the actual request: its EXTRA_INTENT carries the
        // ACTION_OPEN_DOCUMENT intent.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, ((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The document id here is percent-encoded. The app must pass "42" as the media query's id
        // argument, because that is the only value MediaProvider answers with a path.
        Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A42");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));

        assertEquals("/sdcard/DCIM/picture42.jpg", new MyPreferences(app()).loadPreferenceString(LockScreen.WALLPAPER_CUSTOM));

        // A document from another provider must leave the path from the previous pick unchanged.
        Uri download = Uri.parse("content://com.android.providers.downloads.documents/document/7");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(download));
        assertEquals("/sdcard/DCIM/picture42.jpg", new MyPreferences(app()).loadPreferenceString(LockScreen.WALLPAPER_CUSTOM));
    }
}
