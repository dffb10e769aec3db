/*
 * Shows a progress screen while FFmpeg builds the output video, then opens SaveVideoActivity. The
 * inputs, the output path and the FFmpeg instance come from static fields of PreviewActivity and
 * CropImageActivitymain. onCreate reads the music duration first, then posts FfmpegStarter with a
 * two-second delay. FfmpegStarter runs FfmpegTask, which builds the command and calls
 * runFfmpegCommand. FfmpegResponseHandler turns each progress line into a percentage through
 * parseProgress. On success it cleans temporary images, registers the file with the media scanner,
 * posts a notification and, unless paused, opens the result screen. A Facebook native ad is tried
 * first, with an AdMob native ad as the fallback.
 */
package com.dx.musicvideomaster.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.dx.musicvideomaster.ads.AdManager;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import makemyvideostatus.magically.master.videostatusmaker.photovideomaker.R;

public class ProgressActivity extends Activity {
    int screenHeight, screenWidth;
    DisplayMetrics displayMetrics;

    /**
     * ResultScreenRunnable removes itself from this handler before opening the result screen.
     */
    Handler handler = new Handler();
    /**
     * Set in onPause and cleared in onResume. On success it decides whether SaveVideoActivity is
     * started directly or left to the notification.
     */
    public boolean paused = false;
    private RelativeLayout nativeAdContainer;
    private UnifiedNativeAd nativeAd;
    Runnable resultRunnable = new ResultScreenRunnable();
    TextView progressText;
    /**
     * Whole seconds of the music file, the denominator in parseProgress.
     */
    long durationSeconds;
    /**
     * Holds the last computed percentage, which parseProgress returns for lines that carry no time
     * value.
     */
    int progressPercent = 0;
    /**
     * Matches "time=" followed by hh:mm:ss, one more character (the unescaped dot matches any) and
     * two digits, such as "time=00:01:05.42".
     */
    String timePattern = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    @SuppressLint({"WrongConstant"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progressactivity);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        progressText = findViewById(R.id.tv1);
        displayMetrics = getResources().getDisplayMetrics();
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        // Must run before FFmpeg starts, because parseProgress divides by the duration read here.
        readVideoDuration();
        // FFmpeg starts two seconds after onCreate, on the main looper, while the loader animation
        // and ad load begin.
        new Handler().postDelayed(new FfmpegStarter(), 2000);
        Glide.with(this).load(R.raw.loading).into((ImageView) findViewById(R.id.ivloader));
        nativeAdContainer = findViewById(R.id.nativeView);
        // Ads load only when a network is available. Otherwise the user gets a toast and the
        // container keeps its layout.
        if (AdManager.isNetworkAvailable()) {
            loadAds(true, false);
        } else {
            Toast.makeText(this, "Please Connect to Internet...!", Toast.LENGTH_SHORT).show();
        }
    }


    // Tries the Facebook native ad first, then the AdMob native ad as a fallback
    private void loadAds(final boolean loadFbAd, final boolean loadAdMobAd) {
        try {
            if (loadFbAd) {


                AdManager.loadNativeAd(ProgressActivity.this,nativeAdContainer, new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // A Facebook error moves on to the AdMob native ad, so each screen makes
                        // at most two ad attempts.
                        loadAds(false, true);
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
            } else if (loadAdMobAd) {

                loadNativeAd();
            }
        } catch (Exception e) {
            // Any exception while starting either ad hides the container.
            nativeAdContainer.setVisibility(View.GONE);
        }
    }

    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(ProgressActivity.this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                        // The previously held ad is destroyed before the new one replaces it.
                        if (nativeAd != null) {
                            nativeAd.destroy();
                        }
                        nativeAd = ad;
                        RelativeLayout rl = findViewById(R.id.nativeView);
                        // A fresh ad view is inflated on every load. removeAllViews then ensures
                        // only that one view stays in the container.
                        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.nativeads_admob, null);
                        populateNativeAdView(ad, adView);
                        rl.removeAllViews();
                        rl.addView(adView);
                    }
                });



        VideoOptions videoOptions = new VideoOptions.Builder()
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();


        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // An AdMob failure hides the container, ending the fallback chain.
                nativeAdContainer.setVisibility(View.GONE);
                Log.v("fail","fail");

            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    private void populateNativeAdView( UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Asset views are registered on the UnifiedNativeAdView before setNativeAd is called, so
        // they belong to the ad when it is attached.
        adView.setMediaView(adView.findViewById(R.id.ad_media));

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));

        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));

        adView.setIconView(adView.findViewById(R.id.ad_app_icon));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // A missing call to action becomes INVISIBLE, which keeps its layout space. A missing icon
        // below uses GONE, which removes it.
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }


        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

// Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);

