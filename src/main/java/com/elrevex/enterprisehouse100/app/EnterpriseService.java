/*
 * Runs as a sticky, unbound service that listens for screen on and off, system-dialog-close
 * broadcasts and a custom wake-up action. A Home press, reported as reason "homekey", sets a flag,
 * and the next wake-up broadcast clears it and asks the server for the latest version. If the
 * server's version_code is higher than the installed one, all preferences are cleared and, when an
 * activity is on top of ActivityStack, an update dialog opens the download page. The receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.elrevex.enterprisehouse100.app;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;

import com.elrevex.enterprisehouse100.bean.CheckVersion;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.util.AppUtil;
import com.elrevex.enterprisehouse100.util.PreferenceStore;

public class EnterpriseService extends Service {
    /**
     * Pairs a Home press with the next wake-up, so several presses before one wake-up still cause
     * only one version check.
     */
    private boolean homeKeyPressed;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can be started but not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerScreenReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenReceiver);
        super.onDestroy();
    }

    private void registerScreenReceiver() {
        IntentFilter filterScreen = new IntentFilter();
        filterScreen.addAction(Intent.ACTION_SCREEN_ON);
        filterScreen.addAction(Intent.ACTION_SCREEN_OFF);
        filterScreen.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filterScreen.addAction("com.elrevex.enterprisehouse100.enterpriseservice.action.wake.up");
        registerReceiver(screenReceiver, filterScreen);
    }

    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            } else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // The reason extra tells apart Home, recent apps, lock and assist; only "homekey"
                // is acted on.
                String reason = intent.getStringExtra("reason");
                if ("homekey".equals(reason)) {
                    onHomeKey();
                } else if ("recentapps".equals(reason)) {
                } else if ("lock".equals(reason)) {
                } else if ("assist".equals(reason)) {
                }
            } else if (action.equals("com.elrevex.enterprisehouse100.enterpriseservice.action.wake.up")) {
                onWakeUp();
            }
        }
    };

    protected void onHomeKey() {
        if (!homeKeyPressed) {
            homeKeyPressed = true;
        }
    }

    protected void onWakeUp() {
        if (homeKeyPressed) {
            homeKeyPressed = false;
            checkVersion();
        }
    }

    private void checkVersion() {
        GetRequest getRequest = HttpRequests.get(ApiUrls.VERSION);
        getRequest.tag(this).execute(new JsonCallback<ResultResponse<CheckVersion>>(this) {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<CheckVersion>> response) {
                // For example, a server code of 12 against an installed 11 clears preferences and
                // prompts the user; equal codes do nothing.
                if (response.getBody().data.version_code > AppUtil.getVersionCode(EnterpriseApplication.getInstance().getApplicationContext())) {
                    PreferenceStore.clearAllPreferences(EnterpriseApplication.getInstance().getApplicationContext());
                    // The dialog needs an activity context, so the top tracked activity is used.
                    // With none, preferences are still cleared but no dialog appears.
                    Context top = ActivityStack.getInstance().top();
                    if (top != null) {
                        showUpdateDialog(top);
                    }
                }
            }

            @Override
            public void onError(HttpResponse<ResultResponse<CheckVersion>> response) {
            }
        });

    }

    private void showUpdateDialog(final Context context) {
        // The dialog's single button starts a VIEW intent so the user can download the new
        // version.
        DialogUtil.showConfirmDialog(context, "请下载最新版本安装使用", "我知道了", false, false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.elrevex.enterprisehouse100");//设置跳转的网站
                intent.setData(content_url);
                context.startActivity(intent);
            }
        });

    }

}
