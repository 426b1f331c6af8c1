// Stand-in for the Google Play services client class (play-services-base): names an API that a
// GoogleApiClient is built with.
package com.google.android.gms.common.api;

public final class Api {

    public Api(String name) {
    }
}
