package com.baidu.alredor.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.facemoji.constants.PermissionHelper;

/**
 * A screen without content that asks the system for permissions on behalf of the keyboard,
 * which has no activity of its own, and closes with the answer.
 */
public class PermissionActivity extends Activity {

    private static final String EXTRA_PERMISSIONS = "extra_permissions";
    private static final int REQUEST_CODE = 106;

    public static void launch(Context context, String[] permissions) {
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        if (permissions == null || permissions.length == 0) {
            finish();
            return;
        }
        PermissionHelper helper = new PermissionHelper(this);
        // With everything granted no request is made and no answer comes back.
        if (!helper.isAnyDenied(permissions)) {
            finish();
            return;
        }
        helper.requestPermissions(this, permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        finish();
    }
}
