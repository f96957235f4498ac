// Stand-in for the maker's platform SDK (not to be had): the answer of an HTTP request.
package com.galvano.android.http;

public interface ResponseListener<T> {
    void onComplete(T result);

    void onException(OkHttpException exception);
}
