/*
 * Declares one Retrofit call: a multipart POST of the APK part to a URL given per call, answered
 * with the raw response body.
 */
package velnodor.downloadinstadp.Api;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

/**
 * Calls of the decompiler web service.
 */
public interface RestApi {

    @Multipart
    @POST
    Call<ResponseBody> uploadApk(@Url String url, @Part MultipartBody.Part apk);
}
