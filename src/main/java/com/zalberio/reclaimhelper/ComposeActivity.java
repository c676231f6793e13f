/*
 * Shows a screen built in code, with no layout resource, telling the user that messages can't be
 * sent from here. It offers a button that opens the system default-apps settings. The activity
 * closes itself as soon as that settings screen is launched, so pressing back from settings does
 * not return to it.
 */
package com.zalberio.reclaimhelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ComposeActivity extends Activity {
    private static final void openDefaultAppsSettings(ComposeActivity composeActivity, View view) {
        composeActivity.startActivity(new Intent("android.settings.MANAGE_DEFAULT_APPS_SETTINGS"));
        // Finishing right after the launch keeps this screen out of the back stack.
        composeActivity.finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Converts 20 dp to pixels; at a density of 2.0 the padding is 40 px on every side.
        int padding = (int) (20 * getResources().getDisplayMetrics().density);
        LinearLayout linearLayout = new LinearLayout(this);
        // The text sits above the button.
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(padding, padding, padding, padding);
        TextView textView = new TextView(this);
        textView.setText("Reclaim is cleaning up your texts. To send a message, switch back to your usual messaging app.");
        textView.setTextSize(16.0f);
        linearLayout.addView(textView);
        Button button = new Button(this);
        button.setText("Choose messaging app");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                openDefaultAppsSettings(ComposeActivity.this, view);
            }
        });
        linearLayout.addView(button);
        setContentView(linearLayout);
    }
}
