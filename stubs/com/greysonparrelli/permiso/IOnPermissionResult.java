// Stand-in for Permiso's IOnPermissionResult: the served Permiso 0.3.0 is built on the pre-AndroidX support library.
package com.greysonparrelli.permiso;

public interface IOnPermissionResult {
    void onPermissionResult(ResultSet resultSet);
}
