package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ralreno.oncon.activity.friendcircle.image.Fc_ImageBatchShowActivity;

import java.util.ArrayList;

/**
 * Opens the pictures of a friend-circle item in the picture viewer, at the one tapped in the
 * item's picture grid.
 */
public class PicClickListener implements AdapterView.OnItemClickListener {

    private final Context context;
    private final BlogItem item;

    public PicClickListener(Context context, BlogItem item) {
        this.context = context;
        this.item = item;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (item == null || item.images == null || position < 0 || position >= item.images.size()) {
            return;
        }
        Intent intent = new Intent(context, Fc_ImageBatchShowActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putSerializable("photo_list", new ArrayList<AdvertiseImage>(item.images));
        intent.putExtras(bundle);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
