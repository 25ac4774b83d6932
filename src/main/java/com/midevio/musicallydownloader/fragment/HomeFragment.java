/*
 * Lets the user type, paste or accept a clipboard link, fetches that page with Volley, reads its
 * og:video:url meta tag with Jsoup, previews that video in the player and saves it through Fetch
 * when the download button is tapped. Text insertions flow through handleUrl, fetchPage and
 * parseVideoUrl, and parseVideoUrl leaves the address in videoUrl for downloadVideo to use. A
 * switch starts or stops the clipboard and notification services and posts or removes an ongoing
 * notification. Ads are loaded in initViews and shown after a delay from showAds, gated by the
 * shared fragmentPaused and interstitialShown flags that lifecycle and ad callbacks update.
 * onCreate must run before the view is built, because fetchPage needs the request queue it
 * creates.
 */
package com.midevio.musicallydownloader.fragment;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.InterstitialAd;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.midevio.musicallydownloader.R;
import com.midevio.musicallydownloader.activity.FirstActivity;
import com.midevio.musicallydownloader.custom.FileUtils;
import com.midevio.musicallydownloader.service.ClipboardMonitorService;
import com.midevio.musicallydownloader.service.NotificationService;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.Request;

import java.util.regex.Matcher;

import org.jsoup.nodes.Element;

/**
 * Home screen: takes a link (typed, pasted or offered from the clipboard), previews the
 * video found on that page and downloads it.
 */
