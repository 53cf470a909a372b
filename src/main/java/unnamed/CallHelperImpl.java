package unnamed;

import android.content.Context;

public class CallHelperImpl extends CallHelper {

    public CallHelperImpl(Context con) {
        super(con);
    }

    /** Enters the video conference of the room, as a group video call does. */
    public void enterVideoConf(String displayName, String roomId) {
        dispatchCall(displayName, roomId, CallType.VIDEO);
    }

    /** Whether a call from this number may be taken over by a phone (GSM) call. */
    public boolean isSwitchAvailable(String number) {
        return canCallByGsm(number);
    }

}
