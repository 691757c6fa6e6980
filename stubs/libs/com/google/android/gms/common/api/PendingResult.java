// Stand-in for Play services' PendingResult.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

/**
 * A result that is ready at once and is handed to the callback on the main thread, as the real
 * services do.
 */
public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /** Blocking read, for background threads (the result is already there). */
    public R await(long time, TimeUnit unit) {
        // The timeout is ignored.
        return result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }
}
