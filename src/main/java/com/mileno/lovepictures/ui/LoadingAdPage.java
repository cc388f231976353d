package com.mileno.lovepictures.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The step between saving a GIF and the gallery: opens ViewPagerGalleryActivity at the saved file.
 */
public class LoadingAdPage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String gifimage = getIntent().getStringExtra("gifimage");
        Intent intent = new Intent(this, ViewPagerGalleryActivity.class);
        intent.putExtra("position", SelectedImageActivity.filestorage().indexOf(gifimage));
        startActivity(intent);
        finish();
    }
}
