/*
 * Runs MainActivity the way a launch would under Robolectric with native graphics, pointing
 * PmlpFetcher at a local name registry server. It then lists every visible text and writes the
 * drawn screen to a PNG. Nothing is asserted, so it passes unless a step throws.
 */
package org.zalronex.asuma.namedays;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import namesite.NameRegistryServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher would, with Robolectric as the Android host: prints the texts the
 * first screen shows and saves it as target/screen.png. Name details come from the registry
 * stand-in in stubs/namesite, started on 127.0.0.1. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port. The site is set before the activity is built,
        // so the first screen's fetches reach this server.
        PmlpFetcher.site = "http://127.0.0.1:" + NameRegistryServer.start(0).getAddress().getPort();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        View root = activity.getWindow().getDecorView();
        // Runs the work queued during setup, such as fetch results being posted, before the views
        // are sized and read.
        shadowOf(Looper.getMainLooper()).idle();
        // Measures and lays out once more at the window's own size so later changes are placed
        // before printing and drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the run must start at the project
        // root.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as target/screen.png");
    }

    private static void print(View view) {
        // A view with no visible area is skipped together with all of its children.
        if (!view.getGlobalVisibleRect(new Rect()))
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
