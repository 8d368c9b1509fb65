// Stand-in for Google Play services' pending result: the result is handed to the callback when it comes.
package com.google.android.gms.common.api;

public interface PendingResult<R> {
    void setResultCallback(ResultCallback<R> callback);
}
