package com.midevio.musicallydownloader.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.midevio.musicallydownloader.R;
import com.midevio.musicallydownloader.WebServer;
import com.midevio.musicallydownloader.activity.MainActivity;
import com.midevio.musicallydownloader.custom.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private final byte[] video = new byte[100_000];
    private final File dcim = new File(FileUtils.dcimMusicDir);
    private WebServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void startServerAndApp() throws Exception {
        video[99_999] = 7;
        org.apache.commons.io.FileUtils.deleteQuietly(dcim);
        server = new WebServer();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    @After
    public void stopServer() {
        server.close();
    }

    private void openHome() {
        main.findViewById(R.id.nav_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run, in real time, until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private BetterVideoPlayer previewVideoOf(String page) throws InterruptedException {
        openHome();
        ((EditText) main.findViewById(R.id.link_editText)).setText("watch this " + page);
        BetterVideoPlayer player = main.findViewById(R.id.videp_player);
        await(() -> player.getSource() != null);
        return player;
    }

    @Test
    public void linkInTextFetchesPageAndPreviewsItsVideo() throws Exception {
        String videoUrl = server.video("/video.mp4", video);
        String page = server.page("/share", "a clip", videoUrl);

        BetterVideoPlayer player = previewVideoOf(page.replace("https:", "http:"));

        assertEquals("http:" + videoUrl, player.getSource().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearLayout2).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearLayout3).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pageWithoutVideoOnlyClosesDialogAndFailedFetchToastsError() throws Exception {
        openHome();
        EditText link = main.findViewById(R.id.link_editText);

        link.setText(server.page("/plain", "no video", null));
        await(() -> server.pageRequests.get() == 1 && !ShadowDialog.getLatestDialog().isShowing());
        assertNull(((BetterVideoPlayer) main.findViewById(R.id.videp_player)).getSource());
        assertEquals(View.GONE, main.findViewById(R.id.linearLayout2).getVisibility());
        assertNull(toast());

        link.setText(server.page("/plain", "", null).replace("/plain", "/missing"));
        await(() -> main.getString(R.string.something_went_wrong).equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void downloadButtonSavesPreviewedVideoFollowingProgress() throws Exception {
        previewVideoOf(server.page("/share", "a clip", server.video("/video.mp4", video)));

        main.findViewById(R.id.download_button).performClick();
        MaterialDialog progress = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        await(() -> main.getString(R.string.video_downloaded_successfully).equals(toast()));

        assertFalse(progress.isShowing());
        assertEquals(100, progress.getCurrentProgress());
        File[] saved = dcim.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("[A-Z0-9]{13}\\.mp4"));
        assertArrayEquals(video, Files.readAllBytes(saved[0].toPath()));
    }

    @Test
    public void failedDownloadClosesProgressDialog() throws Exception {
        previewVideoOf(server.page("/share", "a clip", server.video("/video.mp4", video).replace("video", "gone")));

        main.findViewById(R.id.download_button).performClick();
        MaterialDialog progress = (MaterialDialog) ShadowDialog.getLatestDialog();
        await(() -> !progress.isShowing());
        assertNull(toast());
    }

    /** Offers the text on the clipboard, opens Home and answers the prompt with the given button. */
    private void answerClipboardPrompt(String text, int button) {
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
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

        assertEquals(text, ((EditText) main.findViewById(R.id.link_editText)).getText().toString());
        BetterVideoPlayer player = main.findViewById(R.id.videp_player);
        await(() -> player.getSource() != null);
        int shown = ShadowDialog.getShownDialogs().size();
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertEquals(1, server.pageRequests.get());
    }

    @Test
    public void clipboardNoOffersTextAgainOnNextResume() {
        answerClipboardPrompt("see https://127.0.0.1/share", DialogInterface.BUTTON_NEGATIVE);

        int shown = ShadowDialog.getShownDialogs().size();
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }
}
