/*
 * Checks MainActivity's bottom navigation and back button. Each test gets a fresh activity,
 * because JUnit builds a new instance per test method and the field starts MainActivity through
 * Launcher.start.
 */
package com.midevio.musicallydownloader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.midevio.musicallydownloader.Launcher;
import com.midevio.musicallydownloader.R;
import com.midevio.musicallydownloader.fragment.HomeFragment;
import com.midevio.musicallydownloader.fragment.RecentStoryFragment;
import com.midevio.musicallydownloader.fragment.SavedStoryFragment;
import com.midevio.musicallydownloader.fragment.SettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final MainActivity main = Launcher.start(MainActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));

    /**
     * The fragment currently in the frame container, whatever its tag.
     */
    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    @Test
    public void recentsFirstThenEachTabShowsItsFragment() {
        // The recents tab is the one shown at start, under the recents tag.
        assertTrue(shown() instanceof RecentStoryFragment);
        assertEquals(main.getString(R.string.recents_tag), shown().getTag());

        // Parallel arrays: item i must show fragment i under tag i. Ending on recents checks that
        // the first tab comes back after the others have been visited.
        int[] items = {R.id.nav_home, R.id.nav_download, R.id.nav_setting, R.id.nav_recents};
        Class<?>[] fragments = {HomeFragment.class, SavedStoryFragment.class, SettingFragment.class, RecentStoryFragment.class};
        int[] tags = {R.string.home_tag, R.string.downloads_tag, R.string.setting_tag, R.string.recents_tag};
        for (int i = 0; i < items.length; i++) {
            main.findViewById(items[i]).performClick();
            // Fragment transactions are posted, so the looper runs them before the check.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(fragments[i].isInstance(shown()));
            assertEquals(main.getString(tags[i]), shown().getTag());
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsExitsAndOnlyThen() {
        main.onBackPressed();
        assertEquals(main.getString(R.string.tap_again_to_exit), ShadowToast.getTextOfLatestToast());
        // Advancing exactly 2000 ms makes the next press count as a fresh first press: it toasts
        // again and does not finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        ShadowToast.reset();

        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.tap_again_to_exit), ShadowToast.getTextOfLatestToast());
        // 1999 ms is still inside the two-second window, so the third press finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));

        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
