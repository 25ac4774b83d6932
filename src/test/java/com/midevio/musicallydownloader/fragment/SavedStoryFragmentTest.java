/*
 * Drives the Downloads tab, which lists FileUtils.dcimMusicDir, through the helpers in Tabs. The
 * dialog's negative button deletes the pressed video, a tap plays it flagged as downloaded, and
 * the positive button shares it. The empty view must appear for an empty folder and again once the
 * last video is deleted.
 */
package com.midevio.musicallydownloader.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;

import com.midevio.musicallydownloader.R;
import com.midevio.musicallydownloader.custom.FileUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class SavedStoryFragmentTest extends Tabs {

    @Test
    public void downloadsDeletesPlaysAndShares() throws Exception {
        File older = video(FileUtils.dcimMusicDir, "older", 1000000);
        File newer = video(FileUtils.dcimMusicDir, "newer", 2000000);
        RecyclerView grid = open(R.id.nav_download);

        // Position 0 is the newer file, so only that one is deleted and the older file moves up to
        // position 0.
        press(grid, 0, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(newer.exists());
        assertEquals("deleted successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(emptyViewShown());
        assertTapPlays(grid, 0, older, true);
        assertLongPressShares(grid, 0, older);
    }

    @Test
    public void emptyViewShowsForAnEmptyFolderAndOnceTheLastIsDeleted() throws Exception {
        open(R.id.nav_download);
        assertTrue(emptyViewShown());

        File last = video(FileUtils.dcimMusicDir, "last", 1000000);
        // The tab is opened again so that it lists the file written after the first open.
        press(open(R.id.nav_download), 0, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(last.exists());
        assertTrue(emptyViewShown());
    }
}
