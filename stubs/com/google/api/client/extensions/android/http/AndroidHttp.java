/*
 * Stand-in for com.google.api.client.extensions.android.http.AndroidHttp (google-api-client-android).
 * Hands out the transport a Drive client is built with; the Drive stand-in sends nothing over it.
 */
package com.google.api.client.extensions.android.http;

import com.google.api.client.http.HttpTransport;

public final class AndroidHttp {
    private AndroidHttp() {
    }

    public static HttpTransport newCompatibleTransport() {
        return new HttpTransport();
    }
}
