/*
 * Hosts the main screen, a bottom navigation bar whose four tabs each swap a new fragment into the
 * frame container under that tab's string tag. setupNavigation wires the listener and puts the
 * recents fragment in place at start. Closing the app needs two back presses within 2000 ms,
 * tracked by backPressedOnce and cleared by a runnable posted on handler. onDestroy removes that
 * same pending runnable.
 */
package com.midevio.musicallydownloader.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.midevio.musicallydownloader.R;
import com.midevio.musicallydownloader.fragment.HomeFragment;
import com.midevio.musicallydownloader.fragment.RecentStoryFragment;
import com.midevio.musicallydownloader.fragment.SavedStoryFragment;
import com.midevio.musicallydownloader.fragment.SettingFragment;

public class MainActivity extends AppCompatActivity {

    /**
     * Set to true by a first back press and cleared 2000 ms later. A second press while it is true
     * closes the app.
     */
    private boolean backPressedOnce;
    private Handler handler = new Handler();
    /**
     * Held in a field so that onDestroy can remove this exact instance from handler.
     */
    private final Runnable resetBackPressRunnable = new Runnable() {
        @Override
        public void run() {
            backPressedOnce = false;
        }
    };

    private BottomNavigationView bottomNavigation;


    /**
     * The listener is attached before the recents item is selected. The transaction below then
     * commits a RecentStoryFragment straight away, so the frame has content on first display.
     */
    private void setupNavigation() {
        bottomNavigation = (BottomNavigationView) findViewById(R.id.navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(navigationListener);
        bottomNavigation.setSelectedItemId(R.id.nav_recents);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.frame, new RecentStoryFragment(), getString(R.string.recents_tag));
        fragmentTransaction.commit();
    }

    /**
     * Each tab builds a new fragment instance rather than reusing one. Returning true marks the
     * item as selected. An unknown id returns false and the bar's selection stays as it was.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.nav_home:
                    showFragment(new HomeFragment(), getString(R.string.home_tag));
                    return true;
                case R.id.nav_recents:
                    showFragment(new RecentStoryFragment(), getString(R.string.recents_tag));
                    return true;
                case R.id.nav_download:
                    showFragment(new SavedStoryFragment(), getString(R.string.downloads_tag));
                    return true;
                case R.id.nav_setting:
                    showFragment(new SettingFragment(), getString(R.string.setting_tag));
                    return true;
            }

            return false;
        }
    };

    /**
     * Posts the replace with a 0 ms delay, so it runs on a later turn of the calling thread's
     * Looper instead of inside the caller, for example the navigation callback. The try covers
     * only the posting itself, not errors thrown later inside the transaction.
     */
    public void showFragment(final Fragment fragment, final String tag) {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getSupportFragmentManager() != null) {
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        if (fragmentManager != null) {
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            if (transaction != null) {
                                transaction.replace(R.id.frame, fragment, tag);
                                transaction.commit();
                            }
                        }
                    }
                }
            }, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Example: a press at t=0 shows the toast. A press at 1.5 s closes the app, while a press
        // at 2.5 s finds the flag cleared and shows the toast again.
        if (backPressedOnce) {
            // Closes this activity together with those below it in the task that share its
            // affinity.
            finishAffinity();
        } else {
            backPressedOnce = true;
            Toast.makeText(MainActivity.this, R.string.tap_again_to_exit, Toast.LENGTH_SHORT).show();
            handler.postDelayed(resetBackPressRunnable, 2000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setupNavigation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a pending flag reset so it does not run after the activity is gone.
        if (handler != null) {
            handler.removeCallbacks(resetBackPressRunnable);
        }
    }
}
