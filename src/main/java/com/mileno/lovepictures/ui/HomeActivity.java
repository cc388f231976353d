/*
 * Shows a single button that asks the system for any image; the image sent back is decoded into
 * the static bitmap1, and only then is SelectedImageActivity started to read it.
 */
package com.mileno.lovepictures.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.mileno.lovepictures.R;

import java.io.InputStream;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code that onActivityResult checks, so results of other requests are ignored.
     */
    private static final int PICK_IMAGE = 1;

    //The photo to frame, read by SelectedImageActivity
    public static Bitmap bitmap1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Button button_pick = new Button(this);
        button_pick.setText(R.string.pick_photo);
        button_pick.setOnClickListener(this);
        // The button is itself the content view, which is how HomeActivityTest finds it as the
        // first child of android.R.id.content.
        setContentView(button_pick);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick leaves the user on Home
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null) {
            return;
        }
        // The stream is closed in every case; any failure while opening or decoding leaves the
        // user on Home without starting the editor.
        try (InputStream inputStream = getContentResolver().openInputStream(data.getData())) {
            bitmap1 = BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        startActivity(new Intent(this, SelectedImageActivity.class));
    }
}
