/*
 * Shows the videos returned by FileUtils.listDownloadedVideos in a two-column grid and lets the
 * user play, copy or share each one, while rewarded and interstitial ads run alongside.
 * onCreateView inflates the layout and calls initViews, which starts loading ads, wires the
 * adapter and buttons, and lists the files on a background thread before posting the result to the
 * UI thread. The paused and interstitialShown flags are set by lifecycle and ad callbacks, and
 * they decide whether an ad may appear. After the open button launches the external app, the next
 * onResume restarts FirstActivity.
 */
package com.midevio.musicallydownloader.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.midevio.musicallydownloader.R;
import com.midevio.musicallydownloader.adapter.RecentStoryAdapter;
import com.midevio.musicallydownloader.activity.FirstActivity;
import com.midevio.musicallydownloader.activity.PlayerActivity;
import com.midevio.musicallydownloader.custom.FileUtils;
import com.midevio.musicallydownloader.listeners.ResultListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Acts as its own rewarded-ad listener and as the adapter's ResultListener, so item taps in the
 * grid arrive at onItemClick and onItemLongClick.
 */
public class RecentStoryFragment extends Fragment implements com.google.android.gms.ads.reward.RewardedVideoAdListener, ResultListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private RecentStoryAdapter adapter;
    private String mParam1;
    private String mParam2;
    private RecentStoryListener listener;
    private ArrayList<Object> stories;
    private RecyclerView recyclerView;
    private View rootView;
    private LinearLayout emptyView;
    private InterstitialAd interstitialAd;
    private com.google.android.gms.ads.reward.RewardedVideoAd rewardedAd;
    /**
     * Set only after a successful launch of the external app, and read in onResume to send the
     * user back to FirstActivity.
     */
    private boolean openedMusically = false;
    private Button openMusicallyButton;
    /**
     * True from the moment an interstitial is shown until the ad listener's c() clears it; while
     * true, neither showAds nor onRewardedVideoAdLoaded shows anything.
     */
    private boolean interstitialShown = false;
    /**
     * Follows onPause and onResume so that delayed or callback-driven ad display is skipped while
     * the fragment is not in the foreground.
     */
    private boolean paused = false;

    /**
     * Must run after rootView is inflated in onCreateView, because every lookup here reads from
     * it. The adapter starts over an empty list, which loadStories later refills through
     * updateStories.
     */
    private void initViews() {
        loadAds();

        stories = new ArrayList<>();
        recyclerView = rootView.findViewById(R.id.story_recyclerView);
        adapter = new RecentStoryAdapter(stories, getContext(), getActivity(), this);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.setAdapter(adapter);

        emptyView = rootView.findViewById(R.id.empty_view);

        openMusicallyButton = rootView.findViewById(R.id.open_musically_button);

        openMusicallyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launchable activity, which leads to the toast branch.
                Intent launchIntent = getContext().getPackageManager().getLaunchIntentForPackage("com.zhiliaoapp.musically");
                if (launchIntent != null) {
                    getContext().startActivity(launchIntent);
                    // Set only after startActivity, so a failed lookup never triggers the return
                    // to FirstActivity in onResume.
                    openedMusically = true;
                } else {
                    Toast.makeText(getContext(), getString(R.string.musically_not_installed), Toast.LENGTH_LONG).show();
                }
            }
        });

        FloatingActionButton refresh = rootView.findViewById(R.id.refresh_fab);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartApp();
            }
        });

        // File listing stays off the UI thread; loadStories posts its view changes back with
        // runOnUiThread.
        new Thread() {
            @Override
            public void run() {
                loadStories();
            }
        }.start();
    }

    /**
     * Waits 500 ms on the main looper, then starts FirstActivity and finishes the host activity,
     * so the list is rebuilt from scratch. The null checks skip the restart if the fragment was
     * detached during the delay.
     */
    private void restartApp() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(getContext() == null) {
                    return;
                }

                Intent intent = new Intent(getContext(), FirstActivity.class);
                Activity activity = getActivity();
                if(activity != null) {
                    activity.startActivity(intent);
                    activity.finish();
                }
            }
        }, 500);
    }

    /**
     * Requests one interstitial and one rewarded ad. In the interstitial listener, a() calls
     * showAds, a load failure requests again, and c() clears interstitialShown and requests both
     * ads anew. The rewarded ad reports back through this fragment's RewardedVideoAdListener
     * methods.
     */
    private void loadAds() {
        interstitialAd = new InterstitialAd(getContext());
        interstitialAd.setAdUnitId("");
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void a() {
                super.a();
                showAds();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // Requests a new interstitial on every load failure.
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void b() {
                super.b();
            }

            @Override
            public void c() {
                // Clearing the flag here lets showAds and onRewardedVideoAdLoaded show ads again.
                interstitialShown = false;
                interstitialAd.loadAd(new AdRequest.Builder().build());
                rewardedAd.loadAd("", new AdRequest.Builder().build());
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
        });

        rewardedAd = MobileAds.getRewardedVideoAdInstance(getContext());
        rewardedAd.setRewardedVideoAdListener(this);
        rewardedAd.loadAd("", new AdRequest.Builder().build());
    }

    /**
     * After a 2000 ms delay, shows the rewarded ad if it is loaded, otherwise the interstitial if
     * that is loaded, but only when the fragment is not paused and interstitialShown is false.
     * Only the interstitial path sets the flag. Example: resumed, rewarded not loaded,
     * interstitial loaded: the interstitial shows and the flag becomes true, so a rewarded ad that
     * loads afterwards stays hidden until c() runs.
     */
    private void showAds() {
        Log.d("RecentStoryFragment", "showAds: started");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // paused is read when the runnable fires, not when showAds was called, so pausing
                // inside the 2 s window suppresses the ad.
                if(!paused) {
                    if(!interstitialShown) {
                        if(rewardedAd != null && rewardedAd.isLoaded()) {
                            rewardedAd.show();
                        } else if(interstitialAd != null && interstitialAd.isLoaded()) {
                            interstitialAd.show();
                            interstitialShown = true;
                        }
                    }
                } else {
                    Log.d("RecentStoryFragment", "run: showAds : App is in background or paused, can't show interstitial ads");
                }
            }
        }, 2000);
        Log.d("RecentStoryFragment", "showAds: ended");
    }

    /**
     * Called on the worker thread from initViews. Replaces the stories field with the result of
     * FileUtils.listDownloadedVideos. On the UI thread it then either hides the empty view and
     * hands the list to the adapter, or shows the empty view when the list is null or has no
     * items. If no activity is attached, nothing is posted.
     */
    private void loadStories() {
        stories = FileUtils.listDownloadedVideos();
        Activity activity = getActivity();
        if(stories != null && stories.size() > 0) {
            if(activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    emptyView.setVisibility(View.GONE);
                    adapter.updateStories(stories);
                }
            });
        } else {
            if(activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    emptyView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * The listener is kept only when the host implements RecentStoryListener; otherwise it stays
     * null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RecentStoryListener) {
            listener = (RecentStoryListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Initializes the ads library in onCreate, before onCreateView reaches loadAds.
        MobileAds.initialize(getContext(), "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_recents, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Opens PlayerActivity on the tapped file path; DOWNLOADED_FILE is false here, while the
     * saved-story screen passes true.
     */
    @Override
    public void onItemClick(int position, String videoUrl) {
        Intent intent = new Intent(getContext(), PlayerActivity.class);
        intent.putExtra("VIDEO_FILE", videoUrl);
        intent.putExtra("DOWNLOADED_FILE", false);
        startActivity(intent);
    }

    /**
     * The negative button copies the video, the positive button shares it, and the neutral button
     * only dismisses the dialog.
     */
    @Override
    public void onItemLongClick(final int position, final String videoUrl) {
        new android.support.v7.app.AlertDialog.Builder(getContext())
                .setTitle(null)
                .setMessage(null)
                .setNegativeButton(R.string.download_this_video, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadVideo(videoUrl);
                    }
                })
                .setPositiveButton(R.string.share_this_video, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shareVideo(videoUrl);
                    }
                })
                .setNeutralButton(R.string.cancel_text, null)
                .show();
    }

    /**
     * Copies the file at videoUrl into FileUtils.dcimMusicDir under a random name ending in .mp4,
     * creating the directory first if it is missing. The third copyFile argument, true, keeps the
     * source's modification date. The result is reported only by a toast, and the copy runs on the
     * UI thread from the dialog click.
     */
    private void downloadVideo(String videoUrl) {
        File sourceFile = new File(videoUrl);
        String fileName = FileUtils.randomFileName();
        String downloadDirectory = FileUtils.dcimMusicDir;
        File destFile = new File(downloadDirectory);
        if(!destFile.exists()) {
            destFile.mkdirs();
        }
        fileName = fileName + ".mp4";
        File dest = new File(destFile, fileName);
        try {
            org.apache.commons.io.FileUtils.copyFile(sourceFile, dest, true);
            Toast.makeText(getContext(), getString(R.string.download_success), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(getContext(), getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Wraps the file in a content URI from the app's FileProvider authority and grants read
     * permission, so the app picked in the chooser can open it. getUriForFile throws
     * IllegalArgumentException for a path outside the provider's configured roots.
     */
    private void shareVideo(String videoUrl) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/mp4");
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getContext(), "com.midevio.musicallydownloader.fileprovider", new File(videoUrl)));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        getContext().startActivity(Intent.createChooser(shareIntent, getString(R.string.share_video)));
    }

    @Override
    public void onRewarded(com.google.android.gms.ads.reward.RewardItem rewardItem) {
        Log.d("RecentStoryFragment", "onRewarded: ");
    }

    @Override
    public void onRewardedVideoStarted() {
        Log.d("RecentStoryFragment", "onRewardedVideoStarted: ");
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Log.d("RecentStoryFragment", "onRewardedVideoAdLoaded: ");
        // Shows the rewarded ad as soon as it loads, under the same paused and interstitialShown
        // conditions as showAds but without the 2 s delay.
        if(!paused && !interstitialShown) {
            if (rewardedAd != null && rewardedAd.isLoaded()) {
                rewardedAd.show();
            }
        } else {
            Log.d("RecentStoryFragment", "run: showAds : App is in background or paused, can't show rewarded ads");
        }
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Log.d("RecentStoryFragment", "onRewardedVideoAdClosed: ");
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        Log.d("RecentStoryFragment", "onRewardedVideoAdFailedToLoad: ");
        // Requests the rewarded ad again on every load failure.
        rewardedAd.loadAd("", new AdRequest.Builder().build());
    }

    @Override
    public void onRewardedVideoCompleted() {
        Log.d("RecentStoryFragment", "onRewardedVideoCompleted: ");
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Log.d("RecentStoryFragment", "onRewardedVideoAdOpened: ");
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Log.d("RecentStoryFragment", "onRewardedVideoAdLeftApplication: ");
    }

    /**
     * Clears paused so pending and future ad displays can proceed. If the external app was
     * launched from this screen, coming back here restarts FirstActivity at once. The rewarded ad
     * is then resumed.
     */
    @Override
    public void onResume() {
        Log.d("RecentStoryFragment", "onResume: started");
        super.onResume();
        paused = false;
        Log.d("RecentStoryFragment", "onResume: fragment is paused : " + paused);
        if(openedMusically) {
            returnToFirstActivity();
        }
        if(rewardedAd != null) {
            rewardedAd.resume(getContext());
        }
        Log.d("RecentStoryFragment", "onResume: ended");
    }

    /**
     * Relies on getActivity being non-null, which holds while onResume is running.
     */
    private void returnToFirstActivity() {
        startActivity(new Intent(getContext(), FirstActivity.class));
        getActivity().finish();
    }

    /**
     * Sets paused before pausing the rewarded ad, so any showAds runnable that fires afterwards
     * skips display.
     */
    @Override
    public void onPause() {
        Log.d("RecentStoryFragment", "onPause: started");
        super.onPause();
        paused = true;
        Log.d("RecentStoryFragment", "onPause: fragment is paused : " + paused);
        if(rewardedAd != null) {
            rewardedAd.pause(getContext());
        }
        Log.d("RecentStoryFragment", "onPause: ended");
    }

    /**
     * Releases the rewarded ad when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        Log.d("RecentStoryFragment", "onDestroy: started");
        super.onDestroy();
        if(rewardedAd != null) {
            rewardedAd.destroy(getContext());
        }
        Log.d("RecentStoryFragment", "onDestroy: ended");
    }

    /**
     * Has no methods; onAttach stores the host only when it implements this type.
     */
    public interface RecentStoryListener {

    }
}
