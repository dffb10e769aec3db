/*
 * Lets the user pick a video theme from files bundled in the app's assets, copies the chosen video
 * and its preview file into a hidden folder on external storage, loops the preview in a VideoView,
 * and sends the copied video's path to PreviewActivity after an interstitial ad. onCreate fills
 * three parallel item lists from the asset folders, selects entry 0 and hands the lists to
 * ThemeAdapter. selectTheme either reuses copies already on disk or starts CopyVideoTask and then
 * CopyThumbTask, whose completion sets musicPath through setMusic and starts delayed playback. The
 * static position and destination paths are shared with the copy tasks, so a finishing task acts
 * on whatever selection is current at that moment.
 */
package com.dx.musicvideomaster.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.dx.musicvideomaster.ads.AdManager;
import com.dx.musicvideomaster.adapter.ThemeAdapter;
import com.dx.musicvideomaster.utils.ThemeItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import makemyvideostatus.magically.master.videostatusmaker.photovideomaker.R;

public class ThemeActivity extends Activity {

    public static boolean firstLaunch = true;
    public static RecyclerView recyclerView;
    /**
     * Static, so these lists outlive the activity instance; index i of each list comes from the
     * i-th name listed in its asset folder.
     */
    public static ArrayList<ThemeItem> videoThumbItems = new ArrayList<>();
    public static ArrayList<ThemeItem> thumbItems = new ArrayList<>();
    public static ArrayList<ThemeItem> videoItems = new ArrayList<>();
    /**
     * Sent to PreviewActivity as the "flagbool" extra.
     */
    public static boolean premiumSelected = false;
    /**
     * Absolute destination paths of the current selection; CopyVideoTask compares its own
     * destination against downloadedVideoPath to tell whether its selection is still current.
     */
    public static String downloadedVideoPath = null;
    public static String thumbPath = null;
    /**
     * Read by the copy tasks when they finish, so it always reflects the latest selection rather
     * than the one that started the copy.
     */
    public static int position = 0;
    ThemeAdapter adapter;
    ImageView backButton, doneButton;
    VideoView videoView;
    /**
     * musicPath is the copied video sent as "musicpath"; selectedVideoPath is the preview file
     * being played, sent as "videopath".
     */
    String musicPath, selectedVideoPath;
    /**
     * Split on "/"; the last element is the file name used for the destination path.
     */
    String[] videoPathParts, thumbPathParts;
    private RelativeLayout adContainer;
    private boolean adShown = false;
    String[] videoAssets, thumbAssets, videoThumbAssets;
    MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();

