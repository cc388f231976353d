/*
 * Drives HomeActivity through Robolectric: the package's launch intent must resolve to it, a
 * picked photo file must end up in bitmap1 and open SelectedImageActivity drawing it, and a
 * cancelled pick must start nothing. pick clicks the button and checks the GET_CONTENT intent it
 * started before handing it back, so every test that uses it also checks that request.
 */
package com.mileno.lovepictures.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Button;

import com.mileno.lovepictures.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /** The README's start command runs this: the launcher intent opens Home with its pick button. */
    @Test
    public void launcherStartsHome() {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest, so this checks which activity the launcher
        // opens.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(HomeActivity.class.getName(), launcher.getComponent().getClassName());

        Button button = pickButton(Robolectric.buildActivity(HomeActivity.class, launcher).setup().get());
        // isShown needs the button to be attached to the window and visible, which setup's create,
        // start and resume provide.
        assertTrue(button.isShown());
        assertEquals(context.getString(R.string.pick_photo), button.getText().toString());
    }

    @Test
    public void pickedPhotoOpensTheEditorWithIt() throws Exception {
        // A PNG in the cache folder stands for the picked photo; a file URI to it is what the
        // result carries.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent pick = pick(home);
        // The result is delivered to onActivityResult with the request code of the pick intent.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        assertEquals(40, HomeActivity.bitmap1.getWidth());
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(SelectedImageActivity.class.getName(), editor.getComponent().getClassName());
        SelectedImageActivity selected = Robolectric.buildActivity(SelectedImageActivity.class, editor).setup().get();
        // A non-empty set of red pixels shows the editor drew the photo it got from bitmap1.
        assertFalse(SelectedImageActivityTest.photoBounds(selected).isEmpty());
        // Clears the editor's flag, as SelectedImageActivityTest does after each of its tests.
        selected.runGifImagesAsync = false;
    }

    @Test
    public void cancelledPickStaysHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Cancelled with null data, which onActivityResult returns on before touching the data.
        shadowOf(home).receiveResult(pick(home), Activity.RESULT_CANCELED, null);
        // Null means no activity was started after the pick.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    private static Button pickButton(HomeActivity home) {
        // setContentView put the button straight into the content frame, so it is child 0.
        return (Button) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static Intent pick(HomeActivity home) {
        pickButton(home).performClick();
        // getNextStartedActivity also removes the intent, so later checks only see activities
        // started after the pick.
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        return pick;
    }
}
