package com.ralreno.oncon.api.core.im.listener;

/**
 * Callback for the outcome of an IM logout; success and error are reported through the methods
 * inherited from IMLoginoutListener.
 */
public interface IMLogoutListener extends IMLoginoutListener {
}
