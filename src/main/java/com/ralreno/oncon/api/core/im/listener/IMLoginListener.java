package com.ralreno.oncon.api.core.im.listener;

/**
 * Callback for the outcome of an IM login; success and error are reported through the methods
 * inherited from IMLoginoutListener.
 */
public interface IMLoginListener extends IMLoginoutListener {
}
