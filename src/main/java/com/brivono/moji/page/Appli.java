/*
 * Starts the app's services once in the main process and tracks when the app leaves the foreground
 * and comes back. onCreate sets up the context holder, configuration, analytics, the ad SDK and a
 * keep-alive foreground notification whose callbacks restart location updates. Two signals mark
 * leaving the app: onActivityStopped when another package owns the top task, and onTrimMemory at
 * UI-hidden or background levels. The static appState and timestamps they set are read in
 * onActivityStarted, which opens SplashResumeAdActivity when more than ten seconds have passed
 * since leaving.
 */
package com.brivono.moji.page;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.fanjun.keeplive.KeepLive;
import com.fanjun.keeplive.config.ForegroundNotification;
import com.fanjun.keeplive.config.KeepLiveService;
import com.brivono.cms.common.AppContextHolder;
import com.brivono.cms.common.Config;
import com.brivono.cms.utils.LocationProvider;
import com.brivono.cms.utils.LogUtils;
import com.brivono.cms.utils.UserSettingStore;
import com.brivono.cms.utils.ToastUtils;
import com.brivono.moji.R;
import com.brivono.moji.page.splash.SplashResumeAdActivity;
import com.umeng.commonsdk.UMConfigure;

import java.util.List;

public class Appli extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {
    public static final int STATE_NORMAL = 0;      // 初始状态
    public static final int STATE_RESUMED = 1;      // 进入前台
    public static final int STATE_BACKGROUND = 2;      // 进入后台
    private String pushAppId = "YOUR_PUSH_APP_ID";
    private String pushAppKey = "YOUR_PUSH_APP_KEY";
    private static final String channelAppId = "YOUR_CHANNEL_APP_ID";
    /**
     * Shared static state: appState, plus the millisecond timestamps of the last move to the
     * background and back, which isReturningFromLongBackground compares.
     */
    private static int appState;
    private static long lastBackgroundTime;
    private static long lastForegroundTime;
    private boolean stoppedAway; // Activity停止且应用不在前台时为true，回到前台时为false
    private boolean inBackground; // onTrimMemory判断进入后台时为true，回到前台时为false
    @Override
    public void onCreate() {
        super.onCreate();
        // Any other process of the app returns here, so initialization and the lifecycle callbacks
        // run only in the main process.
        if(!ToastUtils.isMainProcess(this)){
            return;
        }
        // Must come before Config.init and startWork: Config's background work and both keep-alive
        // callbacks fetch the context through AppContextHolder.getAppContext.
        AppContextHolder.init(this);
        Config.Companion.init(this);

        UMConfigure.setLogEnabled(true);
        UMConfigure.init(this, 1,"");

        registerActivityLifecycleCallbacks(this);
        initAdSdk();
        LogUtils.getInstance().setEnabled(false);
        UserSettingStore.setNextLook(1);


        Log.d("Appli","sha1："+ToastUtils.getSignatureSha1(this));


        // Tapping this notification restarts location updates through the shared LocationProvider.
        ForegroundNotification foregroundNotification = new ForegroundNotification("陌迹正在保护您的安全", "关闭陌迹会导致位置丢失，请谨慎操作。",
                R.mipmap.ic_launcher,
                new com.fanjun.keeplive.config.ForegroundNotificationClickListener() {
                    @Override
                    public void foregroundNotificationClick(Context context, Intent intent) {
                        LocationProvider.Companion.getInstance(AppContextHolder.getAppContext()).startLocation();
                    }
                });
        // When the keep-alive library reports its service as working, onWorking restarts location
        // updates; onStop does nothing.
        KeepLive.startWork(this, KeepLive.RunMode.ENERGY, foregroundNotification, new KeepLiveService() {
            @Override
            public void onWorking() {
                LocationProvider.Companion.getInstance(AppContextHolder.getAppContext()).startLocation();
            }

            @Override
            public void onStop() {

            }
        });


    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex here lets classes from secondary dex files load before onCreate
        // runs.
        MultiDex.install(base);
    }
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }
    @Override
    public void onActivityDestroyed(Activity activity) {
    }
    @Override
    public void onActivityResumed(Activity activity) {
    }
    @Override
    public void onActivityPaused(Activity activity) {
    }
    @Override
    public void onActivityStarted(Activity activity) {
        // Either background signal marks this start as a return to the foreground. Both flags are
        // cleared so later starts within the app take the else branch.
        if(inBackground || stoppedAway){
            inBackground = false;
            stoppedAway = false;
            appState = Appli.STATE_RESUMED;
            // Set before the check because isReturningFromLongBackground compares it with
            // lastBackgroundTime. Leaving at 1000 ms and returning at 12500 ms gives 11500 >
            // 10000, so the splash opens; a gap of exactly 10000 does not.
            lastForegroundTime = System.currentTimeMillis();
            if (isReturningFromLongBackground()) {
                // Started from the returning activity, so the splash screen sits on top of it.
                activity.startActivity(new Intent(activity, SplashResumeAdActivity.class));
            }
        }else{
            appState = STATE_NORMAL;
        }
    }
    @Override
    public void onActivityStopped(Activity activity) {
        // Stopping one activity while another of this app is on top keeps the app in the
        // foreground; only a stop that leaves another package on top counts as leaving.
        if (!isAppInForeground(activity)) {
            appState = STATE_BACKGROUND;
            lastBackgroundTime = System.currentTimeMillis();
            stoppedAway = true;
        }else{
            appState = STATE_NORMAL;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }
    /**
     * 判断当前APP是否在前台显示
     */
    public static boolean isAppInForeground(Context context) {
        if (context == null) {
            return false;
        }
        String packageName = context.getPackageName();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is fetched. The app counts as foreground only if both that task's top
        // and base activities belong to this package.
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
        if (taskList != null && taskList.size() > 0) {
            ActivityManager.RunningTaskInfo taskInfo = taskList.get(0);// 栈顶task
            String topActivityPack = taskInfo.topActivity.getPackageName();// 栈顶Activity包名
            String bootPack = taskInfo.baseActivity.getPackageName();// 启动Activity包名
            return topActivityPack.equals(packageName) && bootPack.equals(packageName); // 自己在前台
        }
        return false;
    }

    /**
     * 判断当前APP是否在后台停留超过10秒后返回前台。
     *
     * @return true 从后台返回且间隔超过10秒。
     */
    public static boolean isReturningFromLongBackground() {
        // True only right after onActivityStarted sets STATE_RESUMED; any later stop or trim
        // callback changes appState and makes this false.
        if (appState == STATE_RESUMED) {
            return Appli.lastForegroundTime - Appli.lastBackgroundTime > 10000;
        }
        return false;
    }
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // UI_HIDDEN and BACKGROUND always mark the UI as gone, and COMPLETE re-checks the running
        // task. Other levels leave inBackground as it was before appState is recomputed from it.
        switch (level) {
            case TRIM_MEMORY_UI_HIDDEN:
            case TRIM_MEMORY_BACKGROUND:
                this.inBackground = true;
                break;
            case TRIM_MEMORY_COMPLETE:
                this.inBackground = !isAppInForeground(this);
                break;
            default:
                break;
        }

        // Only the first background signal sets lastBackgroundTime; later trim calls keep it.
        if (inBackground) {
            if (appState != STATE_BACKGROUND) {
                lastBackgroundTime = System.currentTimeMillis();
            }
            appState = STATE_BACKGROUND;
        } else {
            appState = STATE_NORMAL;
        }
    }
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // A fresh default Configuration is applied on every call, so resources are looked up with
        // default values, such as a font scale of 1, whatever the device settings.
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }
    private void initAdSdk() {
        // Ad SDK setup: video without TextureView, notifications and lock-screen landing pages
        // allowed, direct downloads limited to the listed network types, and a single process.
        TTAdConfig ttAdConfig = new TTAdConfig.Builder()
                .appId("YOUR_TT_AD_APP_ID")
                .useTextureView(false) //是否使用TextureView播放视频
                .appName("陌迹")
                .titleBarTheme(1) //落地页主题
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                .debug(false) //关闭sdk调试日志
                .directDownloadNetworkType(4, 3) //允许直接下载的网络状态集合
                .supportMultiProcess(false)                                //是否支持多进程
                .build();
        //初始化sdk
        TTAdSdk.init(this, ttAdConfig);

    }
}
