/*
 * Groups a round-corner avatar view with title, subtitle and detail text views in one
 * package-private holder.
 */
package unnamed;

import android.widget.TextView;

import com.ralreno.oncon.widget.MsgRoundAngleImageView;

class ContactItemHolder {

    MsgRoundAngleImageView avatarView;
    TextView titleView;

    TextView subtitleView;

    TextView detailView;

}
