/*
 * Receives JPush broadcasts and routes them by action. A new registration id is saved to
 * preferences and announced by an in-app local broadcast. A received notification has its extra
 * JSON forwarded by another local broadcast, and an opened notification starts MainActivityKT
 * carrying the push extras. Custom messages go to handleMessage; rich-push callbacks, connection
 * changes and unknown actions are only logged. Every call first logs all extras through
 * extrasToString, which reads each known key with its matching typed getter.
 */
package com.elrevex.enterprisehouse100.Jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.elrevex.enterprisehouse100.activity.MainActivityKT;
import com.elrevex.enterprisehouse100.util.PreferenceStore;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JpushReceiver extends BroadcastReceiver {
    private static final String TAG = "111";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d(TAG, "[JpushReceiver] onReceive - " + intent.getAction() + ", extras: " + extrasToString(bundle));

        // The constant string is the receiver of equals, so a broadcast with a null action matches
        // no branch and ends in the final log.
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {

            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            Log.d(TAG, "[JpushReceiver] 接收Registration Id : " + regId);
            Log.i(TAG, "regId = " + regId);
            // The id is stored before the broadcast goes out, so a listener reacting to it can
            // read the new value back from PreferenceStore.
            PreferenceStore.putStringPreference(context, "EnterPrise_JPush_RegId", "JPush_RegId", regId);
            // The broadcast carries no extras; listeners learn only that a new id exists and must
            // read it from the stored preference.
            Intent intentRegId = new Intent("com.elrevex.enterprisehouse100.approval.new.regid");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intentRegId);
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "[JpushReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));

            handleMessage(context, bundle);
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "[JpushReceiver] 接收到推送下来的通知");
            Log.d(TAG, "[JpushReceiver] 接收到推送下来的通知的ID: " + bundle.getInt("cn.jpush.android.NOTIFICATION_ID"));
            Log.e(TAG, "[JpushReceiver] 接收到推送下来的通知的消息: " + bundle.getString("cn.jpush.android.ALERT"));
            String json = bundle.getString("cn.jpush.android.EXTRA");
            Log.e(TAG, "[JpushReceiver] 接收到推送下来的通知参数: " + json);
            Log.e(TAG, "[JpushReceiver] 发送广播传递参数: " + context.getPackageName() + ".APPROVAL_NEW_MESSAGE");
            // The extra JSON string is passed on unparsed under the "json" key.
            // LocalBroadcastManager delivers it only to receivers inside this app process.
            Intent broadcast = new Intent("com.elrevex.enterprisehouse100.approval.new.message");
            broadcast.putExtra("json", json);
            LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Log.d(TAG, "[JpushReceiver] 用户点击打开了通知");

            //打开自定义的Activity
            Intent i = new Intent(context, MainActivityKT.class);
            // Every push extra, including the notification extra JSON, is copied onto the activity
            // intent so MainActivityKT can read what was tapped.
            i.putExtras(bundle);
            // NEW_TASK is required because a receiver context is not an Activity. CLEAR_TOP reuses
            // a MainActivityKT already in the task and removes the activities above it.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(i);

        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            Log.d(TAG, "[JpushReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            // A missing extra reads as false, so it is logged as disconnected.
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            Log.w(TAG, "[JpushReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Log.d(TAG, "[JpushReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    private void handleMessage(Context context, Bundle bundle) {
    }

    // 打印所有的 intent extra 数据
    private static String extrasToString(Bundle bundle) {
        // Builds one line per extra. The notification id and connection flag are read with getInt
        // and getBoolean, because getString returns null when the stored value is not a String.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty or absent extra string adds no line at all for this key.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    Log.i(TAG, "This message has no Extra data");
                    continue;
                }

                try {
                    // Each top-level JSON key becomes its own line; for example {"a":"1","b":2}
                    // yields "[a - 1]" and "[b - 2]". If parsing fails, the key is only logged as
                    // an error and skipped.
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));

                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next().toString();
                        sb.append("\nkey:" + key + ", value: [" + myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Get message extra JSON error!");
                }

            } else {
                // Any other key is read as a String, so a value of another type shows as null.
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }
}
