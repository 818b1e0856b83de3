/*
 * Routes HomeActivity's image-permission requests through PermissionsDispatcher helpers and back
 * into the activity. Both public request methods pick a permission set and request code and share
 * one request routine. The activity must forward its onRequestPermissionsResult here, where the
 * answer becomes pickImage or onPermissionDenied. In the rationale case, the activity receives a
 * Request whose proceed reissues the system request with the same code and whose cancel reports
 * denial.
 */
package permission;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import judi.com.kottlinbase.ui.home.HomeActivity;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Asks HomeActivity's image permissions: granted -> pickImage(), denied -> onPermissionDenied(),
 * asked before and refused -> onPermissionRequest(request) so the screen can ask again.
 */
public final class HomeActivityPermissionsDispatcher {

    private static final int REQUEST_MEDIA_IMAGES = 0;
    private static final int REQUEST_STORAGE = 1;
    /**
     * The dispatcher does not check the API level, so the caller chooses between the media-images
     * and storage request methods.
     */
    private static final String[] PERMISSION_MEDIA_IMAGES = {Manifest.permission.READ_MEDIA_IMAGES};
    private static final String[] PERMISSION_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private HomeActivityPermissionsDispatcher() {
    }

    public static void requestMediaImagesPermission(HomeActivity target) {
        request(target, PERMISSION_MEDIA_IMAGES, REQUEST_MEDIA_IMAGES);
    }

    public static void requestStoragePermission(HomeActivity target) {
        request(target, PERMISSION_STORAGE, REQUEST_STORAGE);
    }

    /**
     * Already granted runs pickImage at once with no dialog. Otherwise the system dialog opens,
     * directly or via the Request, and its answer comes back through onRequestPermissionsResult.
     */
    private static void request(HomeActivity target, String[] permissions, int requestCode) {
        if (PermissionUtils.hasSelfPermissions(target, permissions)) {
            target.pickImage();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, permissions)) {
            target.onPermissionRequest(new Request(target, permissions, requestCode));
        } else {
            ActivityCompat.requestPermissions(target, permissions, requestCode);
        }
    }

    public static void onRequestPermissionsResult(HomeActivity target, int requestCode, int[] grantResults) {
        // Ignores other request codes, so the activity can forward every result here.
        if (requestCode != REQUEST_MEDIA_IMAGES && requestCode != REQUEST_STORAGE) {
            return;
        }
        // Every entry in grantResults must be granted, so refusing either permission of the
        // storage pair counts as denied.
        if (PermissionUtils.verifyPermissions(grantResults)) {
            target.pickImage();
        } else {
            target.onPermissionDenied();
        }
    }

    private static final class Request implements PermissionRequest {
        /**
         * Held weakly so a Request kept by the screen doesn't keep a destroyed activity alive.
         * Once the activity is gone, proceed and cancel do nothing.
         */
        private final WeakReference<HomeActivity> weakTarget;
        private final String[] permissions;
        private final int requestCode;

        Request(HomeActivity target, String[] permissions, int requestCode) {
            this.weakTarget = new WeakReference<>(target);
            this.permissions = permissions;
            this.requestCode = requestCode;
        }

        @Override
        public void proceed() {
            HomeActivity target = weakTarget.get();
            if (target != null) ActivityCompat.requestPermissions(target, permissions, requestCode);
        }

        @Override
        public void cancel() {
            HomeActivity target = weakTarget.get();
            if (target != null) target.onPermissionDenied();
        }
    }
}
