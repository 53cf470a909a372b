/*
 * Callback for login or logout results: onError with one of the codes and a message, or onSuccess.
 */
package com.ralreno.oncon.api.core.im.listener;

public interface IMLoginoutListener {
    enum ERRORCODE {
        NO_NETWORK, ACCOUNT_MISSINFO, CONNECT_FAIL, ERROR, HOST_MISSINFO
    }

    void onError(ERRORCODE code, String errorMsg);

    void onSuccess();
}
