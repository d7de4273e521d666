package com.qualezo.fotome;

import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opens the editor as CameraPreview does (base image in App, then ThemeChoose) and lets the main
 * looper and the editor's own threads run.
 */
class EditorSupport {
    static ActivityController<ThemeChoose> openEditor() {
        ((App) RuntimeEnvironment.getApplication()).setBaseImage(Bitmap.createBitmap(960, 960, Bitmap.Config.ARGB_8888));
        ActivityController<ThemeChoose> controller = Robolectric.buildActivity(ThemeChoose.class).setup();
        final ThemeChoose editor = controller.get();
        settle(() -> editor.isPreviewReady);
        return controller;
    }

    /** Marks the editor's hand cursor tutorial as seen. */
    static void skipTutorial() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("isTutorialTheme", false).commit();
    }

    /** Runs the main looper, clock included, until the condition holds (at most 20 s). */
    static void settle(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets animations and delayed work of the given length finish. */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
