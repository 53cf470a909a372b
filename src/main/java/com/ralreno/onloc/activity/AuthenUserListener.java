package com.ralreno.onloc.activity;

/**
 * Told the outcome of checking the user (device) with the field-staff server.
 */
public interface AuthenUserListener {

	void authenSuc();

	void authenFail(String reason);
}
