// Stand-in for Permiso's PermisoActivity: the served Permiso 0.3.0 is built on the pre-AndroidX support library.
// An AppCompatActivity that makes itself Permiso's activity and hands it the permission results.
package com.greysonparrelli.permiso;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class PermisoActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Permiso.getInstance().setActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Permiso.getInstance().setActivity(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Permiso.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }
}
