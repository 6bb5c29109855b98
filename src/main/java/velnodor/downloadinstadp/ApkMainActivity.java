/*
 * Lets the user pick an .apk file from storage, uploads it as a multipart form to a server, and
 * hands the result on to the download screen. Tapping the text field checks the storage permission
 * and opens the picker once it is granted, either here or in onRequestPermissionsResult.
 * onActivityResult then keeps the full path in path and shows only the file name. The generate
 * button needs both a path and non-empty text; it then shows a spinner and enqueues the upload.
 * When a response arrives, the HTML body is parsed, a matching link is stored through
 * PreferenceManager, and DownloadApkMainActivity is started.
 */
package velnodor.downloadinstadp;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import apk.decompiler.com.R;

import com.nbsp.materialfilepicker.a.b_2;
import com.nbsp.materialfilepicker.a.c;
import com.nbsp.materialfilepicker.a_2;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import velnodor.downloadinstadp.Api.RestApi;
import velnodor.downloadinstadp.Model.DpItem;
import velnodor.downloadinstadp.Utils.AppUtils;
import velnodor.downloadinstadp.Utils.PreferenceManager;

import java.io.File;
import java.io.FileFilter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApkMainActivity extends AppCompatActivity {

    /**
     * Shows the chosen file's name and acts as the control that opens the picker; its text is also
     * saved as the apk name.
     */
    EditText inputApk;
    Button btnGenerate;
    /**
     * Full path from the picker; it stays empty until a file is chosen, and the generate button
     * checks that before uploading.
     */
    String path = "";
    /**
     * Created on the first upload and reused afterwards; dismissProgress can run before it exists,
     * which is why it checks for null.
     */
    private ProgressDialog progressDialog;


    protected final void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Cleared and written to preferences before each upload, so the stored list is empty whenever
     * an upload starts.
     */
    ArrayList<DpItem> apkItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ad SDK is initialised before the layout is set, with an ID taken from a string
        // resource.
        StartAppSDK.init(this, getString(R.string.start_app_aduint), true);
        setContentView(R.layout.activity_main_apk);
        inputApk = findViewById(R.id.et_insert);
        btnGenerate = findViewById(R.id.btn_generate);
        inputApk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0 is the value onRequestPermissionsResult matches on to open the
                // picker after the user answers.
                if (ContextCompat.checkSelfPermission(ApkMainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // When permission is not granted by user, show them message why this permission is needed.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(ApkMainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // No request is made in this branch, so the picker does not open on this
                        // tap and only the toast appears.
                        showStoragePermissionMessage();
                    } else {
                        ActivityCompat.requestPermissions(ApkMainActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                0);
                    }
                } else {
                    // Show user dialog to choose file
                    openFilePicker();
                }
            }
        });
        btnGenerate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both checks give the same error; path and the shown text are checked separately.
                if (path.isEmpty())
                    inputApk.setError("Choose Any Apk");
                else if (inputApk.getText().toString().isEmpty())
                    inputApk.setError("Choose Any Apk");
                else {
                    // The shown name is saved so the download screen can build its output file
                    // name from it.
                    PreferenceManager.setApkName(inputApk.getText().toString());
                    String apkPath = path.trim();

                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(ApkMainActivity.this);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        // Cancelling the dialog only hides the spinner; the enqueued call keeps
                        // running, and its callback still navigates on a response.
                        progressDialog.setCancelable(true);
                    }
                    progressDialog.setMessage("Loading......");
                    progressDialog.show();
                    apkItems.clear();
                    PreferenceManager.setDpItems(apkItems);
                    final RestApi api = AppUtils.getApi(ApkMainActivity.this);
                    File file = new File(apkPath);
                    RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                    // The file goes up as a single multipart part named "apk" carrying the file's
                    // own name, and the endpoint comes from a string resource.
                    MultipartBody.Part body = MultipartBody.Part.createFormData("apk", file.getName(), requestFile);
                    Call<ResponseBody> uploadCall = api.uploadApk(getString(R.string.call_url), body);
                    // enqueue runs the request off the main thread and delivers both callbacks
                    // back on it, so views and dialogs can be touched inside them.
                    uploadCall.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // The spinner is dismissed first so that it disappears whether parsing
                            // succeeds or fails.
                            dismissProgress();
                            String data;

                            try {
                                // For a non-success HTTP status body() is null, so this line
                                // throws, and the catch below shows the error message instead of
                                // navigating.
                                data = response.body().string();
                                // The HTML is parsed with an empty base URI, so href values are
                                // read exactly as they are written in the page.
                                Parser parser = Parser.htmlParser();
                                Document document = parser.
                                        parseInput(new StringReader(data), "");

                                Elements results = document.select("div.copy-hashtags");
                                results = document.select("div.copy-hashtags-similar");
                                results = document.select("div.box-content");
                                results = document.select("a");
                                System.out.println(results);
                                // Every anchor is scanned. If several match, the last one wins
                                // because each match overwrites the stored URL. If none match, the
                                // stored URL is empty and the next screen still opens.
                                PreferenceManager.setDownloadUrl("");
                                for (Element link : results) {
                                    if (link.attr("href").contains("https://app.apkdecompilers.com/"))
                                        PreferenceManager.setDownloadUrl(link.attr("href"));
                                }
                                // The next screen reads the URL and the apk name from
                                // PreferenceManager, not from Intent extras.
                                Intent i = new Intent(ApkMainActivity.this, DownloadApkMainActivity.class);
                                startActivity(i);
                                StartAppAd.showAd(getApplicationContext());
                            } catch (Exception e) {
                                e.printStackTrace();
                                AppUtils.showMessage(ApkMainActivity.this, "Something went to wrong!!");
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // Network and I/O failures land here, and the user sees the same
                            // message as for a parse failure.
                            dismissProgress();
                            AppUtils.showMessage(ApkMainActivity.this, "Something went to wrong!!");
                        }
                    });
                }
            }
        });
    }

    /**
     * Set by the first back press and cleared by a delayed task two seconds later.
     */
    boolean backPressedOnce = false;

    @Override
    public void onBackPressed() {
        // A second press while the flag is still set finishes the activity normally.
        if (backPressedOnce) {
            super.onBackPressed();
            return;
        } else {
            // The first press is passed to the ad SDK's back handler and the flag is set, so the
            // screen stays open.
            StartAppAd.onBackPressed(this);
            this.backPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit",
                    Toast.LENGTH_LONG).show();

            // A Handler created here posts to the main thread's looper, so the reset runs on the
            // same thread that reads the flag; 2000 ms is the window for the second press.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);
        }
    }

    private void showStoragePermissionMessage() {
        Toast.makeText(this, "Allow external storage reading", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 0, the one passed in the click handler, is handled, and an empty grantResults
        // array counts as a denial.
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openFilePicker();
            } else {
                showStoragePermissionMessage();
            }
        }
    }

    // Configures the file picker for .apk files and launches it with request code 1
    private void openFilePicker() {
        a_2 picker = new a_2();
        if (picker.c != null || picker.b != null) {
            throw new RuntimeException("You must pass either Activity, Fragment or SupportFragment");
        }
        picker.a = this;
        // e is later passed to startActivityForResult, so the value 1 must match the check in
        // onActivityResult.
        picker.e = 1;
        // Matches names such as "app.apk" but not "app.apk.zip", because $ anchors the match at
        // the end.
        picker.f = Pattern.compile(".*\\.apk$");
        picker.g = true;
        picker.j = true;
        if (picker.a == null && picker.b == null && picker.c == null) {
            throw new RuntimeException("You must pass Activity/Fragment by calling withActivity/withFragment/withSupportFragment method");
        }
        if (picker.e == null) {
            throw new RuntimeException("You must pass request code by calling withRequestCode method");
        }
        ArrayList<FileFilter> filters = new ArrayList<>();
        // Because j is set to true above, b_2 is not added, and the list holds only the pattern
        // filter.
        if (!picker.j) {
            filters.add(new b_2());
        }
        if (picker.f != null) {
            filters.add(new c(picker.f, picker.g.booleanValue()));
        }
        com.nbsp.materialfilepicker.a.a_2 filter = new com.nbsp.materialfilepicker.a.a_2(filters);
        Activity activity = null;
        if (picker.a != null) {
            activity = picker.a;
        } else if (picker.b != null) {
            activity = picker.b.getActivity();
        } else if (picker.c != null) {
            activity = picker.c.getActivity();
        }
        // The intent targets picker.d and carries the combined filter; h, i and l are added only
        // when non-null, while k is always put.
        Intent intent = new Intent(activity, picker.d);
        intent.putExtra("arg_filter", filter);
        intent.putExtra("arg_closeable", picker.k);
        if (picker.h != null) {
            intent.putExtra("arg_start_path", picker.h);
        }
        if (picker.i != null) {
            intent.putExtra("arg_current_path", picker.i);
        }
        if (picker.l != null) {
            intent.putExtra("arg_title", picker.l);
        }
        // Because a was set to this activity, this branch launches the picker and returns, so the
        // result comes back to onActivityResult here.
        if (picker.a != null) {
            picker.a.startActivityForResult(intent, picker.e.intValue());
            return;
        }
        if (picker.b != null) {
            picker.b.startActivityForResult(intent, picker.e.intValue());
            return;
        }
        picker.c.startActivityForResult(intent, picker.e.intValue());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick and any other request code are ignored, which leaves an earlier path in
        // place.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String filePath = data.getStringExtra("result_file_path");
            // Only the name is shown; the full path goes into path, which the generate button
            // uploads.
            if (filePath != null) {
                File f = new File(filePath);
                path = filePath;
                inputApk.setText(f.getName());
            }
        }
    }
}
