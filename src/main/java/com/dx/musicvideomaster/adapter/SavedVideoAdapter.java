/*
 * Backs a RecyclerView grid of saved videos given as file paths, with thumbnails loaded by Glide.
 * Binding a row attaches three click handlers. The row opens SaveVideoActivity with the path as
 * the videopath extra, share sends the file through a chooser, and delete removes it from disk and
 * from the list. The list passed in is held directly, so removals here also change the caller's
 * list. The currentFile field is overwritten by each bind and each click, and only the handler
 * that is running reads it.
 */
package com.dx.musicvideomaster.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dx.musicvideomaster.activity.SaveVideoActivity;

import java.io.File;
import java.util.ArrayList;

import makemyvideostatus.magically.master.videostatusmaker.photovideomaker.R;

public class SavedVideoAdapter extends RecyclerView.Adapter {
    Context context;
    ArrayList<String> videoPaths = new ArrayList<>();
    Display display;
    int itemHeight;
    int itemWidth;
    DisplayMetrics metrics;
    WindowManager windowManager;
    File currentFile;

    @SuppressLint({"WrongConstant"})
    public SavedVideoAdapter(Context context, ArrayList<String> videoPaths) {
        this.context = context;
        this.videoPaths = videoPaths;
        this.windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        this.display = this.windowManager.getDefaultDisplay();
        this.metrics = new DisplayMetrics();
        this.display.getMetrics(this.metrics);
        // Half the screen width, and half the height less 160 pixels; on a 1080x1920 screen that
        // is 540 by 800.
        this.itemWidth = this.metrics.widthPixels / 2;
        this.itemHeight = (this.metrics.heightPixels / 2) - 160;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        // RecyclerView hands in the base holder type; the cast holds because onCreateViewHolder
        // always builds a SavedVideoViewHolder.
        bindViewHolder((SavedVideoAdapter.SavedVideoViewHolder)viewHolder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSavedVideoViewHolder(parent,viewType);
    }

    public SavedVideoViewHolder createSavedVideoViewHolder(ViewGroup parent, int viewType) {
        return new SavedVideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_image, parent, false));
    }

    public void bindViewHolder(SavedVideoViewHolder holder, final int position) {
        this.currentFile = new File(this.videoPaths.get(position));
        // Glide is given the file path string and loads the thumbnail into the holder's image
        // view.
        Glide.with(context).load(this.videoPaths.get(position)).placeholder(Color.BLUE).into(holder.thumbnail);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SaveVideoActivity.class);
                // position is captured when the row is bound, so each handler uses the index from
                // that row's last bind.
                intent.putExtra("videopath", videoPaths.get(position));
                context.startActivity(intent);
            }
        });

        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                currentFile = new File(videoPaths.get(position));
                if (currentFile.exists()) {
                    Log.e("Share Video FIle", "Exists");
                    Uri videoUri = null;
                    // From API 23 the file is shared through a FileProvider with the authority
                    // packageName + ".provider", which must match a provider the app declares or
                    // getUriForFile throws; older versions share a plain file URI.
                    if (Build.VERSION.SDK_INT >= 23) {
                        videoUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", currentFile);
                    }else{
                        videoUri = Uri.fromFile(currentFile);
                    }
                    shareIntent.setType("video/mp4");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                    // The share text carries the app name and a store link built from the package
                    // name.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + " Try it Now : https://play.google.com/store/apps/details?id=" + context.getPackageName());
                    context.startActivity(Intent.createChooser(shareIntent, "Share video using"));
                    return;
                }
                Toast.makeText(context, "File Does Not Exist!!", Toast.LENGTH_SHORT).show();
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                currentFile = new File(videoPaths.get(position));
                // A file that is still there after the delete keeps its row.
                if (!currentFile.delete() && currentFile.exists()) {
                    Toast.makeText(context, "Video could not be deleted", Toast.LENGTH_SHORT).show();
                    return;
                }
                // On API 19 and up only the deleted path is rescanned; older versions broadcast a
                // media-mounted event for the whole external storage root.
                if (Build.VERSION.SDK_INT >= 19) {
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    mediaScanIntent.setData(Uri.fromFile(currentFile));
                    context.sendBroadcast(mediaScanIntent);
                } else {
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + String.valueOf(Environment.getExternalStorageDirectory()))));
                }
                // Removing by index shifts later paths down by one; notifyItemRangeChanged rebinds
                // the rows from this position on, so their click handlers capture the new indexes.
                videoPaths.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, videoPaths.size());
            }
        });
    }

    @Override
    public int getItemCount() {
        return videoPaths.size();
    }

    public class SavedVideoViewHolder extends RecyclerView.ViewHolder {
        ImageView deleteButton;
        RelativeLayout container;
        ImageView playButton;
        ImageView playThumb;
        ImageView shareButton;
        ImageView thumbnail;

        public SavedVideoViewHolder(View itemView) {
            super(itemView);
            this.container = itemView.findViewById(R.id.rl_imagethumb);
            this.thumbnail = itemView.findViewById(R.id.ivVideoThumb);
            this.shareButton = itemView.findViewById(R.id.ivBtnshare);
            this.deleteButton = itemView.findViewById(R.id.ivBtnDelete);
            this.playButton = itemView.findViewById(R.id.play_view);
            this.playThumb = itemView.findViewById(R.id.imageViewPlayThumb);
            sizeButtons();
        }

        /**
         * Scales the buttons from a 1080x1920 design. Share and delete get 75 * widthPixels / 1080
         * by 75 * heightPixels / 1920, which is 50x50 on a 720x1280 screen, and play gets 125,
         * about 83x83 there. Multiplying before dividing keeps integer rounding to a single step.
         */
        public void sizeButtons() {
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(
                    75 * SavedVideoAdapter.this.context.getResources().getDisplayMetrics().widthPixels / 1080,
                    75 * SavedVideoAdapter.this.context.getResources().getDisplayMetrics().heightPixels / 1920);
            // The 5-pixel margins sit on the sides that face each other: right of share, left of
            // delete.
            layoutParams.setMargins(0, 0, 5, 0);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            this.shareButton.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams layoutParams2 =
                    new RelativeLayout.LayoutParams(
                    75 * SavedVideoAdapter.this.context.getResources().getDisplayMetrics().widthPixels / 1080,
                    75 * SavedVideoAdapter.this.context.getResources().getDisplayMetrics().heightPixels / 1920);
            layoutParams2.setMargins(5, 0, 0, 0);
            layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
            this.deleteButton.setLayoutParams(layoutParams2);
            RelativeLayout.LayoutParams layoutParams3 =
                    new RelativeLayout.LayoutParams(
                    125 * SavedVideoAdapter.this.context.getResources().getDisplayMetrics().widthPixels / 1080,
                    125 * SavedVideoAdapter.this.context.getResources().getDisplayMetrics().heightPixels / 1920);
            layoutParams3.addRule(RelativeLayout.CENTER_IN_PARENT);
            this.playButton.setLayoutParams(layoutParams3);
        }
    }
}
