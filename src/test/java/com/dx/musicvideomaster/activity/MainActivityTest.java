/*
 * Drives MainActivity under Robolectric and checks what a user sees on, or can start from, the
 * home screen. Each test launches a fresh activity with the storage permissions granted and reads
 * the result through shadows: started intents, toasts, dialogs and the grid's child views. The
 * rate-prompt tests move the first_launch time in the prompt_manager preferences back by whole
 * days, so the launch count and the elapsed time can be set without waiting. setUp also tears down
 * Glide's singleton so that image loads from one test cannot complete into the next.
 */
package com.dx.musicvideomaster.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;

import makemyvideostatus.magically.master.videostatusmaker.photovideomaker.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Milliseconds in one day, used to move the stored first launch time into the past.
     */
    private static final long DAY = 86400000L;
    /**
     * Prefix of the web store listing link; the tests append a package name to it.
     */
    private static final String STORE = "http://play.google.com/store/apps/details?id=";
    private final Application app = RuntimeEnvironment.getApplication();
    private final String pkg = app.getPackageName();

    /**
     * setup() runs create, start and resume and makes the window visible, so each call is a full
     * new launch, and each one also counts toward the rate prompt.
     */
    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Before
    public void setUp() throws Exception {
        // Granted by default so that most tests skip the permission request; the permission test
        // denies them again itself.
        shadowOf(app).grantPermissions(MainActivity.permissions);
        // Glide's singleton outlives each test, with loads whose results the looper reset dropped.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        // tearDown is private, so it is reached through reflection and invoked as a static method
        // with a null receiver.
        tearDown.setAccessible(true);
        tearDown.invoke(null);
    }

    @Test
    public void openingAsksForStoragePermissionsAndMakesAppFolder() {
        shadowOf(app).denyPermissions(MainActivity.permissions);
        MainActivity a = launch();
        assertEquals(Arrays.asList(MainActivity.permissions),
                Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions));
        // The folder exists even though the permissions were denied on this launch.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "MusicVideoMaker").isDirectory());

        shadowOf(app).grantPermissions(MainActivity.permissions);
        // With the permissions already granted, a second launch makes no request at all.
        assertNull(shadowOf(launch()).getLastRequestedPermission());
    }

    @Test
    public void gridShowsNineAppsWithLauncherIconWhenUnreachable() throws Exception {
        GridView grid = launch().findViewById(R.id.adGrid);
        String[] titles = {"Music Bit Master - Particle.ly Video Status Maker", "Tips for Live TV - Free Guide 2019",
                "Guide for Live TV", "Fight Photo Editor - Battle Effect Prank", "Glitter Photo Effect Video Maker with Music",
                "Birthday Video Maker with Music", "Rain Photo Effect Video Maker with Music",
                "Valentine Video Maker With Music", "Guide for Netflix - 2019"};
        // An AdapterView only creates child views for visible positions, so nine children means
        // every row is on screen without scrolling.
        assertEquals(9, grid.getChildCount());
        for (int i = 0; i < 9; i++) {
            View cell = grid.getChildAt(i);
            assertEquals(titles[i], ((TextView) cell.findViewById(R.id.mtext)).getText().toString());
            // Every cell matches the first cell's height, so the rows line up whatever the title
            // length.
            assertEquals(grid.getChildAt(0).getHeight(), cell.getHeight());
            ImageView icon = cell.findViewById(R.id.img);
            // Glide keeps its Request in the ImageView's tag. The loop waits up to ten seconds for
            // that request to fail, pumping the looper every 50 ms.
            for (long end = System.currentTimeMillis() + 10000; !((Request) icon.getTag()).isFailed(); ) {
                assertTrue(System.currentTimeMillis() < end);
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            // After the failure the shown drawable is the launcher icon, identified by the
            // resource id its bitmap was created from.
            assertEquals(R.drawable.ic_launcher, shadowOf((BitmapDrawable) icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void adChainEndsOnFallbackImageAndOfflineToasts() {
        MainActivity a = launch();
        // No native ad loads here, so the container stays empty, the fallback image at iv_img
        // stays visible, and no toast is shown while online.
        assertEquals(0, ((android.view.ViewGroup) a.findViewById(R.id.nativeView)).getChildCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_img).getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());

        // Clearing the active network makes the next launch show the offline toast.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        launch();
        assertEquals("Please Connect to Internet...!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void galleryOpensThemes() {
        launch().findViewById(R.id.ivgallery).performClick();
        assertEquals(new ComponentName(app, ThemeActivity.class), shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void albumOpensViewImageOnlineAndOffline() {
        launch().findViewById(R.id.ivalbum).performClick();
        assertEquals(new ComponentName(app, View_ImageActivity.class), shadowOf(app).getNextStartedActivity().getComponent());

        // The album button opens View_ImageActivity whether or not a network is present.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        launch().findViewById(R.id.ivalbum).performClick();
        assertEquals(new ComponentName(app, View_ImageActivity.class), shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void moreOpensPublisherSearchInStoreAppElseOnWeb() {
        launch().findViewById(R.id.ivmore).performClick();
        Intent web = shadowOf(app).getNextStartedActivity();
        // No installed app handles the market link yet, so the click falls back to an implicit web
        // search intent with no component.
        assertNull(web.getComponent());
        assertEquals("http://play.google.com/store/search?q=pub:Sample Apps Studio", web.getDataString());

        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.name = "com.google.android.finsky.Main";
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        store.activityInfo.applicationInfo.packageName = "com.android.vending";
        Uri market = Uri.parse("market://search?q=pub:Sample Apps Studio");
        // Registering a resolver for the market search lets the next launch find a store app. The
        // click then targets that activity explicitly and still carries the market URI.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, market), store);
        launch().findViewById(R.id.ivmore).performClick();
        Intent explicit = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName("com.android.vending", "com.google.android.finsky.Main"), explicit.getComponent());
        assertEquals(market, explicit.getData());
    }

    @Test
    public void rateAndGridCellsOpenStoreListings() {
        MainActivity a = launch();
        a.findViewById(R.id.ivrate).performClick();
        // Rate opens the web listing of this app's own package.
        assertEquals(STORE + pkg, shadowOf(app).getNextStartedActivity().getDataString());

        GridView grid = a.findViewById(R.id.adGrid);
        // The first and last cells, 0 and 8, each open the listing of their own package.
        grid.getChildAt(0).performClick();
        assertEquals(STORE + "musicbit.wavemusic.particle.ly.mbit.bitmaster.photovideomaker", shadowOf(app).getNextStartedActivity().getDataString());
        grid.getChildAt(8).performClick();
        assertEquals(STORE + "tipsnetflix.hd.livetv.netflixguide", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void shareOpensChooserWithPackageInText() {
        launch().findViewById(R.id.ivshare).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Only the end of the text is checked, so the wording before the package name can change
        // without breaking this.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(pkg));
    }

    @Test
    public void exitFinishesAndBackAsksToClose() {
        MainActivity a = launch();
        a.findViewById(R.id.ivexit).performClick();
        // Exit finishes the activity at once, with no dialog.
        assertTrue(a.isFinishing());

        a = launch();
        // Negative comes first, then positive, on the same activity: the negative button must
        // leave the activity running so the second round can open the dialog again.
        for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            a.onBackPressed();
            // The close dialog is the support-library AlertDialog, so it is fetched through
            // ShadowDialog, and its title is found by the alertTitle id.
            android.support.v7.app.AlertDialog d = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Close App", ((TextView) d.findViewById(R.id.alertTitle)).getText().toString());
            d.getButton(button).performClick();
            // Dismissal happens through a posted message, so the looper is idled before isShowing
            // is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(d.isShowing());
            // The activity finishes only for the positive button.
            assertEquals(button == AlertDialog.BUTTON_POSITIVE, a.isFinishing());
        }
    }

    @Test
    public void ratePromptNeedsBothThresholdsAndRateOpensStore() {
        SharedPreferences p = app.getSharedPreferences("prompt_manager", 0);
        launch();
        launch();
        // Moving first_launch back by four days makes the stored time look four days old. Launch
        // three then still shows no prompt.
        p.edit().putLong("first_launch", p.getLong("first_launch", 0) - 4 * DAY).commit();
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Two more days make six in total, and launch four shows the prompt, so the day threshold
        // lies above four days and at most six.
        p.edit().putLong("first_launch", p.getLong("first_launch", 0) - 2 * DAY).commit();
        launch();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the store app's listing of this package through a market link.
        assertEquals("market://details?id=" + pkg, shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void ratePromptOnSecondLaunchAfterDaysAndNeverKeepsItAway() {
        SharedPreferences p = app.getSharedPreferences("prompt_manager", 0);
        launch();
        // Here only two launches happen. After six days the second one already shows the prompt.
        p.edit().putLong("first_launch", p.getLong("first_launch", 0) - 6 * DAY).commit();
        launch();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        // The negative button is "never": after it, a further launch opens no new dialog, so the
        // latest dialog is still the dismissed one.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
        launch();
        assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
    }
}
