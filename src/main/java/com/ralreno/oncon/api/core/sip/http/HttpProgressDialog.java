/*
 * Progress dialog that, on every start, runs the subclass's runload on a new background thread
 * while the dialog stays shown.
 */
package com.ralreno.oncon.api.core.sip.http;

import android.app.ProgressDialog;
import android.content.Context;

public abstract class HttpProgressDialog extends ProgressDialog {

    public HttpProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public HttpProgressDialog(Context context) {
        super(context);
    }

    @Override
    public void onStart() {
        super.onStart();
        // load in the background while the dialog is shown
        new Thread(){
            
            @Override
            public void run() {
                runload();
            }
            
        }.start();
    }

    /**
     * Runs off the main thread, so implementations must post view updates or dismissal back to the
     * UI thread.
     */
    protected abstract void runload();

}
