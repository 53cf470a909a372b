/*
 * Serializable record of a lucky packet: sender, receivers, amounts, grabbers and timing, all kept
 * as strings. canOpen, hasGrabbed and isReceivedByMe judge the packet against the number bound in
 * AccountData, and getTypeName picks the label from mode and subType.
 */
package unnamed;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;

public class LuckyPacket implements Serializable {
    public String packetId;

    public String title;
    public String mode;

    public String creatorMobile;
    public String senderName;

    public ArrayList<String> receiverMobiles = new ArrayList<String>();

    public String remark;
    public String wishing;

    /**
     * TYPE_PERSON is compared with mode, while TYPE_SPECIAL is compared with subType.
     */
    public static String TYPE_LUCKY = "1";
    public static String TYPE_SPECIAL = "2";
    public static String TYPE_PERSON =  "0";
    
    public static String STATUS_DEFAULT =  "1";

    public String subType;

    public String createTime;
    public String endTime;

    public String amount;
    public String count;
    public String userMobile;
    public String status;
    public String sendMobile;

    public String totalAmount;
    public String totalCount;
    public String avatarUrl;
    public String remainCount;
    public ArrayList<LuckyPacketGrabber> grabbers = new ArrayList<LuckyPacketGrabber>();
    public LuckyPacketSender sender = new LuckyPacketSender();

    public String sendTime;

    public JSONArray toJsonArray() {
        JSONArray array = new JSONArray();
        for (String receiver : receiverMobiles) {
            array.put(receiver);
        }

        return array;
    }
    /**
     * The checks run in order and the first refusal wins. A packet whose creatorMobile equals
     * userMobile cannot be opened, nobody opens twice, a special packet with mode STATUS_DEFAULT
     * needs the user among the receivers, and a personal packet cannot be opened by its sender.
     * creatorMobile must be set, because it is dereferenced first.
     */
    public boolean canOpen(){
        if(this.creatorMobile.equals(userMobile)){
            return false;
        }else if(hasGrabbed()){
            return false;
        }else if(STATUS_DEFAULT.equals(mode)&&TYPE_SPECIAL.equals(subType)){
            if(!isReceivedByMe()){
                return false;
            }
        }else if(TYPE_PERSON.equals(mode)){
            if(AccountData.getInstance().getBindphonenumber().equals(sendMobile)){
                return false;
            }
        }
        return true;
    }
    
    public boolean hasGrabbed() {

        // An empty grabber list gives false.
        for (LuckyPacketGrabber grabber : grabbers) {
            if (AccountData.getInstance().getBindphonenumber()
                    .equals(grabber.mobile)) {
                return true;

            }
        }
        return false;
    }

    public boolean isReceivedByMe() {
        for (String receiver : receiverMobiles) {
            if (AccountData.getInstance().getBindphonenumber().equals(receiver)) {
                return true;
            }
        }

        return false;
    }
    public String getTypeName(){
        // The literal "0" matches TYPE_PERSON. mode is checked before subType, so a personal
        // packet gets the personal label whatever its subType.
        if("0".equals(mode)){
            return MyApplication.getInstance().getString(
                    R.string.luckypacket_person);
        }else if(TYPE_SPECIAL.equals(subType)){
            return MyApplication.getInstance().getString(
                    R.string.luckypacket_special);
            
        }else{
            return MyApplication.getInstance().getString(
                    R.string.luckypacket_lucky);
        }
    }
}
