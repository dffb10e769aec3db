/*
 * Builds MainActivity under Robolectric and pumps the main looper so that delayed work finishes.
 * It then walks the decor view tree depth first, printing one indented line for each visible view,
 * and draws the whole window into a bitmap that it writes out. The printed tree and the PNG come
 * from the same hierarchy after the same wait, so they describe one state of the screen.
 */
package com.dx.musicvideomaster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dx.musicvideomaster.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start, not a test (the test command does not run it): Robolectric, the host, creates
 * the launcher activity, prints the texts and ids of the views on screen and saves a PNG of the
 * screen as target/start-screen.png. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the image loader's background loads come back to the main thread.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = activity.getWindow().getDecorView();
        print(root, "");
        // setup() has laid out the decor view at the emulated screen size; createBitmap throws if
        // either side is zero.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as " + png.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // Views that are invisible or gone are skipped along with their whole subtree, so the
        // printout matches what is drawn.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // A view without an id has View.NO_ID, which is -1, so only positive ids are looked up.
        if (view.getId() > 0) {
            try {
                line.append(" id=").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException generatedId) {
                line.append(view.getId());
            }
        }
        if (view instanceof TextView) {
            line.append(" text=\"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level of nesting adds two spaces of indent.
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
