// Stand-in for com.prompt.core.PromptManager, a rate-the-app prompt. It asks the user to rate the
// app once it has been installed for Config's number of days and launched its number of times.
package com.prompt.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class PromptManager {
    private static final String PREFS_NAME = "prompt_manager";
    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_OPT_OUT = "opt_out";

    private static Config config = new Config(0, 0);

    public static class Config {
        final int daysUntilPrompt;
        final int launchesUntilPrompt;

        public Config(int daysUntilPrompt, int launchesUntilPrompt) {
            this.daysUntilPrompt = daysUntilPrompt;
            this.launchesUntilPrompt = launchesUntilPrompt;
        }
    }

    public static void init(Config config) {
        PromptManager.config = config;
    }

    // Counts a launch; the first call also stores the first-launch time.
    public static void onCreate(Context context) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (prefs.getLong(KEY_FIRST_LAUNCH, 0) == 0) {
            editor.putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis());
        }
        editor.putInt(KEY_LAUNCH_COUNT, prefs.getInt(KEY_LAUNCH_COUNT, 0) + 1);
        editor.apply();
    }

    // Shows the prompt once both thresholds are met, unless the user has ended it for good.
    public static void showIfNeeded(final Activity activity) {
        final SharedPreferences prefs = getPrefs(activity);
        long installedMillis = System.currentTimeMillis() - prefs.getLong(KEY_FIRST_LAUNCH, 0);
        if (prefs.getBoolean(KEY_OPT_OUT, false)
                || prefs.getInt(KEY_LAUNCH_COUNT, 0) < config.launchesUntilPrompt
                || installedMillis < config.daysUntilPrompt * 86400000L) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setMessage("If you enjoy using this app, please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_OPT_OUT, true).apply();
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Days and launches are counted again from now.
                        prefs.edit().putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis())
                                .putInt(KEY_LAUNCH_COUNT, 0).apply();
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_OPT_OUT, true).apply();
                    }
                })
                .show();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
