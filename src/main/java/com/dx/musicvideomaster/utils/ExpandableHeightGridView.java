/*
 * When expanded is set, the grid's height follows its content: onMeasure measures against an
 * almost unbounded height and writes the result into the layout params. Otherwise the normal
 * GridView measure runs. A call to setExpanded takes effect at the next measure pass.
 */
package com.dx.musicvideomaster.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * A GridView that, once expanded, measures to the full height of all its rows instead of
 * scrolling itself, so inside a ScrollView every row shows and the page scrolls as one.
 */
public class ExpandableHeightGridView extends GridView {
    /**
     * False by default, so the grid behaves like a plain GridView until setExpanded(true) is
     * called.
     */
    boolean expanded = false;

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // AT_MOST with a very large bound lets the grid sum the height of every row. The
            // value is shifted right by two because the top two bits of a measure spec hold the
            // mode.
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
            ViewGroup.LayoutParams params = getLayoutParams();
            // The measured height is stored in the layout params so that later layouts by the
            // parent keep the full height.
            params.height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
