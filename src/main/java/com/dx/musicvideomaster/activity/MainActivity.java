/*
 * Runs the app's home screen. On creation it requests storage permissions, makes a folder named
 * after the app on external storage, and wires buttons that open the theme screen, the album
 * screen (after an interstitial ad), the Play Store and the share sheet. It also fills a grid of
 * other store listings from three index-aligned lists, read by AppGridAdapter. A native ad is
 * loaded into the nativeView container, with the Facebook network tried first and AdMob used when
 * that reports an error. The nativeAd field holds the AdMob native ad on screen until a newer one
 * replaces it or the activity is destroyed. The back key opens a confirmation dialog with its own
 * native ad.
 */
package com.dx.musicvideomaster.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.prompt.core.PromptManager;
import com.dx.musicvideomaster.ads.AdManager;
import com.dx.musicvideomaster.utils.ExpandableHeightGridView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import makemyvideostatus.magically.master.videostatusmaker.photovideomaker.R;

@SuppressLint({"WrongConstant"})
public class MainActivity extends AppCompatActivity {
    // onRequestPermissionsResult compares against this code, but requestStoragePermissions sends
    // its request with code 1, so the folder creation there is keyed to 1.
    public static int permissionRequestCode = 14;
    // Both storage permissions are checked and requested together; countUngrantedPermissions sums
    // their check results to decide whether a request is needed.
    public static String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    String appName;
    ImageView galleryButton, albumButton;
    ImageView fallbackImage;
    ExpandableHeightGridView adGrid;
    ScrollView mainScroll;
    // titles, imageUrls and packageNames are parallel lists: index i in each describes the same
    // grid entry. AppGridAdapter takes its count from titles alone, so the other two lists must
    // hold at least as many items.
    ArrayList<String> titles = new ArrayList<>();
    ArrayList<String> imageUrls = new ArrayList<>();
    ArrayList<String> packageNames = new ArrayList<>();
    private RelativeLayout nativeAdContainer;
    // Kept so the AdMob native ad can be destroyed when a newer one loads or when the activity is
    // destroyed.
    private UnifiedNativeAd nativeAd;

    // Sums the permission check results; a non-zero total means at least one permission is not granted.
    public static int countUngrantedPermissions(String[] permissions, Context context) {
        int index = 0;
        int total = 0;

        for (int length = permissions.length; index < length; ++index) {
            // checkSelfPermission returns 0 when granted and -1 when denied, so each denied
            // permission lowers the total by one. With both storage permissions denied the total
            // is -2, with one denied it is -1, and an empty array gives 0.
            total += ContextCompat.checkSelfPermission(context, permissions[index]);
        }

        return total;
    }

