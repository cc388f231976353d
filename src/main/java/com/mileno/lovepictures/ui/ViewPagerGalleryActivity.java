/*
 * Shows a swipeable full-screen gallery of image files, which may be animated GIFs, from a path
 * list taken from SelectedImageActivity. A top toolbar offers share and delete for the current
 * page, and a banner ad sits below. The ViewPager's adapter reads straight from imagesAL. Delete
 * removes from that list and then rebuilds the adapter, so the list and the pager stay in step.
 * The position field carries the page index into updateViewPager, so it must be set before each
 * rebuild.
 */
package com.mileno.lovepictures.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.mileno.lovepictures.R;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

@SuppressWarnings("ALL")
public class ViewPagerGalleryActivity extends Activity {

    private static final String TAG = "GalleryAct";
    /**
     * Placement id passed to the banner AdView constructor in onCreate.
     */
    public static final String bannerIDFB = "bannerfb";
    ImagesAdapter imagesadapter;
    AdRequest adRequest;
    AdView adViewFB;
    ImageView imageView_share, imageView_delete, imageView;
    /**
     * File paths, one per pager page, with the same index as the page; the share and delete
     * handlers and the adapter all read it.
     */
    ArrayList<String> imagesAL = new ArrayList<>();
    ViewPager viewPager;
    /**
     * Toggled by each tap on an image; true means the toolbar is hidden.
     */
    boolean showActionBar = false;
    LinearLayout linearLayout;
    /**
     * Page to select on the next updateViewPager call; it is still the default 0 during the first
     * rebuild in onCreate.
     */
    int position;

    @Override
    public void onDestroy() {
        // The banner is created in onCreate, but the null check keeps teardown from failing if
        // onCreate stopped before that point.
        if (adViewFB != null)
            adViewFB.destroy();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewpagergallery);

        adViewFB = new AdView(this, bannerIDFB, AdSize.BANNER_HEIGHT_50);
        RelativeLayout relativeLayout =  findViewById(R.id.fbadd_1);
        relativeLayout.addView(adViewFB);
// Request an ad
        adViewFB.loadAd();

