/*
 * Plays a picked video in a looping preview and lets the user choose a picture from the gallery,
 * which is then passed to CropImageActivitymain. onCreate reads the music path, video path,
 * position and flag from the launching Intent into static fields. It also gets the FFmpeg
 * instance, creates the output folders and fixes the output file path. ProgressActivity later
 * reads those static fields. Touching the video toggles play and pause. A picked image's Uri is
 * stored statically before the crop screen starts. An AdMob banner is tried first, with a Facebook
 * native ad as the fallback.
 */
package com.dx.musicvideomaster.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.dx.musicvideomaster.ads.AdManager;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.gms.ads.AdListener;

import java.io.File;
import java.io.IOException;

import makemyvideostatus.magically.master.videostatusmaker.photovideomaker.R;

public class PreviewActivity extends Activity {
    /**
     * These static fields are the hand-off between screens: ProgressActivity reads musicPath,
     * outputVideoPath and ffmpeg from here. They therefore hold whatever the most recent onCreate
     * or gallery pick wrote.
     */
    public static Bitmap pickedBitmap;
    public static Uri pickedUri;
    public static FFmpeg ffmpeg;
    public static Bitmap videoFrame;
    public static Bitmap videoThumbnail;
    public static int position;
    public static String musicPath;
    public static String videoPath;
    public static Boolean flagBool;
    public static String outputVideoPath;
    private ImageView playButton;
    @Override
    public void onBackPressed() {
        // finish() is called before the default back handling, so this screen is closed either
        // way.
        finish();
        super.onBackPressed();
    }


