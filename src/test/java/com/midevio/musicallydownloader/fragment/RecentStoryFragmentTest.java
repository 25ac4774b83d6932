/*
 * Drives the Recents tab of MainActivity, which lists videos from FileUtils.downloadDir, through
 * the helpers in Tabs. A tap plays a video, the dialog's negative button copies it into
 * FileUtils.dcimMusicDir under a new name, and the positive button shares it. It also checks the
 * empty view, the refresh button, and the button that opens another app. That button shows a toast
 * until a handler is installed, and coming back to the app restarts it from FirstActivity.
 */
package com.midevio.musicallydownloader.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.midevio.musicallydownloader.Launcher;
import com.midevio.musicallydownloader.R;
import com.midevio.musicallydownloader.activity.FirstActivity;
import com.midevio.musicallydownloader.activity.MainActivity;
import com.midevio.musicallydownloader.custom.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class RecentStoryFragmentTest extends Tabs {

    @Test
    public void recentsPlaysSavesAndSharesNewestFirst() throws Exception {
        // The modified times set the order: the newer file (2000000) takes position 0 and the
        // older one (1000000) takes position 1, as the tap and the press below expect.
        video(FileUtils.downloadDir, "older", 1000000);
        File newer = video(FileUtils.downloadDir, "newer", 2000000);
        RecyclerView grid = open(R.id.nav_recents);

        assertTapPlays(grid, 0, newer, false);
        // Position 1 is the older file, so the single copy in the DCIM folder must hold the text
        // "older".
        press(grid, 1, DialogInterface.BUTTON_NEGATIVE);
        File[] saved = new File(FileUtils.dcimMusicDir).listFiles();
        // The copy gets a new name of 13 uppercase letters or digits plus .mp4, so only this
        // pattern and the file's content identify it.
        assertTrue(saved[0].getName().matches("[A-Z0-9]{13}\\.mp4"));
        assertEquals("older", new String(Files.readAllBytes(saved[0].toPath())));
        assertEquals("download success", ShadowToast.getTextOfLatestToast());
        assertLongPressShares(grid, 0, newer);
    }

    @Test
    public void emptyFolderShowsEmptyViewAndRefreshRestartsFromFirstActivity() throws Exception {
        open(R.id.nav_recents);
        assertTrue(emptyViewShown());

        main.findViewById(R.id.refresh_fab).performClick();
        assertEquals(FirstActivity.class.getName(), Launcher.awaitStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void openMusicallyToastsUnlessInstalledAndComingBackRestarts() throws Exception {
        // The activity is built here rather than through open(), so the controller can drive the
        // pause, stop, restart and resume below; open() then reuses main.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        open(R.id.nav_recents);
        View open = main.findViewById(R.id.open_musically_button);
        open.performClick();
        assertEquals("Musically is not installed", ShadowToast.getTextOfLatestToast());

        ComponentName musically = Launcher.installMusically();
        open.performClick();
        assertEquals(musically, shadowOf(app).getNextStartedActivity().getComponent());

        // Leaving for the other app and coming back is the step that must start FirstActivity and
        // finish main.
        controller.pause().stop().restart().resume();
        assertEquals(FirstActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
