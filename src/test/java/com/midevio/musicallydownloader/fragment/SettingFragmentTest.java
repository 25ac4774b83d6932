/*
 * Opens the Settings tab of MainActivity, checks its version label against the package's
 * versionName, and taps each of its six rows. When one fake activity is registered for text sends
 * and for https and mailto views and sendtos, each row must start a chooser wrapping the expected
 * action, data and text. When nothing is registered, no row may start anything.
 */
package com.midevio.musicallydownloader.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.midevio.musicallydownloader.Launcher;
import com.midevio.musicallydownloader.R;
import com.midevio.musicallydownloader.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    /**
     * This store page link is shared as text by row 0 and viewed by row 1.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.example.videodownloader";
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the Settings tab with a tap on the bottom navigation and returns its list. */
    private ListView openSettings() throws Exception {
        MainActivity main = Launcher.start(MainActivity.class, new Intent(app, MainActivity.class));
        main.findViewById(R.id.nav_setting).performClick();
        // Runs the posted fragment transaction, so that findFragmentById finds the Settings
        // fragment in R.id.frame.
        shadowOf(Looper.getMainLooper()).idle();
        SettingFragment settings = (SettingFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame);
        // The label must read "v" followed by the versionName that the package manager reports for
        // this app.
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals("v" + version, ((TextView) settings.getView().findViewById(R.id.version_textView)).getText());
        return settings.getView().findViewById(R.id.setting_listView);
    }

    /** Taps each of the six rows and returns what each tap started. */
    private Intent[] tapAllRows(ListView list) {
        Intent[] started = new Intent[6];
        for (int i = 0; i < 6; i++) {
            // The position and the id both equal the row index, and getChildAt(i) needs all six
            // rows to be laid out.
            list.performItemClick(list.getChildAt(i), i, i);
            // Reads and removes the next started intent, or gives null when the tap started
            // nothing; rowWithoutHandlerStartsNothing relies on that null.
            started[i] = shadowOf(app).getNextStartedActivity();
        }
        return started;
    }

    @Test
    public void rowsStartTheirIntentsThroughChooser() throws Exception {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName handler = new ComponentName("org.example.handler", "org.example.handler.Handler");
        // One handler serves every row: the text filter covers row 0's share, and the link filter
        // covers rows 1 to 5.
        pm.addActivityIfNotPresent(handler);
        IntentFilter text = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addAction(Intent.ACTION_SENDTO);
        links.addDataScheme("https");
        links.addDataScheme("mailto");
        for (IntentFilter filter : new IntentFilter[] {text, links}) {
            // CATEGORY_DEFAULT is added because an implicit intent only resolves to filters that
            // carry the default category.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            pm.addIntentFilterForActivity(handler, filter);
        }
        Intent[] started = tapAllRows(openSettings());

        // Each entry joins the action, the data string and EXTRA_TEXT with spaces, and "null"
        // marks a missing part. So row 0 has no data and the store link as text, and row 5 has the
        // bare mailto: data.
        String[] want = {"android.intent.action.SEND null " + STORE, "android.intent.action.VIEW " + STORE + " null",
                "android.intent.action.VIEW https://play.google.com/store/apps/dev?id=1234567890123456789 null",
                "android.intent.action.VIEW https://www.facebook.com/exampledeveloper/ null",
                "android.intent.action.VIEW https://twitter.com/exampledeveloper null",
                "android.intent.action.SENDTO mailto: null"};
        for (int i = 0; i < 6; i++) {
            // Every row goes through a chooser, so the real target is read from the chooser's
            // EXTRA_INTENT.
            assertEquals(Intent.ACTION_CHOOSER, started[i].getAction());
            Intent target = started[i].getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(want[i], target.getAction() + " " + target.getDataString() + " "
                    + target.getStringExtra(Intent.EXTRA_TEXT));
        }
        Intent mail = started[5].getParcelableExtra(Intent.EXTRA_INTENT);
        // The feedback row must also name its single recipient in EXTRA_EMAIL.
        assertArrayEquals(new String[] {"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void rowWithoutHandlerStartsNothing() throws Exception {
        // No handler is registered here, so all six taps must leave their entries null.
        assertArrayEquals(new Intent[6], tapAllRows(openSettings()));
    }
}
