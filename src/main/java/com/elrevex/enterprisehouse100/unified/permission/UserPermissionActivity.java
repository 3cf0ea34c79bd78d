/*
 * Callers test single permissions with hasPermission and open this screen through startForResult.
 * That passes the array and the explanation as extras, and the caller later receives the result
 * under its own request code. onCreate settles at once when nothing is missing and otherwise asks
 * the system; onRequestPermissionsResult then turns the answers into the result and closes the
 * screen.
 */
package com.elrevex.enterprisehouse100.unified.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;

/**
 * Asks for the runtime permissions in the "permission" extra (String[]) and finishes with
 * RESULT_OK when all are granted. When one is refused the "explain" text (if any) is shown and it
 * finishes with RESULT_CANCELED. It has no layout of its own.
 */
public class UserPermissionActivity extends AppCompatActivity {
    private static final int REQUEST_PERMISSION = 1;

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void startForResult(Activity activity, int requestCode, String[] permissions, String explain) {
        Intent intent = new Intent(activity, UserPermissionActivity.class);
        intent.putExtra("permission", permissions);
        intent.putExtra("explain", explain);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra("permission");
        // A missing array counts as nothing to ask, so the caller gets RESULT_OK without any
        // prompt.
        if (permissions == null || allGranted(permissions)) {
            setResult(RESULT_OK);
            finish();
        } else if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSION);
        }
    }

    private boolean allGranted(String[] permissions) {
        for (String permission : permissions) {
            if (!hasPermission(this, permission)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts false on an empty array, which Android delivers when the request was interrupted,
        // so that case ends as RESULT_CANCELED.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        String explain = getIntent().getStringExtra("explain");
        if (!granted && StringUtil.isNotEmpty(explain)) {
            ToastUtil.showLongToast(this, explain);
        }
        setResult(granted ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
