/*
 * Test helpers that drive the app under Robolectric. launch resolves and sets up the launcher
 * activity, and awaitStartedActivity then pumps the main looper until some activity is started.
 * await pumps the looper until a condition holds, and start brings up a named activity. Tests that
 * expect the app to proceed without asking for permission call grantStorage before launch;
 * installMusically registers a launchable package for code that looks it up.
 */
package com.midevio.musicallydownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as the launcher does: the manifest's launcher activity, in the application that
 * Robolectric created from the manifest.
 */
public final class Launcher {

    private Launcher() {
    }

    /**
     * Grants both storage permissions to the shadow application, so permission checks made
     * afterwards report them granted.
     */
    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @SuppressWarnings("unchecked")
    public static ActivityController<Activity> launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // Resolves the MAIN/LAUNCHER activity declared in the manifest; with none declared the
        // intent is null and the next line throws NullPointerException.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible, so the activity's start-up
        // work has begun when this returns.
        return (ActivityController<Activity>) Robolectric.buildActivity(type, intent).setup();
    }

    /** Lets the main looper's clock run in 100 ms steps until some activity is started. */
    public static Intent awaitStartedActivity() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Up to 200 steps of 100 ms of looper time, 20 s in all. Each step is followed by a 10 ms
        // real sleep, so work on other threads can finish and post back.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // getNextStartedActivity removes the intent it returns, so a second call waits for a
            // later start.
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(10);
        }
        // Reached only after all 200 steps; the assertion on null always fails the test, and the
        // return only satisfies the compiler.
        assertNotNull("no activity started", null);
        return null;
    }

    /** Lets the main looper run, in real time, until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 1000 rounds of 10 ms of real time. idle runs only what is due now without advancing the
        // clock, so delayed posts are not run here.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Starts the activity that an intent names, as the system would. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs the tasks the activity posted while starting, so its first screen is in place when
        // the test looks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Asserts the folder holds one video, under a random .mp4 name, with the given bytes. */
    public static void assertOneSavedVideo(File folder, byte[] bytes) throws IOException {
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        // The name must be thirteen capital letters or digits followed by .mp4. listFiles returns
        // null for a missing folder, which fails with NullPointerException on saved.length.
        assertTrue(saved[0].getName().matches("[A-Z0-9]{13}\\.mp4"));
        assertArrayEquals(bytes, Files.readAllBytes(saved[0].toPath()));
    }

    /** Installs the video app com.zhiliaoapp.musically, with a launcher activity. */
    public static ComponentName installMusically() {
        ComponentName musically = new ComponentName("com.zhiliaoapp.musically", "com.zhiliaoapp.musically.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registers the activity and its MAIN/LAUNCHER filter, so getLaunchIntentForPackage and
        // activity starts for that package resolve.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(musically);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(musically, launcher);
        return musically;
    }
}
