// Stand-in for the ad SDK's OnInitializationCompleteListener, the callback the screens hand to
// MobileAds.initialize.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
