/*
 * Holds the app open ad unit id in a static field, null until initialize runs.
 */
package config;

/**
 * Ad unit ids read by MyApplication.
 */
public class AdConfig {
    public static String appOpenAdUnitId;

    public static void initialize() {
        // The Mobile Ads SDK's documented test unit for app open ads.
        appOpenAdUnitId = "ca-app-pub-3940256099942544/9257395921";
    }
}