public class HomeFragment extends Fragment implements View.OnClickListener, FetchListener, com.google.android.gms.ads.reward.RewardedVideoAdListener,
        com.halilibo.bettervideoplayer.BetterVideoCallback {

    /**
     * Fetch instance used for saving; it stays null until the first download, so the lifecycle
     * methods check it before adding or removing this listener or closing it.
     */
    Fetch downloader;
    /**
     * Current download request; replaced by the request Fetch hands back when enqueueing succeeds.
     */
    Request downloadRequest;
    /**
     * Filled from the "param1" and "param2" arguments in onCreate when arguments exist.
     */
    private String firstParam;
    private String secondParam;
    private HomeHost hostListener;
    /**
     * Determinate dialog built in initViews; the Fetch progress callbacks move its bar, and
     * completion or either error path dismisses it.
     */
    private com.afollestad.materialdialogs.MaterialDialog progressDialog;
    /**
     * Indeterminate dialog shown while a page request is in flight.
     */
    private com.afollestad.materialdialogs.MaterialDialog loadingDialog;
    private View rootView;
    private Button downloadButton;
    private EditText linkEditText;
    private Switch autoSaveSwitch;
    private BetterVideoPlayer videoPlayer;
    private ClipboardManager clipboardManager;
    private RequestQueue requestQueue;
    private NotificationManager notificationManager;
    private Button openMusicallyButton;
    private LinearLayout videoLayout;
    private LinearLayout controlsLayout;

    private InterstitialAd interstitialAd;
    private com.google.android.gms.ads.reward.RewardedVideoAd rewardedAd;

    /**
     * Address of the video currently previewed; set only by loadVideo and read by downloadVideo,
     * so it stays null until a fetched page yielded a video tag.
     */
    private String videoUrl;
    /**
     * Last clip text accepted with Yes; checkClipboard skips a clip equal to it, so a declined
     * clip is offered again on the next resume.
     */
    private String lastClipboardUrl = "";

    /**
     * Result of the last service scan, which is also pushed into the switch.
     */
    private boolean clipboardServiceRunning;

    private android.support.v7.app.AlertDialog clipboardDialog;

    /**
     * Set when showAds shows an interstitial and cleared by the ad listener's c(); while it is
     * true, neither showAds nor onRewardedVideoAdLoaded shows any ad.
     */
    private boolean interstitialShown = false;
    /**
     * True between onPause and onResume; both the delayed and the load-triggered ad display check
     * it.
     */
    private boolean fragmentPaused = false;
    /**
     * True while the clipboard dialog is up; only its Yes and No buttons clear it, and onResume
     * skips checkClipboard while it is set.
     */
    private boolean clipboardPromptShown = false;

    /**
     * Returns true as soon as a running service's class name equals the fully qualified name of
     * serviceClass, logging each name it checks, and returns false when none matches.
     * syncAutoSaveSwitch uses it to put the switch in line with the service.
     */
    private boolean isServiceRunning(Context context, Class<? extends Service> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            Log.d("Checking Services : ", String.format("Service: %s", service.service.getClassName()));
            if (service.service.getClassName().equals(serviceClass.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Mandatory Constructor for instantiating the fragment.
     */
    public HomeFragment() {
    }

    /**
     * Runs from onCreateView once rootView is inflated: loads ads, binds views, wires listeners
     * and builds both dialogs. syncAutoSaveSwitch runs before the switch listener is attached, so
     * setting the initial state here starts or stops no service and schedules no ad.
     */
    private void initViews() {
        initAds();

        videoLayout = rootView.findViewById(R.id.linearLayout2);
        controlsLayout = rootView.findViewById(R.id.linearLayout3);
        videoPlayer = rootView.findViewById(R.id.videp_player);
        downloadButton = rootView.findViewById(R.id.download_button);
        linkEditText = rootView.findViewById(R.id.link_editText);
        autoSaveSwitch = rootView.findViewById(R.id.autosave_switch);
        openMusicallyButton = rootView.findViewById(R.id.open_musically_button);
        openMusicallyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getLaunchIntentForPackage returns null when no app with this package is
                // installed, which leads to the toast instead of a launch.
                Intent launchIntent = getContext().getPackageManager().getLaunchIntentForPackage("com.zhiliaoapp.musically");
                if (launchIntent != null) {
                    getContext().startActivity(launchIntent);
                } else {
                    Toast.makeText(getContext(), R.string.musically_not_installed, Toast.LENGTH_LONG).show();
                }
            }
        });

        syncAutoSaveSwitch();

        videoPlayer.setCallback(this);
        videoPlayer.setAutoPlay(true);

        downloadButton.setOnClickListener(this);

        autoSaveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isServiceOn) {
                // Turning the switch on starts both services and posts the ongoing notification;
                // turning it off stops them and removes it. Either way showAds is scheduled, so
                // every toggle can lead to an ad, including one caused by setChecked in
                // syncAutoSaveSwitch during onResume.
                if (isServiceOn) {
                    getContext().startService(new Intent(getContext(), ClipboardMonitorService.class));
                    getContext().startService(new Intent(getContext(), NotificationService.class));

                    showNotification();

                    autoSaveSwitch.setText(R.string.switch_off_to_stop_autosave);
                } else {
                    getContext().stopService(new Intent(getContext(), ClipboardMonitorService.class));
                    getContext().stopService(new Intent(getContext(), NotificationService.class));

                    cancelNotification();

                    autoSaveSwitch.setText(R.string.switch_on_to_autosave);
                }

                showAds();
            }
        });

        loadingDialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(getContext())
                .title(R.string.app_name)
                .content(R.string.loading_text)
                .progress(true, 0)
                .build();

        // Maximum of 100 matches the percentage that onProgress passes in.
        progressDialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(getContext())
                .title(R.string.app_name)
                .content(R.string.downloading_video_text)
                .progress(false, 100, false)
                .build();

        linkEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence stringLink, int i, int i1, int i2) {
                // The last argument is the number of characters just inserted. Deletions pass zero
                // and never start a page fetch; typing or pasting a link does, once per change.
                if (i2 > 0) {
                    handleUrl(stringLink.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Creates and requests both the interstitial and the rewarded ad. A failed interstitial load
     * is retried at once from onAdFailedToLoad and a failed rewarded load from
     * onRewardedVideoAdFailedToLoad, so both keep requesting until one succeeds.
     */
    private void initAds() {
        interstitialAd = new InterstitialAd(getContext());
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
        interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void a() {
                super.a();
            }

            // Retries immediately on every failure, with no delay or limit.
            @Override
            public void onAdFailedToLoad(int i) {
                interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
            }

            @Override
            public void b() {
                super.b();
            }

            @Override
            public void c() {
                // Clearing the flag here is the only way showAds and onRewardedVideoAdLoaded() become able to show an
                // ad again after an interstitial.
                interstitialShown = false;
                interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
                rewardedAd.loadAd("ca-app-pub-0000000000000000/0000000002", new com.google.android.gms.ads.AdRequest.Builder().build());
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

        // This fragment receives the rewarded ad callbacks, so onRewardedVideoAdLoaded can show
        // the ad as soon as it arrives.
        rewardedAd = com.google.android.gms.ads.MobileAds.getRewardedVideoAdInstance(getContext());
        rewardedAd.setRewardedVideoAdListener(this);
        rewardedAd.loadAd("ca-app-pub-0000000000000000/0000000002", new com.google.android.gms.ads.AdRequest.Builder().build());
    }

    /**
     * Schedules one attempt two seconds later on a Handler tied to the calling thread's looper.
     * The attempt does nothing while paused or while interstitialShown is set; otherwise it
     * prefers a loaded rewarded ad, falls back to a loaded interstitial, and shows nothing when
     * neither is loaded. Only the interstitial branch sets interstitialShown.
     */
    private void showAds() {
        Log.d("HomeFragment", "showAds: started");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs rather than when it is posted, so a pause within
                // the two seconds prevents the display.
                if (!fragmentPaused) {
                    if (!interstitialShown) {
                        if (rewardedAd != null && rewardedAd.isLoaded()) {
                            rewardedAd.show();
                        } else if (interstitialAd != null && interstitialAd.isLoaded()) {
                            interstitialAd.show();
                            interstitialShown = true;
                        }
                    }
                } else {
                    Log.d("HomeFragment", "run: showAds : App is in background or paused, can't show interstitial ads");
                }


            }
        }, 2000);

        Log.d("HomeFragment", "showAds: ended");
    }

    /**
     * Fades in and reveals the video and controls layouts; parseVideoUrl calls it once for each
     * video tag it finds, so repeated calls replay the animation.
     */
    private void showViews() {
        Log.d("HomeFragment", "showViews: started");
        YoYo.with(Techniques.FadeIn).duration(300).playOn(controlsLayout);
        YoYo.with(Techniques.FadeIn).duration(300).playOn(videoLayout);

        videoLayout.setVisibility(View.VISIBLE);
        controlsLayout.setVisibility(View.VISIBLE);

        Log.d("HomeFragment", "showViews: ended");
    }

    /**
     * Saves videoUrl under a random .mp4 name in FileUtils.dcimMusicDir, using Fetch's default
     * instance on any network type. The progress dialog is shown first; onAdded, onProgress,
     * onCompleted and onError, reached through the listener added at the end, drive and close it,
     * and the enqueue error callback closes it with a toast.
     */
    private void downloadVideo() {
        Log.d("HomeFragment", "downloadVideo: started");
        progressDialog.show();

        String fileName = FileUtils.randomFileName() + ".mp4";

        downloader = Fetch.Impl.getDefaultInstance();

        String videoFilePath = FileUtils.dcimMusicDir + "/" + fileName;

        downloadRequest = new Request(videoUrl, videoFilePath);
        downloadRequest.setNetworkType(com.tonyodev.fetch2.NetworkType.ALL);
        // On success the stored request is replaced by the one Fetch returns.
        downloader.enqueue(downloadRequest, updatedRequest -> downloadRequest = updatedRequest,
                error -> {
                    Log.d("HomeFragment", "downloadVideo: Error " + error.toString());
                    progressDialog.dismiss();
                    Toast.makeText(getContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                });

        // Added after enqueue; onPause removes this listener and onResume adds it back.
        downloader.addListener(this);

        Log.d("HomeFragment", "downloadVideo: ended");
    }

    /**
     * Offers the first clip item's text in a dialog when that text is non-empty and differs from
     * lastClipboardUrl. onResume calls it only while no such dialog is up. It does nothing when
     * the context, the clipboard service or the clip is missing or empty.
     */
    private void checkClipboard() {
        if (getContext() != null) {
            clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardManager != null) {
                ClipData clipData = clipboardManager.getPrimaryClip();
                if (clipData != null && clipData.getItemCount() > 0) {
                    ClipData.Item clipItem = clipData.getItemAt(0);
                    // Non-text clips (images, URIs) have no text to offer
                    CharSequence clipItemText = clipItem.getText();
                    final String clipText = clipItemText != null ? clipItemText.toString() : "";
                    if (!clipText.isEmpty() && !clipText.contentEquals(lastClipboardUrl)) {
                        clipboardDialog = new android.support.v7.app.AlertDialog.Builder(getContext())
                                .setTitle(R.string.clipboard_data_changed)
                                .setMessage(getString(R.string.do_you_want_to_download_video) + " '" + clipText + "'?")
                                .setPositiveButton(R.string.yes_text, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Clearing first passes zero inserted characters to
                                        // onTextChanged, so it starts no fetch; the second setText
                                        // inserts the whole clip, which then goes through
                                        // handleUrl and fetchPage.
                                        linkEditText.setText("");
                                        linkEditText.setText(clipText);
                                        // Only an accepted clip is remembered, so after Yes the
                                        // same text is not offered again.
                                        lastClipboardUrl = clipText;
                                        clipboardPromptShown = false;
                                    }
                                })
                                .setNegativeButton(R.string.no_text, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        clipboardPromptShown = false;
                                    }
                                })
                                .create();

                        clipboardDialog.show();
                        clipboardPromptShown = true;
                    } else {
                        Log.d("HomeFragment", "checkCB: url is also there in cache url");
                    }
                }
            }
        }
    }


    /**
     * Posts an ongoing, non-auto-cancelling notification under ID 4892, which cancelNotification
     * removes; tapping it opens FirstActivity. It also stores notificationManager, which
     * cancelNotification needs.
     */
    private void showNotification() {
        Intent notificationIntent = new Intent(getContext(), FirstActivity.class);
        // FLAG_UPDATE_CURRENT keeps the pending intent under request code 12345, which the
        // download notifications share, so every one of them can launch the activity.
        PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 12345, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

        final int ID = 4892;
        String CHANNEL_ID = "musically_downloader_channel_00";// The id of the channel.

        // Channels exist only from API 26, and there the builder's CHANNEL_ID must name this
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Musically_Notifications";// The user-visible name of the channel.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);

            // Configure the notification channel.
            mChannel.setDescription("");
            mChannel.enableLights(false);
            mChannel.enableVibration(false);

            notificationManager.createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getContext(), CHANNEL_ID);

        // From Lollipop the small icon, the large bitmap and private lock-screen visibility are
        // set; older versions get only the launcher icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder
                    .setSmallIcon(R.drawable.small_icon)
                    .setLargeIcon(bitmap)
                    .setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
        } else {
            notificationBuilder
                    .setSmallIcon(R.drawable.ic_launcher);
        }

        notificationBuilder
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.copy_link_to_download_videos))
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setAutoCancel(false);

        if (notificationManager != null) {
            notificationManager.notify(ID, notificationBuilder.build());
        }
    }

    /**
     * Removes notification 4892. notificationManager is assigned only inside showNotification, so
     * this instance cancels nothing until it has posted the notification itself.
     */
    private void cancelNotification() {
        if (notificationManager != null) {
            notificationManager.cancel(4892);
        }
    }

    /**
     * Sets the switch from whether ClipboardMonitorService is running. When it is called after
     * initViews has attached the switch listener, a changed state fires that listener, which
     * starts or stops both services and schedules an ad.
     */
    private void syncAutoSaveSwitch() {
        clipboardServiceRunning = isServiceRunning(getContext(), ClipboardMonitorService.class);
        Log.d("HomeFragment", "onCreate: Clipboard service running : " + clipboardServiceRunning);
        autoSaveSwitch.setChecked(clipboardServiceRunning);
    }

    public static String extractUrl(String input) {
        String result = "";
        Matcher mtch = Patterns.WEB_URL.matcher(input);
        while (mtch.find()) {
            result = mtch.group();
        }
        return result;
    }

    private void handleUrl(String stringWithUrl) {
        String url = extractUrl(stringWithUrl);
        url = url.replace("http:", "https:");

        Log.d("Home :", "String with URL : " + stringWithUrl);
        Log.d("Home :", "Url from String : " + url);

        // Text without a web address has no page to fetch.
        if (url.isEmpty()) return;
        fetchPage(url);
    }

    /**
     * Requests the page as a string through the queue created in onCreate; on success the body
     * goes to parseVideoUrl.
     */
    private void fetchPage(String url) {
        // Both the success path, through parseVideoUrl, and the error path dismiss this dialog.
        // Each text insertion holding a link starts its own request.
        loadingDialog.show();

        requestQueue.add(new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Home ", "onResponse: Response= " + response);
                        parseVideoUrl(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Home ", "onErrorResponse: Error= " + error.getMessage());
                        loadingDialog.dismiss();
                        // The toast is shown only while attached, because getContext returns null
                        // after detach.
                        if (getContext() != null) {
                            Toast.makeText(getContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                        }
                        error.printStackTrace();
                    }
                }));
    }

    private void parseVideoUrl(String string) {
        Log.d("HomeFragment", "parseLink: started");

        for (Element tag : org.jsoup.Jsoup.parse(string).select("meta")) {
            String property = tag.attr("property");
            String content = tag.attr("content");

            if (property.contentEquals("og:video:url")) {
                Log.d("Home ", "parseLink: video url is : " + content);

                String newVideoUrl = content.startsWith("//") ? "http:" + content : content;
                Log.d("Home ", "parseLink: after change video url is : " + newVideoUrl);

                showViews();
                loadVideo(newVideoUrl);
            }
        }

        loadingDialog.dismiss();

        Log.d("HomeFragment", "parseLink: ended");
    }

    /**
     * Resets the player before handing it the new source. Storing the address here is what makes
     * it available to downloadVideo.
     */
    private void loadVideo(String urlOfVideo) {
        Log.d("HomeFragment", "loadVideo: started");
        videoPlayer.reset();
        videoPlayer.setSource(Uri.parse(urlOfVideo));
        videoUrl = urlOfVideo;
        Log.d("HomeFragment", "loadVideo: ended");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Log.d("HomeFragment", "onRewardedVideoAdClosed: ");
    }

    @Override
    public void onRewarded(com.google.android.gms.ads.reward.RewardItem rewardItem) {
        Log.d("HomeFragment", "onRewarded: ");
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Log.d("HomeFragment", "onRewardedVideoAdOpened: ");
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Log.d("HomeFragment", "onRewardedVideoAdLoaded: ");

        // Shows the rewarded ad as soon as it loads, unless the fragment is paused, an
        // interstitial is still marked as shown, or the player is playing.
        if (!fragmentPaused && !interstitialShown) {
            if (videoPlayer != null && !videoPlayer.isPlaying()) {
                if (rewardedAd != null && rewardedAd.isLoaded()) {
                    rewardedAd.show();
                }
            }
        } else {
            Log.d("HomeFragment", "run: showAds : App is in background or paused, can't show rewarded ads");
        }
    }

    /**
     * Inflates the layout and builds everything in initViews; requestQueue already exists because
     * onCreate runs earlier in the lifecycle.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof HomeHost) {
            // Left null when the host does not implement HomeHost. It is cleared again in onDetach(), so
            // it must not be used while detached.
            hostListener = (HomeHost) context;
        }
    }

    /**
     * Initialises the ads SDK and creates the Volley queue before onCreateView, so fetchPage has a
     * queue once the views exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstParam = getArguments().getString("param1");
            secondParam = getArguments().getString("param2");
        }

        com.google.android.gms.ads.MobileAds.initialize(getContext(), "ca-app-pub-0000000000000000~0000000000");
        requestQueue = Volley.newRequestQueue(getContext());
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        Log.d("HomeFragment", "onRewardedVideoAdFailedToLoad: ");
        // Requests another rewarded ad immediately, so loading is retried on every onRewardedVideoAdFailedToLoad().
        rewardedAd.loadAd("ca-app-pub-0000000000000000/0000000002", new com.google.android.gms.ads.AdRequest.Builder().build());
    }

    @Override
    public void onRewardedVideoStarted() {
        Log.d("HomeFragment", "onRewardedVideoStarted: ");
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Log.d("HomeFragment", "onRewardedVideoAdLeftApplication: ");
    }

    @Override
    public void onRewardedVideoCompleted() {
        Log.d("HomeFragment", "onRewardedVideoCompleted: ");
    }

    @Override
    public void a(BetterVideoPlayer player) {
        Log.i("Home " + "BetterVideoPlayer ", "Started");
        // Hides the controls as soon as playback starts if they are showing.
        if (player.isControlsShown()) {
            player.hideControls();
        }
    }

    /**
     * This and the remaining player callbacks only log.
     */
    @Override
    public void b(BetterVideoPlayer player) {
        Log.i("Home " + "BetterVideoPlayer ", "Paused");
    }

    @Override
    public void c(BetterVideoPlayer player) {
        Log.i("Home " + "BetterVideoPlayer ", "Preparing");
    }

    @Override
    public void d(BetterVideoPlayer player) {
        Log.i("Home " + "BetterVideoPlayer ", "Prepared");
    }

    @Override
    public void a_(int percent) {
        Log.i("Home " + "BetterVideoPlayer ", "Buffering " + percent);
    }

    @Override
    public void a(BetterVideoPlayer player, boolean isShowing) {
        Log.i("Home " + "BetterVideoPlayer ", "Controls toggled " + isShowing);
    }

    @Override
    public void e(BetterVideoPlayer player) {
        Log.i("Home " + "BetterVideoPlayer ", "Completed");
    }

    @Override
    public void a(BetterVideoPlayer player, Exception e) {
        Log.i("Home " + "BetterVideoPlayer ", "Error " + e.getMessage());
    }


    @Override
    public void onDetach() {
        super.onDetach();
        hostListener = null;
    }

    /**
     * Fetch reports the download as added, and the bar restarts from zero.
     */
    @Override
    public void onAdded(com.tonyodev.fetch2.Download download) {
        Log.d("HomeFragment", "onAdded: ");
        progressDialog.setProgress(0);
    }

    /**
     * Fetch reports progress as a percentage, which fits the dialog's 0 to 100 range.
     */
    @Override
    public void onProgress(com.tonyodev.fetch2.Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
        Log.d("HomeFragment", "onProgress: changed ");
        Log.d("HomeFragment", "onProgress: progress = " + String.valueOf(download.getProgress()));
        progressDialog.setProgress(download.getProgress());
    }

    @Override
    public void onDownloadBlockUpdated(com.tonyodev.fetch2.Download download, com.tonyodev.fetch2core.DownloadBlock downloadBlock, int totalBlocks) {

        Log.d("HomeFragment", "onDownloadBlockUpdated: ");
    }

    @Override
    public void onQueued(com.tonyodev.fetch2.Download download, boolean waitingOnNetwork) {

        Log.d("HomeFragment", "onQueued: ");
    }

    /**
     * Closes the dialog, confirms with a toast and schedules an ad.
     */
    @Override
    public void onCompleted(com.tonyodev.fetch2.Download download) {
        Log.d("HomeFragment", "onCompleted: ");
        progressDialog.dismiss();

        Toast.makeText(getContext(), R.string.video_downloaded_successfully, Toast.LENGTH_SHORT).show();

        showAds();
    }

    /**
     * Only closes the dialog; unlike the enqueue error path, this shows no toast.
     */
    @Override
    public void onError(com.tonyodev.fetch2.Download download) {
        Log.d("HomeFragment", "onError: error " + download.getError().toString());
        progressDialog.dismiss();
    }

    @Override
    public void onPaused(com.tonyodev.fetch2.Download download) {
        Log.d("HomeFragment", "onPaused: ");
    }

    @Override
    public void onCancelled(com.tonyodev.fetch2.Download download) {
        Log.d("HomeFragment", "onCancelled: ");
    }

    @Override
    public void onRemoved(com.tonyodev.fetch2.Download download) {
        Log.d("HomeFragment", "onRemoved: ");
    }

    @Override
    public void onDeleted(com.tonyodev.fetch2.Download download) {
        Log.d("HomeFragment", "onDeleted: ");
    }

    /**
     * Only the download button uses this listener; the other views have their own.
     */
    @Override
    public void onClick(View view) {
        if (view == downloadButton) {
            downloadVideo();
        }
    }

    /**
     * Clears fragmentPaused first so ads can show again, reads the service state back into the
     * switch, offers the clipboard unless a prompt is already up, re-attaches the download
     * listener removed in onPause and resumes the rewarded ad.
     */
    @Override
    public void onResume() {
        Log.d("HomeFragment", "onResume: started");
        super.onResume();
        fragmentPaused = false;
        Log.d("HomeFragment", "onResume: fragment is paused : " + fragmentPaused);
        syncAutoSaveSwitch();

        if (!clipboardPromptShown) {
            checkClipboard();
        }

        if (downloader != null) {
            downloader.addListener(this);
        }

        if (rewardedAd != null) {
            rewardedAd.resume(getContext());
        }

        Log.d("HomeFragment", "onResume: ended");
    }

    /**
     * Marks the fragment paused, which blocks both ad paths, pauses playback, detaches the Fetch
     * listener so progress stops reaching the dialog, and pauses the rewarded ad.
     */
    @Override
    public void onPause() {
        Log.d("HomeFragment", "onPause: started");
        super.onPause();
        fragmentPaused = true;
        Log.d("HomeFragment", "onPause: fragment is paused : " + fragmentPaused);
        if (videoPlayer != null) {
            if (videoPlayer.isPlaying()) {
                videoPlayer.pause();
            }
        }

        if (downloader != null) {
            downloader.removeListener(this);
        }

        if (rewardedAd != null) {
            rewardedAd.pause(getContext());
        }
        Log.d("HomeFragment", "onPause: ended");
    }

    /**
     * Releases what onCreate, initViews and downloadVideo created: the rewarded ad, the Volley
     * queue, the Fetch instance if a download was ever started, and the player.
     */
    @Override
    public void onDestroy() {
        Log.d("HomeFragment", "onDestroy: started");
        super.onDestroy();
        if (rewardedAd != null) {
            rewardedAd.destroy(getContext());
        }
        if (requestQueue != null) {
            requestQueue.stop();
        }

        if (downloader != null) {
            downloader.close();
        }
        if (videoPlayer != null) {
            videoPlayer.release();
        }

        Log.d("HomeFragment", "onDestroy: ended");
    }

    /**
     * Interface with no methods; onAttach keeps the host only when the host implements it.
     */
    public interface HomeHost {
    }

}
