// Stand-in for nl.boydroid's grantMe (ask for permissions, answer whether all were granted): that library is not
// served to this machine. Kotlin code calls it as grantMe(permissions) { granted -> }; Java has no top-level
// functions, so here it is a class whose constructor asks through Permiso (from the PermisoActivity on screen).
package nl.boydroid;

import com.greysonparrelli.permiso.Permiso;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class grantMe {
    public grantMe(String[] permissions, Function1<Boolean, Unit> onResult) {
        Permiso.getInstance().requestPermissions(resultSet -> onResult.invoke(resultSet.areAllPermissionsGranted()), permissions);
    }
}
