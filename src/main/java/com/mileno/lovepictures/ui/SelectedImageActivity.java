/*
 * Shows the picture from HomeActivity.bitmap1 in a pinch-zoom view under a decorative overlay,
 * lets the user pick one of fifteen overlays from a strip of thumbnails, and saves the result as a
 * two-frame animated GIF. While the screen is open, a background loop swaps the overlay every 300
 * ms between its plain version (FRAMES) and its variant (FRAMES_GIF). selectedPosition is the
 * shared state: the thumbnail click handler writes it, and both the preview loop and the GIF
 * capture read it. The GIF menu action stops the loop, captures the layout once with each overlay
 * version on the UI thread, encodes and writes the file on a worker thread, has the media scanner
 * index it, and then opens LoadingAdPage with the file path. A Facebook interstitial is requested
 * on creation and shown as soon as it loads; if it fails, a StartApp ad is shown a second later
 * instead.
 */
package com.mileno.lovepictures.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.mileno.lovepictures.AnimatedGifEncoder;
import com.mileno.lovepictures.R;
import com.mileno.lovepictures.mutitouchtut.MultiTouchView;
import com.squareup.picasso.Picasso;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Acts as the click listener for all fifteen thumbnails and as the listener for the Facebook
 * interstitial's callbacks.
 */
public class SelectedImageActivity extends AppCompatActivity implements View.OnClickListener, InterstitialAdListener {

    private static final String TAG = "selectedImageAct";

    //Use to check which frame is selected
    int selectedPosition=0;

    //Frames resource used in this app
    int[] FRAMES={R.drawable.imagemarco1, R.drawable.imagemarco2, R.drawable.imagemarco3,
            R.drawable.imagemarco4,
            R.drawable.imagemarco5, R.drawable.imagemarco6, R.drawable.imagemarco7,
            R.drawable.imagemarco8, R.drawable.imagemarco9,
            R.drawable.imagemarco10, R.drawable.imagemarco11_11,
            R.drawable.imagemarco12, R.drawable.imagemarco13,
            R.drawable.imagemarco14, R.drawable.imagemarco15};


    //Frames resource used for Animation in this app
    int[] FRAMES_GIF={R.drawable.imagemarco1_1, R.drawable.imagemarco2_2, R.drawable.imagemarco3_3, R.drawable.imagemarco4_4,
            R.drawable.imagemarco5_5, R.drawable.imagemarco6_6, R.drawable.imagemarco7_7, R.drawable.imagemarco8_8,
            R.drawable.imagemarco9_9, R.drawable.imagemarco10_10, R.drawable.imagemarco11,R.drawable.imagemarco12_12,
            R.drawable.imagemarco13_13, R.drawable.imagemarco14_14 ,R.drawable.imagemarco15_15};


    //Make Objects: FrameLayout, Animation, MultiTouchView, ImageView, MyAsyncTask
    FrameLayout frameLayout;
    /**
     * Only the last call to setAnimation in onCreate stays attached to the view.
     */
    Animation zoomins, zoomouts;

    MultiTouchView multiTouchView_selectedImage;

    /**
     * Written by MyAsyncTask.doInBackground with the external-storage GIFFrames path. filestorage
     * uses its own local variable instead of this field.
     */
    public static String imageFolder;

    /**
     * MyAsyncTask appends the folder listing on every run and nothing here clears it, so entries
     * from earlier runs remain and the same path can appear more than once.
     */
    public static ArrayList<String> imagesFilePathsAL = new ArrayList<>();

    ImageView imageView_selectedframe;

    MyAsyncTask myAsyncTask;

    //Initialise Bitmap for frames
    public static Bitmap bitmap_framelayout1, bitmap_framelayout11, bitmap_f1, bitmap_f11;

    /**
     * Assigned on the worker thread in doInBackground and checked on the UI thread in
     * onPostExecute.
     */
    File gifimage;

    //Boolean use for runGifImagesAsync
    boolean runGifImagesAsync = false;

    HorizontalScrollView scrollView;

    //InnerstialAd FB Id
    public static final String innerstialIDFB="YOUR_FB_PLACEMENT_ID";

    //InterstialAd FB
    private InterstitialAd interstitialAd_fb;

    // Start App API
    StartAppAd startAppAd;

    /**
     * The ad reports back through this activity's callbacks: onAdLoaded shows it, and onError
     * falls back to StartApp.
     */
    private void loadInterstitialAdFB(){
        interstitialAd_fb=new InterstitialAd(this,innerstialIDFB);
        interstitialAd_fb.setAdListener(this);
        interstitialAd_fb.loadAd();
    }

