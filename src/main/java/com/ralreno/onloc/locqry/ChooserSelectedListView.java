/*
 * Shows how many contacts are selected, with an OK button, and lets callers add or remove contacts
 * in the shared ContactChooserData selection. addMember and removeMember first change the
 * singleton, then refresh the count label from it, then fire OnChangeListener. The OK button only
 * forwards to OnOKButtonClickListener. iconCount is a separate local tally kept beside the
 * singleton and reset to 1 by removeAllMembers. Each constructor runs initView before anything
 * else, because updSelectedMembersCount writes to the TextView that initView finds.
 */
package com.ralreno.onloc.locqry;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

import unnamed.LogTags;
import unnamed.SectionedListAdapter;

public class ChooserSelectedListView extends LinearLayout implements View.OnClickListener {

	/**
	 * Starts at 1, rises by one for each accepted addMember, falls by one for each removal of a
	 * selected id, and returns to 1 in removeAllMembers; for example two adds and one removal
	 * leave 2.
	 */
	int iconCount = 1; // 现有图标数量， 第一个图标为初始值
    /**
     * mOnClickListener ignores clicks from a view whose id equals this value.
     */
    static int initId = 3008; // 图标初始id

	private TextView mTextV;

    private Context mContext;

    private Button mOKButton;

    private OnOKButtonClickListener mOkButtonClickListener;

    private OnChangeListener mChangeListener;

    /**
     * Expects the clicked view to carry the contact id under R.id.tag_empid and its adapter under
     * R.id.tag_adapter.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String id = (String)v.getTag(R.id.tag_empid);
            BaseAdapter adapter = (BaseAdapter) v.getTag(R.id.tag_adapter);
            if (v.getId() != initId) {
                removeMember(id, adapter);
                invalidate();
            }
        }
    };

    public Button getmOKButton() {
        return mOKButton;
    }

    public void setmOKButton(Button mOKButton) {
        this.mOKButton = mOKButton;
    }

    public ChooserSelectedListView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

    public ChooserSelectedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public ChooserSelectedListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        mContext = context;
        initView();
    }

	private void initView() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.w_locqry_contactlist_selectedv, this);

        mOKButton = (Button) findViewById(R.id.selected_Button_ok);
        mOKButton.setBackgroundResource(R.drawable.ic_but_send_bg);
        mOKButton.setOnClickListener(this);

        mTextV = (TextView) findViewById(R.id.selected);
        updSelectedMembersCount();
	}

	/**
	 * Null, empty or already selected ids change nothing and fire no listener. Otherwise the
	 * avatar object is stored under the id in the shared selection, and the label is refreshed
	 * before onChange.
	 */
	public void addMember(String id, Object avatar, Object bm) {
        if (id != null && !id.equals("") && !ContactChooserData.getInstance().isSelected(id)) {
            iconCount++;
            ContactChooserData.getInstance().addMember(id, avatar);
            updSelectedMembersCount();
			if(mChangeListener != null) {
				mChangeListener.onChange();
			}
        }
	}

    public void removeMember(String id, BaseAdapter adapter) {
        try {
            // The map removal returns the removed key's position or -1, so the label is refreshed
            // only when something was really removed. Once the id was selected, the adapter is
            // told to redraw either way.
            if (id != null && ContactChooserData.getInstance().isSelected(id)) {
                if (ContactChooserData.getInstance().removeMember(id) >= 0) {
                    updSelectedMembersCount();
                }

                adapter.notifyDataSetChanged(); // 更新数据
                iconCount--;
            }

			// Unlike addMember, onChange fires even when the id was not selected and nothing
			// changed.
			if(mChangeListener != null) {
				mChangeListener.onChange();
			}
        } catch (Exception e) {
            Log.e(LogTags.PACKAGE_NAME, e.getMessage(), e);
        }
	}

    /**
     * Same steps as the BaseAdapter overload, for a SectionedListAdapter.
     */
    public void removeMember(String id, SectionedListAdapter adapter) {
        try {
            if (id != null && ContactChooserData.getInstance().isSelected(id)) {
                if (ContactChooserData.getInstance().removeMember(id) >= 0) {
                    updSelectedMembersCount();
                }

                adapter.notifyDataSetChanged(); // 更新数据
                iconCount--;
            }

            if(mChangeListener != null) {
                mChangeListener.onChange();
            }
        } catch (Exception e) {
            Log.e(LogTags.PACKAGE_NAME, e.getMessage(), e);
        }
    }


    /**
     * Clearing the shared selection notifies its data listeners, but onChange is not called here.
     */
    public void removeAllMembers() {
        ContactChooserData.getInstance().removeAllMembers();
        updSelectedMembersCount();
        iconCount = 1;
    }

	/**
	 * Only asks for a redraw; the count label is refreshed by updSelectedMembersCount instead.
	 */
	public void update() {
		invalidate();
	}

	@Override
	public void onClick(View view) {
        if(mOkButtonClickListener != null) {
            mOkButtonClickListener.onOKButtonClickListener();
        }
	}

    public void setOnOKButtonClickListener(OnOKButtonClickListener listener) {
        mOkButtonClickListener = listener;
    }

    public void setOnChangeListener(OnChangeListener listener) {
	    mChangeListener = listener;
    }

    /**
     * Fills the selected_count format string with the size of the shared selection, so the label
     * follows ContactChooserData rather than iconCount.
     */
    public void updSelectedMembersCount() {
        mTextV.setText(String.format(getContext().getString(R.string.selected_count), ContactChooserData.getInstance().getMemberCount()));
    }

	public interface OnOKButtonClickListener {
        void onOKButtonClickListener();
    }

	public interface OnChangeListener {
		void onChange();
	}

}
