/*
 * Checks CropImageActivitymain.trimTransparent on three bitmaps. A fully opaque one keeps its
 * 40x60 size. One with two opaque pixels on a transparent field is cut to the box those pixels
 * span. A fully transparent one is rejected with IllegalArgumentException.
 */
package com.dx.musicvideomaster.activity;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CropImageActivityTest {

    @Test
    public void trimTransparentKeepsExactlyTheOpaquePart() {
        Bitmap opaque = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        opaque.eraseColor(Color.RED);
        Bitmap kept = CropImageActivitymain.trimTransparent(opaque);
        assertEquals(40, kept.getWidth());
        assertEquals(60, kept.getHeight());

        // A new ARGB_8888 bitmap starts fully transparent, so only the two set pixels are opaque.
        Bitmap framed = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        framed.setPixel(3, 5, Color.BLUE);
        framed.setPixel(30, 50, Color.GREEN);
        Bitmap trimmed = CropImageActivitymain.trimTransparent(framed);
        // The box runs from (3,5) to (30,50) inclusive: width 30-3+1 = 28 and height 50-5+1 = 46,
        // with the corner pixels landing at (0,0) and (27,45).
        assertEquals(28, trimmed.getWidth());
        assertEquals(46, trimmed.getHeight());
        assertEquals(Color.BLUE, trimmed.getPixel(0, 0));
        assertEquals(Color.GREEN, trimmed.getPixel(27, 45));

        try {
            CropImageActivitymain.trimTransparent(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