    @Override
    public void onDestroy() {
        // Ends the preview loop, which would otherwise run on and hold this screen.
        runGifImagesAsync = false;
        // interstitialAd_fb stays null if its constructor threw inside the try in onCreate.
        if (interstitialAd_fb != null) {
            interstitialAd_fb.destroy();
        }
        super.onDestroy();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        StartAppSDK.init(this,"", false);
        setContentView(R.layout.activity_selected_image);


        // Created before the Facebook load starts, so the fallback in onError always finds a
        // StartApp object.
        startAppAd=new StartAppAd(this);
        // An exception while starting the ad load is only printed, so the rest of the screen still
        // gets built.
        try{
            loadInterstitialAdFB();
        }catch(Exception e){
            e.printStackTrace();
        }


        // Find FrameLayout and MultiTouch View
        frameLayout=findViewById(R.id.framelayout);
        multiTouchView_selectedImage=findViewById(R.id.multitouchview_selectedImage);


        // Load Zoomin and Zoomout Animation
        zoomins= AnimationUtils.loadAnimation(this,R.anim.zoomin1);
        zoomouts=AnimationUtils.loadAnimation(this,R.anim.zoomout1);

        // Set animation to multitouchview
        multiTouchView_selectedImage.setAnimation(zoomins);
        // setAnimation holds a single animation, so this call replaces zoomins and the view ends
        // up with zoomouts.
        multiTouchView_selectedImage.setAnimation(zoomouts);

        // Set image to multitouchview from HomeACtivity bitmap1 for customise image size
        multiTouchView_selectedImage.setPinchWidget(HomeActivity.bitmap1);
        Log.d("image", "onCreate: "+HomeActivity.bitmap1);


        //Find Selected ImageView to use in Frames
        imageView_selectedframe= findViewById(R.id.image_selectedframe);

        //Set first Frame on first
        imageView_selectedframe.setBackgroundResource(FRAMES[0]);


        // Start Image Changing Animation
        runGifImagesAsync =true;
        // Runs on the thread pool rather than AsyncTask's default serial executor, because the
        // loop holds its thread until runGifImagesAsync turns false. On the serial executor, a
        // task queued with execute() would have to wait behind it.
        new RunGifImagesAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


        scrollView=findViewById(R.id.scrollView);

        //Find and initialise all imageViews in ScrollView
        final ImageView imageView_frame1=findViewById(R.id.imagemarco1);
        final ImageView imageView_frame2=findViewById(R.id.imagemarco2);
        final ImageView imageView_frame3=findViewById(R.id.imagemarco3);
        final ImageView imageView_frame4=findViewById(R.id.imagemarco4);
        final ImageView imageView_frame5=findViewById(R.id.imagemarco5);
        final ImageView imageView_frame6=findViewById(R.id.imagemarco6);
        final ImageView imageView_frame7=findViewById(R.id.imagemarco7);
        final ImageView imageView_frame8=findViewById(R.id.imagemarco8);
        final ImageView imageView_frame9=findViewById(R.id.imagemarco9);
        final ImageView imageView_frame10=findViewById(R.id.imagemarco10);
        // This thumbnail's id is imagemarco1_1; onClick maps that id to index 10.
        final ImageView imageView_frame11=findViewById(R.id.imagemarco1_1);
        final ImageView imageView_frame12=findViewById(R.id.imagemarco12);
        final ImageView imageView_frame13=findViewById(R.id.imagemarco13);
        final ImageView imageView_frame14=findViewById(R.id.imagemarco14);
        final ImageView imageView_frame15=findViewById(R.id.imagemarco15);



        // Set images 1st 15 frames to all imageViews of ScrollView
        Picasso.with(this).load(FRAMES[0]).resize(200,200).into(imageView_frame1);
        // Each thumbnail loads FRAMES[i] asynchronously, scaled to 200 by 200 pixels, so the strip
        // shows the same order that onClick uses.
        Picasso.with(this).load(FRAMES[1]).resize(200,200).into(imageView_frame2);
        Picasso.with(this).load(FRAMES[2]).resize(200,200).into(imageView_frame3);
        Picasso.with(this).load(FRAMES[3]).resize(200,200).into(imageView_frame4);
        Picasso.with(this).load(FRAMES[4]).resize(200,200).into(imageView_frame5);
        Picasso.with(this).load(FRAMES[5]).resize(200,200).into(imageView_frame6);
        Picasso.with(this).load(FRAMES[6]).resize(200,200).into(imageView_frame7);
        Picasso.with(this).load(FRAMES[7]).resize(200,200).into(imageView_frame8);
        Picasso.with(this).load(FRAMES[8]).resize(200,200).into(imageView_frame9);
        Picasso.with(this).load(FRAMES[9]).resize(200,200).into(imageView_frame10);
        Picasso.with(this).load(FRAMES[10]).resize(200,200).into(imageView_frame11);
        Picasso.with(this).load(FRAMES[11]).resize(200,200).into(imageView_frame12);
        Picasso.with(this).load(FRAMES[12]).resize(200,200).into(imageView_frame13);
        Picasso.with(this).load(FRAMES[13]).resize(200,200).into(imageView_frame14);
        Picasso.with(this).load(FRAMES[14]).resize(200,200).into(imageView_frame15);

        // Set onClickListener to All imageViews of ScrollView
        imageView_frame1.setOnClickListener(this);
        imageView_frame2.setOnClickListener(this);
        imageView_frame3.setOnClickListener(this);
        imageView_frame4.setOnClickListener(this);
        imageView_frame5.setOnClickListener(this);
        imageView_frame6.setOnClickListener(this);
        imageView_frame7.setOnClickListener(this);
        imageView_frame8.setOnClickListener(this);
        imageView_frame9.setOnClickListener(this);
        imageView_frame10.setOnClickListener(this);
        imageView_frame11.setOnClickListener(this);
        imageView_frame12.setOnClickListener(this);
        imageView_frame13.setOnClickListener(this);
        imageView_frame14.setOnClickListener(this);
        imageView_frame15.setOnClickListener(this);

    }

