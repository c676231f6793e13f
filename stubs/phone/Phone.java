package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.role.RoleManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowTelephony;

/**
 * Stand-in for what the phone gives the app: the manifest's permissions granted as an install
 * with -g grants them, the SMS role available, the SIM's messaging feature, and the system providers of stubs/. Tests and the
 * device start boot through it.
 */
public final class Phone {
    private Phone() {}

    public static Application boot() throws PackageManager.NameNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        shadowOf(app.getSystemService(RoleManager.class)).addAvailableRole(RoleManager.ROLE_SMS);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
        Robolectric.buildContentProvider(TelephonyProvider.class).create("sms;mms;mms-sms");
        Robolectric.buildContentProvider(ContactsProvider.class).create("com.android.contacts");
        Robolectric.buildContentProvider(CallLogProvider.class).create("call_log");
        Robolectric.buildContentProvider(CalendarProvider.class).create("com.android.calendar");
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        return app;
    }

    /** The media scanner: indexes the images in the phone's storage folder. */
    public static void scanMedia(File storage) throws IOException {
        ((MediaProvider) ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)).scan(storage);
    }

    /**
     * The role dialog, answered as a user who accepts: the role held (the SMS role also makes the
     * app the default SMS package) and the result delivered. Returns the role, or null when the
     * activity asked for none.
     */
    public static String acceptRoleRequest(Activity activity) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        if (request == null || !RoleManager.ACTION_REQUEST_ROLE.equals(request.intent.getAction())) return null;
        String role = request.intent.getStringExtra(Intent.EXTRA_ROLE_NAME);
        shadowOf(activity.getSystemService(RoleManager.class)).addHeldRole(role);
        if (RoleManager.ROLE_SMS.equals(role)) ShadowTelephony.ShadowSms.setDefaultSmsPackage(activity.getPackageName());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        return role;
    }
}
