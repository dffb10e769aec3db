/*
 * Plays back a saved video file whose path arrives in the launching intent's "videopath" extra,
 * with a seek bar, time labels and play/pause controls, and lets the user share or delete that
 * file. Playback starts once the VideoView reports it is prepared, and it restarts each time the
 * video completes. While playing, ProgressUpdater re-posts itself on the shared handler every 50
 * ms to move the seek bar, and each pause path removes it again. Seek bar positions are
 * milliseconds, because the maximum is set to the player's duration. Ads are shown in two places:
 * a native ad, then a banner fallback, under the player, and a native ad inside the delete
 * confirmation dialog.
 */
package com.dx.musicvideomaster.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.dx.musicvideomaster.ads.AdManager;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import makemyvideostatus.magically.master.videostatusmaker.photovideomaker.R;

public class SaveVideoActivity extends Activity {
    /**
     * Length of the video in milliseconds, copied from the MediaPlayer when it is prepared or
     * completes; it is also the seek bar maximum.
     */
    int duration = 0;
    File videoFile;
    int videoHeight;
    int videoWidth;
    String videoPath;
    ImageView previewButton;
    ImageView playPauseButton;
    VideoView videoView;
    ImageView shareButton;
    ImageView deleteButton;
    DisplayMetrics displayMetrics;
    SeekBar seekBar;
    int initFlag;
    ImageView backButton;
    /**
     * Created with the activity on the main thread, so runnables posted here can touch the views
     * directly.
     */
    Handler handler = new Handler();
    /**
     * Single shared instance, so removeCallbacks on this reference cancels any pending progress
     * tick.
     */
    Runnable progressRunnable = new ProgressUpdater();
    boolean paused = false;
    TextView rightTimeText;
    TextView leftTimeText;
    boolean isPlayable = true;
    private UnifiedNativeAd nativeAd;
    private RelativeLayout adContainer;

