/*
 * Stand-in for the Android support library's ActivityCompat (android.support.v4), which no registry here serves.
 * Only the member this app calls; it hands on to the platform's Activity.requestPermissions.
 */
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
