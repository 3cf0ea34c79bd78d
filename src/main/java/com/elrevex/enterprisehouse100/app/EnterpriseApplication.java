/*
 * Sets global UI defaults in a static block, records itself and the screen size, and then starts
 * libraries in order: storage directories, the user manager, HTTP, analytics, the image loader,
 * crash reporting and push. HTTP setup installs one shared OkHttpClient with an Authorization
 * header built from the stored token. updateAuthHeader and removeAuthHeader change that header
 * later, and onLoginExpired uses the removal before sending the user back to login. getResources
 * pins the font scale at the default so system text-size settings do not change layouts.
 */
package com.elrevex.enterprisehouse100.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v7.app.AppCompatDelegate;

import cn.jpush.android.api.JPushInterface;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.LoginActivityKT;
import com.elrevex.enterprisehouse100.bean.user.UserInfo;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.cache.CacheMode;
import com.elrevex.enterprisehouse100.http.okgo.cookie.CookieJarImpl;
import com.elrevex.enterprisehouse100.http.okgo.cookie.store.MemoryCookieStore;

import com.elrevex.enterprisehouse100.http.okgo.interceptor.HttpLoggingInterceptor;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpHeaders;
import com.elrevex.enterprisehouse100.util.AnalyticsUtil;
import com.elrevex.enterprisehouse100.util.AppUtil;
import com.elrevex.enterprisehouse100.util.DynamicTimeFormat;
import com.elrevex.enterprisehouse100.util.ImageLoaderConfig;
import com.elrevex.enterprisehouse100.util.PreferenceStore;
import com.elrevex.enterprisehouse100.util.StorageUtil;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.util.UserManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.OkHttpClient;

public class EnterpriseApplication extends MultiDexApplication {
    /**
     * Assigned in onCreate; getInstance returns null if called before then.
     */
    private static EnterpriseApplication mInstance;
    /**
     * Pixel sizes set only once here, in onCreate, so later rotation or resizing does not update
     * them.
     */
    public static int screenWidth;
    public static int screenHeight;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Runs in a static block so every SmartRefreshLayout created later gets the classic header
        // with white and black colors and a dynamic timestamp.
        SmartRefreshLayout.setDefaultRefreshHeaderCreater(new DefaultRefreshHeaderCreater() {
            @Override
            @NonNull
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {                 //设置主题颜色
                layout.setPrimaryColorsId(R.color.white, android.R.color.black);
                return new ClassicsHeader(context).setTimeFormat(new DynamicTimeFormat("更新于 %s"));                                //指定为经典Header
            }
        });

    }

    public static EnterpriseApplication getInstance() {
        return mInstance;
    }

    /**
     * Clears the stored session and strips the auth header before finishing all tracked
     * activities, so no request made afterwards carries the expired token.
     */
    public void onLoginExpired() {
        ToastUtil.showToast(getInstance().getApplicationContext(), "登录过期，请重新登录");
        PreferenceStore.clearUserSession(getInstance().getApplicationContext(), true);
        removeAuthHeader();
        ActivityStack.getInstance().finishAll();
        Intent loginIntent = new Intent(getInstance().getApplicationContext(), LoginActivityKT.class);
        // NEW_TASK is required because the login screen is started from the application context
        // rather than from an activity.
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getInstance().getApplicationContext().startActivity(loginIntent);
    }

    /**
     * Attaches the user's id, name, cell and organization to crash reports; a null user adds
     * nothing.
     */
    public static void setCrashUserInfo(Context context, UserInfo userInfo) {
        if (userInfo != null) {
            CrashReport.putUserData(context, "userId", userInfo.id + "");
            CrashReport.putUserData(context, "userName", userInfo.name);
            CrashReport.putUserData(context, "userCell", userInfo.cell);
            CrashReport.putUserData(context, "userOrganization", userInfo.organization);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        screenWidth = mInstance.getResources().getDisplayMetrics().widthPixels;
        screenHeight = mInstance.getResources().getDisplayMetrics().heightPixels;
        initLibraries();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so classes in secondary dex files can
        // load during library initialization.
        MultiDex.install(this);
    }

    private void initLibraries() {
        StorageUtil.createAppDirectories(this);
        UserManager.getInstance().init(this);
        initHttp();
        AnalyticsUtil.initAnalytics(this);
        ImageLoaderConfig.initImageLoader(this);
        initCrashReport();
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
    }

    private void initCrashReport() {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(mInstance.getApplicationContext());
        String procName = AppUtil.getProcessName(android.os.Process.myPid());
        // only the main process uploads reports
        strategy.setUploadProcess(procName == null || procName.equals(AppUtil.getPackageProcessName(mInstance.getApplicationContext())));
        strategy.setAppChannel("boling");
        strategy.setAppVersion("1.0.2");
        strategy.setAppPackageName("com.boling.enterprisehouse100");
        // Reports are delayed by 10000 ms, that is 10 seconds, after start.
        strategy.setAppReportDelay(10000L);
        CrashReport.initCrashReport(mInstance.getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);
    }

    private void initHttp() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("OkGo");
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.setPrintLevel(Level.INFO);
        // Full request and response bodies are logged only in debuggable builds.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            builder.addInterceptor(loggingInterceptor);
        }
        // Read, write and connect timeouts are each 60000 ms, or 60 seconds.
        builder.readTimeout(60000L, TimeUnit.MILLISECONDS);
        builder.writeTimeout(60000L, TimeUnit.MILLISECONDS);
        builder.connectTimeout(60000L, TimeUnit.MILLISECONDS);
        // Cookies live only in memory and are lost when the process dies.
        builder.cookieJar(new CookieJarImpl(new MemoryCookieStore()));
        HttpHeaders headers = new HttpHeaders();
        // The header is added only if a non-empty token exists at startup; otherwise
        // updateAuthHeader must add it after login.
        if (StringUtil.isNotEmpty(TokenManager.getInstance().getToken(this))) {
            headers.put("Authorization", "Token token=" + TokenManager.getInstance().getToken(this));
        }
        HttpRequests.getInstance()
                .init(this)
                .setOkHttpClient(builder.build())
                .setCacheMode(CacheMode.NO_CACHE)
                .setRetryCount(0)
                .addCommonHeaders(headers);
    }

    public void updateAuthHeader() {
        HttpHeaders headers = new HttpHeaders();
        // With an empty token nothing is added, so removeAuthHeader is the way to drop an existing
        // header.
        if (StringUtil.isNotEmpty(TokenManager.getInstance().getToken(this))) {
            headers.put("Authorization", "Token token=" + TokenManager.getInstance().getToken(this));
        }
        HttpRequests.getInstance().addCommonHeaders(headers);
    }

    public void removeAuthHeader() {
        HttpRequests.getInstance().removeCommonHeader("Authorization");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Calling getResources first resets a non-default font scale before the superclass handles
        // the change.
        if (newConfig.fontScale != 1)
            getResources();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // A scale such as 1.3 is replaced with a default Configuration, whose fontScale is 1, so
        // text stays at normal size.
        if (res.getConfiguration().fontScale != 1) {//非默认值
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }
}