    @SuppressLint({"WrongConstant"})
    public static void shareApp(Activity activity) {
        // A null activity is ignored. Any exception while building or starting the chooser is
        // printed and swallowed, so sharing fails silently.
        if (activity != null) {
            try {
                StringBuilder message = new StringBuilder();
                message.append("Hi,Check out this awesome App ,available at Google Play store for FREE \nhttp://play.google.com/store/apps/details?id=");
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.setType("text/plain");
                // The app's own package name is appended to the store link, which ends in "id=",
                // so the shared text points at this app's listing. The chooser is started with
                // request code 200.
                shareIntent.putExtra(Intent.EXTRA_TEXT, message.toString() + activity.getPackageName());
                activity.startActivityForResult(Intent.createChooser(shareIntent, "Share via"), 200);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

    }

    @SuppressLint({"WrongConstant"})
    public static void openStoreListing(Activity activity, String packageName) {
        // Both branches try the web store URL first and fall back to the market URI only when
        // starting the first activity throws. A null packageName is replaced by this app's own
        // package. When getPackageName itself throws, the web attempt is skipped and the market
        // attempt runs directly.
        if (packageName == null) {
            boolean hasPackageName = true;
            try {
                packageName = activity.getPackageName();
            } catch (Exception e) {
                hasPackageName = false;
            }

            if (hasPackageName) {
                try {
                    // startActivity throws ActivityNotFoundException when nothing handles the URL;
                    // the empty catch below turns that into the market-URI attempt.
                    Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
                    webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(webIntent);
                    return;
                } catch (Exception e) {
                    // fall back to the market URI below
                }
            }

            try {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(marketIntent);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        } else {
            Intent storeIntent;
            try {
                // A non-null package is used as given. The rate button and grid rows both call
                // this branch.
                storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
                storeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(storeIntent);
                return;
            } catch (Exception e) {
                try {
                    storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                    storeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(storeIntent);
                    return;
                } catch (Exception e2) {
                    e2.printStackTrace();
                    return;
                }
            }
        }
    }

    // Registers the media, headline, call-to-action and icon views with the ad view, then fills
    // them from the ad.
    private void populateNativeAdView(UnifiedNativeAd ad, UnifiedNativeAdView adView) {
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        // A missing call to action is hidden with INVISIBLE, so it keeps its space in the layout.
        // A missing icon below uses GONE, so it collapses.
        if (ad.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
        }

        if (ad.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Called after every asset view is registered and filled, binding the ad to this view.
        adView.setNativeAd(ad);
        VideoController videoController = ad.getVideoController();
        // Video callbacks are attached only when the ad carries video; the end callback does
        // nothing beyond the default.
        if (videoController.hasVideoContent()) {
            videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }

    }

    // Tries the Facebook native ad first; on error falls back to the AdMob native ad.
    private void showNativeAd(boolean useFacebook, boolean useAdmob) {
        // The two flags pick the network: (true, any) loads the Facebook ad, (false, true) loads
        // AdMob, and (false, false) does nothing. onCreate passes (true, false), so AdMob is
        // reached only through the Facebook error callback.
        try {
            if (!useFacebook) {
                if (useAdmob) {
                    this.fallbackImage.setVisibility(View.GONE);
                    this.loadAdmobNativeAd();
                }
            } else {
                this.fallbackImage.setVisibility(View.GONE);
                AdManager.loadNativeAd(this, this.nativeAdContainer, new NativeAdListener() {
                    public void onAdClicked(Ad ad) {
                    }

                    public void onAdLoaded(Ad ad) {
                    }

                    public void onError(Ad ad, AdError error) {
                        // The fallback call passes useFacebook false, so this recursion goes only
                        // one level deep.
                        MainActivity.this.showNativeAd(false, true);
                    }

                    public void onLoggingImpression(Ad ad) {
                    }

                    public void onMediaDownloaded(Ad ad) {
                    }
                });
            }
        } catch (Exception e) {
            // Only exceptions thrown while starting the load land here and hide the container.
            // Load failures reported later go through onError instead.
            this.nativeAdContainer.setVisibility(View.GONE);
        }

    }

    private void loadAdmobNativeAd() {
        // Requests one unified native ad with default video options. The result is shown in the
        // nativeView container, and a failed load shows fallbackImage instead.
        AdLoader.Builder builder = new AdLoader.Builder(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd loadedAd) {
                // The previous ad is destroyed before the reference is replaced, so at most one
                // AdMob native ad is held at a time.
                if (MainActivity.this.nativeAd != null) {
                    MainActivity.this.nativeAd.destroy();
                }

                MainActivity.this.nativeAd = loadedAd;
                // Looks up the same nativeView id that onCreate stores in nativeAdContainer.
                RelativeLayout container = MainActivity.this.findViewById(R.id.nativeView);
                UnifiedNativeAdView adView = (UnifiedNativeAdView) MainActivity.this.getLayoutInflater().inflate(R.layout.nativeads_admob, null);
                MainActivity.this.populateNativeAdView(loadedAd, adView);
                // Clearing first leaves the container holding only the newly inflated ad view,
                // whatever it showed before.
                container.removeAllViews();
                container.addView(adView);
            }
        });
        VideoOptions videoOptions = (new VideoOptions.Builder()).build();
        NativeAdOptions adOptions = (new NativeAdOptions.Builder()).setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);
        builder.withAdListener(new AdListener() {
            public void onAdFailedToLoad(int errorCode) {
                // The fallback image reappears here because showNativeAd hid it before the load
                // started.
                MainActivity.this.fallbackImage.setVisibility(View.VISIBLE);
                Log.v("fail", "fail");
            }
        }).build().loadAd((new AdRequest.Builder()).build());
    }

    // Opens the Play Store app directly when available, otherwise the web store.
    public void openDeveloperPage(boolean searchByPublisher, String publisherName) {
        Intent intent;
        if (searchByPublisher) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + publisherName));
        } else {
            StringBuilder uriBuilder = new StringBuilder();
            uriBuilder.append("market://details?id=");
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriBuilder.toString() + this.getPackageName()));
        }

        PackageManager packageManager = this.getPackageManager();
        boolean launched = false;
        // Lists every activity that can handle the market URI and picks the first one belonging to
        // the com.android.vending package. The intent is pinned to that component, so no chooser
        // appears.
        Iterator<ResolveInfo> iterator = packageManager.queryIntentActivities(intent, 0).iterator();

        while (iterator.hasNext()) {
            ResolveInfo resolveInfo = iterator.next();
            if (resolveInfo.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                ComponentName component = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                // The flags start the store in its own task, bringing an existing one to the front
                // and clearing activities above the target.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setComponent(component);
                this.startActivity(intent);
                launched = true;
                break;
            }
        }

        // When no matching store activity was found, the same request is sent as a web URL. The
        // publisher search uses http and the details page uses https.
        if (!launched) {
            if (searchByPublisher) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:" + publisherName));
            } else {
                StringBuilder webUriBuilder = new StringBuilder();
                webUriBuilder.append("https://play.google.com/store/apps/details?id=");
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUriBuilder.toString() + this.getPackageName()));
            }

            // There is no try block here, so if nothing handles the web URL the exception reaches
            // the caller.
            this.startActivity(intent);
        }

    }

    // Appends nine entries, each adding one value to every parallel list in the same order, which
    // keeps indexes aligned. onCreate calls it once before the adapter is set; a second call would
    // duplicate every entry.
    public void populateAppList() {
        this.titles.add("Music Bit Master - Particle.ly Video Status Maker");
        this.imageUrls.add("https://lh3.googleusercontent.com/BA8sVknTMVywoi-HOnDkyrzrLBRTBawdjwsASOGJeP-QbApyemDyBGAMe-SAV6PtUg=s180-rw");
        this.packageNames.add("musicbit.wavemusic.particle.ly.mbit.bitmaster.photovideomaker");
        this.titles.add("Tips for Live TV - Free Guide 2019");
        this.imageUrls.add("https://lh3.googleusercontent.com/ABx23hz3GwWaKjgN4g2dks2mUXkMs6ez9c3sqFcNnPJ4h5akBp4QJVblCBzcVyF7shmC=s180-rw");
        this.packageNames.add("airteltvtips.livetv.airteltv.tips.guide");
        this.titles.add("Guide for Live TV");
        this.imageUrls.add("https://lh3.googleusercontent.com/1m4dcqgtmtF2MTMlK1rrPg1kUJRfZwASO1Dy6Hm66Ec5AW4pSU3eQ0_CajMpE2Q1Sew=s180-rw");
        this.packageNames.add("thoptvguide.hd.livetv.thoptv.livetvchannels.hindiguide");
        this.titles.add("Fight Photo Editor - Battle Effect Prank");
        this.imageUrls.add("https://lh3.googleusercontent.com/sEm6_KABLEBlWkmYYMb5AuW1gFRcYyZNDdi081wVF6e8oSelfEeLzzjKRXIkbz-vf6g=s180-rw");
        this.packageNames.add("fightbattle.fight.battle.fightphotoeditor");
        this.titles.add("Glitter Photo Effect Video Maker with Music");
        this.imageUrls.add("https://lh3.googleusercontent.com/u_qKlndTyY01r02Xq43FL-3YJhflM6tcmdYbwZoctCPPlou4rNWX6XIx1NMwN2OcLfw=s180-rw");
        this.packageNames.add("glittereffect.videomaker.withmusic.videoeffect.glitterphotoeffect");
        this.titles.add("Birthday Video Maker with Music");
        this.imageUrls.add("https://lh3.googleusercontent.com/jElHkPPzze3DYchPFmvn041hqgHLwRXT0fuR8oa6ItVT6QsB4AQyUOlNP_1ei-3JipCT=s180-rw");
        this.packageNames.add("birthdayeffect.videomaker.withmusic.videoeffect.birthdayphotoeffect");
        this.titles.add("Rain Photo Effect Video Maker with Music");
        this.imageUrls.add("https://lh3.googleusercontent.com/8dsj9v9R6mL4xc6wHDdQWov1gyH-ewsdEIvMnMq0JtUPF_zLTx4oIHRdrrTFr_icHQ=s180-rw");
        this.packageNames.add("raineffect.videomaker.withmusic.videoeffect.rainphotoeffect.naturephotoeffect");
        this.titles.add("Valentine Video Maker With Music");
        this.imageUrls.add("https://lh3.googleusercontent.com/XO9rLb0bgbNBaB95EY8VFla2-B5ze5sREa9oZ4W5zE2Nr7anTi5w9oH29tqNRlgaZsou=s180-rw");
        this.packageNames.add("valentineeffect.videomaker.withmusic.videoeffect.valentinephotoeffect");
        this.titles.add("Guide for Netflix - 2019");
        this.imageUrls.add("https://lh3.googleusercontent.com/pu6vGhw9a-XEGopKCjRNmzaNnUFdH17CF67cSzDoM2fhvPctKakYoBHTUlgB4rJXIPI=s180-rw");
        this.packageNames.add("tipsnetflix.hd.livetv.netflixguide");
    }

    public void requestStoragePermissions() {
        // Asks only on API 21 and above, and only when the summed check is non-zero. For example,
        // with both permissions granted the sum is 0 and no dialog appears.
        if (Build.VERSION.SDK_INT >= 21 && countUngrantedPermissions(permissions, this) != 0) {
            this.requestPermissions(permissions, 1);
        }

    }

    // Replaces the default back behavior, which would finish the activity, with a confirmation
    // dialog.
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.exitdialog_layout, null);
        final RelativeLayout dialogAdContainer = dialogView.findViewById(R.id.nativeView);
        // The dialog's own nativeView container gets a Facebook native ad, and the container is
        // hidden if loading fails. There is no AdMob fallback here.
        AdManager.loadNativeAd(this, dialogAdContainer, new NativeAdListener() {
            public void onAdClicked(Ad ad) {
            }

            public void onAdLoaded(Ad ad) {
            }

            public void onError(Ad ad, AdError error) {
                dialogAdContainer.setVisibility(View.GONE);
            }

            public void onLoggingImpression(Ad ad) {
            }

            public void onMediaDownloaded(Ad ad) {
            }
        });
        builder.setView(dialogView);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        // setCancelable(false) stops the back key and outside touches from dismissing the dialog,
        // so only Yes (finish) or No (cancel) closes it.
        builder.setMessage("Are you sure you want to close this App?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.this.finish();
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setTitle("Close App");
        dialog.show();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below.
        this.setContentView(R.layout.activity_main);
        // The permission dialog is asynchronous, so the folder creation just below may run before
        // the user has answered.
        this.requestStoragePermissions();
        this.albumButton = this.findViewById(R.id.ivalbum);
        this.galleryButton = this.findViewById(R.id.ivgallery);
        this.appName = this.getResources().getString(R.string.app_name);
        // Creates a folder named after app_name at the root of external storage. mkdirs also
        // creates missing parents, and its result is not checked. Before storage permission is
        // granted it fails; onRequestPermissionsResult makes the folder once it is.
        File photoFile = new File(Environment.getExternalStorageDirectory() + File.separator + this.appName);
        if (!photoFile.exists()) {
            photoFile.mkdirs();
        }
        this.galleryButton.setOnClickListener(new OnClickListener() {
            public void onClick(View clickedView) {
                MainActivity.this.startActivity(new Intent(MainActivity.this, ThemeActivity.class));
            }
        });
        this.albumButton.setOnClickListener(new OnClickListener() {
            public void onClick(View clickedView) {
                // While the network is available, View_ImageActivity is started when the
                // interstitial is dismissed or fails, so navigation happens whether or not an ad
                // shows. Offline it is started at once.
                if (AdManager.isNetworkAvailable()) {
                    if (AdManager.facebookInterstitial.isAdLoaded()) {
                        AdManager.showFacebookInterstitial(new InterstitialAdListener() {
                            public void onAdClicked(Ad ad) {
                            }

                            public void onAdLoaded(Ad ad) {
                            }

                            public void onError(Ad ad, AdError error) {
                                MainActivity.this.startActivity(new Intent(MainActivity.this, View_ImageActivity.class));
                            }

                            public void onInterstitialDismissed(Ad ad) {
                                MainActivity.this.startActivity(new Intent(MainActivity.this, View_ImageActivity.class));
                            }

                            public void onInterstitialDisplayed(Ad ad) {
                            }

                            public void onLoggingImpression(Ad ad) {
                            }
                        });
                    } else {
                        AdManager.showAdmobInterstitial(new AdListener() {
                            public void onAdClosed() {
                                MainActivity.this.startActivity(new Intent(MainActivity.this, View_ImageActivity.class));
                            }

                            public void onAdFailedToLoad(int errorCode) {
                                MainActivity.this.startActivity(new Intent(MainActivity.this, View_ImageActivity.class));
                            }
                        });
                    }
                } else {
                    MainActivity.this.startActivity(new Intent(MainActivity.this, View_ImageActivity.class));
                }

            }
        });
        // Opens a store search for the publisher name.
        this.findViewById(R.id.ivmore).setOnClickListener(new OnClickListener() {
            public void onClick(View clickedView) {
                MainActivity.this.openDeveloperPage(true, "Sample Apps Studio");
            }
        });
        this.findViewById(R.id.ivexit).setOnClickListener(new OnClickListener() {
            public void onClick(View clickedView) {
                MainActivity.this.finish();
            }
        });
        this.findViewById(R.id.ivrate).setOnClickListener(new OnClickListener() {
            public void onClick(View clickedView) {
                // Passes a non-null package, so openStoreListing opens this app's own listing.
                MainActivity.openStoreListing(MainActivity.this, MainActivity.this.getPackageName());
            }
        });
        this.findViewById(R.id.ivshare).setOnClickListener(new OnClickListener() {
            public void onClick(View clickedView) {
                MainActivity.shareApp(MainActivity.this);
            }
        });
        this.adGrid = this.findViewById(R.id.adGrid);
        this.mainScroll = this.findViewById(R.id.mainScroll);
        // The lists must be filled before the adapter is attached, because getCount reads
        // titles.size().
        this.populateAppList();
        this.adGrid.setExpanded(true);
        this.adGrid.setAdapter(new AppGridAdapter());
        (new Handler()).postDelayed(new Runnable() {
            public void run() {
                MainActivity.this.mainScroll.scrollTo(0, 0);
            }
        }, 500L);
        // The prompt manager is initialized, told about onCreate and asked to show itself, in that
        // order.
        PromptManager.init(new PromptManager.Config(5, 2));
        PromptManager.onCreate(this);
        PromptManager.showIfNeeded(this);
        // Both views must be assigned before showNativeAd, which uses them.
        this.fallbackImage = this.findViewById(R.id.iv_img);
        this.nativeAdContainer = this.findViewById(R.id.nativeView);
        // Ads are loaded only while the network is available. Offline, a toast is shown and no ad
        // request is made.
        if (AdManager.isNetworkAvailable()) {
            showNativeAd(true, false);
        } else {
            Toast.makeText(this, "Please Connect to Internet...!", Toast.LENGTH_SHORT).show();
        }
    }

    protected void onDestroy() {
        // Releases the AdMob native ad held in nativeAd before the activity goes away.
        if (this.nativeAd != null) {
            this.nativeAd.destroy();
        }

        super.onDestroy();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked. It belongs to WRITE_EXTERNAL_STORAGE, the first
        // entry of the requested array. The length check covers an empty result array, which
        // Android returns when a request is interrupted. On a grant, the folder that onCreate
        // could not create is made.
        if (requestCode == 1) {
            int length = grantResults.length;
            if (length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new File(Environment.getExternalStorageDirectory() + File.separator + this.appName).mkdirs();
            }
        }

        if (requestCode == MainActivity.permissionRequestCode) {
            int firstResult = grantResults[0];
        }

    }

    // Binds the parallel lists to the grid. Each row shows a title and an icon loaded from its
    // URL, and a tap opens the Play Store listing for that row's package.
    private class AppGridAdapter extends BaseAdapter {
        private LayoutInflater inflater = (LayoutInflater) MainActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public AppGridAdapter() {
        }

        public String getTitle(int position) {
            return MainActivity.this.titles.get(position);
        }

        /**
         * Only titles sets the count; imageUrls and packageNames are indexed by the same
         * positions.
         */
        public int getCount() {
            return MainActivity.this.titles.size();
        }

        public Object getItem(int position) {
            return this.getTitle(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public int getItemViewType(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            MainActivity.ViewHolder holder = new MainActivity.ViewHolder();
            if (convertView == null) {
                holder = new MainActivity.ViewHolder();
                convertView = this.inflater.inflate(R.layout.list_item_type, null);
                convertView.setTag(holder);
            } else {
                // A recycled row already carries its holder as a tag, set when the row was first
                // inflated.
                holder = (MainActivity.ViewHolder) convertView.getTag();
            }

            holder.title = convertView.findViewById(R.id.mtext);
            holder.icon = convertView.findViewById(R.id.img);
            convertView.setTag(holder);
            holder.title.setText(MainActivity.this.titles.get(position));
            // The launcher icon is shown while the image loads and stays if the load fails.
            Glide.with(MainActivity.this).load(MainActivity.this.imageUrls.get(position)).placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher).into(holder.icon);
            // The listener is set again on every bind, so a recycled row opens the package at its
            // current position, which is captured here as a final value.
            convertView.setOnClickListener(new OnClickListener() {
                public void onClick(View clickedView) {
                    MainActivity.openStoreListing(MainActivity.this, MainActivity.this.packageNames.get(position));
                }
            });
            return convertView;
        }
    }

    // Holds a row's title and icon views and is stored as the row view's tag.
    public static class ViewHolder {
        public TextView title;
        public ImageView icon;
    }
}