    File videoDir;
    File appDir;
    private RelativeLayout adContainer;
    DisplayMetrics displayMetrics;
    int screenHeight, screenWidth;
    ImageView backButton,galleryImage;
    VideoView videoView;
    /**
     * Created with the activity and released in onDestroy; loadVideo reuses it for the preview's
     * first frame.
     */
    MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();



    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_preview);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Cleared first so values from an earlier PreviewActivity are not kept if the new extras
        // lack these keys.
        musicPath = null;
        videoPath = null;

        playButton = findViewById(R.id.imgPlay);
        videoView = findViewById(R.id.videoview);
        galleryImage = findViewById(R.id.galleryimg);
        backButton = findViewById(R.id.img_back);
        displayMetrics = getResources().getDisplayMetrics();
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

        // getExtras() must be non-null here. Missing keys give null paths, position 0 and flagBool
        // false.
        musicPath = getIntent().getExtras().getString("musicpath");
        videoPath = getIntent().getExtras().getString("videopath");
        position = getIntent().getExtras().getInt("position");
        flagBool = getIntent().getExtras().getBoolean("flagbool");

        galleryImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.pause();
                openGallery();

            }
        });


        loadVideo(position, videoPath);

        backButton.setOnClickListener(new BackButtonListener());

        // The FFmpeg instance is stored statically so ProgressActivity can run its command with
        // the same loaded binary.
        ffmpeg = FFmpeg.getInstance(getApplicationContext());
        loadFfmpeg();

        String rootPath = Environment.getExternalStorageDirectory()+"";
        String appDirName = getResources().getString(R.string.app_name);

        // appDir is made before videoDir because mkdir creates only the last folder of a path. If
        // the parent were missing, videoDir would not be created.
        appDir = new File(rootPath+"/"+appDirName);
        if (!appDir.exists()){
            appDir.mkdir();
        }

        videoDir = new File(appDir,getResources().getString(R.string.my_video));
        if (!videoDir.exists()){
            videoDir.mkdir();
        }

        // Fixed once per onCreate as "Video_" plus the current epoch milliseconds, so each preview
        // session gets a distinct file name inside videoDir.
        outputVideoPath  = videoDir.getAbsolutePath()+"/"+"Video_"+System.currentTimeMillis()+".mp4";

        videoView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Each touch event that reaches the listener flips the state. A paused video shows
                // playButton, and a playing one hides it.
                if(videoView.isPlaying())
                {
                    videoView.pause();
                    playButton.setVisibility(View.VISIBLE);
                }
                else {
                    playButton.setVisibility(View.GONE);
                    videoView.start();
                }

                // Returning false leaves the touch unconsumed, so VideoView's own touch handling
                // still runs.
                return false;
            }
        });

        adContainer = findViewById(R.id.adView);
        // Ads are requested only when AdManager reports a network. Otherwise adContainer stays as
        // laid out.
        if(AdManager.isNetworkAvailable()){
            loadAd(true,false);
        }

    }

    // Tries the AdMob banner first, then the Facebook native ad as a fallback
    private void loadAd(boolean showAdmob, final boolean showFb) {
        try {
            if (showAdmob) {
                adContainer.addView(AdManager.createBannerAdView(PreviewActivity.this, new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        // A failed banner moves on to the Facebook native ad in the same
                        // container.
                        loadAd(false, true);
                    }
                }));
            }else if(showFb){
                AdManager.loadNativeAd(PreviewActivity.this,adContainer, new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Calling with both flags false matches neither branch, so the fallback
                        // chain stops here.
                        loadAd(false, false);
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
            // An exception while building either ad hides the whole container instead of leaving
            // an empty slot.
            adContainer.setVisibility(View.GONE);
        }
    }

    public void openGallery() {
        Intent i = new Intent();
        i.setType("image/*");
        i.setAction(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        // Request code 10 is the value onActivityResult checks to recognise this pick.
        startActivityForResult(Intent.createChooser(i, getString(R.string.label_select_picture)), 10);
    }

    public void loadVideo(int vPosition, String vPath) {
        try {
            // On a failure the user is told and no earlier preview's frame is kept; the listeners
            // below are attached either way.
            metadataRetriever.setDataSource(getApplication(), Uri.parse(vPath));
            // The same Uri feeds both the frame grab and playback. If parsing or the data source
            // fails, the catch runs before playback starts.
            videoView.setVideoURI(Uri.parse(vPath));
            videoView.start();
            videoView.setBackgroundResource(R.drawable.theme);
            // getFrameAtTime() with no time argument returns a representative frame, which is kept
            // in the static videoFrame.
            videoFrame = metadataRetriever.getFrameAtTime();

        }catch (Exception e){
            videoFrame = null;
            Toast.makeText(getApplicationContext(), "Video Player Supporting issue.", Toast.LENGTH_SHORT).show();
        }

        videoView.setOnPreparedListener(new PlaybackPreparedListener());
        videoView.setOnErrorListener(new PlaybackErrorListener());
        videoView.setOnCompletionListener(new PlaybackCompletionListener());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request 10 that carries a Uri proceeds. A cancel leaves the
        // earlier static values untouched.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getData() != null) {
                try {

                    pickedUri = null;
                    pickedUri = data.getData();
                    // Old thumbnail and bitmap are dropped so nothing from a previous pick sits
                    // next to the new Uri.
                    videoThumbnail = null;
                    pickedBitmap = null;
                    if (pickedUri != null) {
                        startActivity(new Intent(PreviewActivity.this, CropImageActivitymain.class));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    class BackButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

    class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Toast.makeText(getApplicationContext(), "Video Player Supporting issue.", Toast.LENGTH_SHORT).show();
            // Returning true marks the error as handled, so the completion listener is not called
            // for this failure.
            return true;
        }
    }

    class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Seeking back to 100 ms and starting again makes the preview loop endlessly.
            videoView.seekTo(100);
            videoView.start();
        }
    }

    class PlaybackPreparedListener implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Once prepared, playback is moved to 100 ms, the same point the loop returns to.
            videoView.seekTo(100);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        try {
            // Frees the retriever's native resources. An IOException from release is only printed.
            metadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }


    class FfmpegLoadHandler extends LoadBinaryResponseHandler {
        @Override
        public void onFailure() {

        }

        @Override
        public void onSuccess() {
            super.onSuccess();
        }
    }


    private void loadFfmpeg(){
        try {
            // loadBinary reports its result through FfmpegLoadHandler; only
            // FFmpegNotSupportedException is caught, and it is just logged.
            ffmpeg.loadBinary(new FfmpegLoadHandler());
        }catch (FFmpegNotSupportedException e){
            Log.e("Fail to Load Libarary",""+e);
        }
    }
}
