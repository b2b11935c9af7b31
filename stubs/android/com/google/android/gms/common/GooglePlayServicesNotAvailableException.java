// Stand-in for com.google.android.gms.common.GooglePlayServicesNotAvailableException (Google Play services): never thrown here.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
