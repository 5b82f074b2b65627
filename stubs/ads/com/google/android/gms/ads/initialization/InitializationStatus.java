// Stand-in for the ad SDK's InitializationStatus; nothing in the app reads it.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
