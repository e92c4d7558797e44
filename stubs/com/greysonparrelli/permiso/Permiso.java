// Stand-in for Permiso (com.greysonparrelli.permiso): the served Permiso 0.3.0 is built on the pre-AndroidX support
// library. It asks the activity set last (by PermisoActivity) for the permissions not yet granted, and answers the
// callback once, from the activity's onRequestPermissionsResult, or at once when all are granted already.
package com.greysonparrelli.permiso;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Permiso {
    private static final Permiso INSTANCE = new Permiso();

    private Activity activity;
    private int nextRequestCode = 1;
    private final Map<Integer, IOnPermissionResult> callbacks = new HashMap<>();
    private final Map<Integer, Map<String, Boolean>> results = new HashMap<>();

    public static Permiso getInstance() {
        return INSTANCE;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void requestPermissions(IOnPermissionResult callback, String... permissions) {
        Map<String, Boolean> granted = new LinkedHashMap<>();
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            boolean isGranted = ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
            granted.put(permission, isGranted);
            if (!isGranted)
                missing.add(permission);
        }
        if (missing.isEmpty()) {
            callback.onPermissionResult(new ResultSet(granted));
            return;
        }
        // No rationale step here; the real Permiso first calls onRationaleRequested for
        // permissions that were denied before.
        int requestCode = nextRequestCode++;
        callbacks.put(requestCode, callback);
        results.put(requestCode, granted);
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        IOnPermissionResult callback = callbacks.remove(requestCode);
        Map<String, Boolean> granted = results.remove(requestCode);
        if (callback == null)
            return;
        for (int i = 0; i < permissions.length; i++)
            granted.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        callback.onPermissionResult(new ResultSet(granted));
    }
}
