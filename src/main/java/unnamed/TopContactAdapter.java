/*
 * Lists frequent contacts, each row showing a head image, a name, a communication count and an
 * expandable description, plus buttons to call or message the contact. getView fills the row from
 * the contact at that position and attaches new click listeners on every call. Those listeners
 * capture the position and read the contacts field when tapped. Each contact's isExpand flag
 * tracks whether its description is shown in full. Binding a row always collapses it to two lines
 * and clears the flag. The name resolver and call helper are created once per adapter and shared
 * by all rows.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.TopContactData;
import com.ralreno.oncon.widget.HeadImageView;

import java.util.ArrayList;

public class TopContactAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<TopContactData> contacts;
	
	/**
	 * Used to show a name for contacts that have none stored, and to give the call helper a
	 * display name.
	 */
	private ContactNameResolver nameResolver;
	/**
	 * Created once and used only when the phone button finds the number registered.
	 */
	private CallHelperImpl callLogger;

	public TopContactAdapter(Context context, ArrayList<TopContactData> contacts) {
        this.context = context;
        this.contacts = contacts;
        
        nameResolver = new ContactNameResolver(context);
        callLogger = new CallHelperImpl(context);
    }
	
	/**
	 * Replaces the list by reference and redraws; listeners already attached look the list up
	 * through this field, so a tap acts on the new list.
	 */
	public void setContacts(ArrayList<TopContactData> contacts) {
		this.contacts = contacts;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TopContactViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.top_contact_list_item, null);
            holder = new TopContactViewHolder();
            
            holder.headImage = (HeadImageView) convertView.findViewById(R.id.top_headpic);
            holder.phoneButton = (ImageView) convertView.findViewById(R.id.top_func_phone);
            holder.messageButton = (ImageView) convertView.findViewById(R.id.top_func_message);
            holder.nameView = (TextView) convertView.findViewById(R.id.top_name);
            holder.hotNumView = (TextView) convertView.findViewById(R.id.top_hotnum);
            holder.descView = (TextView) convertView.findViewById(R.id.top_desc);
            
            convertView.setTag(holder);
        } else {
        	holder = (TopContactViewHolder) convertView.getTag();
        }
        
        // The head image is keyed by the contact's mobile number.
        holder.headImage.setMobile(contacts.get(position).contact_mobile);
        
        if (!TextUtils.isEmpty(contacts.get(position).contact_name)) {
        	holder.nameView.setText(contacts.get(position).contact_name);
        } else {
        	// With no stored contact name, the name comes from the resolver for the mobile number.
        	holder.nameView.setText(nameResolver.getDisplayName(contacts.get(position).contact_mobile));
        }
        
        holder.hotNumView.setText(contacts.get(position).communication_times);
        
        String desc = contacts.get(position).contact_desc;
        if (!TextUtils.isEmpty(desc)) {
        	if (desc.contains("|||")) {
        		System.out.println("before:=====" + desc);
        		// replaceAll takes a regular expression, so each pipe is escaped; every "|||"
        		// becomes a CRLF line break, so "a|||b" shows on two lines.
        		desc = desc.replaceAll("\\|\\|\\|", "\r\n"); 
        		System.out.println("after:=====" + desc);
        		holder.descView.setText(desc);
        	} else {
        		holder.descView.setText(desc);
        	}
        } else {
        	// An empty or null description shows the fixed no-info string instead.
        	holder.descView.setText(R.string.top_contact_no_info);
        }
        // Binding always starts collapsed at two lines, whatever isExpand held, because a recycled
        // view may still be expanded from another contact.
        holder.descView.setMaxLines(2);
		holder.descView.requestLayout();
		// The flag is reset to match the collapsed view, so the next tap on the description
		// expands it.
		contacts.get(position).isExpand = false;
        
        holder.headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The captured position is looked up in the contacts field at click time, so the
            	// detail opened follows the list currently installed.
            	ContactDetailLauncher.openDetailByMobile(context, contacts.get(position).contact_mobile);
            }
        });
        

        holder.descView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Toggles between two lines and unlimited lines; requestLayout makes the row
            	// measure itself again at its new height.
            	if (contacts.get(position).isExpand) {
            		holder.descView.setMaxLines(2);
            		holder.descView.requestLayout();
            		contacts.get(position).isExpand = false;
            	} else {
            		holder.descView.setMaxLines(Integer.MAX_VALUE);
            		holder.descView.requestLayout();
            		contacts.get(position).isExpand = true;
            	}
            }
        });
        
        holder.phoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Without a number the tap only shows a toast. The cast requires that the adapter
            	// was built with a BaseActivity as its context.
            	if (StringUtils.isEmpty(contacts.get(position).contact_mobile)) {
    				((BaseActivity)context).toastToMessage(R.string.detail_no_phone_number);
    				return;
    			}
            	
            	// Checks the number's registration status for the signed-in user. A status equal
            	// to REGISTERED goes to the call helper with the resolved display name. Any other
            	// status opens the system dialer with a tel: URI.
            	String registrationStatus = new RosterRegistrationChecker(context, AccountData.getInstance().getUsername()).fetchRegisterStatus(contacts.get(position).contact_mobile);
                if (RosterRegistrationChecker.REGISTERED.equals(registrationStatus)) {
                	callLogger.callWithChoice(nameResolver.getDisplayName(contacts.get(position).contact_mobile), contacts.get(position).contact_mobile);
                } else {
                	// Starting the dialer can throw, for instance when no activity handles
                	// ACTION_DIAL; any exception becomes a toast instead of a crash.
                	try {
                		Intent intent = new Intent();
                		intent.setAction(Intent.ACTION_DIAL);
                		intent.setData(Uri.parse("tel:" + contacts.get(position).contact_mobile));
                		context.startActivity(intent);
        			} catch (Exception e) {
        				((BaseActivity)context).toastToMessage(R.string.no_right_tel);
        			}
                }
                
            }
        });
        
        holder.messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Same guard as the phone button: an empty number ends the tap with a toast, and
            	// the context must be a BaseActivity.
            	if (StringUtils.isEmpty(contacts.get(position).contact_mobile)) {
            		((BaseActivity)context).toastToMessage(R.string.detail_no_phone_number);
            		return;
            	}
            	
            	// The chat is opened for the contact's mobile number with an empty string as the
            	// third argument.
            	ChatSender.startChat(context, contacts.get(position).contact_mobile, "");
            }
        });
        
        return convertView;
	}
	
	static class TopContactViewHolder {
		private HeadImageView headImage;
		private ImageView phoneButton;
		private ImageView messageButton;
		private TextView nameView;
		private TextView hotNumView;
		private TextView descView;
	}
}
