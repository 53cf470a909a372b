/*
 * Maps an enterprise code and name to its contact, sip and im server addresses, kept as strings.
 */
package com.ralreno.oncon.data;

public class EnterServer {
    public String enter_code;
    public String enter_name;
    public String contact_server;
    public String sip_server;
    public String im_server;

    public EnterServer() {

    }

}
