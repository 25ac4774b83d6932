/*
 * Tests the player screen opened with a file path. It plays the file at once, and its toolbar
 * download item copies the file into the DCIM videos under a random .mp4 name with a toast. The
 * item is absent for files already downloaded, and pausing and destroying stop and then release
 * the player. The file lives in the app's cache folder and is rewritten by each intentFor call.
 */
package com.midevio.musicallydownloader.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;

import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.midevio.musicallydownloader.Launcher;
import com.midevio.musicallydownloader.R;
import com.midevio.musicallydownloader.custom.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    /**
     * Three distinct bytes, enough to tell that the copy came from this file.
     */
    private final byte[] video = {5, 6, 7};
    private final File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");

    /** The intent the grids build for {@link #file}, written with {@link #video}. */
    private Intent intentFor(boolean downloaded) throws Exception {
        Files.write(file.toPath(), video);
        // VIDEO_FILE carries the path; DOWNLOADED_FILE carries the flag that decides whether the
        // download item exists.
        return new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("VIDEO_FILE", file.getPath()).putExtra("DOWNLOADED_FILE", downloaded);
    }

    private static BetterVideoPlayer player(PlayerActivity activity) {
        return activity.findViewById(R.id.videp_player);
    }

    @Test
    public void playsFileAndDownloadSavesCopy() throws Exception {
        BetterVideoPlayer player = player(Launcher.start(PlayerActivity.class, intentFor(false)));
        // Playback starts without any tap.
        assertEquals(Uri.fromFile(file), player.getSource());
        assertTrue(player.isPlaying());

        // The DCIM folder is not cleared in this class, so the new copy is found as the difference
        // between the listings before and after the download.
        List<Object> before = FileUtils.listDcimVideos();
        player.getToolbar().getMenu().performIdentifierAction(R.id.menu_download, 0);
        List<Object> saved = FileUtils.listDcimVideos();
        saved.removeAll(before);
        assertEquals(1, saved.size());
        File copy = new File((String) saved.get(0));
        assertTrue(copy.getName().matches("[A-Z0-9]{13}\\.mp4"));
        assertArrayEquals(video, Files.readAllBytes(copy.toPath()));
        assertEquals("download success", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadOfGoneFileToastsFailure() throws Exception {
        Toolbar toolbar = player(Launcher.start(PlayerActivity.class, intentFor(false))).getToolbar();
        // Deleting after the screen is up makes the copy fail at download time, not at start.
        file.delete();
        toolbar.getMenu().performIdentifierAction(R.id.menu_download, 0);
        assertEquals("download failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadedFileHasNoDownloadItem() throws Exception {
        PlayerActivity activity = Launcher.start(PlayerActivity.class, intentFor(true));
        // With DOWNLOADED_FILE true the menu has no download item at all, rather than a hidden
        // one.
        assertNull(player(activity).getToolbar().getMenu().findItem(R.id.menu_download));
    }

    @Test
    public void pauseStopsAndDestroyReleasesPlayer() throws Exception {
        // Built by hand instead of through Launcher.start to keep the controller for the lifecycle
        // steps below; the idle that follows stands in for the one start performs.
        ActivityController<PlayerActivity> controller =
                Robolectric.buildActivity(PlayerActivity.class, intentFor(false)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        BetterVideoPlayer player = player(controller.get());
        assertTrue(player.isPlaying());
        controller.pause();
        assertFalse(player.isPlaying());
        controller.stop().destroy();
        // A null source after destroy shows the player was released, not just stopped.
        assertNull(player.getSource());
    }
}
