// Stand-in for androidx.core.app.ActivityCompat (androidx.core is not served here): only
// shouldShowRequestPermissionRationale, handed on to the Activity as androidx does from API 23.
package androidx.core.app;

import android.app.Activity;
import android.os.Build;

public class ActivityCompat {
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return Build.VERSION.SDK_INT >= 23 && activity.shouldShowRequestPermissionRationale(permission);
    }
}
