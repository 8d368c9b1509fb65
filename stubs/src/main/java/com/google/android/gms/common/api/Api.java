// Stand-in for Google Play services' API token: names an API that a GoogleApiClient is built with.
package com.google.android.gms.common.api;

public final class Api {
}
