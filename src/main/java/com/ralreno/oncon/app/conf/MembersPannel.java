/*
 * A horizontal RecyclerView that shows each conference member as a head image and a display name.
 * setConf stores the conference and creates the adapter on the first call only. The adapter reads
 * conf.members on every count and bind, so after the list changes callers call refresh to redraw.
 * A tap on a row is passed to itemClickListener with the row position.
 */
package com.ralreno.oncon.app.conf;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.HeadImageView;

import unnamed.ConfHelper;
import unnamed.ConfInfo;
import unnamed.ContactNameResolver;

public class MembersPannel extends RecyclerView {

    ConfInfo conf;
    MemberAdapter adapter;
    ItemClickListener itemClickListener;

    ContactNameResolver contactNames;
    ConfHelper confHelper;

    public MembersPannel(Context context) {
        super(context);
        init();
    }

    public MembersPannel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MembersPannel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        confHelper = new ConfHelper(getContext());
        contactNames = new ContactNameResolver(getContext());

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(layoutManager);
    }

    public interface ItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * The adapter is created only on the first call; later calls just swap conf, and the new list
     * appears after refresh.
     */
    public void setConf(ConfInfo _conf) {
        this.conf = _conf;
        if(adapter == null) {
            adapter = new MemberAdapter();
            setAdapter(adapter);
        }
    }

    /**
     * Throws if setConf was never called, because adapter stays null until then.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    class MemberAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createMemberHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindMember((MemberViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // With no conference yet the list is empty rather than failing.
            return conf == null ? 0 : conf.members.size();
        }

        public MemberViewHolder createMemberHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext())
                    .inflate(R.layout.app_conf_members_pannel_item, parent, false);
            MemberViewHolder holder = new MemberViewHolder(view);
            holder.headView = (HeadImageView) view.findViewById(R.id.head);
            holder.nameView = (TextView) view.findViewById(R.id.name);
            return holder;
        }

        /**
         * The name comes from ContactNameResolver for the member's mobile number, and the head
         * image is keyed on the same number.
         */
        public void bindMember(MemberViewHolder holder, int position) {
            final String mobile = conf.members.get(position).mobile;
            holder.headView.setMobile(mobile);
            holder.nameView.setText(contactNames.getDisplayName(mobile));
        }

        class MemberViewHolder extends RecyclerView.ViewHolder implements OnClickListener
        {
            HeadImageView headView;
            TextView nameView;

            public MemberViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
            }

            /**
             * Reports the holder's position; nothing happens when no listener is set.
             */
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, getPosition());
                }
            }
        }
    }

}
