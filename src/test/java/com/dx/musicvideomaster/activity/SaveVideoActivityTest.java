/*
 * Drives SaveVideoActivity under Robolectric with a real mp4 that setUp copies from the app's
 * assets into MusicVideoMaker/MyVideos on the shadowed external storage, then passes to the
 * activity as the "videopath" extra. The tests cover playback, the two play/pause buttons,
 * seeking, sharing through the FileProvider, deleting behind a confirmation dialog, and back
 * navigation. The helpers read views by id, so the assertions compare resource ids and strings
 * rather than bitmaps.
 */
package com.dx.musicvideomaster.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;

import makemyvideostatus.magically.master.videostatusmaker.photovideomaker.R;

@RunWith(RobolectricTestRunner.class)
public class SaveVideoActivityTest {
    /**
     * The file must sit under MusicVideoMaker for the share test's URI to hold: the provider's
     * "videos" root stands for that folder, which gives ".provider/videos/MyVideos/v.mp4".
     */
    File video = new File(Environment.getExternalStorageDirectory(), "MusicVideoMaker/MyVideos/v.mp4");
    SaveVideoActivity activity;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the roots it found in a static cache, which outlives Robolectric's
        // per-test external storage: a fresh process would start without it.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Files.copy fails when the parent folder is missing, and without REPLACE_EXISTING it also
        // fails when the target exists; this works only because each test starts on fresh external
        // storage.
        video.getParentFile().mkdirs();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("video/theme1.mp4")) {
            Files.copy(in, video.toPath());
        }
        // setup() runs the activity through create, start and resume, so the path has already
        // reached the VideoView when a test begins.
        activity = Robolectric.buildActivity(SaveVideoActivity.class,
                new Intent().putExtra("videopath", video.getPath())).setup().get();
    }

    /**
     * Returns the resource id that the ImageView's drawable was inflated from, as Robolectric's
     * drawable shadow records it.
     */
    private int image(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Checks that the VideoView and both buttons agree. ivBtnPreview should show pause_share or
     * play_share, and play_pause1 should show pause_bet or pay_bet.
     */
    private void assertPlaying(boolean playing) {
        VideoView videoView = activity.findViewById(R.id.videoView);
        assertEquals(playing, videoView.isPlaying());
        assertEquals(playing ? R.drawable.pause_share : R.drawable.play_share, image(R.id.ivBtnPreview));
        assertEquals(playing ? R.drawable.pause_bet : R.drawable.pay_bet, image(R.id.play_pause1));
    }

    @Test
    public void playsVideoTogglesAndSeeks() throws Exception {
        VideoView videoView = activity.findViewById(R.id.videoView);
        assertEquals(video.getPath(), shadowOf(videoView).getVideoPath());
        // Registers a duration of 3725000 ms for this path, so a player prepared on it reports
        // that length: 3725 s is 62 min 5 s, hence "62:05".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()),
                new ShadowMediaPlayer.MediaInfo(3725000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(video.getPath());
        player.prepare();
        // The test calls the activity's prepared listener itself with this player. From that call
        // the activity sets the seek bar's maximum and the total time, and starts playback.
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
        SeekBar seekBar = activity.findViewById(R.id.seekVideo);
        assertEquals(3725000, seekBar.getMax());
        assertEquals("62:05", text(R.id.tvSeekRight));
        assertPlaying(true);

        // The clicks alternate between the two buttons, so either button must toggle the same
        // shared state and update both icons.
        activity.findViewById(R.id.play_pause1).performClick();
        assertPlaying(false);
        activity.findViewById(R.id.ivBtnPreview).performClick();
        assertPlaying(true);
        activity.findViewById(R.id.ivBtnPreview).performClick();
        assertPlaying(false);
        activity.findViewById(R.id.play_pause1).performClick();
        assertPlaying(true);

        // y is the bar's vertical centre, and middle is the centre of the track between the
        // paddings. Dragging from the track's left end to its middle should give half of 3725000,
        // which is 1862500 ms. That is 1862.5 s, shown as 31 min 2 s, so "31:02" with the half
        // second dropped.
        float y = seekBar.getHeight() / 2f, middle = seekBar.getPaddingLeft()
                + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) / 2f;
        long t = SystemClock.uptimeMillis();
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, seekBar.getPaddingLeft(), y, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, middle, y, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, middle, y, 0));
        assertEquals(1862500, seekBar.getProgress());
        // The video's position has to match the bar's progress, so the drag must be forwarded to
        // the VideoView as a seek.
        assertEquals(1862500, videoView.getCurrentPosition());
        assertEquals("31:02", text(R.id.tvSeekLeft));
    }

    @Test
    public void opensWithoutVideopath() {
        // When the extra is missing, the activity must stay open and must not give the VideoView a
        // path.
        SaveVideoActivity bare = Robolectric.buildActivity(SaveVideoActivity.class).setup().get();
        assertFalse(bare.isFinishing());
        assertNull(shadowOf((VideoView) bare.findViewById(R.id.videoView)).getVideoPath());
    }

    @Test
    public void shareLlSharesThroughFileProviderOrToasts() {
        activity.findViewById(R.id.share_ll).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        assertEquals(Uri.parse("content://" + activity.getPackageName() + ".provider/videos/MyVideos/v.mp4"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));

        // The file is removed while the activity is still open, so the second click must check the
        // file again rather than rely on what was seen at startup.
        video.delete();
        activity.findViewById(R.id.share_ll).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("File Does Not Exist!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteLlAsksAndOnlyYesDeletes() {
        activity.findViewById(R.id.delete_ll).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete Video...", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper lets the dialog's dismissal and any posted work run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(video.exists());
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.delete_ll).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(video.exists());
        // The scan must be the first broadcast of this test, so neither startup nor the No branch
        // may send any.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(video), scan.getData());
        assertEquals(View_ImageActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backLlAndBackKeyOpenMyVideos() {
        activity.findViewById(R.id.back_ll).performClick();
        assertEquals(View_ImageActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A second activity is used because the first one is already finishing. Back is sent as
        // DOWN followed by UP because Activity handles the back key when the tracked key goes up.
        SaveVideoActivity other = Robolectric.buildActivity(SaveVideoActivity.class,
                new Intent().putExtra("videopath", video.getPath())).setup().get();
        other.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        other.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View_ImageActivity.class.getName(),
                shadowOf(other).getNextStartedActivity().getComponent().getClassName());
        assertTrue(other.isFinishing());
    }
}
