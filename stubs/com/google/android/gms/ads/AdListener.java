// Stand-in for Google Mobile Ads, which no registry serves: the ad service never loads an ad,
// so isLoaded() is always false and no listener callback fires.
package com.google.android.gms.ads;

public abstract class AdListener {

    /** a(): an ad loaded. */
    public void a() {
    }

    /** b(): an ad opened. */
    public void b() {
    }

    /** c(): an ad closed. */
    public void c() {
    }

    /** d(): the user left the app from an ad. */
    public void d() {
    }

    /** e(): an ad was clicked. */
    public void e() {
    }

    /** f(): an ad was seen. */
    public void f() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
