/*
 * Tests the launcher activity. With storage granted, it copies every file in the app's cache
 * folder into the download folder under fresh .mp4 names and then starts MainActivity. Without
 * permission, it shows a permission view whose button asks again. clearFolders deletes both
 * folders before each test, so earlier runs cannot add files to the counts.
 */
package com.midevio.musicallydownloader.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.midevio.musicallydownloader.Launcher;
import com.midevio.musicallydownloader.R;
import com.midevio.musicallydownloader.custom.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

    /**
     * Both paths come from FileUtils constants, so the test uses the same folders the app does.
     */
    private final File cache = new File(FileUtils.musicallyCacheDir);
    private final File downloads = new File(FileUtils.downloadDir);

    @Before
    public void clearFolders() {
        org.apache.commons.io.FileUtils.deleteQuietly(cache);
        org.apache.commons.io.FileUtils.deleteQuietly(downloads);
    }

    @Test
    public void startCopiesCachedVideosAndOpensMain() throws Exception {
        cache.mkdirs();
        downloads.mkdirs();
        Files.write(new File(cache, "first").toPath(), new byte[]{1, 2});
        Files.write(new File(cache, "second").toPath(), new byte[]{3, 4});
        // A file already in the download folder before launch; the count of 2 below shows it no
        // longer remains after the copy.
        Files.write(new File(downloads, "old.mp4").toPath(), new byte[]{9});
        Launcher.grantStorage();

        Launcher.launch();
        Intent started = Launcher.awaitStartedActivity();

        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        File[] copied = downloads.listFiles();
        assertEquals(2, copied.length);
        byte[][] contents = new byte[2][];
        for (int i = 0; i < 2; i++) {
            assertTrue(copied[i].getName().matches("[A-Z0-9]{13}\\.mp4"));
            contents[i] = Files.readAllBytes(copied[i].toPath());
        }
        // listFiles gives no fixed order, so contents are sorted by first byte. {3,4} and {1,2},
        // in either order, become {1,2},{3,4}, which matches each copy by bytes rather than name.
        Arrays.sort(contents, (a, b) -> a[0] - b[0]);
        assertArrayEquals(new byte[][]{{1, 2}, {3, 4}}, contents);
    }

    @Test
    public void missingCacheStillOpensMain() throws Exception {
        Launcher.grantStorage();
        Launcher.launch();

        // Even with no cache folder the app moves on to MainActivity, and it does not create the
        // download folder.
        assertEquals(MainActivity.class.getName(), Launcher.awaitStartedActivity().getComponent().getClassName());
        assertFalse(downloads.exists());
    }

    @Test
    public void deniedPermissionShowsItsViewWhoseButtonAsksAgainAndGrantingLoads() throws Exception {
        // No grantStorage here, so the launch asks for permission instead of loading.
        Activity activity = Launcher.launch().get();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        // The activity is expected to receive this request code back in onRequestPermissionsResult
        // below.
        assertEquals(1000, asked.requestCode);
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        View permissionView = activity.findViewById(R.id.permission_view);
        View loading = activity.findViewById(R.id.loadingView);

        activity.onRequestPermissionsResult(1000, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, permissionView.getVisibility());
        assertEquals(View.GONE, loading.getVisibility());

        activity.findViewById(R.id.permission_button).performClick();
        // A new request object shows the button asked again, rather than leaving the earlier
        // request as the last one.
        assertNotSame(asked, shadow.getLastRequestedPermission());

        Launcher.grantStorage();
        // Drops the intents recorded so far, so only a start caused by the grant can satisfy the
        // wait below.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        activity.onRequestPermissionsResult(1000, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(View.GONE, permissionView.getVisibility());
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(MainActivity.class.getName(), Launcher.awaitStartedActivity().getComponent().getClassName());
    }
}
