/*
 * Starts the launcher activity under Robolectric on a 360x640dp extra-high-density screen, then
 * dumps what a user would see, as text on standard output and as a PNG. The provider is set up
 * before the activity so that ProcessLifecycleOwner exists and the observer that AppOpenManager
 * adds gets ON_START. The looper is idled before drawing so that posted work has landed.
 */
package com.valletix.statussaver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): does the host's part of starting the app. Robolectric creates the
 * Application class named in the manifest; this creates the manifest's provider, starts the
 * MAIN/LAUNCHER activity, lets the main looper run, prints the texts on screen and writes the screen
 * to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        // The launcher comes from the manifest through the package manager, so no activity class
        // is named here; launch is null when there is no MAIN/LAUNCHER entry.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible, so it has a
        // laid-out window to draw.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Three seconds of main-looper time run anything posted with up to that delay, such as the
        // toasts Helper posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        // The bitmap takes the decor view's laid-out size; at xhdpi (density 2.0), 360x640dp is
        // 720x1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target folder must already exist, because FileOutputStream does not create
        // directories.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/start-screen.png");
    }

    private static void printTexts(View view) {
        // A hidden or off-screen view is skipped with all its children, so offscreen pager pages
        // print nothing.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        // Empty texts are left out, so only visible words are printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
