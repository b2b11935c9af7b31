// Stand-in for com.google.android.gms.ads.initialization.InitializationStatus (Google Mobile Ads SDK): carries nothing here.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
