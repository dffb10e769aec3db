/*
 * Runs ThemeActivity, which lists two themes, copies each theme's files into
 * MusicVideoMaker/.downloadvideo1 and plays the selected theme's thumb video. The first test
 * checks that tapping a row switches the video and the play icons, and that done hands the chosen
 * theme to PreviewActivity. The second test blocks the copy to get the toast path and also covers
 * back. Copies and thumbnails finish off the main thread, so both tests poll through
 * MakeVideoTest.waitFor before they assert.
 */
package com.dx.musicvideomaster.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.VideoView;

import makemyvideostatus.magically.master.videostatusmaker.photovideomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ThemeActivityTest {
    /**
     * The second test creates a plain file at this path, so the folder can't be made and no theme
     * gets copied.
     */
    private final File dir = new File(Environment.getExternalStorageDirectory(), "MusicVideoMaker/.downloadvideo1");

    /**
     * Works only once the row is laid out; before that, the holder is null and this throws.
     */
    private ImageView cell(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    // Glide's loads must not outlive the test: a lost result blocks the same load in later tests.
    private void waitForThumbs(RecyclerView list, BooleanSupplier also) throws Exception {
        // The caller's condition is tested first, so rows are looked up only once that condition
        // holds.
        MakeVideoTest.waitFor(() -> also.getAsBoolean() && cell(list, 0, R.id.ivVideoThumb1).getDrawable() != null
                && cell(list, 1, R.id.ivVideoThumb1).getDrawable() != null);
    }

    @Test
    public void playsFirstThemeThenTappedOneAndPassesItOn() throws Exception {
        Activity activity = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        VideoView video = activity.findViewById(R.id.videoview);
        RecyclerView list = activity.findViewById(R.id.rcv_view_image1);
        // Also waits until the activity has given the VideoView a path, which it does for the
        // first theme without a tap.
        waitForThumbs(list, () -> shadowOf(video).getVideoURIString() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(new File(dir, "thumb_theme1.mp4").getPath(), shadowOf(video).getVideoURIString());
        // The exact length shows that theme1.mp4 was copied whole, not just created.
        assertEquals(10686, new File(dir, "theme1.mp4").length());

        // Tapping row 1 switches the video to thumb_theme2.mp4 once that file is copied, which is
        // why the test waits for it. Afterwards the tapped row shows pause_bet and the other row
        // shows pay_bet.
        cell(list, 1, R.id.play_view1).performClick();
        MakeVideoTest.waitFor(() -> shadowOf(video).getVideoURIString().endsWith("thumb_theme2.mp4"));
        assertEquals(10537, new File(dir, "thumb_theme2.mp4").length());
        // Drawables are compared by their constant state, which two drawables share when they come
        // from the same resource.
        assertEquals(activity.getDrawable(R.drawable.pause_bet).getConstantState(),
                cell(list, 1, R.id.play_view1).getDrawable().getConstantState());
        assertEquals(activity.getDrawable(R.drawable.pay_bet).getConstantState(),
                cell(list, 0, R.id.play_view1).getDrawable().getConstantState());

        // done passes the theme file as musicpath, its thumb video as videopath, and the selected
        // row (1 here) as position.
        activity.findViewById(R.id.img_done).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(new File(dir, "theme2.mp4").getPath(), next.getStringExtra("musicpath"));
        assertEquals(new File(dir, "thumb_theme2.mp4").getPath(), next.getStringExtra("videopath"));
        assertEquals(1, next.getIntExtra("position", -1));
    }

    @Test
    public void doneBeforeACopyToastsAndBackGoesHome() throws Exception {
        dir.getParentFile().mkdirs();
        // createNewFile puts a plain file where the copy folder belongs, so done finds nothing to
        // pass on and only toasts.
        assertTrue(dir.createNewFile());
        Activity activity = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        waitForThumbs(activity.findViewById(R.id.rcv_view_image1), () -> true);
        activity.findViewById(R.id.img_done).performClick();
        assertEquals("Please again select effect", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.img_back).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
