package unnamed;

import android.widget.TextView;

import com.ralreno.oncon.widget.MsgRoundAngleImageView;

/**
 * The views of one row of GroupSearchAdapter, kept as the row's tag.
 */
class Holder {
	MsgRoundAngleImageView groupIcon;
	TextView groupName;
	TextView groupDes;
	TextView groupNumber;
}
