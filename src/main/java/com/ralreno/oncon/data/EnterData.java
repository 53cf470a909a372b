/*
 * Serializable description of an enterprise page: address, description, location as distance,
 * latitude and longitude strings, logo, phone, rating, attention flag, share URL, plus lists of
 * menus and advertise images.
 */
package com.ralreno.oncon.data;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.AdvertiseImage;

public class EnterData implements Serializable {
    public String advertise_imgurl;
    public String dvertise_imgid;
    public String enter_address;
    public String enter_description;
    public String enter_location_distance;
    public String enter_location_latitude;
    public String enter_location_longitude;
    public String enter_location_type;
    public String enter_logo;
    public String enter_phone;
    public String enter_score;
    public String enter_score_count;
    public String enter_backgroud_img;
    public String enter_name;
    public String enter_code;
    public String is_attention;
    public String enter_simple_name;
    public String share_url;
    /**
     * The constructor creates menus empty, but not enter_advertise_imglist, which stays null until
     * assigned.
     */
    public ArrayList<MenuData> menus;
    public ArrayList<AdvertiseImage> enter_advertise_imglist;

    public EnterData() {
        menus = new ArrayList<>();
    }
}
