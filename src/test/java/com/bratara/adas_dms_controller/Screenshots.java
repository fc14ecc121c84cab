/*
 * Renders an activity's decor view into an ARGB_8888 bitmap, copies its pixels into a
 * BufferedImage and writes that as a PNG file, then returns the file. The view is measured and
 * laid out at its current size first, so later changes appear in the picture.
 */
package com.bratara.adas_dms_controller;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/** Draws an activity's window (needs @GraphicsMode(NATIVE)) into a PNG under ${screenshot.dir}. */
public final class Screenshots {
    private Screenshots() {
    }

    public static File write(Activity activity, String name) throws IOException {
        View view = activity.getWindow().getDecorView();
        // lay out what changed since the last frame
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getWidth(), view.getHeight());
        // createBitmap rejects a zero width or height, so the window must already have a size when
        // this is called.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] argb = new int[w * h];
        // With stride w the pixels are copied row after row, so pixel (x, y) lands at index y * w
        // + x in both images.
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, w, h, argb, 0, w);
        // The screenshot.dir system property chooses the folder; mkdirs creates it on first use
        // and changes nothing when it already exists.
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        File file = new File(dir, name);
        ImageIO.write(image, "png", file);
        return file;
    }
}
