// Stand-in for Bugly's CrashReport (a crash-reporting service). The real 4.1.9 AAR runs under
// Robolectric but connects to its fixed outside server at start-up, so this plain stand-in is used:
// nothing is collected or sent.
package com.tencent.bugly.crashreport;

import android.content.Context;

/**
 * Every body is empty: unlike Bugly, no crash handler is installed and nothing is ever reported.
 */
public class CrashReport {
    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
    }

    public static void putUserData(Context context, String key, String value) {
    }

    public static class UserStrategy {
        public UserStrategy(Context context) {
        }

        public void setUploadProcess(boolean uploadProcess) {
        }

        public void setAppChannel(String channel) {
        }

        public void setAppVersion(String version) {
        }

        public void setAppPackageName(String packageName) {
        }

        public void setAppReportDelay(long delayMillis) {
        }
    }
}
