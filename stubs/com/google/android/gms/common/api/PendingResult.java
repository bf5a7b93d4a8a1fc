// Stand-in for Google Play services (not on these machines): the answer to a request, handed to the callback on the
// main thread, as the service answers.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/**
 * Lacks the library's await and cancel methods.
 */
public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }
}
