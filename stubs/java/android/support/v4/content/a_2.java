/* Stand-in for the support library's ContextCompat (an AAR only): hands on to the Context. */
package android.support.v4.content;

import android.content.Context;

public class a_2 {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
