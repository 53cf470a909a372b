package unnamed;

import android.content.Context;

/**
 * Resolves mobiles and ids to the names shown in chat, feeds and meetings. It is the contact
 * name resolver under the name these screens use.
 */
public class ChatNameResolver extends ContactNameResolver {

    public ChatNameResolver(Context context) {
        super(context);
    }

    /**
     * The name shown for a mobile number, as getDisplayName finds it.
     */
    public String getNameByMobile(String mobile) {
        return getDisplayName(mobile);
    }
}