    /**
     * Maps each thumbnail id to its index, stores the index for the preview loop and the capture,
     * and shows the plain overlay at once. An id not listed here changes nothing.
     */
    @Override
    public void onClick(View v)
    {

        switch (v.getId())
        {

            case R.id.imagemarco1 :
                Log.d("frame", "onClick:1 ");
                selectedPosition=0;
                imageView_selectedframe.setBackgroundResource(FRAMES[0]);
                break;

            case R.id.imagemarco2 :
                selectedPosition=1;
                imageView_selectedframe.setBackgroundResource(FRAMES[1]);
                break;

            case R.id.imagemarco3 :
                selectedPosition=2;
                imageView_selectedframe.setBackgroundResource(FRAMES[2]);
                break;

            case R.id.imagemarco4 :
                selectedPosition=3;
                imageView_selectedframe.setBackgroundResource(FRAMES[3]);
                break;

            case R.id.imagemarco5 :
                Log.d("frame", "onClick:5 ");
                selectedPosition=4;
                imageView_selectedframe.setBackgroundResource(FRAMES[4]);
                break;

            case R.id.imagemarco6 :
                selectedPosition=5;
                imageView_selectedframe.setBackgroundResource(FRAMES[5]);
                break;

            case R.id.imagemarco7 :
                selectedPosition=6;
                imageView_selectedframe.setBackgroundResource(FRAMES[6]);
                break;

            case R.id.imagemarco8 :
                selectedPosition=7;
                imageView_selectedframe.setBackgroundResource(FRAMES[7]);
                break;

            case R.id.imagemarco9 :
                Log.d("frame", "onClick:9 ");
                selectedPosition=8;
                imageView_selectedframe.setBackgroundResource(FRAMES[8]);
                break;

            case R.id.imagemarco10 :
                selectedPosition=9;
                imageView_selectedframe.setBackgroundResource(FRAMES[9]);
                break;

            // Thumbnail 11 uses the id imagemarco1_1, not imagemarco11.
            case R.id.imagemarco1_1 :
                selectedPosition=10;
                imageView_selectedframe.setBackgroundResource(FRAMES[10]);
                break;

            case R.id.imagemarco12 :
                selectedPosition=11;
                imageView_selectedframe.setBackgroundResource(FRAMES[11]);
                break;

            case R.id.imagemarco13 :
                Log.d("frame", "onClick:13 ");
                selectedPosition=12;
                imageView_selectedframe.setBackgroundResource(FRAMES[12]);
                break;

            case R.id.imagemarco14 :
                selectedPosition=13;
                imageView_selectedframe.setBackgroundResource(FRAMES[13]);
                break;

            case R.id.imagemarco15 :
                selectedPosition=14;
                imageView_selectedframe.setBackgroundResource(FRAMES[14]);
                break;
        }

    }

