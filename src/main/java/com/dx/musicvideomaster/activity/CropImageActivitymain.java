/*
 * Lets the user crop the photo picked on the preview screen to a fixed 2:3 frame, save it as a PNG
 * and then move on to the progress screen. onCreate loads the image from PreviewActivity.pickedUri
 * into the crop view, wires the buttons and starts the banner ad chain. The confirm button runs
 * SaveImageTask, whose background step calls saveCroppedImage. That method takes the crop, trims
 * transparent borders with trimTransparent, writes the file and asks the media scanner to index
 * it. On success the task publishes the file through the static lastCroppedFile and opens
 * ProgressActivity, after an interstitial when the network is up.
 */
package com.dx.musicvideomaster.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dx.musicvideomaster.ads.AdManager;
import com.edmodo.cropper.CropImageView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import makemyvideostatus.magically.master.videostatusmaker.photovideomaker.R;

public class CropImageActivitymain extends Activity {
    /**
     * Set only after a successful save here; every save writes the same path, so the file behind
     * it is replaced by the next save.
     */
    public static File lastCroppedFile;

    public static boolean isReady = true;
    File outputFile;
    Uri outputUri;
    String appName;
    Bitmap croppedBitmap;

    String outputPath;

    CropImageView cropView;

    RelativeLayout cropLayout;

    ImageView backButton;
    ImageView imageView;

    ImageView confirmButton;
    DisplayMetrics displayMetrics;
    private RelativeLayout adContainer;


    // Crops to the columns and rows holding non-transparent pixels; an edge
    // index of -1 counts as not yet found, so that scan goes on past it
    public static Bitmap trimTransparent(Bitmap bmp) {
        int imgHeight = bmp.getHeight();
        int imgWidth  = bmp.getWidth();

        // A pixel counts as content whenever its whole ARGB value is non-zero, so a pixel with
        // zero alpha but some colour bits still ends a scan.
        int smallX = -1;
        int largeX = -1;
        int smallY = -1;
        int largeY = -1;

        // Scans columns from the left, each from top to bottom. Example: in a 10x10 bitmap with
        // content only from (3,4) to (6,7), this finds 3, the right scan finds 6, and the row
        // scans find 4 and 7, so the result is 6-3+1 by 7-4+1, a 4x4 bitmap.
        for(int i=0; i<imgWidth && smallX == -1; i++) {
            for(int j=0; j<imgHeight; j++) {
                if (bmp.getPixel(i, j) != 0) {
                    smallX = i;
                    break;
                }
            }
        }

        // Mirrors the left scan from the last column, so largeX is the rightmost column holding
        // content.
        for(int i = imgWidth - 1; i>=0 && largeX == -1; i--) {
            for(int j=0; j<imgHeight; j++) {
                if (bmp.getPixel(i, j) != 0) {
                    largeX = i;
                    break;
                }
            }
        }

        // Rows are scanned the same way with the column index in the inner loop, which is why
        // getPixel takes (j, i) here.
        for (int i = 0; i < imgHeight && smallY == -1; i++) {
            for (int j = 0; j < imgWidth; j++) {
                if (bmp.getPixel(j, i) != 0) {
                    smallY = i;
                    break;
                }
            }
        }

        for(int i = imgHeight - 1; i>=0 && largeY == -1; i--) {
            for (int j = 0; j < imgWidth; j++) {
                if (bmp.getPixel(j, i) != 0) {
                    largeY = i;
                    break;
                }
            }
        }

        // The width and height span the found edges, both included. A fully transparent bitmap
        // leaves all four at -1, and createBitmap rejects that negative start with an exception.
        Bitmap bmpTrimmed = Bitmap.createBitmap(bmp,smallX,smallY,largeX-smallX+1,largeY-smallY+1);

        return bmpTrimmed;
    }

    /**
     * Sends a media-scanner broadcast for the file so gallery apps pick up the new image;
     * saveCroppedImage uses it alongside MediaScannerConnection.scanFile.
     */
    private void scanMediaFile(File photo) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(photo);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    /**
     * Banner fallback chain: an AdMob banner first; if it fails to load, a native ad through
     * AdManager.loadNativeAd; if that errors, the call with both flags false does nothing. An
     * exception thrown while setting up hides the ad container.
     */
    private void loadAds(boolean showAdMobBanner, final boolean showFbBanner) {
        try {
            if (showAdMobBanner) {
                adContainer.addView(AdManager.createBannerAdView(this,
                        new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int i) {
                                loadAds(false, true);
                            }
                        }));
            } else if (showFbBanner) {
                AdManager.loadNativeAd(this, adContainer, new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        loadAds(false, false);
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
            }

        } catch (Exception e) {
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Makes sure a folder named after the app exists at the root of external storage, and returns
     * a fixed PhotoLab.png path inside it, so every save targets the same file. If mkdirs fails,
     * opening the stream in saveCroppedImage throws and the save returns false.
     */
    public String getOutputPath() {
        String ExternalStorageDirectoryPath = String.valueOf(Environment.getExternalStorageDirectory());
        String targetPath = ExternalStorageDirectoryPath + "/" + getResources().getString(R.string.app_name);
        File targetDirector = new File(targetPath);

        if (!targetDirector.exists()){
            targetDirector.mkdirs();
        }
        String path = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name)+ "/" + "PhotoLab" + ".png";

        return path;
    }

