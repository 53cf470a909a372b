/*
 * Relates a depid to a roomid and a thdroomid within one enterprise; every field starts as an
 * empty string, never null.
 */
package com.ralreno.oncon.data;

public class DepRoomRelationData {

    public String depid="";
    public String roomid="";
    public String thdroomid="";
    public String udp_time="";
    public String enter_code="";
    public DepRoomRelationData() {

    }

}
