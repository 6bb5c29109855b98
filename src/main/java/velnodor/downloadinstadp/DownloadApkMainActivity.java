/*
 * Downloads the file whose URL the upload screen stored and saves it as a .zip, named after the
 * chosen apk, in a folder on external storage. A single button toggles between starting the
 * download and, while a task is held and not cancelled, dropping it and resetting the view.
 * Progress goes to the bar and to a downloaded/total counter. The completion callback shows the
 * saved path or the error message, then clears the task so the next tap starts again. Back must be
 * pressed twice within two seconds to leave.
 */
package velnodor.downloadinstadp;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import apk.decompiler.com.R;

import com.b.a.b.e;
import com.b.a.b.f;
import com.b.b.h;
import com.b.b.q;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import velnodor.downloadinstadp.Utils.PreferenceManager;

import java.io.File;

public class DownloadApkMainActivity extends AppCompatActivity {


    Button btnDownload;
    /**
     * Non-null only while a download started from this screen is held; the click handler uses it
     * to choose between starting and stopping.
     */
    e<File> downloadTask;
    ProgressBar progressBar;
    TextView downloadCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartAppSDK.init(this, getString(R.string.start_app_aduint), true);
        setContentView(R.layout.download_activity_main_apk);
        btnDownload = findViewById(R.id.btn_download);
        downloadCount = findViewById(R.id.download_count);
        progressBar = findViewById(R.id.progress);
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartAppAd.showAd(getApplicationContext());
                // A held task that is not cancelled means a download is in flight, so this tap
                // resets the label, counter and bar and drops the reference.
                if (!(downloadTask == null || downloadTask.isCancelled())) {
                    downloadTask.b();
                    downloadTask = null;
                    btnDownload.setText("Extract Apk");
                    downloadCount.setText(null);
                    progressBar.setProgress(0);
                } else {
                    btnDownload.setText("Cancel");
                    // For example, an apk name of "my.app.apk" loses its dots and becomes
                    // "myappapk", then gets the current millisecond time appended, giving
                    // something like "myappapk1234567", so repeated downloads get distinct names.
                    String name = PreferenceManager.getApkName().replace(".", "");
                    name = name + System.currentTimeMillis();

                    // The folder sits at the root of external storage and is created, together
                    // with its parents, on first use.
                    File myDir = new File(Environment.getExternalStorageDirectory(), "ApkDecompiler");

                    if (!myDir.exists())
                        myDir.mkdirs(); //create folder if not exist

                    // With no "/" in the name, lastIndexOf returns -1 and substring(0) keeps the
                    // whole name; otherwise only the part after the last slash is kept.
                    String fileName = name.substring(name.lastIndexOf("/") + 1);

                    // The URL comes from preferences set by the upload screen and is empty if no
                    // link matched there.
                    downloadTask = h.a(DownloadApkMainActivity.this).a(PreferenceManager.getDownloadUrl()).a(progressBar).a(new q() {
                        @Override
                        public void a(final long downloaded, final long total) {
                            downloadCount.setText(downloaded + " / " + total);
                        }
                    }).b(new File(myDir, fileName + ".zip")).a(new f<File>() {
                        @Override
                        public void a(Exception e2, File result) {
                            // result is null when the download fails. In that case the error is
                            // shown, and the button label is still reset.
                            if (result != null) {
                                Toast.makeText(DownloadApkMainActivity.this, "Done and Store in Your Storage", Toast.LENGTH_SHORT).show();
                                downloadCount.setText("Now Go and get your decompile apk: " + result.getAbsolutePath());
                            } else
                                downloadCount.setText(e2.getMessage());
                            // Clearing the task in both outcomes returns the button to its start
                            // state, so the next tap begins a new download.
                            downloadTask = null;
                            btnDownload.setText("Extract Apk");
                            StartAppAd.showAd(getApplicationContext());
                        }
                    });

                }
            }
        });
    }

    boolean backPressedOnce = false;

    /**
     * Same two-press exit as the upload screen: a second press within 2000 ms finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (backPressedOnce) {
            super.onBackPressed();
            return;
        } else {
            StartAppAd.onBackPressed(this);
            this.backPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit",
                    Toast.LENGTH_LONG).show();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);
        }
    }
}