        // Banner container stays collapsed until an ad has loaded
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
        // The listener below captures this same params object, so it can later set the banner's
        // height to zero or to the loaded height.
        params1.height = 0;

// Set AdListener
        adViewFB.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
//         Ad error callback
                Log.d("tag", adError.getErrorCode() + " ad onError: adError " + adError.getErrorMessage());
                params1.height = 0;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("tag", "onAdLoaded: " + ad);
                // A loaded ad gets the fixed dimension height; an error keeps the container at
                // zero height.
                params1.height = (int) getResources().getDimension(R.dimen.fb_ad_height_50);
            }

            @Override
            public void onAdClicked(Ad ad) {
//         Ad clicked callback
                Log.d("tag", "onAdClicked: " + ad);

            }

            @Override
            public void onLoggingImpression(Ad ad) {
//         Ad impression logged callback
            }
        });
        Intent intent = getIntent();
        // The list reference is replaced, so the adapter, share and delete all use whatever list
        // filestorage returns.
        imagesAL = SelectedImageActivity.filestorage();
        Log.e("TAG", "onCreate: " + position);
        linearLayout = findViewById(R.id.linear_toolbar);
        imageView_share = findViewById(R.id.imageView_share);
        imageView_delete = findViewById(R.id.imageview_delete);

        imageView_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new AlertDialog.Builder(ViewPagerGalleryActivity.this)
                        .setMessage("Gif Image can't be shared with some social networking app's. Do you want to share with other app's")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                Intent share = new Intent(Intent.ACTION_SEND);
                                share.setType("image/*");

                                // The path is read when the user confirms, from the page visible
                                // then, not from the position field.
                                int pos = viewPager.getCurrentItem();
                                String filePath = imagesAL.get(pos);
                                Log.d(TAG, "onClick:123 " + filePath + "  and " + imagesAL.get(pos));
                                // A plain file URI is sent with a generic image MIME type, so any
                                // app that accepts image streams can appear in the chooser.
                                Uri fileUri = Uri.fromFile(new File(filePath));
                                Log.d(TAG, "onClick: uri" + fileUri);
                                share.putExtra(Intent.EXTRA_STREAM, fileUri);

                                // Text added to the share: the app name followed by a store page
                                // link built from this package name.
                                String shareBody = "\n\n(Shared via - " + getResources().getString(R.string.app_name) + ")\n\n" +
                                        "https://play.google.com/store/apps/details?id=" + getPackageName();
                                share.putExtra(Intent.EXTRA_TEXT, shareBody);
                                startActivity(Intent.createChooser(share, "Select"));
                                dialog.dismiss();
                            }
                        })

                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();


            }

        });

        imageView_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new AlertDialog.Builder(ViewPagerGalleryActivity.this)
                        .setMessage(getResources().getString(R.string.delete_msg))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                int pos = viewPager.getCurrentItem();
                                // The page index picks the path, and remove(Object) then drops the
                                // first entry equal to it.
                                String completeFilePath = imagesAL.get(pos);
                                Log.d(TAG, "onClick: " + completeFilePath);
                                // The path is removed from the list whatever the result, so the
                                // page disappears even when File.delete returns false.
                                boolean isFileDeleted = deleteFileFromStoarage(completeFilePath);
                                imagesAL.remove(completeFilePath);
                                imagesadapter.notifyDataSetChanged();
                                // Rebuilds the adapter and stays at the deleted page's index,
                                // which now shows the next image (or the new last one).
                                position = pos;
                                updateViewPager();
                                // Closes the gallery when the last image is deleted, so the pager
                                // is never left with no pages.
                                if (imagesAL.size() <= 0) {
                                    finish();
                                } else {
                                    Log.d(TAG, "onClick: " + isFileDeleted);
                                    dialog.dismiss();
                                    Log.d("TAG", "onClick: ");
                                }


                            }
                        })

                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();


            }

        });

        viewPager = findViewById(R.id.pager1);
        // Passing false makes the toolbar visible at start.
        setShowActionBar(false);
        // The adapter is built first, so the list is already bound when the intent's page is
        // selected below.
        updateViewPager();
        // With no "position" extra the last image opens: for 5 paths the default is 4.
        position =  intent.getIntExtra("position", (imagesAL.size()-1));

        viewPager.setCurrentItem(position);


    }

    /**
     * A new adapter forces every page to be created again from imagesAL. Setting the current item
     * afterwards brings back the page held in position.
     */
    private void updateViewPager() {
        imagesadapter = new ImagesAdapter();
        viewPager.setAdapter(imagesadapter);
        viewPager.setCurrentItem(position);
    }


    /**
     * The flag is reversed against its name: true sets the toolbar to GONE and false makes it
     * VISIBLE.
     */
    private void setShowActionBar(boolean showActionBar) {
        if (showActionBar) {
            linearLayout.setVisibility(View.GONE);
        } else {
            linearLayout.setVisibility(View.VISIBLE);
        }
    }

    private boolean deleteFileFromStoarage(String completeFilePath) {
        // Returns File.delete's result: true only if the file was removed.
        return new File(completeFilePath).delete();
    }


    @Override
    public void onBackPressed() {
        // The default back handling finishes this activity, then HomeActivity is started.
        super.onBackPressed();
        startActivity(new Intent(ViewPagerGalleryActivity.this, HomeActivity.class));
    }

    /**
     * Each page is a view built on demand from imagesAL, and the adapter has no cache of its own.
     */
    class ImagesAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            Log.d(TAG, "getCount: " + imagesAL.size());
            return imagesAL.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity check, since instantiateItem returns the page view itself as its key
            // object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            Log.d(TAG, "instantiateItem: ");
            // A GIF-capable view is used so animated files play; still images show as plain
            // images.
            GifImageView gifImageView = new GifImageView(getApplicationContext());
            String filePath = imagesAL.get(position);
            Log.d(TAG, "instantiateItem: filepath" + filePath);
            gifImageView.setImageURI(Uri.fromFile(new File(filePath)));
            // The arrow hint view belongs to the activity layout, so each new page sets the same
            // touch listener on it again.
            imageView = findViewById(R.id.imageview_arrows);

            // Hide the swipe hint arrows once the user touches them
            imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    imageView.setVisibility(View.INVISIBLE);
                    // Returning false lets the touch carry on to other handlers after the hint is
                    // hidden.
                    return false;
                }
            });


            container.addView(gifImageView);
            gifImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping any page flips the shared flag, so one tap hides the toolbar and the
                    // next brings it back.
                    showActionBar = !showActionBar;
                    setShowActionBar(showActionBar);

                }
            });
            return gifImageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added, since the key object is the view
            // itself.
            container.removeView((GifImageView) object);
        }
    }



}
