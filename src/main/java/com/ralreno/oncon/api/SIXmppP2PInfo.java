package com.ralreno.oncon.api;

/**
 * Settings of a one-to-one chat as stored in the p2p table: the peer's onconid, and "1"/"0" for
 * new-message push, notification tone and chat pinned on top.
 */
public class SIXmppP2PInfo {
	public String onconid = "";
	public String push = "1";
	public String tone = "1";
	public String top = "0";
}