    /**
     * Tries a banner first; if it fails to load, tries a native ad; if that errors too, the call
     * with both flags false adds nothing. Any exception while building either ad hides the
     * container.
     */
    private void showAd(final boolean shouldShowBanner, final boolean shouldShowNative) {
        try {
            if (shouldShowBanner) {
                adContainer.addView(AdManager.createBannerAdView(this, new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        showAd(false, true);
                    }
                }));
            } else if (shouldShowNative) {
                AdManager.loadNativeAd(this, adContainer, new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        showAd(false, false);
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
     * Needs all three asset folders to list at least as many names as "video", in matching order,
     * because the other two arrays are read with the same index. If listing throws, the arrays
     * stay null and the loop throws, which onCreate's try catches.
     */
    public void loadAssetLists() {
        try {
            videoAssets = getAssets().list("video");
            thumbAssets = getAssets().list("thumbs");
            videoThumbAssets = getAssets().list("videothumb");
        } catch (IOException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < videoAssets.length; i++) {
            // Prefixes the folder so the entry can be passed straight to getAssets().open, e.g.
            // "a.mp4" becomes "video/a.mp4".
            videoAssets[i] = "video/" + videoAssets[i];
            thumbAssets[i] = "thumbs/" + thumbAssets[i];
            videoThumbAssets[i] = "videothumb/" + videoThumbAssets[i];
            videoItems.add(new ThemeItem(videoAssets[i], false));
            videoThumbItems.add(new ThemeItem(videoThumbAssets[i], false));
            thumbItems.add(new ThemeItem(thumbAssets[i], false));
        }

    }

    @Override
    public void onBackPressed() {
        // super finishes this screen; MainActivity is then started explicitly instead of relying
        // on the back stack.
        super.onBackPressed();
        Intent intent = new Intent(ThemeActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The static lists are cleared first; otherwise each new instance would append a second
        // copy of every theme.
        videoItems.clear();
        thumbItems.clear();
        videoThumbItems.clear();
        videoPathParts = null;
        thumbPathParts = null;
        firstLaunch = true;

        recyclerView = findViewById(R.id.rcv_view_image1);
        backButton = findViewById(R.id.img_back);
        doneButton = findViewById(R.id.img_done);
        videoView = findViewById(R.id.videoview);

        String appFolderPath = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_name);
        File appFolder = new File(appFolderPath);
        appFolder.mkdirs();

        try {
            loadAssetLists();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Shows theme 0 before the adapter exists, so at least one video asset must be present or
        // get(0) throws.
        selectTheme(0, videoItems.get(0).getPath(), videoThumbItems.get(0).getPath(), false);

        // A one-row grid laid out horizontally gives a single scrolling strip of themes.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new ThemeAdapter(this, videoItems, videoThumbItems, thumbItems);
        recyclerView.setAdapter(adapter);

        // Pauses the preview, then shows an interstitial; closing it and failing to load it both
        // lead to the same navigation check.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoView.pause();
                AdManager.showAdmobInterstitial(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        // musicPath is set only once the copied video exists on disk. Null means
                        // the selected theme's copy has not completed yet.
                        if (musicPath != null) {
                            Intent intent = new Intent(ThemeActivity.this, PreviewActivity.class);
                            intent.putExtra("musicpath", musicPath);
                            intent.putExtra("videopath", selectedVideoPath);
                            intent.putExtra("position", position);
                            intent.putExtra("flagbool", premiumSelected);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getApplicationContext(), "Please again select effect", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        // Same check and extras as in onAdClosed, so the user still moves on when
                        // no ad is available.
                        if (musicPath != null) {
                            Intent intent = new Intent(ThemeActivity.this, PreviewActivity.class);
                            intent.putExtra("musicpath", musicPath);
                            intent.putExtra("videopath", selectedVideoPath);
                            intent.putExtra("position", position);
                            intent.putExtra("flagbool", premiumSelected);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getApplicationContext(), "Please again select effect", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
        });

        backButton.setOnClickListener(new ThemeBackClickListener());

        adContainer = findViewById(R.id.adView);
        // adContainer must be assigned before this call, since showAd adds to it.
        if (AdManager.isNetworkAvailable()) showAd(true, false);
    }


    /**
     * Called when a video copy already exists or has just finished; it is what makes the done
     * button proceed.
     */
    public void setMusic(int pos, String path) {
        musicPath = path;
        position = pos;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        try {
            metadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Example: videoPath "video/a.mp4" and thumbPath "videothumb/a.mp4" give
     * <storage>/<app_name>/.downloadvideo1/a.mp4 and .../.downloadvideo1/thumb_a.mp4.
     */
    public void selectTheme(int pos, String videoPath, String thumbPath, boolean premium) {
        premiumSelected = premium;
        // copy the selected video and thumbnail from assets into the .downloadvideo1 folder
        videoPathParts = videoPath.split("/");
        thumbPathParts = thumbPath.split("/");
        position = pos;


        File downloadVideoFolder = new File(Environment.getExternalStorageDirectory() +
                File.separator + getResources().getString(R.string.app_name) + "/" + ".downloadvideo1");
        downloadVideoFolder.mkdirs();

        downloadedVideoPath = null;
        // this.thumbPath is the static field; the parameter of the same name holds the asset path.
        this.thumbPath = null;

        downloadedVideoPath = downloadVideoFolder.getAbsolutePath() + File.separator + videoPathParts[videoPathParts.length - 1];
        this.thumbPath = downloadVideoFolder.getAbsolutePath() + File.separator + "thumb_" + thumbPathParts[thumbPathParts.length - 1];

        File videoDestFile = new File(downloadedVideoPath);

        // Only the video copy's existence is checked; the preview copy is then played without its
        // own check.
        if (videoDestFile.exists()) {
            setMusic(position, downloadedVideoPath);
            playVideoDelayed(position, this.thumbPath);
        } else {
            // AsyncTask.execute uses the default serial executor, so the video copy finishes (and
            // sets musicPath) before the thumb copy starts and triggers playback. Until then no
            // theme's video is passed on.
            musicPath = null;
            new CopyVideoTask().execute(new String[]{videoPath, downloadedVideoPath});
            // Both tasks get {asset path, destination path}, matching path[0] and path[1] in their
            // copy methods.
            new CopyThumbTask().execute(new String[]{thumbPath, this.thumbPath});
        }
    }

    /**
     * Copies in 1 KB chunks until read returns -1; neither stream is closed here, so callers own
     * closing.
     */
    public void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] buf = new byte[1024];
        int len;
        while ((len = is.read(buf)) != -1) {
            os.write(buf, 0, len);
        }
    }

    /**
     * The runnable reads selectedVideoPath when it runs, so a newer selection within the 1000 ms
     * plays the newer path, while pos stays the value captured at the call.
     */
    public void playVideoDelayed(final int pos, String path) {
        selectedVideoPath = path;
        position = pos;
        // new Handler() binds to the calling thread's looper; the callers run on the main thread
        // (onCreate and onPostExecute), so playback starts there.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playVideo(pos, selectedVideoPath);
            }
        }, 1000);
    }

    public void playVideo(final int pos, String path) {
        try {
            // Sharing one try with the playback calls means a failure here skips setVideoURI and
            // start as well.
            metadataRetriever.setDataSource(getApplication(), Uri.parse(path));
            videoView.setVideoURI(Uri.parse(path));
            videoView.setBackgroundResource(R.drawable.theme);
            videoView.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The prepared, error and completion listeners are set anew on every play call.
        videoView.setOnPreparedListener(new VideoPreparedListener());

        videoView.setOnErrorListener(new VideoErrorListener());

        videoView.setOnCompletionListener(new VideoLoopListener());
    }

    /**
     * Closes the streams of a copy that failed part way.
     */
    public void closeStreams(InputStream in, OutputStream out) {
        try {
            if (out != null) out.close();
            // Output is closed first; if that throws, the input stream is left open.
            if (in != null) in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Raw AsyncTask: params is the String[] from selectTheme and the result is a Boolean success
     * flag.
     */
    @SuppressLint("StaticFieldLeak")
    class CopyVideoTask extends AsyncTask {

        OutputStream output = null;
        /**
         * Remembers the destination so the main-thread callback can find and check the file.
         */
        String destPath = "";

        @Override
        public Object doInBackground(Object[] params) {
            return copyVideoAsset((String[]) params);
        }


        public Boolean copyVideoAsset(String... path) {
            InputStream in = null;
            try {
                in = getAssets().open(path[0]);

                // destPath is recorded only once the output file has been opened.
                output = new FileOutputStream(path[1]);
                destPath = path[1];
                copyStream(in, output);
                in.close();

                // Write the output file (You have now copied the file)
                output.flush();
                output.close();
                // Cleared after closing so the field no longer holds a closed stream.
                output = null;
                return true;
            } catch (Exception e) {
                closeStreams(in, output);
                return false;
            }

        }

        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(Object result) {
            // Runs on the main thread, so setMusic and the file checks happen on the UI thread.
            onVideoCopied((Boolean) result);
        }

        /**
         * Uses the current static position, so only the copy of the current selection sets the
         * music. A failed copy's truncated file is deleted, or later selections would reuse it.
         */
        public void onVideoCopied(Boolean result) {
            super.onPostExecute(result);
            File destFile = new File(destPath);
            if (!result) destFile.delete();
            else if (destFile.exists() && destPath.equals(downloadedVideoPath)) setMusic(position, destPath);
        }
    }

    /**
     * copyThumbAsset returns true in every case, so onThumbCopied judges the copy by whether the
     * destination file exists.
     */
    @SuppressLint("StaticFieldLeak")
    class CopyThumbTask extends AsyncTask {

        OutputStream output = null;
        String destPath = "";

        @Override
        public Object doInBackground(Object[] params) {
            return copyThumbAsset((String[]) params);
        }


        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(Object result) {
            onThumbCopied((Boolean) result);
        }

        public Boolean copyThumbAsset(String... path) {
            InputStream in = null;
            try {
                in = getAssets().open(path[0]);

                output = new FileOutputStream(path[1]);
                destPath = path[1];

                copyStream(in, output);
                in.close();

                // Write the output file (You have now copied the file)
                output.flush();
                output.close();
                output = null;
            } catch (Exception e) {
                e.printStackTrace();
                closeStreams(in, output);
            }

            // Reached after failures as well, since the catch only logs and closes.
            return true;
        }

        public void onThumbCopied(Boolean result) {
            super.onPostExecute(result);
            File destFile = new File(destPath);
            // Uses the current static position, so playback follows the latest selection.
            if (destFile.exists()) playVideoDelayed(position, destPath);
        }
    }

    class ThemeBackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    }

    /**
     * Jumps 100 ms into the clip, the same offset the loop listener restarts from.
     */
    class VideoPreparedListener implements MediaPlayer.OnPreparedListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            videoView.seekTo(100);
        }
    }

    class VideoErrorListener implements MediaPlayer.OnErrorListener {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Toast.makeText(getApplicationContext(), "Video Player Supporting issue.", Toast.LENGTH_SHORT).show();
            // Returning true marks the error handled, so no completion callback follows it.
            return true;
        }
    }

    /**
     * Restarting at 100 ms on completion makes the preview loop without end.
     */
    class VideoLoopListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            videoView.seekTo(100);
            videoView.start();
        }
    }
}
