package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.role.RoleManager;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for what the phone gives the app: the manifest's permissions granted as an install
 * with -g grants them, the SMS role available. Tests and the device start boot through it.
 */
public final class Phone {
    private Phone() {}

    public static Application boot() throws PackageManager.NameNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        shadowOf(app.getSystemService(RoleManager.class)).addAvailableRole(RoleManager.ROLE_SMS);
        return app;
    }
}
