/*
 * Shows a splash screen that asks for storage read and write access. Once access is granted, a
 * background thread copies every file in the cache folder named by FileUtils into a freshly
 * emptied download folder, giving each copy a random ".mp4" name, and then opens MainActivity.
 * checkPermissions either starts loadThread at once or asks the system, and
 * onRequestPermissionsResult starts the same thread when the answer is a grant. UI changes made
 * from the worker go through runOnUiThread, and the final hand-off waits 2500 ms before starting
 * MainActivity and finishing this screen.
 */
package com.midevio.musicallydownloader.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.midevio.musicallydownloader.R;
import com.midevio.musicallydownloader.custom.FileUtils;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class FirstActivity extends AppCompatActivity {

    /**
     * Panel that asks the user for storage access; it is shown again whenever the request is
     * denied.
     */
    private LinearLayout permissionView;
    private AVLoadingIndicatorView loadingIndicator;
    /**
     * Built in onCreate before the first checkPermissions call, and both checkPermissions and
     * onRequestPermissionsResult need it to be non-null.
     */
    private Thread loadThread;

    /**
     * Both permissions must already be granted to go straight to the file work. Otherwise the
     * system dialog opens, and its answer comes back through onRequestPermissionsResult.
     */
    private void checkPermissions() {

        if (ContextCompat.checkSelfPermission(FirstActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(FirstActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {

            loadThread.start();

        } else {

            // The request code 1000 must match the value that onRequestPermissionsResult tests.
            ActivityCompat.requestPermissions(FirstActivity.this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    },
                    1000);

        }
    }

    /**
     * Runs on loadThread, not the main thread. For that reason the indicator and the launch step
     * are posted to the UI thread with runOnUiThread.
     */
    private void organizeFiles() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingIndicator.show();
            }
        });

        File file = new File(FileUtils.musicallyCacheDir);
        File[] files = file.listFiles();
        // If the cache folder is missing, unreadable or empty, listFiles gives null or zero
        // entries. In that case the download folder is left as it is, and the code goes straight
        // to the launch step.
        if (files != null && files.length > 0) {
            // Sorts by last-modified time, newest first, so the copies are made in that order.
            Arrays.sort(files, org.apache.commons.io.comparator.LastModifiedFileComparator.LASTMODIFIED_REVERSE);

            // Clear the target folder, then copy every cached video into it under a random name
            File dCache = new File(FileUtils.downloadDir);
            // A missing download folder is created along with any missing parents. An existing one
            // has each entry directly inside it deleted, so only the current cache contents remain
            // afterwards.
            if (!dCache.exists()) {
                dCache.mkdirs();
            } else {
                File[] cacheFiles = dCache.listFiles();
                if (cacheFiles != null && cacheFiles.length > 0) {
                    for (File cache : cacheFiles) {
                        try {
                            cache.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            for (File f : files) {

                // A new random name is drawn for each file, so the names of earlier copies are not
                // reused from run to run.
                String fileName = FileUtils.randomFileName();

                File saveFile = new File(dCache, fileName + ".mp4");

                try {
                    // Passing true keeps the source file's last-modified date on the copy. A
                    // failed copy is only logged, and the loop moves on to the next file.
                    org.apache.commons.io.FileUtils.copyFile(f, saveFile, true);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached whether or not anything was copied. The launch step is posted to the UI thread
        // because the Handler it creates binds to the current thread's Looper, and this worker
        // thread has none.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                launchMainActivity();
            }
        });

    }

    /**
     * Waits 2500 ms, then starts MainActivity, hides the indicator and finishes this activity, so
     * pressing back in MainActivity does not return to the splash.
     */
    private void launchMainActivity() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(FirstActivity.this, MainActivity.class));
                loadingIndicator.hide();
                finish();
            }
        }, 2500);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);

        ImageView logoIv = (ImageView) findViewById(R.id.logo_imageView);
        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.loadingView);
        permissionView = (LinearLayout) findViewById(R.id.permission_view);
        Button permissionButton = (Button) findViewById(R.id.permission_button);

        // The logo bounces after a 500 ms delay, for 1000 ms each time, with a repeat count of 2.
        YoYo.with(Techniques.Bounce)
                .delay(500)
                .duration(1000)
                .repeat(2)
                .playOn(logoIv);

        // Lets the user retry after a denial. The button runs the same check, which shows the
        // system dialog again or starts loading.
        permissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermissions();
            }
        });

        loadThread = new Thread() {
            @Override
            public void run() {
                organizeFiles();
            }
        };

        // Runs on every creation, so an app that already has access skips the permission panel
        // entirely.
        checkPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is tested, which is the write permission, because it was requested
        // first.
        if (requestCode == 1000 && grantResults.length > 0) {

            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // The visibility checks stop a repeated result from replaying the fades. The panel
                // fades out and the indicator fades in, each over 300 ms.
                if (loadingIndicator.getVisibility() == View.GONE) {
                    YoYo.with(Techniques.FadeOut)
                            .duration(300)
                            .playOn(permissionView);
                    permissionView.setVisibility(View.GONE);

                    YoYo.with(Techniques.FadeIn)
                            .duration(300)
                            .playOn(loadingIndicator);
                    loadingIndicator.setVisibility(View.VISIBLE);
                }

                loadThread.start();

            } else {

                // On a denial, the indicator is swapped back for the permission panel so the
                // button can be used again.
                if (permissionView.getVisibility() == View.GONE) {
                    YoYo.with(Techniques.FadeOut)
                            .duration(300)
                            .playOn(loadingIndicator);
                    loadingIndicator.setVisibility(View.GONE);

                    YoYo.with(Techniques.FadeIn)
                            .duration(300)
                            .playOn(permissionView);
                    permissionView.setVisibility(View.VISIBLE);
                }

            }
        }
    }

    @Override
    protected void onDestroy() {
        Log.d("FirstActivity", "onDestroy: started");
        super.onDestroy();
        Log.d("FirstActivity", "onDestroy: ended");
    }

    @Override
    protected void onResume() {
        Log.d("FirstActivity", "onResume: started");
        super.onResume();
        Log.d("FirstActivity", "onResume: ended");
    }

    @Override
    protected void onPause() {
        Log.d("FirstActivity", "onPause: started");
        super.onPause();
        Log.d("FirstActivity", "onPause: ended");
    }
}
