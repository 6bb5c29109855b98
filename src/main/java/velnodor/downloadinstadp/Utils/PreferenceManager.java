/*
 * Keeps the APK name, the download URL and a JSON list of DpItem in one private SharedPreferences
 * file, behind static calls. Until init runs, preferences is null and every other call throws
 * NullPointerException. Writes use apply, which updates memory at once and the disk later, so a
 * getter called right after a setter already sees the new value.
 */
package velnodor.downloadinstadp.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import velnodor.downloadinstadp.Model.DpItem;

import java.util.ArrayList;

/** What one screen stores for the next; ApkApplication initialises it. */
public class PreferenceManager {

    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("apk_decompiler", Context.MODE_PRIVATE);
    }

    public static void setApkName(String apkName) {
        preferences.edit().putString("apk_name", apkName).apply();
    }

    public static String getApkName() {
        // An unset key gives an empty string, never null, here and in getDownloadUrl.
        return preferences.getString("apk_name", "");
    }

    public static void setDownloadUrl(String downloadUrl) {
        preferences.edit().putString("download_url", downloadUrl).apply();
    }

    public static String getDownloadUrl() {
        return preferences.getString("download_url", "");
    }

    public static void setDpItems(ArrayList<DpItem> dpItems) {
        preferences.edit().putString("dp_items", new Gson().toJson(dpItems)).apply();
    }
}
