/*
 * Tests View_ImageActivity's two-column grid of saved videos in MusicVideoMaker/MyVideos: which
 * files it lists and in what order, thumbnails, opening, sharing and deleting a row, the empty
 * state, the toolbar buttons, and closing the screen while its background scan runs. setUp fills
 * the folder with copies of one clip made by the host's ffmpeg, plus an mp4 that is too small. It
 * records in kept the paths the grid should show, index by index. Thumbnails come from
 * ShadowMediaMetadataRetriever, which setUp primes with one frame that every file descriptor
 * resolves to.
 */
package com.dx.musicvideomaster.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.time.Duration;
import java.util.ArrayList;

import makemyvideostatus.magically.master.videostatusmaker.photovideomaker.R;

@RunWith(RobolectricTestRunner.class)
public class View_ImageActivityTest {
    /**
     * Static and checked for null, so ffmpeg runs only while the field is still unset; later tests
     * reuse the same clip.
     */
    static File clip;
    File dir = new File(Environment.getExternalStorageDirectory(), "MusicVideoMaker/MyVideos");
    ArrayList<String> kept = new ArrayList<>();
    View_ImageActivity activity;
    RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the roots it found in a static cache, which outlives Robolectric's
        // per-test external storage: a fresh process would start without it.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        if (clip == null) {
            clip = File.createTempFile("clip", ".mp4");
            clip.deleteOnExit();
            // Makes a four-second 320x240 test-pattern video with ffmpeg's lavfi source. This
            // gives a real clip that the grid's size filter keeps.
            new ProcessBuilder("/usr/bin/ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                    "testsrc=s=320x240:d=4", clip.getPath()).inheritIO().start().waitFor();
        }
        dir.mkdirs();
        // d.mov is the same clip but doesn't end in "mp4", so it must be left out.
        for (String name : new String[]{"a.mp4", "b.mp4", "c.mp4", "d.mov"}) {
            Files.copy(clip.toPath(), new File(dir, name).toPath());
        }
        Files.write(new File(dir, "x.mp4").toPath(), new byte[100]);
        for (File f : dir.listFiles()) {
            // Mirrors the grid's filter: names ending in "mp4" and longer than 11 * 1024 = 11264
            // bytes. The 100-byte x.mp4 and d.mov fail it, leaving a, b and c. add(0, …) reverses
            // the listFiles order, so kept.get(i) is the path expected at adapter position i.
            if (f.getName().endsWith("mp4") && f.length() > 11 * 1024) kept.add(0, f.getPath());
        }
        // Every file descriptor maps to the data source "video", so the one frame registered at
        // time 1 serves each file the activity opens by descriptor.
        DataSource.setFileDescriptorTransform((fd, offset) -> "video");
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource("video"), 1,
                Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
    }

    /**
     * Polls up to 100 rounds. Each round advances the main looper by 50 ms and then sleeps 50 ms
     * of real time, so background thumbnail work can land. Because && binds tighter than ||, a
     * round succeeds when the row has a thumbnail or when nocreation is visible. In the second
     * case, a row that was never laid out gives null.
     */
    private View cell(int position) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            if (holder != null && ((ImageView) holder.itemView.findViewById(R.id.ivVideoThumb)).getDrawable() != null
                    || activity.findViewById(R.id.nocreation).getVisibility() == View.VISIBLE) {
                return holder == null ? null : holder.itemView;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no cell with a thumbnail at " + position);
    }

    private void open() {
        // setup() starts the background scan and shows the loading dialog; the grid's rows appear
        // only after the scan's result reaches the main thread.
        activity = Robolectric.buildActivity(View_ImageActivity.class).setup().get();
        list = activity.findViewById(R.id.rcv_view_image);
    }

    @Test
    public void listsBigMp4sInReverseListingOrderTwoPerRowWithThumbnailsAndOpensThem() throws Exception {
        open();
        assertNotNull(cell(0));
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.nocreation).getVisibility());
        for (int i = 0; i < 3; i++) {
            // cell(i) waits for each row's thumbnail before clicking, so rows further down are
            // bound before they are clicked.
            cell(i).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(SaveVideoActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(kept.get(i), started.getStringExtra("videopath"));
        }
    }

    @Test
    public void cellSharesThroughFileProviderAndDeletes() throws Exception {
        open();
        cell(0).findViewById(R.id.ivBtnshare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        assertEquals("content://" + activity.getPackageName() + ".provider/videos/MyVideos/"
                + new File(kept.get(0)).getName(), send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        // The file is gone at once, before any idling. The 2 s idle lets the grid settle to 2
        // items and 2 children, and old position 2 moves up to 1, so cell(1) then opens
        // kept.get(2).
        cell(1).findViewById(R.id.ivBtnDelete).performClick();
        assertFalse(new File(kept.get(1)).exists());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(2, list.getChildCount());
        cell(1).performClick();
        assertEquals(kept.get(2), shadowOf(activity).getNextStartedActivity().getStringExtra("videopath"));

        // Deleting row 0's file behind the grid's back shows that share checks the file when it is
        // clicked.
        new File(kept.get(0)).delete();
        cell(0).findViewById(R.id.ivBtnshare).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("File Does Not Exist!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void screenClosedDuringTheScanDropsItsDialogAndResult() {
        ArrayList<Runnable> scans = new ArrayList<>();
        // The AsyncTask's background work is collected instead of run, so the scan stays pending
        // while the activity is paused, stopped and destroyed.
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        ActivityController<View_ImageActivity> controller = Robolectric.buildActivity(View_ImageActivity.class).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Destroying the activity must dismiss the loading dialog. Running the held scan
        // afterwards and idling the looper must then leave the dead activity's grid without an
        // adapter.
        controller.pause().stop().destroy();
        assertFalse(loading.isShowing());
        scans.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(((RecyclerView) controller.get().findViewById(R.id.rcv_view_image)).getAdapter());
    }

    @Test
    public void emptyFolderShowsNoCreationAndToolbarSharesAppAndGoesBack() throws Exception {
        // With a, b and c deleted, only d.mov and x.mp4 remain and neither passes the filter, so
        // nocreation shows and cell(0) returns null.
        for (String path : kept) new File(path).delete();
        open();
        assertNull(cell(0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nocreation).getVisibility());

        // The toolbar's share sends a text/plain message whose text ends in the app's package
        // name.
        activity.findViewById(R.id.img_share).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(activity.getPackageName()));

        activity.findViewById(R.id.img_back).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
