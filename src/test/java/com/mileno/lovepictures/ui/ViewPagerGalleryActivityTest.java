/*
 * Fills the GIFFrames folder with single-frame GIFs made by AnimatedGifEncoder, opens
 * ViewPagerGalleryActivity at a position, and checks its pages, the toolbar toggle, the arrows
 * hiding, back to Home, sharing and deleting. answerYes clicks a toolbar icon and confirms the
 * dialog that follows. The file list comes from SelectedImageActivity.filestorage, the list that
 * the gallery's position extra indexes into.
 */
package com.mileno.lovepictures.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.mileno.lovepictures.AnimatedGifEncoder;
import com.mileno.lovepictures.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewPagerGalleryActivityTest {

    @Test
    public void pagesShowTheGifsAndTapsToggleTheToolbar() throws Exception {
        List<String> files = saveGifs(3);
        // Position 1 is the middle page, so the pager has laid out pages on both sides of it.
        ViewPagerGalleryActivity gallery = open(1);
        assertEquals(3, gallery.viewPager.getAdapter().getCount());
        assertEquals(1, gallery.viewPager.getCurrentItem());
        View page = null;
        for (int i = 0; i < gallery.viewPager.getChildCount(); i++) {
            View child = gallery.viewPager.getChildAt(i);
            // Pages sit side by side, each one pager width wide, so the offset from the current
            // page gives the index: with width 480, scrollX 480 and a child at left 0, index is 1
            // + (0 - 480) / 480 = 0.
            int index = 1 + (child.getLeft() - gallery.viewPager.getScrollX()) / gallery.viewPager.getWidth();
            // Each GIF is one solid colour, so the centre of the page must match the file's first
            // pixel.
            assertEquals(BitmapFactory.decodeFile(files.get(index)).getPixel(0, 0), centreColour(((ImageView) child).getDrawable()));
            if (index == 1) {
                page = child;
            }
        }

        assertEquals(View.VISIBLE, gallery.linearLayout.getVisibility());
        // Tapping the page hides the toolbar and a second tap shows it again.
        page.performClick();
        assertEquals(View.GONE, gallery.linearLayout.getVisibility());
        page.performClick();
        assertEquals(View.VISIBLE, gallery.linearLayout.getVisibility());

        View arrows = gallery.findViewById(R.id.imageview_arrows);
        // A single down at 5,5 on the arrows is enough to hide them.
        arrows.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.INVISIBLE, arrows.getVisibility());

        gallery.onBackPressed();
        // Back must start HomeActivity.
        assertEquals(HomeActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareSendsTheCurrentPagesFile() throws Exception {
        List<String> files = saveGifs(2);
        ViewPagerGalleryActivity gallery = open(0);
        // The gallery opens at 0 and then moves, so the share must follow the current page rather
        // than the intent.
        gallery.viewPager.setCurrentItem(1);
        answerYes(gallery, R.id.imageView_share);

        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the send intent under EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertEquals(Uri.fromFile(new File(files.get(1))), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(gallery.getString(R.string.app_name)));
    }

    @Test
    public void deleteDropsTheCurrentPagesFileAndStaysAtItsIndex() throws Exception {
        List<String> files = saveGifs(3);
        ViewPagerGalleryActivity gallery = open(0);
        gallery.viewPager.setCurrentItem(1);
        answerYes(gallery, R.id.imageview_delete);

        assertFalse(new File(files.get(1)).exists());
        assertEquals(2, gallery.viewPager.getAdapter().getCount());
        // The pager stays at index 1, which now holds what was the third file.
        assertEquals(1, gallery.viewPager.getCurrentItem());
        assertEquals(files.get(2), gallery.imagesAL.get(1));

        // Two files remain after this delete, so the gallery stays open; deleting the last one
        // finishes it.
        answerYes(gallery, R.id.imageview_delete);
        assertFalse(gallery.isFinishing());
        answerYes(gallery, R.id.imageview_delete);
        assertTrue(gallery.isFinishing());
        // An empty list shows that every file was removed from the folder.
        assertTrue(SelectedImageActivity.filestorage().isEmpty());
    }

    /** Saves GIFs of different colours in the GIFFrames folder; returns the gallery's list of them. */
    private static List<String> saveGifs(int count) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "GIFFrames");
        // mkdirs also creates the folder under external storage if it is not there yet.
        dir.mkdirs();
        for (int i = 0; i < count; i++) {
            Bitmap frame = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            // 0x50 moves up one byte per file: i = 0 gives dark blue, 1 dark green and 2 dark red,
            // each opaque, so every page has a different colour.
            frame.eraseColor(0xff000000 | 0x50 << (8 * i));
            try (FileOutputStream out = new FileOutputStream(new File(dir, "GIFFrames_" + i + ".gif"))) {
                AnimatedGifEncoder encoder = new AnimatedGifEncoder();
                encoder.start(out);
                encoder.addFrame(frame);
                encoder.finish();
            }
        }
        // The list is returned in the order filestorage gives it, which is the order the gallery's
        // pages follow.
        return SelectedImageActivity.filestorage();
    }

    private static ViewPagerGalleryActivity open(int position) {
        Intent intent = new Intent().putExtra("position", position);
        return Robolectric.buildActivity(ViewPagerGalleryActivity.class, intent).setup().get();
    }

    private static void answerYes(ViewPagerGalleryActivity gallery, int icon) {
        gallery.findViewById(icon).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs work that the confirmation posted to the main looper before the test checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int centreColour(Drawable drawable) {
        // Drawn at its own intrinsic size, so the centre pixel is the centre of the image.
        Bitmap drawn = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, drawn.getWidth(), drawn.getHeight());
        drawable.draw(new Canvas(drawn));
        return drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2);
    }
}
