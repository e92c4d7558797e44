// Stand-in for Permiso's ResultSet: the served Permiso 0.3.0 is built on the pre-AndroidX support library.
package com.greysonparrelli.permiso;

import java.util.Map;

/** Whether each asked permission was granted. */
public class ResultSet {
    private final Map<String, Boolean> granted;

    ResultSet(Map<String, Boolean> granted) {
        this.granted = granted;
    }

    public boolean areAllPermissionsGranted() {
        return !granted.containsValue(false);
    }
}
