// Stand-in for the maker's platform SDK (not to be had): a failed HTTP request.
package com.galvano.android.http;

public class OkHttpException extends Exception {
    public OkHttpException(String message) {
        super(message);
    }
}