    //Method for InterestialAd FB
    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {

    }
    /**
     * The Facebook interstitial failed. After logging the error, the StartApp ad is shown after a
     * 1000 ms delay.
     */
    @Override
    public void onError(Ad ad, AdError adError) {
        Log.d("selectedImageAct", "onError: "+adError);
        Log.d("selectedImageAct", "onError: adError.getErrorCode() "+adError.getErrorCode());
        Log.d("selectedImageAct", "onError: adError.getErrorMessage() "+adError.getErrorMessage());

        // Fall back to StartApp ad after a short delay
        Handler handler=new Handler();
        // The Runnable runs on the looper of the thread that created this Handler, one second
        // later.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startAppAd.showAd();
                // Asks StartApp for the next ad after showing the current one.
                startAppAd.loadAd();
            }
        },1000);

    }

    @Override
    public void onAdLoaded(Ad ad) {
        try {
            if (interstitialAd_fb !=null){
                interstitialAd_fb.show();
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    // Menu Inflater
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        // The gif menu holds the item handled in onOptionsItemSelected.
        getMenuInflater().inflate( R.menu.gif,menu);
        return super.onCreateOptionsMenu(menu);
    }

    //Option menu Item Selected Methods
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        super.onOptionsItemSelected(item);
        switch(item.getItemId()){

            // Stops the preview loop before the capture starts. Nothing in this class starts it
            // again afterwards.
            case R.id.gif :
                runGifImagesAsync =false;
                myAsyncTask=new MyAsyncTask();
                myAsyncTask.execute();
                break;
        }

        return super.onOptionsItemSelected(item);
    }




    /**
     * Encodes the two layout captures as GIF frames, the plain overlay first and then the variant,
     * and returns the whole file as bytes. It needs MyAsyncTask.onPreExecute to have set
     * bitmap_framelayout1 and bitmap_framelayout11 first. MyAsyncTask calls it on its worker
     * thread.
     */
    public byte[] generateGIF()
    {

        ArrayList<Bitmap> bitmaps= new ArrayList<>();
        bitmap_f1= BitmapFactory.decodeResource(this.getResources(),R.drawable.imagemarco1);
        bitmap_f11= BitmapFactory.decodeResource(this.getResources(),R.drawable.imagemarco1_1);
        bitmaps.add(bitmap_framelayout1);
        bitmaps.add(bitmap_framelayout11);

        ByteArrayOutputStream bos= new ByteArrayOutputStream();
        AnimatedGifEncoder encoder=new AnimatedGifEncoder();
        encoder.setRepeat(1000);
        encoder.start(bos);

        // Frame order follows the list: plain overlay, then variant.
        for(Bitmap bitmap: bitmaps){
            encoder.addFrame(bitmap);
        }
        encoder.finish();
        // The bytes are read only after finish(), once every frame has been added.
        return bos.toByteArray();

    }



    /**
     * Returns a new list of full paths for the entries in the external GIFFrames folder, creating
     * the folder first if it is missing. File.list() returns null when the folder can't be listed;
     * the for-each then throws, the exception is printed, and whatever paths were gathered so far
     * are returned.
     */
    public static ArrayList<String> filestorage(){

        // This local list shadows the static field of the same name, so calling this method leaves
        // that field unchanged.
        ArrayList<String> imagesFilePathsAL = new ArrayList<>();


        String imageFolder= Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"GIFFrames";
        File dir = new File(imageFolder);
        Log.d("selectedImageAct", "onCreate: dir"+dir.toString());

        if(!dir.exists()){

            Log.e("dir","onClick: mkdir");
            dir.mkdirs();
        }

        try {

            for (String fileName : dir.list()) {

                imagesFilePathsAL.add(dir.getAbsolutePath() + File.separator + fileName);
            }

            Log.d("selectedImageAct", "onCreate: imagefilepathAL "+imagesFilePathsAL);
        }

        catch (Exception e){

            e.printStackTrace();

        }

        return  imagesFilePathsAL;

    }




    /**
     * Runs the export in three steps: onPreExecute captures the layout on the UI thread,
     * doInBackground encodes and writes the file on a worker, and onPostExecute closes the
     * progress dialog and opens LoadingAdPage.
     */
    class MyAsyncTask extends AsyncTask<Void,Integer,Void>{


        ProgressDialog progressDialog;
        boolean running;
        @Override
        protected Void doInBackground(Void... params) {

            // Unlike filestorage, this step sets the static imageFolder field.
            imageFolder= Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"GIFFrames";
            File dir = new File(imageFolder);

            if(!dir.exists()){

                Log.e("dir","onClick: mkdir");
                dir.mkdirs();
            }

            try {

                // Appends to the static list rather than a fresh one. If listing fails, the
                // exception is printed and saving still goes ahead.
                for (String fileName : dir.list()) {

                    imagesFilePathsAL.add(dir.getAbsolutePath() + File.separator + fileName);
                }}

            catch (Exception e){

                e.printStackTrace();
            }

            Calendar c= Calendar.getInstance();
            // Builds a suffix of two-digit day, full month name in the default locale, four-digit
            // year, then hours, minutes and seconds on a 24-hour clock. File names are therefore
            // unique only to the second, so two saves within the same second reuse one name.
            SimpleDateFormat df= new SimpleDateFormat("_ddMMMMyyyy_HHmmss");
            String formattedDate=df.format(c.getTime());


            gifimage=new File(dir,"GIFFrames" + formattedDate + ".gif");
            Log.d("selectedImageAct", "doInBackground: "+gifimage);


            // FileOutputStream replaces any existing file with this name. The stream is closed
            // either way; a failed write is logged and its partial file deleted, so onPostExecute
            // finds no file and doesn't open the gallery.
            try (FileOutputStream outStream = new FileOutputStream(gifimage)) {

                // Runs generateGIF on this worker thread, so the encoding does not block the UI.
                outStream.write(generateGIF());
            }
            catch (Exception e){
                e.printStackTrace();
                gifimage.delete();
            }
            // The scan comes after the write, so the saved GIF is there to be indexed.
            MediaScannerConnection.scanFile(getApplicationContext(),new String[]{gifimage.getPath()},null, new MediaScannerConnection.OnScanCompletedListener() {
                // The scan result is ignored; onPostExecute does not wait for it.
                @Override
                public void onScanCompleted(String path, Uri uri) {

                }
            });


            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            running=true;

            // Shown on the UI thread before any work starts and dismissed in onPostExecute, so it
            // stays up while the file is encoded and written.
            progressDialog=ProgressDialog.show(SelectedImageActivity.this,getResources().getString(R.string.gif),getResources().getString
                    (R.string.gif_msg)+"\n"+getResources().getString
                    (R.string.gifmsg));



            // Capture the frame layout once with each frame variant
            final View frameView=findViewById(R.id.framelayout);

            // The drawing cache provides a bitmap of the whole layout: the picture together with
            // the overlay on top of it.
            frameView.setDrawingCacheEnabled(true);
            imageView_selectedframe.setBackgroundResource(FRAMES[selectedPosition]);
            // copy() gives a separate bitmap, so the next capture through the same drawing cache
            // does not disturb this one.
            bitmap_framelayout1= frameView.getDrawingCache().copy(Bitmap.Config.ARGB_8888,false);
            // The second capture uses the variant overlay. The screen is left showing the variant,
            // because the preview loop has already stopped.
            imageView_selectedframe.setBackgroundResource(FRAMES_GIF[selectedPosition]);
            bitmap_framelayout11= frameView.getDrawingCache().copy(Bitmap.Config.ARGB_8888,false);
            Log.d("selectedImageAct", "onPreExecute: "+bitmap_framelayout1+" and "+bitmap_framelayout11);

        }



        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Dismissed before the file check, so the dialog closes whether or not the save
            // worked.
            progressDialog.dismiss();
            if (!gifimage.exists()) {
                return;
            }


            Intent intent=new Intent(SelectedImageActivity.this, LoadingAdPage.class);
            // LoadingAdPage receives the saved file's path under the "gifimage" key.
            intent.putExtra("gifimage",gifimage.toString());
            startActivity(intent);
        }
    }


    /**
     * The preview loop: the worker thread only sleeps and flips a flag, and onProgressUpdate
     * applies the change on the UI thread, where views may be changed.
     */
    class RunGifImagesAsync extends AsyncTask
    {

        /**
         * It starts true and is flipped before the first publish, so the first swap shows the
         * FRAMES_GIF variant.
         */
        private boolean change=true;


        @Override
        protected Object doInBackground(Object[] params) {
            // The flag is checked once per pass, so the loop ends up to about 300 ms after
            // runGifImagesAsync is set to false.
            while(runGifImagesAsync){
                try
                {
                    Thread.sleep(300);
                }catch (InterruptedException e){
                    e.printStackTrace();
                }

                change=!change;
                publishProgress();
            }

            return null;
        }





        @Override
        protected void onProgressUpdate(Object[] values) {
            super.onProgressUpdate(values);

            // Reads selectedPosition on every update, so a thumbnail tap changes the preview by
            // the next swap.
            if(change){
                imageView_selectedframe.setBackgroundResource(FRAMES[selectedPosition]);
            }else{
                imageView_selectedframe.setBackgroundResource(FRAMES_GIF[selectedPosition]);
            }
        }
    }


}
