/*
 * Shows an app open ad every third time the app comes to the foreground, unless the PREF_SHOW_ADS
 * preference is false. The application registers itself for per-activity callbacks, which track
 * the activity to show the ad on. It also registers as a process lifecycle observer, whose onStart
 * drives the open counter in AppOpenAdManager. The manager holds one loaded ad, its load time and
 * loading/showing flags. A load starts only when a show is tried with no ready ad, and a used ad
 * is cleared and replaced once it is dismissed or fails to show.
 */
package com.dalnedor.smartbarcodescanner;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;

import java.util.Date;

import config.AdConfig;

public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {
    /**
     * Activity most recently started while no ad was showing; the ad is shown on this activity,
     * and it is left unchanged during a show.
     */
    private Activity currentActivity;

    private AppOpenAdManager appOpenAdManager;
    private static void onMobileAdsInitialized(InitializationStatus initializationStatus) {

    }

    @Override
    public void onCreate() {
        Log.d("AppOpenAdManager_ALEX","MyApplication OnCreate");

        super.onCreate();

        registerActivityLifecycleCallbacks(this);

        // The initialization callback does nothing, so ad loads are not held back until the SDK
        // reports it is ready.
        MobileAds.initialize(this, initializationStatus -> MyApplication.onMobileAdsInitialized(initializationStatus));
        AdConfig.initialize();
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        appOpenAdManager = new AppOpenAdManager();

    }
    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Skipped while an ad is up, so an activity started during the show does not replace the
        // app's own activity as the target.
        if(!appOpenAdManager.isShowingAd)
        currentActivity = activity;
    }
    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {}

    @Override
    public void onActivityResumed(@NonNull Activity activity) {}

    @Override
    public void onActivityStopped(@NonNull Activity activity) {}

    @Override
    public void onActivityPaused(@NonNull Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {}

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {}

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        // ProcessLifecycleOwner calls this when the first activity of the process starts, that is,
        // each time the app returns to the foreground; each call counts as one open.
        Log.d("AppOpenAdManager_ALEX", "onStart LifecycleOnwer : app is now in foreground.");
        DefaultLifecycleObserver.super.onStart(owner);
        // show an app open ad.
        appOpenAdManager.showAdOnThirdOpen(currentActivity);
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
    }

    private class AppOpenAdManager {
        /**
         * The single cached ad; it is null until a load succeeds and is set back to null after it
         * is dismissed or fails to show.
         */
        private AppOpenAd appOpenAd = null;
        private boolean isLoadingAd = false;
        private boolean isShowingAd = false;
        /**
         * Epoch milliseconds of the last successful load; it is only read together with a non-null
         * appOpenAd.
         */
        private long loadTime = 0;

        public AppOpenAdManager() {
            Log.d("AppOpenAdManager_ALEX","AppOpenAdManager constructor");

        }

        public void loadAd(Context context) {
            Log.d("AppOpenAdManager_ALEX","AppOpenAdManager load ad");
            // Prevents overlapping requests and keeps a still-fresh ad from being replaced.
            if (isLoadingAd || isAdAvailable()) {
                Log.d("AppOpenAdManager_ALEX","AppOpenAdManager ad is loading , or already available");
                return;
            }

            isLoadingAd = true;
            AdRequest request = new AdRequest.Builder().build();
            // Both callbacks clear isLoadingAd, so a later call can retry after a failure.
            AppOpenAd.load(context, AdConfig.appOpenAdUnitId, request, 1, new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAdLoaded(AppOpenAd ad) {
                    Log.d("AppOpenAdManager_ALEX", "new Ad was loaded.");
                    appOpenAd = ad;
                    isLoadingAd = false;
                    loadTime = (new Date()).getTime();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.d("AppOpenAdManager_ALEX", "add failed to load" + loadAdError.getMessage());
                    isLoadingAd = false;
                }
            });

        }

        private boolean isAdAvailable() {
            // An ad older than four hours counts as unavailable. Example: loaded 5 h ago gives
            // 18,000,000 ms, which is not below 4 × 3,600,000 = 14,400,000, so false and a new
            // load follows.
            return appOpenAd != null && wasLoadedWithinHours(4);
        }
        private boolean wasLoadedWithinHours(long numHours) {
            long dateDifference = (new Date()).getTime() - this.loadTime;
            long numMilliSecondsPerHour = 3600000;
            return (dateDifference < (numMilliSecondsPerHour * numHours));
        }
        private void showAdOnThirdOpen(Activity activity)
        {
            boolean showAds = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("PREF_SHOW_ADS", true); //shows ads by default

            Log.e("err","application: showads" +showAds);
            if(showAds == false) return; //if ads are disabled , no need

            // The open counter lives in its own preferences file, separate from the show-ads flag;
            // apply() writes to disk asynchronously, but later reads in this process already see
            // the new value.
            SharedPreferences prefs = getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
            int count = prefs.getInt("PREF_APP_OPEN_COUNT", 0);
            count = count + 1;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("PREF_APP_OPEN_COUNT", count);
            editor.apply();
            // Example: a stored 2 becomes 3, and 3 % 3 == 0, so a show is tried; a stored 3
            // becomes 4 and returns. The counter is never reset.
            if(count % 3 !=0)
            {
                Log.e("err","dont show ad , not the third time");
                return;//if not third open , dont show ad
            }
            Log.e("err","Show ad if available .. its third time");
            // With no ready ad, this call only starts a load, so an ad loaded at one open that is
            // a multiple of three is shown at the next such open, provided it is still under four
            // hours old.
            showAdIfAvailable(activity, new OnShowAdCompleteListener() {
                @Override
                public void onShowAdComplete() {

                }
            });
        }
        public void showAdIfAvailable(final Activity activity,final OnShowAdCompleteListener onShowAdCompleteListener) {
            Log.d("AppOpenAdManager_ALEX", "showAdIfAvailable()");
            if (isShowingAd) {
                Log.d("AppOpenAdManager_ALEX", "The app open ad is already showing.");
                return;
            }

            // The listener is notified at once so the caller is not left waiting, then a load
            // begins for a later open.
            if (!isAdAvailable()) {
                Log.d("AppOpenAdManager_ALEX", "The app open ad is not ready yet.");
                onShowAdCompleteListener.onShowAdComplete();
                loadAd(activity);
                return;
            }
            // Dismissal and failure both drop the used ad, clear the showing flag, notify the
            // listener and start loading the next ad.
            appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Log.d("AppOpenAdManager_ALEX", "ad failed to show on fullscreen");
                    Log.d("AppOpenAdManager_ALEX", adError.getMessage());
                    appOpenAd = null;
                    isShowingAd = false;
                    onShowAdCompleteListener.onShowAdComplete();
                    loadAd(activity);
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d("AppOpenAdManager_ALEX", "Ad dismissed fullscreen content.");
                    appOpenAd = null;
                    isShowingAd = false;
                    onShowAdCompleteListener.onShowAdComplete();
                    loadAd(activity);

                }

                @Override
                public void onAdShowedFullScreenContent() {
                    Log.d("AppOpenAdManager_ALEX", "Ad showed fullscreen content.");
                }
            });
            // Set before show() so that onActivityStarted keeps currentActivity while the ad's
            // screen opens, and a repeated onStart returns early.
            isShowingAd = true;
            appOpenAd.show(activity);
        }



    }
    /**
     * Called when a show attempt ends because no ad was ready, the ad failed to show, or it was
     * dismissed; it is not called when an ad is already showing.
     */
    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }

}
