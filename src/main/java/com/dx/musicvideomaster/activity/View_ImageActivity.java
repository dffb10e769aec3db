/*
 * Shows the app's saved mp4 videos from its folder on external storage in a two-column grid.
 * onCreate sets up the list and starts LoadImagesTask, which shows a progress dialog, scans the
 * folder on a background thread through loadImages into the static imagePaths and imageNames, then
 * reverses both and gives the paths to SavedVideoAdapter, or shows the empty text when none
 * qualify. Ads, sharing and a back button that returns to MainActivity are wired up in onCreate.
 */
package com.dx.musicvideomaster.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.dx.musicvideomaster.ads.AdManager;
import com.dx.musicvideomaster.adapter.SavedVideoAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import makemyvideostatus.magically.master.videostatusmaker.photovideomaker.R;

public class View_ImageActivity extends Activity {

    /**
     * Parallel static lists: filled on the background thread, read on the main thread once the
     * task posts its result.
     */
    public static ArrayList<String> imagePaths = new ArrayList<String>();
    public static ArrayList<String> imageNames = new ArrayList<String>();
    static SavedVideoAdapter imageAdapter;
    public static RecyclerView imageList;
    ImageView backButton;
    int screenWidth;
    int screenHeight;
    ProgressDialog loadingDialog;
    LoadImagesTask loadImagesTask;
    GridLayoutManager gridManager;
    /**
     * The same folder loadImages builds, relative to external storage.
     */
    String folderPath;
    private RelativeLayout adContainer;

    TextView emptyText;

    /**
     * Tries a native ad first and falls back to a banner; a failed banner calls again with both
     * flags false, which adds nothing. Any exception hides the container.
     */
    private void showAd(final boolean shouldShowNative, final boolean shouldShowBanner) {
        try {
            if (shouldShowNative) {
                AdManager.loadNativeAd(this, adContainer, new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        showAd(false, true);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                });
            } else if (shouldShowBanner) {
                adContainer.addView(AdManager.createBannerAdView(this, new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        showAd(false, false);
                    }
                }));
            }
        } catch (Exception e) {
            adContainer.setVisibility(View.GONE);
        }
    }

    public void loadImages() {
        // Cleared first so a rescan replaces the lists rather than appending to them.
        imagePaths.clear();
        imageNames.clear();
        File storageDir = Environment.getExternalStorageDirectory();
        String appFolderName = getString(R.string.app_name);
        String videoFolderName = getResources().getString(R.string.my_video);
        File targetDir = new File(storageDir, appFolderName + "/" + videoFolderName);
        if (targetDir.exists()) {
            File[] files = targetDir.listFiles();
            // listFiles returns null when the path is not a readable directory, which leaves both
            // lists empty.
            if (files != null) {
                for (File file : files) {
                    // Case-sensitive suffix match without the dot, so "clip.MP4" is skipped.
                    if (file.getName().endsWith("mp4")) {
                        // Integer division: 11264 bytes gives 11 and is kept, 11263 bytes gives 10
                        // and is dropped, so files need at least 11 KB.
                        if (file.length() / 1024 > 10) {
                            imagePaths.add(file.getAbsolutePath());
                            imageNames.add(file.getName());
                        }
                    }
                }
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        emptyText = findViewById(R.id.nocreation);
        imageList = findViewById(R.id.rcv_view_image);
        backButton = findViewById(R.id.img_back);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        folderPath = getResources().getString(R.string.app_name) + "/" + getResources().getString(R.string.my_video);
        gridManager = new GridLayoutManager(this, 2);

        imageList.setHasFixedSize(true);
        imageList.setLayoutManager(gridManager);

        backButton.setOnClickListener(new ImageBackClickListener());
        loadImagesTask = new LoadImagesTask();
        // The Void[] passed here is what scanImages casts its params to.
        loadImagesTask.execute(new Void[0]);

        adContainer = findViewById(R.id.adView);
        // true, false means the native ad is tried first.
        if (AdManager.isNetworkAvailable()) showAd(true, false);

        findViewById(R.id.img_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.shareApp(View_ImageActivity.this);
            }
        });
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onBackPressed() {
        // super finishes this screen; CLEAR_TOP drops activities above an existing MainActivity
        // and NO_HISTORY keeps it out of the history once left.
        super.onBackPressed();
        Intent intent = new Intent(View_ImageActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A scan still running when the screen goes away (rotated or closed) is cancelled, so its
     * result never reaches this dead activity; its dialog is dismissed while still attached.
     */
    @Override
    protected void onDestroy() {
        loadImagesTask.cancel(false);
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
        super.onDestroy();
    }

    class ImageBackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    }

    @SuppressLint("StaticFieldLeak")
    class LoadImagesTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] params) {
            return scanImages((Void[]) params);
        }

        public Boolean scanImages(Void... voids) {
            // Runs off the main thread; loadImages touches only the file system and the static
            // lists, no views.
            loadImages();
            return true;
        }

        @Override
        public void onPostExecute(Object result) {
            onImagesLoaded((Boolean) result);
        }

        public void onImagesLoaded(Boolean result) {
            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();
            // Both lists are reversed together so the same index still pairs a path with its name.
            Collections.reverse(imagePaths);
            Collections.reverse(imageNames);
            if (imagePaths.size() != 0) {
                // Only the paths go to the adapter; imageNames is kept in step but not passed.
                imageAdapter = new SavedVideoAdapter(View_ImageActivity.this, imagePaths);
                imageList.setAdapter(imageAdapter);
            } else {
                emptyText.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Runs on the main thread before doInBackground, so the dialog is showing throughout the
         * scan.
         */
        public void onPreExecute() {
            loadingDialog = new ProgressDialog(View_ImageActivity.this);
            loadingDialog.setMessage("Loading...");
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(true);
            loadingDialog.show();
        }
    }
}
