/*
 * Asks the system to grant this app the default SMS role, and closes once the user answers. It
 * exits at once when it is restored from saved state, when the role is unavailable, or when the
 * app already holds the role.
 */
package com.zalberio.reclaimhelper;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.Intent;
import android.os.Bundle;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class RoleActivity extends Activity {
    private static final ConstructorMarker marker = new ConstructorMarker(null);

    private static final class ConstructorMarker {
        public ConstructorMarker(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private ConstructorMarker() {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any result, granted or refused, simply closes the screen.
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        RoleManager roleManager = getSystemService(RoleManager.class);
        // A non-null bundle means the activity was recreated, so the role is not requested a
        // second time.
        if (bundle != null || !roleManager.isRoleAvailable("android.app.role.SMS") || roleManager.isRoleHeld("android.app.role.SMS")) {
            finish();
        } else {
            startActivityForResult(roleManager.createRequestRoleIntent("android.app.role.SMS"), 1);
        }
    }
}
