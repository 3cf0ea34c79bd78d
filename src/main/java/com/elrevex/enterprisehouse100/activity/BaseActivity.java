/*
 * Base for the app's activities, tying each one to shared services across its lifecycle. On create
 * it registers the activity in ActivityStack and starts a LocationRequester that reports back
 * through onLocationResult. On pause and destroy it closes the single wait dialog it manages. On
 * destroy it stops location updates, cancels requests tagged with the simple class name and clears
 * the image loader's memory cache. Coming back from the stopped state sends a wake-up broadcast.
 */
package com.elrevex.enterprisehouse100.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrevex.enterprisehouse100.app.ActivityStack;
import com.elrevex.enterprisehouse100.bean.Location.Location;
import com.elrevex.enterprisehouse100.dialog.WaitDialog;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.unified.permission.LocationRequester;
import com.elrevex.enterprisehouse100.util.AnalyticsUtil;

public class BaseActivity extends AppCompatActivity implements
        View.OnClickListener, LocationRequester.LocationCallback {
    protected String className = getClass().getSimpleName();
    /**
     * Created lazily by showWaitDialog and set back to null after a successful dismiss, so at most
     * one dialog exists per activity.
     */
    protected WaitDialog waitDialog;
    protected Context context;

    protected LocationRequester permissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = BaseActivity.this;
        // Paired with the removals in finish and onDestroy, so the stack holds only live
        // activities.
        ActivityStack.getInstance().push(this);
        permissionHelper = new LocationRequester(this, this);
        permissionHelper.setRequestLevel(4);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtil.onKillProcess(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes any open wait dialog as the activity leaves the foreground.
        dismissWaitDialog();
        AnalyticsUtil.onResume(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Sent on every return from the stopped state, not on first start.
        Intent wakeUpIntent = new Intent("com.elrevex.enterprisehouse100.enterpriseservice.action.wake.up");
        sendBroadcast(wakeUpIntent);
    }

    @Override
    protected void onDestroy() {
        dismissWaitDialog();
        if (permissionHelper != null) {
            permissionHelper.stopUpdates();
        }
        // 取消以本类名为标记的请求
        HttpRequests.getInstance().cancelTag(getClass().getSimpleName());
        // Also removed in finish, so a finished activity goes through removal twice.
        ActivityStack.getInstance().remove(this);

        // 图片加载库的清理调用
        ImageLoader.getInstance().clearMemoryCache();

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onLocationResult(Location location, int stopCode) {

    }

    public boolean isWaitDialogShowing() {
        // false when no dialog was ever created or after it was cleared.
        return waitDialog == null ? false : waitDialog.isShowing();
    }

    public void dismissWaitDialog() {
        // The reference is cleared only if dismiss returns normally; after an exception the same
        // dialog is kept for reuse.
        if (waitDialog != null && isWaitDialogShowing()) {
            try {
                waitDialog.dismiss();
                waitDialog = null;
            } catch (RuntimeException e) {
                Log.i("111", "弹窗出异常啦 --- BaseActivity.hideWaitDialog() = " + getClass().getSimpleName());
                e.printStackTrace();
            }
        }
    }

    public void showLoadingDialog() {
        showWaitDialog("加载中...");
    }

    public void showWaitDialog(String msg) {
        // Skips showing while one is already visible or once the activity or its fragment manager
        // is gone, where show would fail.
        if (!isWaitDialogShowing() &&
                !isDestroyed() && !isFinishing() && !getFragmentManager().isDestroyed()) {
            // msg is used only when a new dialog is built; a kept dialog still shows the text it
            // was created with.
            if (waitDialog == null) {
                waitDialog = new WaitDialog(this, msg);
            }

            try {
                waitDialog.show();
            } catch (RuntimeException e) {
                Log.i("111", "弹窗出异常啦 --- BaseActivity.showWaitDialog() = " + getClass().getSimpleName());
                e.printStackTrace();
            }
        }
    }

    @Override
    public void finish() {
        ActivityStack.getInstance().remove(this);
        super.finish();
    }

    protected void applyStatusBarPadding(View topView) {
        // Below KitKat nothing changes; from KitKat the status bar turns translucent and topView
        // is pushed down by its height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            topView.setPadding(0, getStatusBarHeight(BaseActivity.this.getBaseContext()), 0, 0);
        }
    }

    public int getStatusBarHeight(Context context) {
        int result = 0;
        Resources res = context.getResources();
        // getIdentifier returns 0 when the platform has no such dimen, so the height stays 0 and
        // no padding is added.
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = res.getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
