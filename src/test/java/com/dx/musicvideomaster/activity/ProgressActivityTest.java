/*
 * Checks ProgressActivity, the screen that runs the encode and reports its progress. start
 * rebuilds what the earlier screens leave behind: a 4 s theme clip and PhotoLab.png in the app
 * folder, the crop file set on CropImageActivitymain, and a PreviewActivity created on the clip.
 * It then launches the progress screen with no extras. The tests cover a failing encode, two
 * screens at once, a paused screen, two videos made in turn, and the parsing of progress lines.
 */
package com.dx.musicvideomaster.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import makemyvideostatus.magically.master.videostatusmaker.photovideomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class ProgressActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final File app = new File(Environment.getExternalStorageDirectory(), "MusicVideoMaker");
    private final NotificationManager notifications = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

    /** The screens before: a theme clip of 4 s chosen, the preview made, the crop saved. */
    private ActivityController<ProgressActivity> start(InputStream theme) throws Exception {
        File clip = new File(app, "theme.mp4");
        File photo = new File(app, "PhotoLab.png");
        app.mkdirs();
        Files.copy(theme, clip.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.copy(ctx.getAssets().open("thumbs/theme1.png"), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Set by hand because no crop screen runs here.
        CropImageActivitymain.lastCroppedFile = photo;
        // Registers a 4000 ms duration for the clip, which the shadow MediaPlayer would not
        // otherwise know; the progress percentages are computed against it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ctx, Uri.parse(clip.getPath())),
                new ShadowMediaPlayer.MediaInfo(4000, 0));
        // ProgressActivity gets no extras, so a preview is created on the same clip first.
        Robolectric.buildActivity(PreviewActivity.class, new Intent().putExtra("musicpath", clip.getPath())).setup();
        return Robolectric.buildActivity(ProgressActivity.class).setup();
    }

    private static final String FAILED = "Video could not be made, please try again";

    @Test
    public void backDoesNothingAndFailingCommandToastsAndLeavesTheScreen() throws Exception {
        // One hundred zero bytes are no valid video, so the encode fails.
        ProgressActivity activity = start(new ByteArrayInputStream(new byte[100])).get();
        // Back is ignored while the encode runs.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // Waits for the failure line logged under the tag " FFMPEG Failed :", leading space
        // included.
        MakeVideoTest.waitFor(() -> !ShadowLog.getLogsForTag(" FFMPEG Failed :").isEmpty());
        assertTrue(activity.isFinishing());
        assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
        // A failure starts no next screen, posts no notification and leaves the progress text at
        // 0%.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals("0%", ((TextView) activity.findViewById(R.id.tv1)).getText().toString());
    }

    @Test
    public void secondScreenWhileTheFirstEncodesToastsAndLeavesTheFirstToFinish() throws Exception {
        ProgressActivity first = start(ctx.getAssets().open("video/theme1.mp4")).get();
        // Both screens share one encoder. Whichever comes second fails with the toast and
        // finishes, while the other goes on to its next screen.
        ProgressActivity second = start(ctx.getAssets().open("video/theme1.mp4")).get();
        MakeVideoTest.waitFor(() -> first.isFinishing() || second.isFinishing());
        assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
        ProgressActivity running = first.isFinishing() ? second : first;
        MakeVideoTest.waitFor(() -> shadowOf(running).peekNextStartedActivity() != null);
        assertFalse(running.isFinishing());
    }

    @Test
    public void pausedScreenOnlyPostsTheNotification() throws Exception {
        ActivityController<ProgressActivity> controller = start(ctx.getAssets().open("video/theme1.mp4"));
        // Pausing before the encode ends puts the screen in the background when the result
        // arrives; then only a notification is posted and no screen is started.
        controller.pause();
        MakeVideoTest.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("MusicVideoMaker", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your video is ready", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's PendingIntent holds the intent it wraps, which opens
        // SaveVideoActivity on the file just made.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SaveVideoActivity.class.getName(), open.getComponent().getClassName());
        // The test expects MyVideos to list the file just made as its first entry.
        File[] made = new File(app, "MyVideos").listFiles();
        assertEquals(made[0].getPath(), open.getStringExtra("videopath"));
        assertTrue(made[0].length() > 10_000);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void secondVideosNotificationOpensTheSecondVideo() throws Exception {
        String[] made = new String[2];
        for (int i = 0; i < 2; i++) {
            // theme2 is encoded first, then theme1, each run waiting for its next screen before
            // the loop goes on.
            ProgressActivity activity = start(ctx.getAssets().open("video/theme" + (2 - i) + ".mp4")).get();
            MakeVideoTest.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            made[i] = shadowOf(activity).getNextStartedActivity().getStringExtra("videopath");
        }
        assertNotEquals(made[0], made[1]);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // The notification at index 0 opens the second video, not the first.
        assertEquals(made[1], shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("videopath"));
    }

    @Test
    public void parseProgressTakesTheLastTimeAndKeepsItWithoutTime() throws Exception {
        // An empty clip is enough here, since only parseProgress is called.
        ProgressActivity activity = start(new ByteArrayInputStream(new byte[0])).get();
        // Within one chunk the last time= value counts: 00:00:03.00 is 3 s of the 4 s clip, and
        // 3/4 gives 75.
        assertEquals(75, activity.parseProgress("frame=1 time=00:00:01.00 x\rframe=9 time=00:00:03.00 bitrate=1"));
        // A line without time= leaves the last value, 75, unchanged.
        assertEquals(75, activity.parseProgress("Stream mapping:"));
        // One second of four gives 25, so a later line can lower the value again.
        assertEquals(25, activity.parseProgress("size=0kB time=00:00:01.00"));
    }
}
