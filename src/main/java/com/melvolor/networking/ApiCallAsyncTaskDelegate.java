/*
 * Callback that receives the raw response string of an ApiCallAsyncTask on the main thread.
 */
package com.melvolor.networking;

public interface ApiCallAsyncTaskDelegate {
    void apiCallResult(String value);
}
