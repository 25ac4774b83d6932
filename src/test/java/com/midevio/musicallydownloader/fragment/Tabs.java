/*
 * Shared base for the Recents and Downloads tab tests. Before each test it points external storage
 * at the folder three levels above FileUtils.downloadDir, links a DCIM entry there to the parent
 * of FileUtils.dcimMusicDir, and empties both video folders. Tests write dated files with video(),
 * then tap a tab with open(), which starts MainActivity and keeps it in main for emptyViewShown().
 * They act on grid items with press(), assertTapPlays() and assertLongPressShares(), which read
 * what was started from the application's shadow.
 */
package com.midevio.musicallydownloader.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.midevio.musicallydownloader.Launcher;
import com.midevio.musicallydownloader.R;
import com.midevio.musicallydownloader.activity.MainActivity;
import com.midevio.musicallydownloader.activity.PlayerActivity;
import com.midevio.musicallydownloader.custom.FileUtils;

import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.time.Duration;

/** Steps on MainActivity's Recents and Downloads tabs, taken as a user takes them. */
@RunWith(RobolectricTestRunner.class)
abstract class Tabs {

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by open() or by a subclass before it calls open(); open() starts MainActivity only while
     * this is null.
     */
    MainActivity main;

    /**
     * Empties both video folders: their static paths can outlive one test's storage. That storage
     * becomes the one they name, with DCIM linked under its root, as on a device.
     */
    @Before
    public void emptyFolders() throws Exception {
        // The root is three parents up: for example, a downloadDir of /r/a/b/c gives the root /r.
        Path root = new File(FileUtils.downloadDir).toPath().getParent().getParent().getParent();
        ShadowEnvironment.setExternalStorageDirectory(root);
        // NOFOLLOW_LINKS also sees a link left by an earlier test, even a dangling one, so
        // createSymbolicLink is not called on an entry that already exists.
        if (!Files.exists(root.resolve("DCIM"), LinkOption.NOFOLLOW_LINKS)) {
            Files.createSymbolicLink(root.resolve("DCIM"), new File(FileUtils.dcimMusicDir).toPath().getParent());
        }
        for (String path : new String[] {FileUtils.downloadDir, FileUtils.dcimMusicDir}) {
            // Deleting and then recreating each folder leaves it present and empty, whatever an
            // earlier test left in it.
            org.apache.commons.io.FileUtils.deleteDirectory(new File(path));
            new File(path).mkdirs();
        }
    }

    /** A video file holding its name, modified at the given time. */
    static File video(String dir, String name, long modified) throws Exception {
        // The file's content is its name, so later checks can tell a copy or a shared stream apart
        // by its bytes.
        File file = Files.write(new File(dir, name).toPath(), name.getBytes()).toFile();
        // Tests pass different times here to fix which file counts as the newest.
        file.setLastModified(modified);
        return file;
    }

    /** Taps a tab of the main screen (started if none is up), then waits for its items or empty view. */
    RecyclerView open(int tab) throws Exception {
        if (main == null) {
            main = Launcher.start(MainActivity.class, null);
        }
        main.findViewById(tab).performClick();
        // Polls up to 100 rounds; each round advances the main looper by 100 ms and sleeps 10 ms
        // of real time for work off the main thread. After that the tab is taken as failing.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            RecyclerView grid = main.findViewById(R.id.story_recyclerView);
            // Either an item or the empty view ends the wait; while both are absent, the tab is
            // still loading.
            if (grid.getChildCount() > 0 || emptyViewShown()) {
                return grid;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no items, no empty view");
    }

    boolean emptyViewShown() {
        return main.findViewById(R.id.empty_view).isShown();
    }

    /** Long-presses an item and presses a button of the dialog that comes. */
    static void press(RecyclerView grid, int position, int button) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so the
        // position must be on screen.
        grid.findViewHolderForAdapterPosition(position).itemView.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Lets the dialog's action, and any reload it posts, run before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    void assertTapPlays(RecyclerView grid, int position, File video, boolean downloaded) {
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(video.getPath(), started.getStringExtra("VIDEO_FILE"));
        // The default is the opposite of the expected value, so a missing extra fails the check
        // instead of passing it.
        assertEquals(downloaded, started.getBooleanExtra("DOWNLOADED_FILE", !downloaded));
    }

    /** The receiving app reads the shared video through the URI, with read access granted. */
    void assertLongPressShares(RecyclerView grid, int position, File video) throws Exception {
        press(grid, position, DialogInterface.BUTTON_POSITIVE);
        // The share goes through a chooser, so the SEND intent is the chooser's EXTRA_INTENT.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Reading the name back through the content resolver shows that the URI opens this very
        // file.
        assertEquals(video.getName(), new String(IOUtils.toByteArray(app.getContentResolver().openInputStream(stream))));
        // Without this flag, the receiving app could not open the URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
