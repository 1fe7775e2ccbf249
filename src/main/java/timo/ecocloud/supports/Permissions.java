/*
 * Asks in one batch, with request code 1, for the permissions not yet granted, and records the
 * ones already granted at once. onRequestPermissionsResult must be forwarded by the activity; it
 * adds the permissions the user granted. The granted set only grows, because nothing removes from
 * it.
 */
package timo.ecocloud.supports;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Asks for the permissions not yet granted and keeps which ones were granted, from the check
 * and from the results the activity forwards.
 */
public class Permissions {

    private static final int REQUEST_PERMISSIONS = 1;

    /**
     * Holds the names of the last batch asked for. grantResults are matched to it by index, so
     * each new request replaces it.
     */
    private String[] requested = new String[0];
    protected Set<String> granted = new HashSet<>();

    public void requestForPermission(Activity activity, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED)
                granted.add(permission);
            else
                missing.add(permission);
        }

        // When every permission is already granted, no dialog is shown and requested keeps the
        // previous batch.
        if (!missing.isEmpty()) {
            requested = missing.toArray(new String[0]);
            ActivityCompat.requestPermissions(activity, requested, REQUEST_PERMISSIONS);
        }
    }

    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSIONS)
            return;

        // The loop is bounded by both lengths, so an empty result array, as from a cancelled
        // dialog, adds nothing.
        for (int i = 0; i < grantResults.length && i < requested.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                granted.add(requested[i]);
        }
    }
}
