/*
 * Shows the members of a live conference and lets the user delete, call, SIP-call or hang up each
 * one. getView fills a row by position from the ConferenceDataType and stores the member's onconid
 * in the row's MemberHolder, which is also the click listener for the row's four buttons; a click
 * looks the member up again by that id, so a recycled row acts on the member it shows now. Call
 * actions go through CoreImpl and then send empty message 1 to the supplied Handler, while
 * deletion reports through OnMemberChangedListener instead. The offline branches cast the context
 * to InstantMeetingActivity, so the adapter must be built with that activity.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvato.sfolder.security.MD5;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.cnf.ui.InstantMeetingActivity;
import com.ralreno.oncon.widget.HeadImageView;
import com.ralreno.onconference.core.CoreImpl;
import com.ralreno.onconference.data.ConferenceDataType;
import com.ralreno.onconference.data.ConferenceMemberDataType;
import com.ralreno.onconference.data.ConferenceMemberDataType.Status;

public class ConferenceMemberAdapter extends BaseAdapter {
    /**
     * Notified after a member is removed through the delete button, so the owner can refresh its
     * views.
     */
    public interface OnMemberChangedListener {
        void onMemberChanged();
    }
    
    private Context context;
    private LayoutInflater inflater;
    private ConferenceDataType conference;
    private OnMemberChangedListener changeListener;
    private Handler handler;
    private ListView listView;
    
    public ConferenceMemberAdapter(Context context, 
            ConferenceDataType conference, 
            OnMemberChangedListener changeListener, 
            Handler handler,
            ListView listView) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.conference = conference;
        this.changeListener = changeListener;
        this.handler = handler;
        this.listView = listView;
    }
    
    @Override
    public int getCount() {
        if (conference != null) {
            return conference.getMemberCount();
        }
        return 0;
    }
    
    /**
     * Each recycled row keeps one holder; onconid is rewritten on every bind and is the only link
     * between the row's buttons and a member.
     */
    class MemberHolder implements View.OnClickListener {
        public String onconid;
        public HeadImageView headImage;
        public TextView nicknameView;
        public TextView onconidView;
        public Button deleteButton;
        public Button callButton;
        public Button sipCallButton;
        public Button hangupButton;
        public ImageView statusImage;
        
        /**
         * Called once when the row is inflated; the listeners stay attached across recycling
         * because the holder reads the current onconid at click time.
         */
        public void bindClickListeners() {
            deleteButton.setOnClickListener(this);
            callButton.setOnClickListener(this);
            sipCallButton.setOnClickListener(this);
            hangupButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Looked up when the button is pressed, so it reflects the conference as it is now,
            // not as it was at bind time.
            ConferenceMemberDataType member = conference.getMemberByOnconid(onconid);
            int id = view.getId();
            if (id == R.id.meeting_item_button_delete) {
                try {
                    // If the lookup returned null, reading status throws here, before removal, and
                    // the catch below drops the click without notice.
                    Status status = member.status;
                    // A member still ringing or in the call is kicked from the live session first;
                    // a hung-up member is only removed from the conference's list.
                    if (status == Status.CALLING || status == Status.INCALL) {
                        CoreImpl.kickMember(conference, member);
                    }
                    conference.removeMemberByOnconid(onconid);
                    if (changeListener != null) {
                        changeListener.onMemberChanged();
                    }
                } catch (NullPointerException ex) {
                }
            } else if (id == R.id.meeting_item_button_sip_call) {
                if (NetworkInfoHelper.isNetworkAvailable(context)) {
                    // The third argument selects the SIP route; the plain call button passes
                    // false.
                    CoreImpl.inviteMember(conference, member, true);
                    // Message 1 is sent only after an invite or kick is issued, never on deletion
                    // or when offline.
                    handler.sendEmptyMessage(1);
                } else {
                    ((InstantMeetingActivity) context).toastToMessage(R.string.im_warning_network_check2);
                }
            } else if (id == R.id.meeting_item_button_call) {
                if (NetworkInfoHelper.isNetworkAvailable(context)) {
                    CoreImpl.inviteMember(conference, member, false);
                    handler.sendEmptyMessage(1);
                } else {
                    ((InstantMeetingActivity) context).toastToMessage(R.string.im_warning_network_check2);
                }
            } else if (id == R.id.meeting_item_button_hungup) {
                if (NetworkInfoHelper.isNetworkAvailable(context)) {
                    CoreImpl.kickMember(conference, member);
                    handler.sendEmptyMessage(1);
                } else {
                    ((InstantMeetingActivity) context).toastToMessage(R.string.im_warning_network_check2);
                }
            }
        }
    }
    
    @Override
    public Object getItem(int position) {
        // Rows are not exposed as items; members are reached by index or onconid in the
        // conference.
        return null;
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MemberHolder holder;
        View view;
        // Only a fresh row is inflated and wired; a recycled row reuses the holder and listeners
        // from its tag.
        if (convertView == null) {
            view = inflater.inflate(R.layout.app_meeting_item, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.WRAP_CONTENT, 
                    AbsListView.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            
            holder = new MemberHolder();
            holder.headImage = (HeadImageView) view.findViewById(R.id.meeting_item_badge);
            holder.nicknameView = (TextView) view.findViewById(R.id.meeting_item_textview_nickname);
            holder.onconidView = (TextView) view.findViewById(R.id.meeting_item_textview_onconid);
            holder.deleteButton = (Button) view.findViewById(R.id.meeting_item_button_delete);
            holder.callButton = (Button) view.findViewById(R.id.meeting_item_button_call);
            holder.sipCallButton = (Button) view.findViewById(R.id.meeting_item_button_sip_call);
            holder.hangupButton = (Button) view.findViewById(R.id.meeting_item_button_hungup);
            holder.statusImage = (ImageView) view.findViewById(R.id.meeting_item_loosoimage_status);
            holder.bindClickListeners();
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (MemberHolder) view.getTag();
        }
        
        // Position maps straight to the conference's member index; getCount reports
        // getMemberCount, so positions run from 0 to that count minus one.
        ConferenceMemberDataType member = conference.getMemberByIndex(position);
        // Rewriting onconid here retargets the recycled holder's buttons to this member.
        holder.onconid = member.onconid;
        holder.onconidView.setText(member.onconid);
        holder.nicknameView.setText(member.nickname);
        holder.headImage.setMobile(member.onconid);
        // Hung-up members get the call button, plus the SIP button only when the conference has
        // useSIP set, black text on a transparent row and no status icon.
        if (member.status == Status.HUNGUP) {
            holder.callButton.setVisibility(View.VISIBLE);
            if (conference.useSIP) {
                holder.sipCallButton.setVisibility(View.VISIBLE);
            } else {
                holder.sipCallButton.setVisibility(View.GONE);
            }
            holder.hangupButton.setVisibility(View.GONE);
            holder.onconidView.setTextColor(Color.BLACK);
            holder.nicknameView.setTextColor(Color.BLACK);
            holder.statusImage.setVisibility(View.GONE);
            view.setBackgroundColor(Color.TRANSPARENT);
        } else if (member.status == Status.CALLING) {
            holder.callButton.setVisibility(View.GONE);
            holder.sipCallButton.setVisibility(View.GONE);
            holder.hangupButton.setVisibility(View.VISIBLE);
            holder.onconidView.setTextColor(Color.WHITE);
            holder.nicknameView.setTextColor(Color.WHITE);
            holder.statusImage.setVisibility(View.VISIBLE);
            // special calling animation for one particular member id
            if (holder.onconid != null && MD5.toMd5(holder.onconid.getBytes()).equals("67e3fa53d539fe4956475cda6c3bf24")) {
                holder.statusImage.setImageResource(R.drawable.egg_status_calling_gif);
            } else {
                holder.statusImage.setImageResource(R.drawable.status_calling_gif);
            }
            view.setBackgroundColor(context.getResources().getColor(R.color.grey2));
        } else if (member.status == Status.INCALL) {
            holder.callButton.setVisibility(View.GONE);
            holder.sipCallButton.setVisibility(View.GONE);
            holder.hangupButton.setVisibility(View.VISIBLE);
            holder.onconidView.setTextColor(Color.WHITE);
            holder.nicknameView.setTextColor(Color.WHITE);
            holder.statusImage.setVisibility(View.VISIBLE);
            holder.statusImage.setImageResource(R.drawable.status_incall);
            view.setBackgroundResource(R.drawable.bg_meeting_item_incall);
        }
        
        // A status outside these three leaves every view as it was from the previous bind.
        return view;
    }
}
