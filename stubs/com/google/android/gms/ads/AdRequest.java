// Stand-in for Google Mobile Ads, which no registry serves: the ad service never loads an ad,
// so isLoaded() is always false and no listener callback fires.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
