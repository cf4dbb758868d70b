// Stand-in for Play Services AdRequest: an empty request (the ad stand-ins use no network).
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
