package unnamed;

import android.content.Context;

public class MallApiWrapper extends CallHelper {

    public MallApiWrapper(Context con) {
        super(con);
    }

}
