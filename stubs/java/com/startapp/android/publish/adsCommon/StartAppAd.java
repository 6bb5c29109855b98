/* Stand-in for the StartApp ad SDK (an ad service): shows no ad. */
package com.startapp.android.publish.adsCommon;

import android.app.Activity;
import android.content.Context;

public class StartAppAd {

    public static void showAd(Context context) {
    }

    public static void onBackPressed(Activity activity) {
    }
}
