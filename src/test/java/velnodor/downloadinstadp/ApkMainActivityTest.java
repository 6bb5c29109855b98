/*
 * Robolectric tests that follow ApkMainActivity as the user picks an APK and uploads it, checking
 * what the screen shows and what it leaves in PreferenceManager for the next screen. JUnit makes a
 * new instance for each test, so each test gets a freshly set-up activity from the field
 * initialiser and its own MockWebServer, which is shut down afterwards. Replies arrive on other
 * threads and are posted to the main looper, so tests that wait for them go through idleUntil.
 */
package velnodor.downloadinstadp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;

import com.nbsp.materialfilepicker.PickerActivity;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import velnodor.downloadinstadp.Utils.PreferenceManager;

import java.io.File;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ApkMainActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final MockWebServer server = new MockWebServer();
    private final ApkMainActivity activity = Robolectric.buildActivity(ApkMainActivity.class).setup().get();

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** Runs the main looper until calls from other threads have made the condition hold. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The loop runs at most 1000 rounds of 10 ms, so it gives up after about ten seconds.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // idle runs everything posted to the main looper so far, which is where callbacks from
            // the network threads land.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checking once more turns a timeout into a test failure instead of a silent pass.
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void startsWithFieldAndButton() {
        assertTrue(activity.findViewById(apk.decompiler.com.R.id.et_insert).isShown());
        assertTrue(activity.findViewById(apk.decompiler.com.R.id.btn_generate).isShown());
    }

    @Test
    public void secondBackWithinTwoSecondsLeaves() {
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // The first press only warns; the toast text must match exactly.
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickedApkFillsTheField() throws Exception {
        // With the permission already granted, the click goes straight to the picker instead of
        // asking for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // One APK and one other file: the one-item list below shows that the filter the activity
        // passes drops b.txt.
        folder.newFile("a.apk");
        folder.newFile("b.txt");
        activity.inputApk.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PickerActivity.class.getName(), started.getComponent().getClassName());

        // Pointing the launched intent at the temporary folder makes the picker list it instead of
        // external storage.
        started.putExtra("arg_start_path", folder.getRoot().getPath());
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, started).setup().get();
        ListView list = picker.getListView();
        assertEquals(1, list.getCount());
        shadowOf(list).performItemClick(0);
        // The picker's result is handed to the activity directly, with request code 1, since the
        // activities are not linked here.
        activity.onActivityResult(1, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("a.apk", activity.inputApk.getText().toString());
        // The field shows only the file name, while path keeps the full path that the upload reads
        // later.
        assertEquals(new File(folder.getRoot(), "a.apk").getPath(), activity.path);
    }

    @Test
    public void deniedPermissionShowsMessageAndNoPicker() {
        activity.inputApk.performClick();
        // Without a grant, the click asks for the permission with request code 0.
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity).getNextStartedActivity(); // the permission dialog
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Allow external storage reading", ShadowToast.getTextOfLatestToast());
        // The dialog's intent was already taken, so null here means the denial started no picker.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void generateUploadsTheApkAndKeepsTheLastArchiveLinkOrTellsOfFailure() throws Exception {
        // The port is fixed because the upload goes to the URL from resources, not to one the test
        // can pass in.
        server.start(8080);
        activity.btnGenerate.performClick();
        // With no file chosen, the click only sets an error on the field and sends nothing.
        assertEquals("Choose Any Apk", activity.inputApk.getError().toString());
        assertEquals(0, server.getRequestCount());

        // Two links on the archive host and one elsewhere: the stored URL below shows that only
        // archive-host links count and that the last one wins.
        server.enqueue(new MockResponse().setBody("<div class=\"box-content\">"
                + "<a href=\"https://app.apkdecompilers.com/one.zip\">1</a>"
                + "<a href=\"https://app.apkdecompilers.com/two.zip\">2</a>"
                + "<a href=\"https://example.org/other\">3</a></div>"));
        activity.path = folder.newFile("app.apk").getPath();
        activity.inputApk.setText("app.apk");
        activity.btnGenerate.performClick();
        // takeRequest blocks until the upload reaches the server, so no looper work is needed
        // before it.
        RecordedRequest request = server.takeRequest();
        assertTrue(request.getHeader("Content-Type").startsWith("multipart/form-data"));
        assertTrue(request.getBody().readUtf8().contains("name=\"apk\"; filename=\"app.apk\""));
        // peek leaves the intent in place for the assertion that follows.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(DownloadApkMainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("app.apk", PreferenceManager.getApkName());
        assertEquals("https://app.apkdecompilers.com/two.zip", PreferenceManager.getDownloadUrl());
        // A page with no archive-host link stores an empty URL and still opens the next screen.
        server.enqueue(new MockResponse().setBody("<a href=\"https://example.org/other\">3</a>"));
        activity.btnGenerate.performClick();
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("", PreferenceManager.getDownloadUrl());

        // Dropping the connection at once makes the call fail, which must end in the failure
        // toast.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        activity.btnGenerate.performClick();
        idleUntil(() -> "Something went to wrong!!".equals(ShadowToast.getTextOfLatestToast()));
    }
}
