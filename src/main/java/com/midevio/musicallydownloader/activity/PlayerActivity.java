/*
 * Plays one local video full screen, taking its path from the "VIDEO_FILE" intent extra. Unless
 * "DOWNLOADED_FILE" is true, a toolbar action copies the video into the DCIM music folder named by
 * FileUtils, under a random ".mp4" name. onCreate initialises the Mobile Ads SDK, then requests an
 * interstitial ad and a rewarded video ad, then sets up the player. showAds runs after every save
 * and whenever the player fires its e callback, and it prefers the rewarded ad when that one is
 * loaded. The lifecycle methods pass pause, resume and destroy on to the rewarded ad and release
 * the player.
 */
package com.midevio.musicallydownloader.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.midevio.musicallydownloader.R;
import com.midevio.musicallydownloader.custom.FileUtils;

import java.io.File;
import java.io.IOException;

public class PlayerActivity extends AppCompatActivity implements RewardedVideoAdListener,
        com.halilibo.bettervideoplayer.BetterVideoCallback {

    private BetterVideoPlayer videoPlayer;
    /**
     * Path read from the intent. It is both the player's source and the source of the copy in
     * downloadVideo.
     */
    private String videoPath;
    private InterstitialAd interstitialAd;
    private RewardedVideoAd rewardedAd;

    /**
     * Each ad is requested once here. Only the interstitial retries on its own; the rewarded
     * callbacks further down just log.
     */
    private void loadAds() {

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        interstitialAd.loadAd(new AdRequest.Builder().build());

        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void a() {
                super.a();
            }

            @Override
            public void b() {
                super.b();
            }

            @Override
            public void c() {

            }

            @Override
            public void d() {
                super.d();
            }

            @Override
            public void e() {
                super.e();
            }

            @Override
            public void f() {
                super.f();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A fresh request follows every failed load, so the interstitial keeps asking
                // until one loads.
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });


        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
        // This activity is the listener, so the rewarded-ad events below arrive here.
        rewardedAd.setRewardedVideoAdListener(this);
        rewardedAd.loadAd("YOUR_REWARDED_AD_UNIT_ID", new AdRequest.Builder().build());

    }

    private void setupPlayer() {
        videoPlayer = (BetterVideoPlayer) findViewById(R.id.videp_player);
        videoPlayer.setCallback(this);

        Intent intent = getIntent();
        // This extra is required. If it is absent, videoPath is null, and new File(null) throws a
        // NullPointerException when setupPlayer runs.
        videoPath = intent.getStringExtra("VIDEO_FILE");
        boolean downloaded = intent.getBooleanExtra("DOWNLOADED_FILE", false);

        videoPlayer.setSource(Uri.fromFile(new File(videoPath)));
        videoPlayer.setAutoPlay(true);

        // From KitKat on, IMMERSIVE_STICKY brings the bars back hidden after a swipe reveals them
        // for a moment. Older versions do not have that flag, so they get the same set without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            videoPlayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            videoPlayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

        // Already downloaded videos get no download menu
        if (!downloaded) {
            videoPlayer.getToolbar().inflateMenu(R.menu.player_menu);
            videoPlayer.getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Only menu_download does anything. Returning false for every item lets the
                    // click continue to any other handler.
                    switch (item.getItemId()) {
                        case R.id.menu_download:
                            downloadVideo();
                            break;
                    }
                    return false;
                }
            });
        }

    }

    /**
     * Waits 1000 ms, then shows the rewarded ad if it is loaded, otherwise the interstitial if
     * that is loaded, otherwise nothing. The Handler is tied to the calling thread's Looper, which
     * here is the main one.
     */
    private void showAds() {
        Log.d("PlayerActivity", "showAds: started");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rewardedAd.isLoaded()) {
                    rewardedAd.show();
                } else if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        }, 1000);
        Log.d("PlayerActivity", "showAds: ended");
    }

    /**
     * Runs on the main thread, so the screen waits while the whole file is copied. Each save draws
     * a new random name, so saving the same video twice produces two separate copies.
     */
    private void downloadVideo() {
        Log.d("PlayerActivity", "downloadVideo: started");
        File file = new File(videoPath);

        String fileName = FileUtils.randomFileName();

        String dcimPath = FileUtils.dcimMusicDir;
        File dcimDir = new File(dcimPath);
        if (!dcimDir.exists()) {
            dcimDir.mkdirs();
        }
        File dcimFile = new File(dcimDir, fileName + ".mp4");
        try {
            // Passing true keeps the source's last-modified date. A toast reports success or
            // failure, and showAds runs in either case.
            org.apache.commons.io.FileUtils.copyFile(file, dcimFile, true);
            Toast.makeText(PlayerActivity.this, R.string.download_success, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(PlayerActivity.this, R.string.download_failed, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        showAds();
        Log.d("PlayerActivity", "downloadVideo: ended");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        MobileAds.initialize(this,
                "YOUR_ADMOB_APP_ID");
        loadAds();
        setupPlayer();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow behave the same as the back button.
        onBackPressed();
        return true;
    }

    @Override
    public void a(BetterVideoPlayer player) {
        Log.i("PlayerActivity", "Player Started");
    }

    @Override
    public void b(BetterVideoPlayer player) {
        Log.i("PlayerActivity", "Player Paused");
    }

    @Override
    public void a_(int i) {
        Log.i("PlayerActivity", "Player Buffering " + i);
    }

    @Override
    public void c(BetterVideoPlayer player) {
        Log.i("PlayerActivity", "Player Preparing");
    }

    @Override
    public void d(BetterVideoPlayer player) {
        Log.i("PlayerActivity", "Player Prepared");
    }

    @Override
    public void e(BetterVideoPlayer player) {
        Log.i("PlayerActivity", "Player Completed");
        // Playback finishing is the second point, after a save, that leads to showAds.
        showAds();
    }

    @Override
    public void a(BetterVideoPlayer player, Exception e) {
        Log.i("PlayerActivity", "Player Error " + e.getMessage());
        e.printStackTrace();
    }

    @Override
    public void a(BetterVideoPlayer player, boolean controlsVisible) {
        Log.i("PlayerActivity", "Player Controls toggled " + controlsVisible);
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Log.d("PlayerActivity", "onRewardedVideoAdClosed: ");
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        Log.d("PlayerActivity", "onRewarded: ");
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        Log.d("PlayerActivity", "onRewardedVideoAdFailedToLoad: ");
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Log.d("PlayerActivity", "onRewardedVideoAdLoaded: ");
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Log.d("PlayerActivity", "onRewardedVideoAdOpened: ");
    }

    @Override
    public void onRewardedVideoStarted() {
        Log.d("PlayerActivity", "onRewardedVideoStarted: ");
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Log.d("PlayerActivity", "onRewardedVideoAdLeftApplication: ");
    }

    @Override
    public void onRewardedVideoCompleted() {
        Log.d("PlayerActivity", "onRewardedVideoCompleted: ");
    }

    @Override
    public void onDestroy() {
        Log.d("PlayerActivity", "onDestroy: started");
        // The rewarded ad is destroyed and the player released before the superclass call, while
        // the activity is still valid.
        if (rewardedAd != null) {
            rewardedAd.destroy(this);
        }
        if (videoPlayer != null) {
            videoPlayer.release();
        }
        super.onDestroy();
        Log.d("PlayerActivity", "onDestroy: ended");
    }

    @Override
    protected void onResume() {
        Log.d("PlayerActivity", "onResume: started");
        if (rewardedAd != null) {
            // Resumed before the superclass call, and paused in onPause to match.
            rewardedAd.resume(this);
        }
        super.onResume();
        Log.d("PlayerActivity", "onResume: ended");
    }

    @Override
    protected void onPause() {
        Log.d("PlayerActivity", "onPause: started");
        if (rewardedAd != null) {
            rewardedAd.pause(this);
        }
        // Pauses only while playing, so calling onPause on an idle player does nothing to it.
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            videoPlayer.pause();
        }
        super.onPause();
        Log.d("PlayerActivity", "onPause: ended");
    }
}
