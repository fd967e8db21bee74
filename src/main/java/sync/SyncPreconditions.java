package sync;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Backups and restores need access to the device's storage. Where it is not granted yet, the
 * activity or fragment asks for it with request code 0 and gets the answer in its
 * onRequestPermissionsResult.
 */
public final class SyncPreconditions {

    private static final String PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private SyncPreconditions() {
    }

    public static boolean areMet(Context context) {
        return ContextCompat.checkSelfPermission(context, PERMISSION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isMet(Activity activity) {
        if (areMet(activity)) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{PERMISSION}, 0);
        return false;
    }

    public static boolean isPermissionGranted(Fragment fragment) {
        if (areMet(fragment.getActivity())) {
            return true;
        }
        fragment.requestPermissions(new String[]{PERMISSION}, 0);
        return false;
    }
}
