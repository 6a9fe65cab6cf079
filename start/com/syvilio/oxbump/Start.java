/*
 * Builds MainActivity through its full start-up, gives the request threads and the main looper
 * time to settle, then reports what the screen shows. It prints the action bar title and tabs,
 * then the text of every visible, non-empty TextView in the decor view. Last, it draws that decor
 * view into a bitmap and saves it as a PNG. The printout and the drawing both read the state the
 * looper reached, so they must come after the wait loop.
 */
package com.syvilio.oxbump;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way its launcher does, under Robolectric with the stand-in server, prints the
 * texts on screen and writes a screenshot to target/start.png. Run it with `mvn -Pstart test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class Start {

    @Test
    public void start() throws Exception {
        // setup() runs create, start, resume and makes the window visible, so the decor view is
        // attached and laid out before it is read or drawn.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Volley answers on its own threads and delivers on the paused main looper.
        for (int i = 0; i < 40; i++) {
            // Forty rounds of 50 ms real sleep and 100 ms of looper time: about two seconds of
            // wall time and four seconds on the looper clock, enough for delayed deliveries to
            // come due.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }

        ActionBar bar = activity.getActionBar();
        StringBuilder tabs = new StringBuilder();
        for (int i = 0; i < bar.getTabCount(); i++) {
            // The selected tab is wrapped in brackets and the others get two leading spaces, so
            // tabs A and B with B selected print as "Title |  A [B]".
            tabs.append(i == bar.getSelectedNavigationIndex() ? " [" : "  ").append(bar.getTabAt(i).getText())
                    .append(i == bar.getSelectedNavigationIndex() ? "]" : "");
        }
        System.out.println(bar.getTitle() + " |" + tabs);
        View root = activity.getWindow().getDecorView();
        printTexts(root);

        // The size comes from the laid-out decor view, which the Config qualifiers set; a width or
        // height of zero would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and the target folder must
        // already exist or FileOutputStream throws.
        File file = new File("target/start.png");
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality argument of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * Depth-first in child order, so texts print in layout order. A view that is not shown skips
     * its whole subtree, and a TextView with text is printed rather than searched; buttons count,
     * as they are TextViews.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
