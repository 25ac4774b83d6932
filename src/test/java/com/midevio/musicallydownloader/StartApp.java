/*
 * Runs the start as a device would: storage is granted, the launcher activity is set up, and the
 * activity it starts is awaited and brought up from that very intent. It then prints the selected
 * tab's title and the fragment in the frame. There are no assertions; the test fails only if a
 * step throws.
 */
package com.midevio.musicallydownloader;

import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;

import com.midevio.musicallydownloader.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (mvn test -Dtest=StartApp): starts the app from its launcher with
 * storage access granted, runs the splash to its end and prints what is then on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Launcher.grantStorage();
        Launcher.launch();
        // The intent from the splash is passed on unchanged, so MainActivity sees any extras it
        // was given.
        MainActivity main = Launcher.start(MainActivity.class, Launcher.awaitStartedActivity());
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.frame);
        System.out.println("On screen: " + main.getClass().getSimpleName() + ", tab "
                + navigation.getMenu().findItem(navigation.getSelectedItemId()).getTitle()
                + " (" + tab.getClass().getSimpleName() + ", tag " + tab.getTag() + ")");
    }
}
