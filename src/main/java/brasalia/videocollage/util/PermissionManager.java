/*
 * Checks and requests the storage, camera and audio runtime permissions. The context must be an
 * Activity when requestAndMarkChecked is used, because the request goes through that Activity. The
 * answer then arrives in that Activity's onRequestPermissionsResult with request code 1.
 */
package brasalia.videocollage.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

@SuppressLint("NewApi") public class PermissionManager {

    /**
     * All of these are requested as one batch, READ_EXTERNAL_STORAGE included, although
     * needsPermissions does not check it.
     */
    public static final String[] PERMISSIONS = new String[] {

            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,

    };

    private Context context;
    private SharedPreferences prefs;

    /* default constructor */
    private PermissionManager() { }

    public PermissionManager(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The context is cast here, so a non-Activity context throws ClassCastException.
     */
    private void requestPermissions() {
        ((Activity)context).requestPermissions( PERMISSIONS, 1 );
        
    }

    /**
     * True only on API 23 and above while any of write storage, camera and record audio is still
     * denied. Granting all three makes this false.
     */
    public boolean needsPermissions()  {
        return (
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (
                        context.checkSelfPermission(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED ||
                        context.checkSelfPermission(
                                Manifest.permission.CAMERA ) != PackageManager.PERMISSION_GRANTED ||
                        context.checkSelfPermission(
                                Manifest.permission.RECORD_AUDIO ) != PackageManager.PERMISSION_GRANTED)

        );
    }

    /**
     * The request is asynchronous, so the flag is written straight away, before the user answers,
     * and commit stores it synchronously.
     */
    public void requestAndMarkChecked() {
        requestPermissions();
        prefs.edit().putBoolean("marshmallow_permission_check", false).commit();
    }

}
