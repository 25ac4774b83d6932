/*
 * Shows the videos returned by FileUtils.listDcimVideos in a two-column grid and lets the user
 * play, delete or share each one, running the same rewarded and interstitial ad logic as the
 * recent-story screen. onCreateView inflates the layout and calls initViews, which builds the
 * adapter, starts loading ads and lists the files on a background thread before updating views on
 * the UI thread. Deleting removes the file, then the matching row, and switches the empty view on
 * or off. The paused and interstitialShown flags, set by lifecycle and ad callbacks, decide
 * whether an ad may appear.
 */
package com.midevio.musicallydownloader.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.midevio.musicallydownloader.R;
import com.midevio.musicallydownloader.activity.PlayerActivity;
import com.midevio.musicallydownloader.adapter.SavedStoryAdapter;
import com.midevio.musicallydownloader.custom.FileUtils;
import com.midevio.musicallydownloader.listeners.StatusListener;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as its own rewarded-ad listener and as the adapter's StatusListener, so taps on grid items
 * arrive at onItemClick and onItemLongClick.
 */
public class SavedStoryFragment extends Fragment implements com.google.android.gms.ads.reward.RewardedVideoAdListener, StatusListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    private RecyclerView recyclerView;
    private ArrayList<Object> stories;
    private SavedStoryAdapter adapter;
    private View rootView;
    private LinearLayout emptyView;
    private InterstitialAd interstitialAd;
    private SavedStoryListener listener;
    private com.google.android.gms.ads.reward.RewardedVideoAd rewardedAd;

    /**
     * True from the moment an interstitial is shown until the ad listener's c() clears it; while
     * true, no ad is shown.
     */
    private boolean interstitialShown = false;
    /**
     * Tracks onPause and onResume so that delayed or callback-driven ads are not shown while the
     * fragment is in the background.
     */
    private boolean paused = false;

    /**
     * Must run after rootView is inflated, since every lookup reads from it. The adapter starts
     * empty and loadStories refills it through updateStories.
     */
    private void initViews() {
        stories = new ArrayList<>();
        recyclerView = rootView.findViewById(R.id.story_recyclerView);
        adapter = new SavedStoryAdapter(stories, getContext(), getActivity(), this);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.setAdapter(adapter);

        emptyView = rootView.findViewById(R.id.empty_view);
        loadAds();
        // File listing runs off the UI thread; loadStories posts its view changes back with
        // runOnUiThread.
        new Thread() {
            @Override
            public void run() {
                loadStories();
            }
        }.start();
    }

    /**
     * Requests one interstitial and one rewarded ad. In the interstitial listener, a() calls
     * showAds, a load failure requests again, and c() clears interstitialShown and requests both
     * ads anew.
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
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void b() {
                super.b();
            }

            @Override
            public void c() {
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
     * After 2000 ms, shows the rewarded ad if it is loaded, else the interstitial if that is
     * loaded, only when not paused and interstitialShown is false. Only the interstitial path sets
     * the flag. paused is checked when the runnable fires, so pausing during the delay suppresses
     * the ad.
     */
    private void showAds() {
        Log.d("SavedStoryFragment", "showAds: started");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!paused) {
                    if(!interstitialShown) {
                        if (rewardedAd != null && rewardedAd.isLoaded()) {
                            rewardedAd.show();
                        } else if (interstitialAd != null && interstitialAd.isLoaded()) {
                            interstitialAd.show();
                            interstitialShown = true;
                        }
                    }
                } else {
                    Log.d("SavedStoryFragment", "run: showAds : App is in background or paused, can't show interstitial ads");
                }
            }
        }, 2000);
        Log.d("SavedStoryFragment", "showAds: ended");
    }

    /**
     * Runs on the worker thread. It replaces stories with the result of FileUtils.listDcimVideos,
     * then on the UI thread hides the empty view and passes the list to the adapter, or shows the
     * empty view when the list is null or has no items. With no attached activity, nothing is
     * posted.
     */
    private void loadStories() {
        stories = FileUtils.listDcimVideos();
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

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is kept only when the host implements SavedStoryListener; otherwise it
        // stays null.
        if (context instanceof SavedStoryListener) {
            listener = (SavedStoryListener) context;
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
        rootView = inflater.inflate(R.layout.fragment_saved_story, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Opens PlayerActivity on the tapped file path with DOWNLOADED_FILE set to true.
     */
    @Override
    public void onItemClick(int position, String videoUrl) {
        Intent intent = new Intent(getContext(), PlayerActivity.class);
        intent.putExtra("VIDEO_FILE", videoUrl);
        intent.putExtra("DOWNLOADED_FILE", true);
        startActivity(intent);
    }

    /**
     * The negative button deletes the video at this position, the positive button shares it, and
     * the neutral button only dismisses the dialog.
     */
    @Override
    public void onItemLongClick(final int position, final String videoUrl) {
        new android.support.v7.app.AlertDialog.Builder(getContext())
                .setTitle(null)
                .setMessage(null)
                .setNegativeButton(getString(R.string.delete_this_video), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteVideo(position, videoUrl);
                    }
                })
                .setPositiveButton(getString(R.string.share_this_video), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shareVideo(videoUrl);
                    }
                })
                .setNeutralButton(getString(R.string.cancel_text), null)
                .show();
    }

    /**
     * Wraps the file in a content URI from the app's FileProvider authority and grants read
     * permission, so the chosen app can open it. getUriForFile throws IllegalArgumentException for
     * a path outside the provider's configured roots.
     */
    private void shareVideo(String videoUrl) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/mp4");
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getContext(), "com.midevio.musicallydownloader.fileprovider", new File(videoUrl)));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        getContext().startActivity(Intent.createChooser(shareIntent, getString(R.string.share_video)));
    }

    /**
     * Acts only when the file exists and File.delete returns true. It then removes the same
     * position from stories, notifies the adapter and toggles the empty view. Example: two items,
     * delete position 0 and one remains, so the empty view stays hidden; delete that one and the
     * size is 0, so the empty view appears. A missing file or a failed delete changes nothing and
     * shows no toast.
     */
    private void deleteVideo(int position, String videoUrl) {
        File file = new File(videoUrl);
        if(file.exists()) {
            try {
                boolean delete = file.delete();
                if(delete) {
                    stories.remove(position);
                    adapter.notifyItemRemoved(position);
                    Toast.makeText(getContext(), getString(R.string.deleted_successfully), Toast.LENGTH_SHORT).show();

                    if(stories.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRewarded(com.google.android.gms.ads.reward.RewardItem rewardItem) {
        Log.d("SavedStoryFragment", "onRewarded: ");
    }

    @Override
    public void onRewardedVideoStarted() {
        Log.d("SavedStoryFragment", "onRewardedVideoStarted: ");
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Log.d("SavedStoryFragment", "onRewardedVideoAdLoaded: ");
        // Shows the rewarded ad as soon as it loads, under the same conditions as showAds but
        // without the delay.
        if(!paused && !interstitialShown) {
            if (rewardedAd != null && rewardedAd.isLoaded()) {
                rewardedAd.show();
            }
        } else {
            Log.d("SavedStoryFragment", "run: showAds : App is in background or paused, can't show rewarded ads");
        }
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Log.d("SavedStoryFragment", "onRewardedVideoAdClosed: ");
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        Log.d("SavedStoryFragment", "onRewardedVideoAdFailedToLoad: ");
        // Requests the rewarded ad again on every load failure.
        rewardedAd.loadAd("", new AdRequest.Builder().build());
    }

    @Override
    public void onRewardedVideoCompleted() {
        Log.d("SavedStoryFragment", "onRewardedVideoCompleted: ");
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Log.d("SavedStoryFragment", "onRewardedVideoAdOpened: ");
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Log.d("SavedStoryFragment", "onRewardedVideoAdLeftApplication: ");
    }

    /**
     * Clears paused before resuming the rewarded ad, so pending and future ad displays can
     * proceed.
     */
    @Override
    public void onResume() {
        Log.d("SavedStoryFragment", "onResume: started");
        paused = false;
        Log.d("SavedStoryFragment", "onResume: fragment is paused : " + paused);
        if(rewardedAd != null) {
            rewardedAd.resume(getContext());
        }
        Log.d("SavedStoryFragment", "onResume: ended");
        super.onResume();
    }

    /**
     * Sets paused before pausing the rewarded ad, so a showAds runnable that fires afterwards
     * skips display.
     */
    @Override
    public void onPause() {
        Log.d("SavedStoryFragment", "onPause: started");
        paused = true;
        Log.d("SavedStoryFragment", "onResume: fragment is paused : " + paused);
        if(rewardedAd != null) {
            rewardedAd.pause(getContext());
        }
        Log.d("SavedStoryFragment", "onPause: ended");
        super.onPause();
    }

    /**
     * Releases the rewarded ad before the superclass tears the fragment down.
     */
    @Override
    public void onDestroy() {
        Log.d("SavedStoryFragment", "onDestroy: started");

        if(rewardedAd != null) {
            rewardedAd.destroy(getContext());
        }
        Log.d("SavedStoryFragment", "onDestroy: ended");

        super.onDestroy();
    }
    /**
     * Has no methods; onAttach stores the host only when it implements this type.
     */
    public interface SavedStoryListener {

    }
}