    @SuppressLint({"NewApi"})
    public static String formatTime(long ms) {
        // Minutes are not capped at 59 and seconds are the remainder after whole minutes, e.g.
        // 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, "02:05", while 3723000 ms gives
        // "62:03".
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(ms), TimeUnit.MILLISECONDS.toSeconds(ms) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(ms)));
    }

    /**
     * Loads one AdMob native ad into the given container; the container is shown only after an ad
     * arrives and hidden on failure.
     */
    private void loadNativeAd(final RelativeLayout relativeLayout) {
        AdLoader.Builder builder = new AdLoader.Builder(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // A fresh load replaces any ad kept from an earlier dialog, so the old one is
                // destroyed first to release it.
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                nativeAd = unifiedNativeAd;
                relativeLayout.setVisibility(View.VISIBLE);
                // Inflated without a parent; the container's old children are removed before the
                // new ad view is added.
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.nativeads_admob, null);
                populateNativeAd(unifiedNativeAd, adView);
                relativeLayout.removeAllViews();
                relativeLayout.addView(adView);
            }
        });
        VideoOptions videoOptions = new VideoOptions.Builder()
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();
        builder.withNativeAdOptions(adOptions);

        // Only failure is handled; a successful load is delivered through the unified native ad
        // listener registered above.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                relativeLayout.setVisibility(View.GONE);
                Log.v("fail", "fail");
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Registers the media, headline, call-to-action and icon views on the ad view before
     * setNativeAd binds the ad to them.
     */
    private void populateNativeAd(UnifiedNativeAd unifiedNativeAd, UnifiedNativeAdView adView) {

        adView.setMediaView(adView.findViewById(R.id.ad_media));

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
        if (unifiedNativeAd.getCallToAction() == null) {
            // INVISIBLE keeps the button's space in the layout, while a missing icon below uses
            // GONE and collapses its space.
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
        }
        if (unifiedNativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    unifiedNativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(unifiedNativeAd);

        VideoController vc = unifiedNativeAd.getVideoController();

        // Lifecycle callbacks are attached only when the ad carries video; the end callback adds
        // nothing beyond the default.
        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }
    }

    /**
     * Tries a native ad through AdManager when loadNative is true; on its error it calls itself
     * with (false, true) to try a banner instead.
     */
    private void loadAds(boolean loadNative, boolean loadBanner) {

        try {

            if (loadNative) {

                AdManager.loadNativeAd(this, adContainer, new NativeAdListener() {
                                           @Override
                                           public void onAdLoaded(Ad ad) {
                                           }

                                           @Override
                                           public void onError(Ad ad, AdError adError) {
                                               // Falls back to a banner in the same container.
                                               loadAds(false, true);
                                           }

                                           @Override
                                           public void onAdClicked(Ad ad) {

                                           }

                                           @Override
                                           public void onLoggingImpression(Ad ad) {

                                           }

                                           @Override
                                           public void onMediaDownloaded(Ad ad) {

                                           }
                                       }
                );

            } else if (loadBanner) {

                View adView = AdManager.createBannerAdView(this, new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorcode) {
                        // With both flags false neither branch runs, so a failed banner ends the
                        // chain without another attempt.
                        loadAds(false, false);
                    }
                });

                adContainer.addView(adView);

            }


        } catch (Exception e) {

            // Any exception thrown while starting a load hides the whole ad area.
            adContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Must run after videoView, videoPath, videoWidth and videoHeight are set in onCreate; the
     * listeners added here drive all later playback.
     */
    public void setupVideo() {
        videoView.setVideoPath(videoPath);
        // Sizes the view to the full display dimensions read in onCreate.
        videoView.setLayoutParams(new RelativeLayout.LayoutParams(videoWidth, videoHeight));
        videoView.setOnPreparedListener(new VideoPreparedListener());
        videoView.setOnErrorListener(new VideoErrorListener());
        videoView.setOnCompletionListener(new VideoCompletionListener());
    }

    public void deleteVideo() {
        // The file is deleted first, and then a media scan is requested so the gallery can drop
        // its entry.
        videoFile.delete();
        // API 19 and above scans the single file path; older versions get a media-mounted
        // broadcast for the whole external storage directory.
        if (Build.VERSION.SDK_INT >= 19) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(Uri.fromFile(videoFile));
            sendBroadcast(mediaScanIntent);
        } else {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
        // After deleting, the user is sent to View_ImageActivity and this screen is finished,
        // since there is no video left to show.
        Intent intent1 = new Intent(getApplicationContext(), View_ImageActivity.class);
        startActivity(intent1);
        finish();
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onBackPressed() {
        // Opens View_ImageActivity with clear-top, no-history and new-task flags before the
        // default back handling finishes this activity.
        Intent intent = new Intent(this, View_ImageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_video);
        // Hides the status bar for the player screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.initFlag = 1;
        this.backButton = findViewById(R.id.back_ll);
        this.deleteButton = findViewById(R.id.delete_ll);
        this.shareButton = findViewById(R.id.share_ll);
        this.previewButton = findViewById(R.id.ivBtnPreview);
        this.videoView = findViewById(R.id.videoView);
        this.seekBar = findViewById(R.id.seekVideo);
        this.leftTimeText = findViewById(R.id.tvSeekLeft);
        this.rightTimeText = findViewById(R.id.tvSeekRight);
        this.playPauseButton = findViewById(R.id.play_pause1);
        this.deleteButton.setOnClickListener(new DeleteClickListener());
        this.backButton.setOnClickListener(new BackClickListener());
        try {
            this.displayMetrics = getResources().getDisplayMetrics();
            this.videoHeight = this.displayMetrics.heightPixels;
            this.videoWidth = this.displayMetrics.widthPixels;
            // If the extra is missing, new File(null) throws a NullPointerException; the catch
            // then skips setupVideo, leaving videoFile null and the player without a source.
            this.videoPath = getIntent().getStringExtra("videopath");
            this.videoFile = new File(this.videoPath);
            setupVideo();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Listeners are attached after the try block, so the controls are wired even when video
        // setup was skipped.
        this.seekBar.setOnSeekBarChangeListener(new SeekListener());
        this.previewButton.setOnClickListener(new PreviewClickListener());
        this.playPauseButton.setOnClickListener(new PlayPauseClickListener());
        this.shareButton.setOnClickListener(new ShareClickListener());

        adContainer = findViewById(R.id.adView);
        // Ads load only while the network is available, and a native ad is tried first.
        if (AdManager.isNetworkAvailable())
            loadAds(true, false);

    }

    @Override
    public void onPause() {
        // Records the paused state; onResume clears it.
        this.paused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.paused = false;
    }

    // Releases the native ad that the delete dialog loaded last.
    @Override
    protected void onDestroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    @SuppressLint({"ResourceType"})
    public void open(View view) {
        // Playback is paused and progress updates stopped before the dialog opens, the same steps
        // the play/pause handlers use.
        if (this.videoView.isPlaying()) {
            this.videoView.pause();
            this.previewButton.setImageResource(R.drawable.play_share);
            this.playPauseButton.setImageResource(R.drawable.pay_bet);
            this.handler.removeCallbacks(this.progressRunnable);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.exitdialog_layout, null);
        RelativeLayout relativeLayout = dialogView.findViewById(R.id.nativeView);
        // Each opening of the dialog starts a new native ad load into the dialog's own container.
        loadNativeAd(relativeLayout);

        builder.setView(dialogView);
        builder.setIcon(android.R.drawable.ic_menu_delete);
        // Not cancelable, so the dialog closes only through Yes, which deletes the file and leaves
        // the screen, or No.
        builder.setMessage("Are you sure want to Delete?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                SaveVideoActivity.this.deleteVideo();
                dialogInterface.dismiss();
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setTitle("Delete Video...");
        dialog.show();
    }

    class BackClickListener implements View.OnClickListener {
        public void onClick(View view) {
            SaveVideoActivity.this.onBackPressed();
        }
    }

    class DeleteClickListener implements View.OnClickListener {
        public void onClick(View view) {
            SaveVideoActivity.this.open(view);
        }
    }

    class PlayPauseClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // Toggles playback and keeps both button images and the progress ticks in step with
            // it; pausing removes the pending tick and starting schedules one after 50 ms.
            if (SaveVideoActivity.this.videoView != null) {
                if (SaveVideoActivity.this.videoView.isPlaying()) {
                    SaveVideoActivity.this.videoView.pause();
                    SaveVideoActivity.this.previewButton.setImageResource(R.drawable.play_share);
                    SaveVideoActivity.this.playPauseButton.setImageResource(R.drawable.pay_bet);
                    SaveVideoActivity.this.handler.removeCallbacks(SaveVideoActivity.this.progressRunnable);
                    return;
                }
                SaveVideoActivity.this.videoView.start();
                SaveVideoActivity.this.previewButton.setImageResource(R.drawable.pause_share);
                SaveVideoActivity.this.playPauseButton.setImageResource(R.drawable.pause_bet);
                SaveVideoActivity.this.handler.postDelayed(SaveVideoActivity.this.progressRunnable, 50);
            }
        }
    }

    /**
     * Same toggle as PlayPauseClickListener, reached from the preview button.
     */
    class PreviewClickListener implements View.OnClickListener {
        public void onClick(View v) {
            if (SaveVideoActivity.this.videoView != null) {
                if (SaveVideoActivity.this.videoView.isPlaying()) {
                    SaveVideoActivity.this.videoView.pause();
                    SaveVideoActivity.this.previewButton.setImageResource(R.drawable.play_share);
                    SaveVideoActivity.this.playPauseButton.setImageResource(R.drawable.pay_bet);
                    SaveVideoActivity.this.handler.removeCallbacks(SaveVideoActivity.this.progressRunnable);
                    return;
                }
                SaveVideoActivity.this.videoView.start();
                SaveVideoActivity.this.previewButton.setImageResource(R.drawable.pause_share);
                SaveVideoActivity.this.playPauseButton.setImageResource(R.drawable.pause_bet);
                SaveVideoActivity.this.handler.postDelayed(SaveVideoActivity.this.progressRunnable, 50);
            }
        }
    }

    class ShareClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // Pauses a playing video before handing the file to another app.
            if (SaveVideoActivity.this.videoView.isPlaying()) {
                SaveVideoActivity.this.videoView.pause();
                SaveVideoActivity.this.previewButton.setImageResource(R.drawable.play_share);
                SaveVideoActivity.this.playPauseButton.setImageResource(R.drawable.pay_bet);
                SaveVideoActivity.this.handler.removeCallbacks(SaveVideoActivity.this.progressRunnable);
            }
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            // Shares only when the file is still on disk; otherwise a toast reports that it does
            // not exist.
            if (SaveVideoActivity.this.videoFile.exists()) {
                Log.e("Share Video FIle", "Exists");
                Uri uri;
                // From API 23 a content URI comes from FileProvider with authority
                // "<package>.provider"; the file must lie inside a path configured for that
                // provider or FileProvider throws. Older versions share a plain file URI.
                if (Build.VERSION.SDK_INT >= 23) {
                    uri = FileProvider.getUriForFile(SaveVideoActivity.this.getApplicationContext(), SaveVideoActivity.this.getApplicationContext().getPackageName() + ".provider", SaveVideoActivity.this.videoFile);
                } else {
                    uri = Uri.fromFile(SaveVideoActivity.this.videoFile);
                }
                sendIntent.setType("video/mp4");
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                // The shared text adds the app name and a Play Store link built from this package
                // name.
                sendIntent.putExtra(Intent.EXTRA_TEXT, SaveVideoActivity.this.getString(R.string.app_name) + " Try it Now : https://play.google.com/store/apps/details?id=" + SaveVideoActivity.this.getPackageName());
                SaveVideoActivity.this.startActivity(Intent.createChooser(sendIntent, "Share video using"));
                return;
            }
            Toast.makeText(SaveVideoActivity.this, "File Does Not Exist!!", Toast.LENGTH_SHORT).show();
        }
    }

    class SeekListener implements SeekBar.OnSeekBarChangeListener {
        public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {
            // Only user drags seek the video. The ProgressUpdater's own setProgress calls also
            // land here with fromUser false, and they must not seek back into the playing video.
            if (fromUser) {
                SaveVideoActivity.this.videoView.seekTo(progress);
                try {
                    SaveVideoActivity.this.leftTimeText.setText(SaveVideoActivity.formatTime(progress));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        public void onStartTrackingTouch(SeekBar arg0) {
        }

        public void onStopTrackingTouch(SeekBar arg0) {
        }
    }

    /**
     * Runs on the handler every 50 ms while the video plays: it copies the current position in
     * milliseconds into the seek bar and the left time label.
     */
    class ProgressUpdater implements Runnable {
        public void run() {
            // When the video is not playing the runnable does not re-post, so the tick chain stops
            // by itself after a pause or error.
            if (SaveVideoActivity.this.videoView != null && SaveVideoActivity.this.videoView.isPlaying()) {
                int currentPosition = SaveVideoActivity.this.videoView.getCurrentPosition();
                SaveVideoActivity.this.seekBar.setProgress(currentPosition);
                try {
                    SaveVideoActivity.this.leftTimeText.setText(SaveVideoActivity.formatTime(currentPosition));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Re-posting here is what keeps the updates going; each start path posts only the
                // first tick.
                SaveVideoActivity.this.handler.postDelayed(SaveVideoActivity.this.progressRunnable, 50);
            }
        }
    }

    class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
        /**
         * Makes playback loop: on completion the video is started again from the beginning and the
         * seek bar, labels and progress ticks are reset as on first preparation.
         */
        public void onCompletion(MediaPlayer mp) {
            SaveVideoActivity.this.previewButton.setImageResource(R.drawable.pause_share);
            SaveVideoActivity.this.playPauseButton.setImageResource(R.drawable.pause_bet);
            SaveVideoActivity.this.videoView.start();
            SaveVideoActivity.this.seekBar.setProgress(0);
            SaveVideoActivity.this.leftTimeText.setText("00:00");
            // Duration is read again so the seek bar maximum and the right label stay in
            // milliseconds matching the player.
            SaveVideoActivity.this.duration = mp.getDuration();
            SaveVideoActivity.this.seekBar.setMax(SaveVideoActivity.this.duration);
            try {
                SaveVideoActivity.this.rightTimeText.setText("" + SaveVideoActivity.formatTime(SaveVideoActivity.this.duration));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            SaveVideoActivity.this.isPlayable = true;
            SaveVideoActivity.this.handler.postDelayed(SaveVideoActivity.this.progressRunnable, 50);
        }
    }

    class VideoErrorListener implements MediaPlayer.OnErrorListener {
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Returning true marks the error as handled, so the MediaPlayer does not go on to call
            // the completion listener, which would restart playback.
            SaveVideoActivity.this.isPlayable = false;
            Toast.makeText(SaveVideoActivity.this, "Video Player Supporting issue.", Toast.LENGTH_SHORT).show();
            try {
                SaveVideoActivity.this.handler.removeCallbacks(SaveVideoActivity.this.progressRunnable);
                return true;
            } catch (Exception e) {
                return true;
            }
        }
    }

    class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
        public void onPrepared(MediaPlayer mp) {
            // Seeks to the current position before start, which for a freshly prepared video is
            // its start.
            SaveVideoActivity.this.videoView.seekTo(SaveVideoActivity.this.videoView.getCurrentPosition());
            SaveVideoActivity.this.previewButton.setImageResource(R.drawable.pause_share);
            SaveVideoActivity.this.playPauseButton.setImageResource(R.drawable.pause_bet);
            // Playback begins as soon as the video is prepared, without waiting for a tap, so the
            // buttons show the pause image.
            SaveVideoActivity.this.videoView.start();
            SaveVideoActivity.this.seekBar.setProgress(0);
            SaveVideoActivity.this.leftTimeText.setText("00:00");
            SaveVideoActivity.this.duration = mp.getDuration();
            // With the maximum equal to the duration in milliseconds, a seek bar value can be
            // passed straight to seekTo, e.g. dragging to 30000 on a 60000 ms video seeks to 30 s
            // and shows "00:30".
            SaveVideoActivity.this.seekBar.setMax(SaveVideoActivity.this.duration);
            try {
                SaveVideoActivity.this.rightTimeText.setText("" + SaveVideoActivity.formatTime(SaveVideoActivity.this.duration));
            } catch (Exception e) {
            }
            SaveVideoActivity.this.isPlayable = true;
            SaveVideoActivity.this.handler.postDelayed(SaveVideoActivity.this.progressRunnable, 50);
        }
    }
}
