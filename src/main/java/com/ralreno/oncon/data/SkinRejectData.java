package com.ralreno.oncon.data;

/**
 * The app's skin as the server hands it out (get_app_model): the address of the skin package;
 * empty when the current skin stays.
 */
public class SkinRejectData {
	public String skin_url;
	/** The version of that skin, recorded once it has been applied. */
	public String skin_version;
}
