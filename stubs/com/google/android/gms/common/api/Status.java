// Stand-in for Google Play services, which needs the Play services app; this machine has none, so every
// client connects to nothing: connecting fails with SERVICE_MISSING and calls answer with that status.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.IntentSender;

public final class Status implements Result {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        return statusCode == 0;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    /** Without the Play services app there is no screen that could resolve the status. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("Play services are not installed");
    }
}
