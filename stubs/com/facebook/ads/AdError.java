// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here).
package com.facebook.ads;

public class AdError {

    /** What the stand-ins answer every load with: there is no ad network here. */
    static final AdError NO_FILL = new AdError(1001, "No fill");

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
