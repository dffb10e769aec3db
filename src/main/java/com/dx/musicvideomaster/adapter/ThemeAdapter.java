/*
 * Backs a RecyclerView of theme choices. Each row shows a thumbnail from the app's assets and a
 * play button whose icon marks the selected row. Tapping the thumbnail or the button stores the
 * row as selectedPosition and rebinds every row, so only that row shows the pause icon. It then
 * passes the theme path, thumb path and premium flag to ThemeActivity.selectTheme. All three lists
 * are read at the same index, while the row count comes from themes alone.
 */
package com.dx.musicvideomaster.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.dx.musicvideomaster.activity.ThemeActivity;
import com.dx.musicvideomaster.utils.ThemeItem;

import java.util.ArrayList;

import makemyvideostatus.magically.master.videostatusmaker.photovideomaker.R;

public class ThemeAdapter extends RecyclerView.Adapter {

    ArrayList<ThemeItem> themes = new ArrayList<>();
    ArrayList<ThemeItem> thumbs = new ArrayList<>();
    ArrayList<ThemeItem> assetItems = new ArrayList<>();
    Context context;
    WindowManager windowManager;
    Display display;
    DisplayMetrics metrics;
    int itemWidth;
    int itemHeight;
    /**
     * Row 0 starts selected, so the first theme shows the pause icon before any tap.
     */
    int selectedPosition = 0;

    @SuppressLint("WrongConstant")
    public ThemeAdapter(Context context, ArrayList<ThemeItem> themes, ArrayList<ThemeItem> thumbs, ArrayList<ThemeItem> assetItems) {
        this.context = context;
        this.themes = themes;
        this.thumbs = thumbs;
        this.assetItems = assetItems;
        windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // A third of the screen width less 30 pixels, by a third of its height; on a 1080x1920
        // screen that is 330 by 640.
        this.itemWidth = (metrics.widthPixels/3) - 30;
        this.itemHeight = metrics.heightPixels/3;
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindViewHolder((ThemeAdapter.ThemeViewHolder)viewHolder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createThemeViewHolder(parent,viewType);
    }

    public ThemeAdapter.ThemeViewHolder createThemeViewHolder(ViewGroup parent, int viewType) {
        return new ThemeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_theme, parent, false));
    }

    @SuppressLint({"WrongConstant"})
    public void bindViewHolder(ThemeViewHolder holder, final int position) {
        // Any exception while binding, such as an index past the end of assetItems, is printed and
        // leaves the row partly bound.
        try {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.itemWidth, itemHeight);
            holder.container.setLayoutParams(layoutParams);
            // The thumbnail takes the same size as its container, centred with a 3-pixel margin on
            // each side.
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(this.itemWidth, itemHeight);
            layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
            layoutParams1.setMargins(3, 3, 3, 3);
            holder.thumbnail.setLayoutParams(layoutParams1);
            String url = assetItems.get(position).getPath();
            holder.playButton.setVisibility(View.VISIBLE);

            Glide.with(context).load(Uri.parse("file:///android_asset/" + url)).into(holder.thumbnail);
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // context must be a ThemeActivity, or the cast in this handler throws
                    // ClassCastException on tap.
                    selectedPosition = position;
                    // Rebinding every row switches the previously selected row back to the play
                    // icon.
                    notifyDataSetChanged();
                    ((ThemeActivity)context).selectTheme(position,themes.get(position).getPath(),thumbs.get(position).getPath(),themes.get(position).isPremium());
                }
            });
            // Performs the same selection as tapping the thumbnail.
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPosition = position;
                    notifyDataSetChanged();
                    ((ThemeActivity)context).selectTheme(position,themes.get(position).getPath(),thumbs.get(position).getPath(),themes.get(position).isPremium());
                }
            });

            holder.progressBar.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.circleborder), PorterDuff.Mode.SRC_IN);

            if(selectedPosition == position){
                holder.playButton.setImageResource(R.drawable.pause_bet);
            }else{
                holder.playButton.setImageResource(R.drawable.pay_bet);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from themes, so thumbs and assetItems need at least as many entries.
        return themes.size();
    }

    public class ThemeViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        RelativeLayout container;
        ImageView playButton;
        ProgressBar progressBar;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            this.container = itemView.findViewById(R.id.rl_imagethumb1);
            this.thumbnail = itemView.findViewById(R.id.ivVideoThumb1);
            this.playButton = itemView.findViewById(R.id.play_view1);
            this.progressBar = itemView.findViewById(R.id.circularProgress);
            sizePlayButton();

        }
         /**
          * Scales from a 1080x1920 design: 125 * 720 / 1080 gives 83 pixels wide on a 720-wide
          * screen, and the height scales the same way against 1920.
          */
         public void sizePlayButton(){
            RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(125*context.getResources().getDisplayMetrics().widthPixels/1080,125*context.getResources().getDisplayMetrics().heightPixels/1920);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            this.playButton.setLayoutParams(params);

        }
    }
}
