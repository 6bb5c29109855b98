/*
 * Robolectric tests of DownloadApkMainActivity fetching the stored archive link from a
 * MockWebServer: a finished download, a cancel in mid-transfer, and a failure. Before each test,
 * PreferenceManager gets the APK name and the server's URL, and only then is the screen built. The
 * button label switches between Extract Apk and Cancel, and the tests use it, through
 * ApkMainActivityTest.idleUntil, to tell when a transfer has ended.
 */
package velnodor.downloadinstadp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static velnodor.downloadinstadp.ApkMainActivityTest.idleUntil;

import android.os.Looper;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import velnodor.downloadinstadp.Utils.PreferenceManager;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadApkMainActivityTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * 5000 bytes with a nonzero last byte, so a file that is cut short fails the byte comparison.
     */
    private final byte[] archive = new byte[5000];
    private DownloadApkMainActivity activity;

    @Before
    public void start() throws Exception {
        server.start();
        archive[4999] = 7;
        PreferenceManager.setApkName("app.apk");
        PreferenceManager.setDownloadUrl(server.url("/app.zip").toString());
        // The preferences are set first so that the screen built here finds them.
        activity = Robolectric.buildActivity(DownloadApkMainActivity.class).setup().get();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    private String label() {
        return activity.btnDownload.getText().toString();
    }

    @Test
    public void extractWritesTheArchiveAndShowsItsPath() throws Exception {
        server.enqueue(new MockResponse().setBody(new Buffer().write(archive)));
        activity.btnDownload.performClick();
        idleUntil(() -> label().equals("Extract Apk"));
        String text = activity.downloadCount.getText().toString();
        // The text is a fixed prefix followed by the saved file's path.
        File file = new File(text.substring("Now Go and get your decompile apk: ".length()));
        assertTrue(file.getPath().matches(".*/ApkDecompiler/appapk\\d+\\.zip"));
        assertArrayEquals(archive, Files.readAllBytes(file.toPath()));
        // All 5000 of 5000 bytes counted fill the bar: 5000 * 100 / 5000 = 100.
        assertEquals(100, activity.progressBar.getProgress());
    }

    @Test
    public void cancelStopsTheRunningTransfer() throws Exception {
        // Throttling to 1000 bytes a second keeps the 5000-byte body going for about five seconds,
        // long enough to cancel midway.
        server.enqueue(new MockResponse().setBody(new Buffer().write(archive)).throttleBody(1000, 1, TimeUnit.SECONDS));
        activity.btnDownload.performClick();
        // The first progress text shows the transfer is running before the cancel.
        idleUntil(() -> activity.downloadCount.getText().length() > 0);
        activity.btnDownload.performClick();
        assertEquals("Extract Apk", label());
        assertEquals("", activity.downloadCount.getText().toString());
        assertEquals(0, activity.progressBar.getProgress());
        // After a pause and another idle, any progress posted by the transfer thread must have
        // been dropped, so the text stays empty.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", activity.downloadCount.getText().toString());
        // One request only: cancelling does not restart the download.
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void failedDownloadResetsTheLabelAndTheButtonStartsAgain() throws Exception {
        // One 404 for each click, since the second click starts a new request.
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(new MockResponse().setResponseCode(404));
        activity.btnDownload.performClick();
        idleUntil(() -> label().equals("Extract Apk"));
        // A failure must not show the success text.
        assertFalse(activity.downloadCount.getText().toString().startsWith("Now Go"));
        activity.btnDownload.performClick();
        assertEquals("Cancel", label());
    }
}
