/*
 * Tests the Home tab against a local WebServer. A link found in typed text is fetched and the
 * page's og:video:url is previewed, and the download button saves that video through Fetch into
 * the DCIM music folder behind a progress dialog. Clipboard text is offered until accepted, and
 * the autosave switch starts and stops two services with an ongoing notification. Each test starts
 * a fresh server and MainActivity, then closes both the server and the default Fetch instance.
 */
package com.midevio.musicallydownloader.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.afollestad.materialdialogs.MaterialDialog;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.midevio.musicallydownloader.Launcher;
import com.midevio.musicallydownloader.R;
import com.midevio.musicallydownloader.WebServer;
import com.midevio.musicallydownloader.activity.FirstActivity;
import com.midevio.musicallydownloader.activity.MainActivity;
import com.midevio.musicallydownloader.custom.FileUtils;
import com.midevio.musicallydownloader.service.ClipboardMonitorService;
import com.midevio.musicallydownloader.service.NotificationService;
import com.tonyodev.fetch2.Fetch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * 100,000 bytes, so the download reports progress in steps. The last byte is set to 7 below,
     * so a copy cut short or left zero-filled fails the byte comparison.
     */
    private final byte[] video = new byte[100_000];
    private final File dcim = new File(FileUtils.dcimMusicDir);
    private WebServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void startServerAndApp() throws Exception {
        video[99_999] = 7;
        // Cleared so assertOneSavedVideo sees only the download made by this test.
        org.apache.commons.io.FileUtils.deleteQuietly(dcim);
        server = new WebServer();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    /** Closes the shared Fetch instance, so its listeners do not outlive this test's app. */
    @After
    public void stopServerAndFetch() {
        server.close();
        Fetch.Impl.getDefaultInstance().close();
    }

    private void openHome() {
        main.findViewById(R.id.nav_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Surrounding words show the link is picked out of free text. The wait runs in real time so
     * the network fetch can answer.
     */
    private BetterVideoPlayer previewVideoOf(String page) throws InterruptedException {
        openHome();
        ((EditText) main.findViewById(R.id.link_editText)).setText("watch this " + page);
        BetterVideoPlayer player = main.findViewById(R.id.videp_player);
        Launcher.await(() -> player.getSource() != null);
        return player;
    }

    @Test
    public void linkInTextFetchesPageAndPreviewsItsVideo() throws Exception {
        String videoUrl = server.video("/video.mp4", video);
        String page = server.page("/share", "a clip", videoUrl);

        // The page is served only over HTTPS, so when given with http: it still previews only if
        // the app fetches the page over HTTPS.
        BetterVideoPlayer player = previewVideoOf(page.replace("https:", "http:"));

        assertEquals("http:" + videoUrl, player.getSource().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearLayout2).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearLayout3).getVisibility());
        // The loading dialog shown during the fetch has closed once the preview is up.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // An address that already has its scheme is used as given. Setting new text fetches again
        // and replaces the player's source.
        String absolute = "http:" + server.video("/other.mp4", video);
        ((EditText) main.findViewById(R.id.link_editText)).setText(server.page("/absolute", "a clip", absolute));
        Launcher.await(() -> absolute.equals(player.getSource().toString()));
    }

    @Test
    public void pageWithoutVideoOnlyClosesDialogAndFailedFetchToastsError() throws Exception {
        openHome();
        EditText link = main.findViewById(R.id.link_editText);

        link.setText(server.page("/plain", "no video", null));
        // Waits for the single page request and for the dialog to close, since nothing else marks
        // the end of a fetch that found no video.
        Launcher.await(() -> server.pageRequests.get() == 1 && !ShadowDialog.getLatestDialog().isShowing());
        assertNull(((BetterVideoPlayer) main.findViewById(R.id.videp_player)).getSource());
        assertEquals(View.GONE, main.findViewById(R.id.linearLayout2).getVisibility());
        assertNull(toast());

        // The path becomes /missing, where no context is registered, so the server answers 404 and
        // the app shows its error toast.
        link.setText(server.page("/plain", "", null).replace("/plain", "/missing"));
        Launcher.await(() -> main.getString(R.string.something_went_wrong).equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void downloadButtonSavesPreviewedVideoFollowingProgress() throws Exception {
        previewVideoOf(server.page("/share", "a clip", server.video("/video.mp4", video)));

        main.findViewById(R.id.download_button).performClick();
        // The progress dialog is a MaterialDialog, already showing right after the click.
        MaterialDialog progress = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        Launcher.await(() -> main.getString(R.string.video_downloaded_successfully).equals(toast()));

        assertFalse(progress.isShowing());
        // Progress ends at 100, and the dialog is closed by the time the success toast appears.
        assertEquals(100, progress.getCurrentProgress());
        Launcher.assertOneSavedVideo(dcim, video);
    }

    @Test
    public void failedDownloadClosesProgressDialog() throws Exception {
        // Replacing "video" in the address gives /gone.mp4, which the server does not serve, so
        // the preview is set but the download gets a 404.
        previewVideoOf(server.page("/share", "a clip", server.video("/video.mp4", video).replace("video", "gone")));

        main.findViewById(R.id.download_button).performClick();
        MaterialDialog progress = (MaterialDialog) ShadowDialog.getLatestDialog();
        Launcher.await(() -> !progress.isShowing());
        // A failed download only closes the dialog; no toast is shown.
        assertNull(toast());
    }

    /** Offers the text on the clipboard, opens Home and answers the prompt with the given button. */
    private void answerClipboardPrompt(String text, int button) {
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is set before Home opens because Home reads the clipboard as it comes up and
        // asks about it with an AlertDialog.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", text));
        openHome();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void clipboardYesFetchesTextOnceAndRemembersIt() throws Exception {
        String text = "see " + server.page("/share", "a clip", server.video("/video.mp4", video));
        answerClipboardPrompt(text, DialogInterface.BUTTON_POSITIVE);

        // Yes copies the clipboard text into the link field, which starts the fetch as typing
        // would.
        assertEquals(text, ((EditText) main.findViewById(R.id.link_editText)).getText().toString());
        BetterVideoPlayer player = main.findViewById(R.id.videp_player);
        Launcher.await(() -> player.getSource() != null);
        int shown = ShadowDialog.getShownDialogs().size();
        // Pausing and resuming with the same clip shows no new dialog and makes no second page
        // request, so accepted text is remembered.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertEquals(1, server.pageRequests.get());
    }

    @Test
    public void clipboardNoOffersTextAgainOnNextResume() {
        answerClipboardPrompt("see https://127.0.0.1/share", DialogInterface.BUTTON_NEGATIVE);

        int shown = ShadowDialog.getShownDialogs().size();
        // After No, the same text is offered again on the next resume: exactly one more dialog,
        // and it is the AlertDialog prompt.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    private static String service(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void autoSaveSwitchRunsServicesWithOngoingNotification() {
        openHome();
        Switch autoSave = main.findViewById(R.id.autosave_switch);
        ShadowApplication app = shadowOf(main.getApplication());
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);

        autoSave.performClick();
        // The clipboard monitor starts first, then NotificationService; they are stopped in the
        // same order below.
        assertEquals(ClipboardMonitorService.class.getName(), service(app.getNextStartedService()));
        assertEquals(NotificationService.class.getName(), service(app.getNextStartedService()));
        // The notification is posted under id 4892 and flagged ongoing, so it cannot be swiped
        // away.
        Notification ongoing = shadowOf(notifications).getNotification(4892);
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(main.getString(R.string.copy_link_to_download_videos),
                ongoing.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent reads the intent inside the PendingIntent, so tapping the notification
        // opens FirstActivity.
        assertEquals(FirstActivity.class.getName(), service(shadowOf(ongoing.contentIntent).getSavedIntent()));
        assertEquals(main.getString(R.string.switch_off_to_stop_autosave), autoSave.getText().toString());

        autoSave.performClick();
        assertEquals(ClipboardMonitorService.class.getName(), service(app.getNextStoppedService()));
        assertEquals(NotificationService.class.getName(), service(app.getNextStoppedService()));
        // Switching off also cancels the notification.
        assertNull(shadowOf(notifications).getNotification(4892));
        assertEquals(main.getString(R.string.switch_on_to_autosave), autoSave.getText().toString());
    }

    @Test
    public void switchFollowsRunningServiceOnResume() {
        openHome();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(main, ClipboardMonitorService.class);
        // The shadow ActivityManager now reports the clipboard monitor as running, without the
        // switch having been touched.
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));

        // On resume the switch is set from the running services, not from its last state.
        controller.pause().resume();

        assertTrue(((Switch) main.findViewById(R.id.autosave_switch)).isChecked());
    }

    @Test
    public void openMusicallyToastsUnlessInstalled() {
        openHome();
        main.findViewById(R.id.open_musically_button).performClick();
        // With the package absent, the button only toasts.
        assertEquals(main.getString(R.string.musically_not_installed), toast());

        // Registering the launchable package makes the same button start that package's launcher
        // activity.
        ComponentName musically = Launcher.installMusically();
        main.findViewById(R.id.open_musically_button).performClick();
        assertEquals(musically, shadowOf(main.getApplication()).getNextStartedActivity().getComponent());
    }
}
