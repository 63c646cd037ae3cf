/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): there is no ad server
 * here. Only the members this app calls, written from its callers.
 */
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    /**
     * Takes a message only; the SDK's AdError also takes a code and a domain.
     */
    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
