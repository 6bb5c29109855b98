/*
 * Builds the Retrofit client for RestApi from the call_url string resource, and shows short
 * toasts.
 */
package velnodor.downloadinstadp.Utils;

import android.content.Context;
import android.widget.Toast;

import apk.decompiler.com.R;

import retrofit2.Retrofit;
import velnodor.downloadinstadp.Api.RestApi;

public class AppUtils {

    /**
     * Each call builds a fresh Retrofit instance; Retrofit throws IllegalArgumentException if
     * call_url does not end in a slash.
     */
    public static RestApi getApi(Context context) {
        return new Retrofit.Builder()
                .baseUrl(context.getString(R.string.call_url))
                .build()
                .create(RestApi.class);
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
