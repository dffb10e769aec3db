/*
 * Starts PreviewActivity on a theme clip and its thumbnail, both copied from assets into the app
 * folder. It checks the looping playback, tap to pause and resume, the output path and ffmpeg set
 * up on create, and the gallery pick: the chooser request, and that a cancelled pick neither
 * starts a screen nor finishes the activity.
 */
package com.dx.musicvideomaster.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import makemyvideostatus.magically.master.videostatusmaker.photovideomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    @Test
    public void loopsPreviewTogglesOnTapAndCancelledPickStays() throws Exception {
        File app = new File(Environment.getExternalStorageDirectory(), "MusicVideoMaker");
        File clip = new File(app, "theme1.mp4");
        File thumb = new File(app, "thumb_theme1.mp4");
        app.mkdirs();
        Files.copy(RuntimeEnvironment.getApplication().getAssets().open("video/theme1.mp4"), clip.toPath());
        Files.copy(RuntimeEnvironment.getApplication().getAssets().open("videothumb/theme1.mp4"), thumb.toPath());
        // musicpath carries the full clip and videopath the thumbnail, and only the thumbnail is
        // played.
        Activity activity = Robolectric.buildActivity(PreviewActivity.class, new Intent()
                .putExtra("musicpath", clip.getPath()).putExtra("videopath", thumb.getPath())).setup().get();
        VideoView video = activity.findViewById(R.id.videoview);
        View play = activity.findViewById(R.id.imgPlay);
        assertEquals(thumb.getPath(), shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
        // Each ACTION_DOWN toggles playback: the first pauses and shows the play icon, the second
        // resumes and hides it.
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, play.getVisibility());
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, play.getVisibility());
        video.pause();
        // Calling the completion listener after a pause shows that playback restarts by itself,
        // and the position of 100 shows it restarts from 100 ms rather than 0.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(video.isPlaying());
        assertEquals(100, video.getCurrentPosition());

        // The output file name is Video_ followed by digits, inside MyVideos, and onCreate already
        // made that folder.
        assertTrue(PreviewActivity.outputVideoPath.matches(app + "/MyVideos/Video_\\d+\\.mp4"));
        assertTrue(new File(app, "MyVideos").isDirectory());
        assertNotNull(PreviewActivity.ffmpeg);

        activity.findViewById(R.id.galleryimg).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // The result handler has to match request code 10.
        assertEquals(10, chooser.requestCode);
        // Opening the gallery pauses the preview.
        assertFalse(video.isPlaying());
        // Drains the list of started activities so that the null check below sees only what the
        // cancelled result started.
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
