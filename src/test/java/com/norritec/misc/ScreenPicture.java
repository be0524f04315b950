/*
 * Measures and lays out the activity's decor view at exactly 480 x 800 pixels and draws it into a
 * bitmap of that size. It writes the bitmap as a PNG to target/name under the working directory
 * and returns that absolute file. The layout also gives each view in the window a size, which a
 * later draw of a single view needs.
 */
package com.norritec.misc;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/** Draws an activity's window at 480 x 800 into a PNG under target/ (a real picture under GraphicsMode NATIVE). */
public final class ScreenPicture {
    private ScreenPicture() {
    }

    public static File save(Activity activity, String name) throws Exception {
        View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target", name).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The assertion fails the test if the PNG cannot be encoded.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        return png;
    }
}
