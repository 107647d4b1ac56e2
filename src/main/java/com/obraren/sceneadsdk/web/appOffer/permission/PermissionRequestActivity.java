package com.obraren.sceneadsdk.web.appOffer.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

/**
 * Asks for permissions from any context: answers at once when all are granted, else asks in this
 * activity and answers with the user's choice.
 */
public class PermissionRequestActivity extends Activity {
    private static final String EXTRA_PERMISSIONS = "permissions";
    private static Callback sPendingCallback;

    public static void requestPermissions(Context context, String[] permissions, Callback callback) {
        boolean granted = true;
        for (String permission : permissions) {
            granted &= ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onResult(true, false);
            return;
        }
        sPendingCallback = callback;
        context.startActivity(new Intent(context, PermissionRequestActivity.class)
                .putExtra(EXTRA_PERMISSIONS, permissions)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = grantResults.length > 0;
        boolean showRationale = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                showRationale |= shouldShowRequestPermissionRationale(permissions[i]);
            }
        }
        Callback callback = sPendingCallback;
        sPendingCallback = null;
        finish();
        if (callback != null) {
            callback.onResult(granted, showRationale);
        }
    }

    public interface Callback {
        /** showRationale: the user has said no before, and the app may explain why it asks. */
        void onResult(boolean granted, boolean showRationale);
    }
}
