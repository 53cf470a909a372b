package com.ralreno.oncon.data;

import java.io.Serializable;

/**
 * The place a friend-circle item was posted from: coordinates as received or entered (text), the
 * address shown under the item and an optional map picture.
 */
public class UI_ActivityLocationInfo implements Serializable
{
	public String longitude;
	public String latitude;
	public String locationContent;
	public String locationImg;
}
