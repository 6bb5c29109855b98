/*
 * Stand-in for the download library's request builder (not served): b(File) downloads the URL
 * into the file over OkHttp, off the main thread, and posts progress and result to the main thread.
 */
package com.b.b;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

import com.b.a.b.e;
import com.b.a.b.f;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class h {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());
    private String url;
    private ProgressBar progressBar;
    private q progress;

    public static h a(Context context) {
        return new h();
    }

    public h a(String url) {
        this.url = url;
        return this;
    }

    public h a(ProgressBar progressBar) {
        this.progressBar = progressBar;
        return this;
    }

    public h a(q progress) {
        this.progress = progress;
        return this;
    }

    public e<File> b(final File file) {
        final Transfer transfer = new Transfer();
        try {
            transfer.call = CLIENT.newCall(new Request.Builder().url(url).build());
        } catch (RuntimeException badUrl) {
            transfer.finish(badUrl, null);
            return transfer;
        }
        transfer.call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException failure) {
                transfer.finish(failure, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful())
                        throw new IOException("HTTP " + response.code());
                    long total = body.contentLength();
                    long downloaded = 0;
                    byte[] buffer = new byte[8192];
                    InputStream in = body.byteStream();
                    try (OutputStream out = new FileOutputStream(file)) {
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            downloaded += n;
                            transfer.progress(downloaded, total);
                        }
                    }
                } catch (IOException failure) {
                    transfer.finish(failure, null);
                    return;
                }
                transfer.finish(null, file);
            }
        });
        return transfer;
    }

    private class Transfer implements e<File> {
        Call call;
        f<File> callback;
        volatile boolean cancelled;

        @Override
        public e<File> a(f<File> callback) {
            this.callback = callback;
            return this;
        }

        @Override
        public void b() {
            cancelled = true;
            if (call != null)
                call.cancel();
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        void progress(long downloaded, long total) {
            main.post(() -> {
                if (cancelled)
                    return;
                if (progressBar != null && total > 0)
                    progressBar.setProgress((int) (downloaded * progressBar.getMax() / total));
                if (progress != null)
                    progress.a(downloaded, total);
            });
        }

        void finish(Exception failure, File result) {
            main.post(() -> {
                if (!cancelled && callback != null)
                    callback.a(failure, result);
            });
        }
    }
}
