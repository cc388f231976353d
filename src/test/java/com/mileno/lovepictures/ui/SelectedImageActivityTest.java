/*
 * Opens SelectedImageActivity on a 40x30 red bitmap1 before each test and checks its editor: pinch
 * and drag on the MultiTouchView, thumbnails that set the frame and a preview that alternates it,
 * the GIF menu saving a two-frame file and reaching the gallery through LoadingAdPage, and the
 * preview loop ending with the activity. Because the photo is solid red, photoBounds finds where
 * it is drawn from its red pixels. waitFor runs the main looper's queued messages between short
 * sleeps, for results that arrive only after some time has passed.
 */
package com.mileno.lovepictures.ui;

import static com.mileno.lovepictures.AnimatedGifEncoderTest.assertColour;
import static com.mileno.lovepictures.AnimatedGifEncoderTest.gifReader;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.mileno.lovepictures.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageReader;

@RunWith(RobolectricTestRunner.class)
public class SelectedImageActivityTest {

    /**
     * Kept so that the leaving test can take the activity through pause, stop and destroy.
     */
    private ActivityController<SelectedImageActivity> controller;
    private SelectedImageActivity editor;
    /**
     * The view whose background the thumbnails and the preview set.
     */
    private ImageView frame;

    @Before
    public void openEditorWithAPhoto() {
        // Set before building the activity, since the editor reads bitmap1 as it starts; red makes
        // the photo findable by photoBounds.
        HomeActivity.bitmap1 = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        HomeActivity.bitmap1.eraseColor(Color.RED);
        controller = Robolectric.buildActivity(SelectedImageActivity.class).setup();
        editor = controller.get();
        frame = editor.findViewById(R.id.image_selectedframe);
    }

    @After
    public void stopPreview() {
        // Stops the preview loop after each test, so it does not go on into the next one.
        editor.runGifImagesAsync = false;
    }

