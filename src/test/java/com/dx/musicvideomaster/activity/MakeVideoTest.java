/*
 * Runs the whole making of a video across five screens under Robolectric, feeding each screen's
 * started intent into the next. ThemeActivity supplies the first theme clip, PreviewActivity asks
 * for a photo, CropImageActivitymain saves it, ProgressActivity encodes, and SaveVideoActivity
 * plays the result. The shadow of MediaStore lets the crop screen read the real picked file, and
 * waitFor pumps the main looper while background work runs. The finished file is inspected with
 * the ffprobe program on the host, which must be on the PATH.
 */
package com.dx.musicvideomaster.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;
import android.widget.VideoView;

import makemyvideostatus.magically.master.videostatusmaker.photovideomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MakeVideoTest.MediaFiles.class)
public class MakeVideoTest {

    /** Robolectric's MediaStore hands out a blank 100x100 bitmap; the host's one reads the file. */
    @Implements(MediaStore.Images.Media.class)
    public static class MediaFiles {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            return BitmapFactory.decodeStream(resolver.openInputStream(uri));
        }
    }

    /**
     * Polls up to 600 times at 100 ms intervals, about one minute, idling the main looper each
     * round so that results posted from background threads get delivered. The final assert fails
     * the test if time ran out.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void themeAndPickedPhotoMakePlayableMp4() throws Exception {
        Activity theme = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        File dir = new File(Environment.getExternalStorageDirectory(), "MusicVideoMaker");
        String clip = dir + "/.downloadvideo1/theme1.mp4";
        VideoView video = theme.findViewById(R.id.videoview);
        // Waits until the theme screen has set a video to play before done is pressed.
        waitFor(() -> shadowOf(video).getVideoURIString() != null);
        theme.findViewById(R.id.img_done).performClick();
        Intent next = shadowOf(theme).getNextStartedActivity();
        // The chosen clip lives in the hidden .downloadvideo1 folder under the app folder.
        assertEquals(clip, next.getStringExtra("musicpath"));

        Activity preview = Robolectric.buildActivity(PreviewActivity.class, next).setup().get();
        preview.findViewById(R.id.galleryimg).performClick();
        // A 200x300 blue photo with a yellow circle has no transparent pixels, so trimming keeps
        // it whole and the saved crop can be compared with it pixel for pixel.
        Bitmap photo = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.rgb(40, 120, 200));
        Paint paint = new Paint();
        paint.setColor(Color.YELLOW);
        canvas.drawCircle(100, 120, 60, paint);
        File picked = new File(Environment.getExternalStorageDirectory(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers the gallery result to the chooser intent the preview started, as if photo.png
        // had been picked.
        shadowOf(preview).receiveResult(shadowOf(preview).getNextStartedActivity(),
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        Activity crop = Robolectric.buildActivity(CropImageActivitymain.class,
                shadowOf(preview).getNextStartedActivity()).setup().get();
        // Idling lets the crop screen finish loading the picked image before yes is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        crop.findViewById(R.id.img_btn_yes).performClick();
        // Saving runs off the main thread; the next screen being started marks it as done.
        waitFor(() -> shadowOf(crop).peekNextStartedActivity() != null);
        Bitmap saved = BitmapFactory.decodeFile(dir + "/PhotoLab.png");
        // sameAs compares size, config and every pixel, so the crop kept the photo unchanged.
        assertTrue(saved.sameAs(photo));

        // The shadow MediaPlayer knows no duration for a file until one is registered; 4000 ms
        // gives the progress screen a clip length to measure against.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(clip)),
                new ShadowMediaPlayer.MediaInfo(4000, 0));
        Activity progress = Robolectric.buildActivity(ProgressActivity.class,
                shadowOf(crop).getNextStartedActivity()).setup().get();
        waitFor(() -> shadowOf(progress).peekNextStartedActivity() != null);
        Intent done = shadowOf(progress).getNextStartedActivity();
        String mp4 = done.getStringExtra("videopath");
        assertEquals(SaveVideoActivity.class.getName(), done.getComponent().getClassName());
        // The regex accepts 1 to 99 or exactly 100 followed by %, so the screen must have moved
        // past 0%.
        assertTrue(((TextView) progress.findViewById(R.id.tv1)).getText().toString().matches("([1-9]\\d?|100)%"));

        Activity save = Robolectric.buildActivity(SaveVideoActivity.class, done).setup().get();
        assertEquals(mp4, shadowOf((VideoView) save.findViewById(R.id.videoView)).getVideoPath());
        // More than 10,000 bytes, which rules out an empty or header-only file.
        assertTrue(new File(mp4).length() > 10_000);
        // With csv=p=0 ffprobe prints one bare line per stream. A video line containing 720,1280
        // and an audio line must both be present.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                "stream=codec_type,width,height", "-of", "csv=p=0", mp4).start();
        // The \A delimiter makes the whole output a single token.
        String streams = new Scanner(probe.getInputStream()).useDelimiter("\\A").next();
        assertTrue(streams, streams.contains("720,1280") && streams.contains("audio"));
    }
}
