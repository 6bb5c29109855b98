/*
 * At process start, hands the application context to PreferenceManager, whose static calls need it
 * first.
 */
package velnodor.downloadinstadp;

import android.app.Application;

import velnodor.downloadinstadp.Utils.PreferenceManager;

public class ApkApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PreferenceManager.init(this);
    }
}
