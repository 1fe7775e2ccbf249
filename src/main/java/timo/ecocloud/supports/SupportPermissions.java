/*
 * Sends camera, read storage and write storage to the base request when it is called with no
 * names. hasCameraAndStoragePermissions asks the system about all three on every call. isCamera
 * and isExternal only read the granted set filled by requests and forwarded results.
 */
package timo.ecocloud.supports;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Permissions for the camera and the photo library; asked for all three when no names are given.
 */
public class SupportPermissions extends Permissions {

    private static final String[] CAMERA_AND_STORAGE = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    public void requestForPermission(Activity activity, String... permissions) {
        super.requestForPermission(activity, permissions.length > 0 ? permissions : CAMERA_AND_STORAGE);
    }

    public boolean hasCameraAndStoragePermissions(Activity activity) {
        for (String permission : CAMERA_AND_STORAGE) {
            // Returns false at the first of the three that is not granted.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     * This is true only once a request or a forwarded result has recorded CAMERA in the set.
     */
    public boolean isCamera() {
        return granted.contains(Manifest.permission.CAMERA);
    }

    public boolean isExternal() {
        return granted.contains(Manifest.permission.READ_EXTERNAL_STORAGE);
    }
}
