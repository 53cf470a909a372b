/*
 * Serializable holder pairing a member's name with that member's mobile number.
 */
package com.ralreno.oncon.data;

import java.io.Serializable;

public class AtData implements Serializable {
    public String memberName;
    public String membermobile;

    public AtData() {
    }

}