// Get the video controller for the ad.
        VideoController vc = nativeAd.getVideoController();

        // Lifecycle callbacks are attached only when the ad has video content.
        if (vc.hasVideoContent()) {


            // Create a new VideoLifecycleCallbacks object and pass it to the VideoController.
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }
    }
    private void readVideoDuration() {
        MediaPlayer player = MediaPlayer.create(this, Uri.parse(PreviewActivity.musicPath));
        // Converts the music length from milliseconds to whole seconds, dropping the fraction: for
        // example, 30500 ms becomes 30.
        durationSeconds = TimeUnit.MILLISECONDS.toSeconds(player.getDuration());
        player.release();

    }


    private int getLauncherIcon() {
        // Both branches yield R.drawable.ic_launcher.
        return Build.VERSION.SDK_INT >= 21 ? R.drawable.ic_launcher : R.drawable.ic_launcher;
    }


    @SuppressLint("WrongConstant")
    public void showCompletionNotification(String str) {
        NotificationManager notificationManager;
        Notification notification;
        // From API 26 a notification needs a channel, so one is created here before the
        // notification is built.
        if(Build.VERSION.SDK_INT >= 26){
            notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            Intent _intent = new Intent(this,SaveVideoActivity.class);
                    _intent.putExtra("videopath",PreviewActivity.outputVideoPath);

            String CHANNEL_ID = "4565";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,
                    getResources().getString(R.string.app_name), importance);

            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);

            // FLAG_UPDATE_CURRENT puts the current output path into the extras, and FLAG_ONE_SHOT
            // lets the PendingIntent be used only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, _intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
            builder
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentText(getString(R.string.video_msg))
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);

            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notification = builder.build();
        }else {
            Intent _intent = new Intent(this, SaveVideoActivity.class);
            _intent.putExtra("videopath", PreviewActivity.outputVideoPath);
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setContentTitle(getResources().getString(R.string.app_name)).setContentText(getString(R.string.video_msg)).setWhen(System.currentTimeMillis()).setAutoCancel(true).setColor(ContextCompat.getColor(getBaseContext(), R.color.colorPrimary)).setSmallIcon(getLauncherIcon()).setContentIntent(PendingIntent.getActivity(this, 0, _intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT)).setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(getResources().getString(R.string.app_name)).bigText(getString(R.string.video_msg)));
            notification = builder.build();
        }
        // The fixed id 1001 replaces any earlier notification from this screen instead of adding
        // another.
        notificationManager.notify(1001, notification);
    }

    /**
     * Runs on the thread pool so the command is built off the main thread. The FFmpeg results
     * arrive through FfmpegResponseHandler, not through this task's return value.
     */
    public class FfmpegTask extends AsyncTask<Integer, Object, List<String>> {
        @Override
        @SuppressLint({"SdCardPath", "NewApi"})
        public List<String> doInBackground(Integer... num) {
            // The first input is PreviewActivity.musicPath and the second is the last cropped
            // image. The first input's video is scaled to 720x1280 and colour-keyed, then overlaid
            // on the second input scaled to the same size. The result is encoded with libx264 and
            // aac into PreviewActivity.outputVideoPath.
            String command = "-i&" + PreviewActivity.musicPath + "&-i&" + CropImageActivitymain.lastCroppedFile + "&-filter_complex&[0:v]scale=720x1280,setdar=9:16,colorkey=0xff0000:0.2:0.3[ckout];[1:v]scale=720x1280,setdar=9:16[bg];[bg][ckout]overlay&-vcodec&libx264&-acodec&aac&-strict&experimental&-preset&ultrafast&" + PreviewActivity.outputVideoPath;
            // Arguments are joined with '&' and split back apart, so the paths must not contain
            // '&'; a space in a path stays inside one argument.
            String[] cmd = command.split("&");
            if (cmd.length != 0) {
                runFfmpegCommand(cmd);
            } else {
                Toast.makeText(getApplicationContext(), "Command Emty", Toast.LENGTH_SHORT).show();
            }
            // Always returns null, so onPostExecute passes null on to onCommandResult.
            return null;
        }

        @Override
        public void onPreExecute() {
        }

        public void onCommandResult(List<String> list) {
        }

        @Override
        public void onPostExecute(List<String> result) {
            onCommandResult(result);
        }
    }

    public void runFfmpegCommand(String[] command) {
        try {
            // execute returns immediately. Start, progress, success and failure come back later
            // through the new FfmpegResponseHandler.
            PreviewActivity.ffmpeg.execute(command, new FfmpegResponseHandler());
        } catch (final FFmpegCommandAlreadyRunningException e) {
            e.fillInStackTrace();
            // Called off the main thread; the failure is reported as a failed encoding is.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new FfmpegResponseHandler().onFailure(String.valueOf(e.getMessage()));
                }
            });
        }
    }

    /**
     * Deletes only the .jpg and .png files directly inside the folder. Subfolders and other files
     * stay. A missing folder or a failed listing does nothing.
     */
    public void deleteTempImages(String folderPath) {
        File appFolder = new File(folderPath);
        if (appFolder.exists()) {
            File[] tempFiles = appFolder.listFiles();
            if (tempFiles != null) {
                for (File temp : tempFiles) {
                    if (temp.getName().endsWith(".jpg")) {
                        temp.delete();
                    } else if (temp.getName().endsWith(".png")) {
                        temp.delete();
                    }
                }
            }
        }
    }

    // Converts the last "time=hh:mm:ss.xx" in the ffmpeg output into a percentage of the music duration
    public int parseProgress(String logMessage) {
        Matcher matcher = Pattern.compile(timePattern).matcher(logMessage);
        // A null-free message that is empty or lacks "time=" only logs. The earlier
        // progressPercent is then returned unchanged.
        if (TextUtils.isEmpty(logMessage) || !logMessage.contains("time=")) {
            Log.e("time", "not contain time " + logMessage);
        } else {
            int totalSecs = (int) durationSeconds;
            int percent = 0;
            // Every match is converted, but only the last one decides the result. A line
            // containing "time=" with no full match sets the progress to 0.
            while (matcher.find()) {
                String timeStr = matcher.group();
                String timeValue = timeStr.substring(timeStr.lastIndexOf('=') + 1);
                String[] parts = timeValue.split(":");
                float totalSecond = Float.valueOf(parts[0]) * 3600.0f + Float.valueOf(parts[1]) * 60.0f + Float.valueOf(parts[2]);
                Log.e("time", "totalSecond:" + totalSecond);
                // For a duration of 30 s, "time=00:00:15.00" gives 15 s, and 15 * 100 / 30 = 50. A
                // zero duration makes the float Infinity, which casts to Integer.MAX_VALUE.
                percent = (int) (totalSecond * 100.0f / totalSecs);
            }
            progressPercent = percent;
        }
        return progressPercent;
    }

    class FfmpegResponseHandler extends ExecuteBinaryResponseHandler {
        @Override
        public void onFinish() {
        }

        @Override
        public void onSuccess(String response) {
            // The temp folder cleaned is "temp" inside the app folder on external storage, the
            // same root PreviewActivity uses.
            String _savePath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_name);
            deleteTempImages(_savePath + "/" + "temp");
            File videoFile = new File(PreviewActivity.outputVideoPath);
            // Registers the new mp4 with the media scanner so gallery apps can list it.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{videoFile.getAbsolutePath()}, new String[]{"video/mp4"}, null);
            showCompletionNotification(PreviewActivity.outputVideoPath);

            // When the screen is paused, the notification posted just above is the only way to
            // reach SaveVideoActivity.
            if (!paused) {
                Intent _intent = new Intent(ProgressActivity.this, SaveVideoActivity.class);
                _intent.putExtra("videopath", PreviewActivity.outputVideoPath);
                startActivity(_intent);
            }

        }

        @Override
        public void onStart() {
            Log.e(" FFMPEG onStart :", "data");
        }

        @Override
        public void onProgress(String response) {
            Log.e(" FFMPEG onProgress :", response);
            long progress = parseProgress(response);
            Log.e(" FFMPEG onProgress :", "" + progress);
            // Values above 100, including the zero-duration result, are not shown, so the text
            // keeps its last valid percentage.
            if (progress <= 100L) {
                progressText.setText(progress + "%");
            }
        }

        // Back is disabled on this screen, so a failure tells the user and leaves it.
        @Override
        public void onFailure(String response) {
            Log.e(" FFMPEG Failed :", response);
            Toast.makeText(ProgressActivity.this, "Video could not be made, please try again", Toast.LENGTH_SHORT).show();
            // Also reached from runFfmpegCommand when another command is already running.
            finish();
        }
    }

    class FfmpegStarter implements Runnable {
        FfmpegStarter() {
        }

        @Override
        public void run() {
            // THREAD_POOL_EXECUTOR lets the task run in parallel rather than on the default serial
            // executor.
            new FfmpegTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[0]);
        }
    }

    @Override
    protected void onDestroy() {
        // The held AdMob native ad is destroyed with the activity.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Empty, so back does nothing while the video is being made.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    /**
     * Opens SaveVideoActivity with the output path. CLEAR_TOP removes activities above an existing
     * instance, and NO_HISTORY keeps the result screen out of the back stack once the user leaves
     * it.
     */
    class ResultScreenRunnable implements Runnable {
        @Override
        @SuppressLint({"WrongConstant"})
        public void run() {
            handler.removeCallbacks(resultRunnable);
            Intent intent = new Intent(ProgressActivity.this, SaveVideoActivity.class);
            intent.putExtra("videopath", PreviewActivity.outputVideoPath);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
        }
    }

}
