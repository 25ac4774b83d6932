package com.midevio.musicallydownloader.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.midevio.musicallydownloader.Launcher;
import com.midevio.musicallydownloader.custom.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

    @Test
    public void startCopiesCachedVideosAndOpensMain() throws Exception {
        File cache = new File(FileUtils.musicallyCacheDir);
        cache.mkdirs();
        byte[] video = {1, 2, 3, 4};
        Files.write(new File(cache, "cached").toPath(), video);
        Launcher.grantStorage();

        Launcher.launch();
        Intent started = Launcher.awaitStartedActivity();

        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        File[] copied = new File(FileUtils.downloadDir).listFiles();
        assertEquals(1, copied.length);
        assertTrue(copied[0].getName().matches("[A-Z0-9]{13}\\.mp4"));
        assertArrayEquals(video, Files.readAllBytes(copied[0].toPath()));
    }
}