    @Test
    public void twoFingersZoomAndOneFingerMovesThePhoto() {
        View view = editor.findViewById(R.id.multitouchview_selectedImage);
        Rect fitted = photoBounds(editor);
        float x = fitted.exactCenterX(), y = fitted.exactCenterY();
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x - 50, y));
        // A pointer-down for index 1 puts a second finger 100 pixels from the first, which records
        // the starting span.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x - 50, y, x + 50, y));
        // The span falls from 100 to 50, so the photo is scaled by 0.5 about the midpoint, which
        // is the photo's centre.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x - 25, y, x + 25, y));
        // The finger at index 1 lifts, and the move position is reset to the finger at index 0.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x - 25, y, x + 25, y));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x - 25, y));
        Rect zoomed = photoBounds(editor);
        // Rounding of the scaled drawing can shift an edge, so sizes and centre may be off by up
        // to 2 pixels.
        assertEquals(fitted.width() / 2f, zoomed.width(), 2);
        assertEquals(fitted.height() / 2f, zoomed.height(), 2);
        assertEquals(x, zoomed.exactCenterX(), 2);

        // A fresh gesture: the down at 10,10 and the move to 30,25 translate by 20,15, so the
        // bounds must move by exactly that.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 30, 25));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 30, 25));
        zoomed.offset(20, 15);
        assertEquals(zoomed, photoBounds(editor));
    }

    @Test
    public void tappedThumbnailFramesThePhotoAndThePreviewAlternatesIt() throws Exception {
        editor.findViewById(R.id.imagemarco1).performClick();
        // Compares the top-left pixel of the drawable resource with that of the frame's background
        // bitmap.
        assertEquals(colour(editor.FRAMES[0]), frameColour());
        editor.findViewById(R.id.imagemarco1_1).performClick();
        assertEquals(colour(editor.FRAMES[10]), frameColour());
        // Waits for the preview to switch to the GIF look and then back, which shows it
        // alternating both ways.
        waitFor(() -> frameColour() == colour(editor.FRAMES_GIF[10]));
        waitFor(() -> frameColour() == colour(editor.FRAMES[10]));
    }

    @Test
    public void gifMenuSavesBothLooksAndOpensTheGalleryAtTheFile() throws Exception {
        // The interstitial's error, then the StartApp fallback a second later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Picks the frame at index 10, whose two looks the saved GIF must hold in order.
        editor.findViewById(R.id.imagemarco1_1).performClick();
        shadowOf(editor).clickMenuItem(R.id.gif);
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can take it
        // below.
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);

        Intent loading = shadowOf(editor).getNextStartedActivity();
        File gif = new File(loading.getStringExtra("gifimage"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "GIFFrames"), gif.getParentFile());
        assertTrue(gif.getName(), gif.getName().matches("GIFFrames_\\d{2}\\p{L}+\\d{4}_\\d{6}\\.gif"));
        View layout = editor.findViewById(R.id.framelayout);
        ImageReader frames = gifReader(gif);
        assertEquals(2, frames.getNumImages(true));
        // The encoder takes the screen size from its first frame, which here must be the size of
        // the framelayout.
        assertEquals(layout.getWidth(), frames.getWidth(0));
        assertEquals(layout.getHeight(), frames.getHeight(0));
        // Pixel 2,2 is near the corner where the frame shows; assertColour allows for the
        // 256-colour table averaging each cell.
        assertColour(colour(editor.FRAMES[10]), frames.read(0).getRGB(2, 2));
        assertColour(colour(editor.FRAMES_GIF[10]), frames.read(1).getRGB(2, 2));

        LoadingAdPage loadingAdPage = Robolectric.buildActivity(LoadingAdPage.class, loading).setup().get();
        // LoadingAdPage finishes itself as it starts, after starting the gallery.
        assertTrue(loadingAdPage.isFinishing());
        ViewPagerGalleryActivity gallery = Robolectric.buildActivity(ViewPagerGalleryActivity.class,
                shadowOf(loadingAdPage).getNextStartedActivity()).setup().get();
        // The gallery must open on the page of the file just saved.
        assertEquals(gif.getPath(), gallery.imagesAL.get(gallery.viewPager.getCurrentItem()));
    }

    @Test
    public void leavingTheEditorEndsThePreviewLoop() throws Exception {
        controller.pause().stop().destroy();
        // The loop may still be asleep in its last pass
        Thread.sleep(400);
        // Runs whatever was posted before the loop stopped, so the background read next is the
        // final one.
        shadowOf(Looper.getMainLooper()).idle();
        Drawable last = frame.getBackground();
        // Longer than two 300 ms preview toggles, so a loop still running would have changed the
        // background.
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(last, frame.getBackground());
    }

    /** Where the editor draws its photo: the red pixels of what the MultiTouchView shows. */
    static Rect photoBounds(SelectedImageActivity editor) {
        View view = editor.findViewById(R.id.multitouchview_selectedImage);
        // The view is drawn into a bitmap of its own size so its pixels can be scanned.
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        Rect bounds = new Rect();
        for (int y = 0; y < drawn.getHeight(); y++) {
            for (int x = 0; x < drawn.getWidth(); x++) {
                if (drawn.getPixel(x, y) == Color.RED) {
                    // The rectangle grows to take in each red pixel; with none it stays empty.
                    bounds.union(x, y, x + 1, y + 1);
                }
            }
        }
        return bounds;
    }

    private static MotionEvent touch(int action, float... xy) {
        // Each x, y pair becomes one pointer, with ids 0, 1 and so on in order.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private int colour(int drawable) {
        // The resource images are compared by their top-left pixel only.
        return BitmapFactory.decodeResource(editor.getResources(), drawable).getPixel(0, 0);
    }

    private int frameColour() {
        return ((BitmapDrawable) frame.getBackground()).getBitmap().getPixel(0, 0);
    }

    /** Runs the main thread's messages until the condition holds, for at most five seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 250 passes of at most 20 ms of sleep give the five seconds.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