    /**
     * Runs on the AsyncTask worker thread. It returns true only after the PNG is written, closed
     * and handed to the media scanner; an exception at any step returns false, and onPostExecute
     * then shows its toast.
     */
    public boolean saveCroppedImage() {
        outputPath = getOutputPath();
        outputFile = new File(outputPath);

        // The previous crop is removed first, because every save shares this path.
        if (outputFile.exists()) {
            outputFile.delete();
        }

        FileOutputStream outPutStream = null;
        try {
            croppedBitmap = getCroppedBitmap();

            outputUri = Uri.parse("file://" + outputFile.getPath());

            outPutStream = new FileOutputStream(outputFile);

            // Trimming runs after the stream is opened. An exception here still lands in the catch,
            // which closes the stream and returns false.
            croppedBitmap = CropImageActivitymain.trimTransparent(croppedBitmap);

            // PNG is lossless, so Android ignores the quality value of 80, and the transparency
            // around the trimmed content is kept in the file.
            croppedBitmap.compress(Bitmap.CompressFormat.PNG, 80, outPutStream);
            outPutStream.flush();
            outPutStream.close();
            // Both indexing routes run for the same file: a direct scan typed as image/png, and
            // the broadcast in scanMediaFile.
            MediaScannerConnection.scanFile(this, new String[]{outputFile.getAbsolutePath()}, new String[]{"image/png"}, null);
            scanMediaFile(outputFile);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (outPutStream != null) outPutStream.close();
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }
            return false;
        }
    }

    public Bitmap getCroppedBitmap() {
        return this.cropView.getCroppedImage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_cropimage);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        appName = getResources().getString(R.string.app_name);

        cropView = findViewById(R.id.imageviewmask);
        confirmButton = findViewById(R.id.img_btn_yes);
        this.imageView = findViewById(R.id.imageview);
        this.cropLayout = findViewById(R.id.ivrel);
        this.backButton = findViewById(R.id.img_back);
        isReady = true;
        try {
            this.displayMetrics = getResources().getDisplayMetrics();
            // Reads the full-size image picked on the preview screen; an IOException is only
            // logged, and the crop view is then left without an image.
            cropView.setImageBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), PreviewActivity.pickedUri));
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.cropView.setBackgroundResource(R.drawable.theme);
        // Locks the crop frame to 2 wide by 3 high, so a 400-pixel-wide crop is 600 pixels tall
        // before trimming.
        this.cropView.setFixedAspectRatio(true);
        this.cropView.setAspectRatio(2, 3);
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                      // Each tap starts a new task, and each task writes to the same output file.
                      new SaveImageTask().execute(new Object[0]);

            }
        });
        this.backButton.setOnClickListener(new BackButtonListener());
        adContainer = findViewById(R.id.adView);
        // Ads are requested only when AdManager reports a network; otherwise the container stays
        // as laid out.
        if (AdManager.isNetworkAvailable()) {
            loadAds(true, false);
        }
    }

    class BackButtonListener implements View.OnClickListener {
        BackButtonListener() {
        }

        @Override
        public void onClick(View v) {
            CropImageActivitymain.this.onBackPressed();
        }
    }

    /**
     * Shows a progress dialog, saves on a worker thread, then on the main thread either reports
     * failure or moves on to ProgressActivity.
     */
    class SaveImageTask extends AsyncTask<Object, Object, Object> {

        ProgressDialog progressDialog;

        SaveImageTask() {
        }

        @Override
        public Object doInBackground(Object... params) {
            // onPostExecute stays on this screen when the save failed.
            return saveCroppedImage();
        }

        @Override
        @SuppressLint({"WrongConstant"})
        public void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // result is the Boolean returned by saveCroppedImage.
            if (!(Boolean) result) {
                Toast.makeText(CropImageActivitymain.this, "Image could not be saved, please try again", Toast.LENGTH_SHORT).show();
                return;
            }
            CropImageActivitymain.lastCroppedFile = outputFile;
            // While the network is available, the interstitial is shown first. The next screen
            // opens when it is closed or fails to load, which happens at once when none is loaded.
            if (AdManager.isNetworkAvailable()) {

                AdManager.showAdmobInterstitial(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        // CLEAR_TOP removes activities above an existing ProgressActivity in the
                        // task, and NO_HISTORY keeps the new one out of the back stack once the
                        // user leaves it; the other two branches build the same intent.
                        Intent intent = new Intent(CropImageActivitymain.this, ProgressActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(intent);
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        Intent intent = new Intent(CropImageActivitymain.this, ProgressActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(intent);
                    }
                });
            } else {
                Intent intent = new Intent(CropImageActivitymain.this, ProgressActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(CropImageActivitymain.this);
            progressDialog.setMessage("Please Wait..!!");
            progressDialog.show();
        }
    }
}
