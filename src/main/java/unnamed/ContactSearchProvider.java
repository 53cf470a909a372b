package unnamed;

import android.content.Context;

import com.ralreno.oncon.data.FriendData;
import com.ralreno.oncon.data.db.ContactManager;

import java.util.ArrayList;

/**
 * Searches the phone's contacts (name, pinyin or number) for the message center's contact tab.
 */
public class ContactSearchProvider {

    private final Context context;

    public ContactSearchProvider(Context context) {
        this.context = context;
    }

    /** The contacts matching keyword; all contacts for an empty keyword. */
    public ArrayList<FriendData> search(String keyword) {
        return ContactManager.instance(context).search(keyword == null ? "" : keyword.trim());
    }
}
