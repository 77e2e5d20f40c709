/*
 * Tracks the activity in front through the activity callbacks and, each time the process lifecycle
 * reports ON_START, loads an app-open ad and shows it on that activity as soon as it arrives. The
 * constructor wires both listeners, so creating the object is all that is needed. currentActivity
 * is the shared state: the callbacks write it, and the load callback reads it later on another
 * path.
 */
package com.valletix.statussaver.activities;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Asks for an app-open ad each time the app comes to the foreground. The lifecycle reaches onStart
 * through AppOpenManager_LifecycleAdapter.
 */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    private static final String TAG = "AppOpenManager";
    private final Application application;
    private Activity currentActivity;
    private AppOpenAd appOpenAd;

    public AppOpenManager(Application application) {
        this.application = application;
        this.application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // A new load starts on every ON_START, and the loaded ad is shown at once rather than kept
        // for a later start.
        AppOpenAd.load(application, "YOUR_APP_OPEN_AD_UNIT_ID", new AdRequest.Builder().build(),
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                        // If no activity is current when loading finishes, for example after the
                        // last one was destroyed, the ad is stored but not shown.
                        if (currentActivity != null) {
                            appOpenAd.show(currentActivity);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Clearing the field drops any ad kept from an earlier start.
                        appOpenAd = null;
                        Log.d(TAG, "App open ad failed to load: " + loadAdError.getCode() + " " + loadAdError.getMessage());
                    }
                });
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Both started and resumed set the field, so the front activity is current by the time a
        // load can finish.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Only the activity being destroyed is cleared; if another has already become current it
        // stays, so the field does not keep a destroyed activity for the ad.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
