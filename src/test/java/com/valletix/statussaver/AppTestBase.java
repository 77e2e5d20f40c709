package com.valletix.statussaver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.valletix.statussaver.activities.MainActivity;
import com.valletix.statussaver.utils.BackPressHelper;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as the host does (the manifest's Application class and provider, then
 * MainActivity) and offers the few steps a user takes: finding what is on screen, waiting for the
 * main looper and the database thread, making files below external storage.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    protected MainActivity startMain() {
        // This must come before the activity is built, so the process lifecycle sees MainActivity
        // start.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /**
     * ProcessLifecycleOwner is one per JVM here, not one per process: the next test's process starts
     * with one that has counted no activity and has no observer of this test's app.
     */
    @After
    public void endProcessLifecycle() {
        try {
            ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
            // A fresh registry drops the observers added by earlier tests and puts the state back
            // to INITIALIZED.
            field("mRegistry").set(owner, new LifecycleRegistry(owner));
            // Zero counters and both flags true are the state of a process with no activity
            // started, so the next start dispatches ON_START again.
            for (String counter : new String[]{"mStartedCounter", "mResumedCounter"})
                field(counter).setInt(owner, 0);
            for (String sent : new String[]{"mPauseSent", "mStopSent"})
                field(sent).setBoolean(owner, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(String name) throws NoSuchFieldException {
        Field field = ProcessLifecycleOwner.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * The app's singletons outlive a test: a selection mode left on would answer the next test's
     * Back key, so every registered handler is fired until none is left.
     */
    @After
    public void leaveSelectionModes() {
        // The loop repeats while some handler still consumes Back, leaving one mode per pass.
        while (BackPressHelper.getInstance().fireOnBackPressedEvent()) {
        }
    }

    /**
     * Half a second of the main looper, drawing a frame every 20 ms as the display would: pager
     * scrolls and view animations only move when the views are drawn.
     */
    protected void idle() {
        // 25 frames of 20 ms make the half second.
        for (int frame = 0; frame < 25; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Only the draw pass matters here, so a Canvas with no bitmap is enough.
            if (activity != null) activity.getWindow().getDecorView().draw(new Canvas());
        }
    }

    /** Runs the main looper until the condition holds, for work that RoomHelper does on its thread. */
    protected void await(BooleanSupplier condition) {
        // This is real time, not looper time, because the database thread runs on the wall clock.
        // The wait is bounded at 5 s.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle lets UI work posted by the finished task run.
        idle();
    }

    /** Makes a small file below external storage, e.g. file("WhatsApp/Media/.Statuses/a.jpg"). */
    protected static File file(String relativePath) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        // Missing folders are created on first use. The content is the path itself, so each file
        // is small and distinct.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(relativePath.getBytes());
        }
        return file;
    }

    /** The views of that type that are on screen now (not on an offscreen pager page). */
    protected <T extends View> java.util.List<T> onScreen(Class<T> type) {
        java.util.List<T> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, java.util.List<T> found) {
        // Hidden views and offscreen pager pages are cut off together with their children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) return;
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), type, found);
    }

    /** The on-screen view whose text is exactly that, clicked. */
    protected void clickText(String text) {
        for (TextView view : onScreen(TextView.class))
            if (view.getText().toString().equalsIgnoreCase(text)) {
                View target = view;
                // The text often sits inside a clickable row or button, so the click goes to the
                // nearest clickable ancestor. If no ancestor is clickable, the topmost view gets
                // the click.
                while (!target.isClickable() && target.getParent() instanceof View)
                    target = (View) target.getParent();
                target.performClick();
                idle();
                return;
            }
        throw new AssertionError("no text on screen: " + text);
    }

    protected java.util.List<String> textsOnScreen() {
        java.util.List<String> texts = new ArrayList<>();
        for (TextView view : onScreen(TextView.class))
            texts.add(view.getText().toString());
        return texts;
    }
}
