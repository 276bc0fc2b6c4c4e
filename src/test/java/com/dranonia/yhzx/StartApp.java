/*
 * Builds MainActivity in Robolectric, prints the loaded URL and whether each main view is shown,
 * then renders the window into a PNG.
 */
package com.dranonia.yhzx;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as Android would, here in Robolectric (README: mvn -q test -Dtest=StartApp).
 * Not a test: it asserts nothing, and its name keeps it out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("web view loaded: " + shadowOf(activity.getmWebView()).getLastLoadedUrl());
        // isShown also requires every ancestor to be visible, so a view inside a hidden container
        // reports not shown.
        for (int id : new int[]{R.id.iv_launch, R.id.root_fl, R.id.pay_fl, R.id.fl_video}) {
            System.out.println(activity.getResources().getResourceEntryName(id)
                    + (activity.findViewById(id).isShown() ? ": shown" : ": not shown"));
        }
        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size from the w360dp-h640dp-xhdpi qualifiers,
        // and NATIVE graphics mode makes draw produce real pixels.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The path is relative to the working directory, and the write throws if target does not
        // exist there.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture of the window: target/start.png");
    }
}
