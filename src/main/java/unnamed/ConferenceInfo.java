/*
 * Serializable record of one conference: id, password, a type that starts as
 * OnconServiceClient.liveStreamUrl, and untyped lists of members, invitees and removed members.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

public class ConferenceInfo implements Serializable {
    public String confId;
    public String confPass;    
    public String type = OnconServiceClient.liveStreamUrl;
    
    public ArrayList<Object> members = new ArrayList<Object>();
    public ArrayList<Object> invitees = new ArrayList<Object>();
    public ArrayList<Object> removedMembers = new ArrayList<Object>();
}
