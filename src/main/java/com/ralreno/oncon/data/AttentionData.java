/*
 * Plain record whose op field can hold the ADD or DEL code next to a mobile, name, enterprise code
 * and empid.
 */
package com.ralreno.oncon.data;

public class AttentionData {

    public static String ADD = "a";
    public static String DEL = "d";

    public String op;
    public String mobile;
    public String name;
    public String enter_code;
    public String empid;

    public AttentionData() {

    }
}
